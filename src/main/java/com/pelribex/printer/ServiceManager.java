/*
 * Holds the state of one printer connection (model, simple name, code page, speed, density) and
 * turns operation codes into printer commands. The constructor creates a PrinterHandler and passes
 * it to a ConnectivityManager, so replies from the connection reach that handler. Discovery and
 * connect calls go straight to the ConnectivityManager. executeCmd sends each operation code to a
 * private builder. Most builders tell the handler which process is current before sending bytes,
 * so the reply that follows can be matched to its request. Commands come from Builder keyed by
 * mSimpleName, so setPrinterModelName must run before commands are built.
 */
package com.pelribex.printer;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.printer.command.Builder;
import com.pelribex.printer.connectivity.ConnectivityManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public final class ServiceManager {
	public static final String TAG = "ServiceManager";
	

	/**
	 * getMaxWidth returns MAX_WIDTH_3INCH for every model, because its only case assigns the same
	 * value.
	 */
	static final int MAX_WIDTH_3INCH = 512;
	static final int MAX_WIDTH_3INCH_203DPI = 576;

	private Context mAppContext;
	private Handler mAppHandler;
	
	private PrinterHandler mPrinterHandler;
	private ConnectivityManager mConnManager;


	/**
	 * Identifies the owning printer object and is sent as the message obj when a double-byte font
	 * cannot be set.
	 */
	private final int mHashCode;
	private PrinterConstants.PRINTER_MODEL mModel;
	private String mModelName;
	private String mSimpleName;
	/**
	 * -1 means no code page is known. Font commands set it, and disconnect puts it back to -1.
	 */
	private int mCodePage;
	private int mPrintSpeed;
	private int mPrintDensity;
	
	/**
	 * mModelName starts as the UNKNOWN table entry, while mSimpleName stays null until
	 * setPrinterModelName runs. A null looper selects the PrinterHandler constructor that takes no
	 * looper.
	 */
	ServiceManager(final int hashcode, final Context app, final Handler handler,
			final Looper looper) {
		
		mAppContext = app;
		mAppHandler = handler;
		mHashCode = hashcode;
		
		mCodePage = -1;
		mModel = PrinterConstants.PRINTER_MODEL.UNKNOWN;
		mModelName = PrinterConstants.PRINTER_MODEL_NAME[ mModel.ordinal() ];
		
		if (looper == null) {
			mPrinterHandler = new PrinterHandler(this, mAppContext, mAppHandler);
		} else {
			mPrinterHandler = new PrinterHandler(this, mAppContext, mAppHandler, looper);
		}
		
		mConnManager = new ConnectivityManager(mAppContext, mPrinterHandler);
	}
	
	
	public int getPrinterObjectHashCode() {
		return mHashCode;
	}
	
	/**
	 * Returns the first series string in array order that appears inside the name, so when one
	 * series string contains another, the earlier entry wins. A name with no match yields
	 * "Unknown".
	 */
	private String getSimpleName(String allName) {
		final int size = PrinterConstants.PRINTER_MODEL_SERIES.length;
		
		for (int index = 0; index < size; index++) {
			if (allName.contains(PrinterConstants.PRINTER_MODEL_SERIES[index])) {
				return PrinterConstants.PRINTER_MODEL_SERIES[index];
			}
		}
		
		return "Unknown";
	}
	
	
	public void discoverBluetoothPrinters() {
		mConnManager.findBluetoothPrinters();
	}
	
	public void discoverNetworkPrinters(final int timeout) {
		mConnManager.findNetworkPrinters(timeout);
	}
	
	public void discoverUsbPrinters() {
		mConnManager.findUsbPrinters();
	}
	
	public void discoverSerialPrinters() {
		mConnManager.findSerialPrinters();
	}
	
	
	public PrinterConstants.PRINTER_MODEL getPrinterModel() {
		return mModel;
	}
	
	public void setPrinterModel(final PrinterConstants.PRINTER_MODEL model) {
		mModel = model;
	}
	
	public String getPrinterModelName() {
		return mModelName;
	}	
	
	/**
	 * Checks run in order and match substrings, so "A7" anywhere in the name wins over any later
	 * test. Example: "X A11 PRIME" maps to A11_PRIME and returns true. A name that matches nothing
	 * keeps the raw string as the model name, sets UNKNOWN and returns false. A null name throws
	 * NullPointerException.
	 */
	public boolean setPrinterModelName(final String name) {
		boolean ret = false;
		
		if (name.contains("A7")) {
			setPrinterModel(PrinterConstants.PRINTER_MODEL.A7_STANDARD);
			mModelName = PrinterConstants.PRINTER_MODEL_NAME[ mModel.ordinal() ];
			ret = true;
			
		} else if (name.contains("A8")) {
			setPrinterModel(PrinterConstants.PRINTER_MODEL.A8_STANDARD);
			mModelName = PrinterConstants.PRINTER_MODEL_NAME[ mModel.ordinal() ];
			ret = true;
			
		} else if (name.contains("A11 Standard")) {
			setPrinterModel(PrinterConstants.PRINTER_MODEL.A11_STANDARD);
			mModelName = PrinterConstants.PRINTER_MODEL_NAME[ mModel.ordinal() ];
			ret = true;
			
		} else if (name.contains("A11 PRIME")) {
			setPrinterModel(PrinterConstants.PRINTER_MODEL.A11_PRIME);
			mModelName = PrinterConstants.PRINTER_MODEL_NAME[ mModel.ordinal() ];
			ret = true;
			
		} else if (name.contains("POS80FE")) {
			setPrinterModel(PrinterConstants.PRINTER_MODEL.POS80FE);
			mModelName = PrinterConstants.PRINTER_MODEL_NAME[ mModel.ordinal() ];
			ret = true;
			
		} else {
			setPrinterModel(PrinterConstants.PRINTER_MODEL.UNKNOWN);
			mModelName = name;
		}
		
		mSimpleName = getSimpleName(mModelName);
		
		return ret;
	}
	
	public String getPrinterModelSimpleName() {
		return mSimpleName;
	}
	
	
	/**
	 * With a timeout of zero or less, no timer is set. Otherwise a daemon Timer runs the task once
	 * after getTimeout() milliseconds.
	 */
	public void connect(NetworkPrinterDevice device) {
		mConnManager.connect(device);
		
		if (device.getTimeout() > 0) {
			Timer timer = new Timer(true);
			// drop the connection if it is still pending when the timeout expires
			TimerTask timeoutTask = new TimerTask() {
				@Override
				public void run() {
					// Copying the field into a local makes the null check and getCurrentProcess
					// use the same object.
					final PrinterHandler handler = mPrinterHandler;
					if (handler != null && mConnManager != null
							&& handler.getCurrentProcess() == 22) {
						disconnect();
					}
				}
			};
			timer.schedule(timeoutTask, device.getTimeout());
			
		} 
	}
	
	public void connect(SerialPortDevice device) {
		mConnManager.connect(device);
	}
	
	public void connect(UsbDevice device) {
		mConnManager.connect(device);
	}

	public void connect(BluetoothDevice device, boolean isBLE) {
		mConnManager.connect(device, isBLE);
	}
	
	public void disconnect() {
		mCodePage = -1;
		mConnManager.disconnect();
	}
	
	/**
	 * Must be the last call: afterwards any method that reaches mConnManager or mPrinterHandler
	 * throws NullPointerException.
	 */
	public void shutDown() {
		disconnect();
		
		mConnManager = null;
		mPrinterHandler = null;
	}
	
	
	public int getCodePage() {
		return mCodePage;
	}
	
	public void setCodePage(final int codepage) {
		mCodePage = codepage;
	}
	
	
	/**
	 * Speed and density are only stored here; nothing in this class sends them to the printer.
	 */
	public int getPrintSpeed() {
		return mPrintSpeed;
	}
	
	public void setPrintSpeed(int speed) {
		this.mPrintSpeed = speed;
	}

	public int getPrintDensity() {
		return mPrintDensity;
	}
	
	public void setPrintDenstiy(int density) {
		this.mPrintDensity = density;
	}
	
	public String getMacAddress() {
		return mConnManager.getMacAddressFromArpCache();
	}

	public int getMaxWidth() {
		int MAX_WIDTH3IN = MAX_WIDTH_3INCH;

		switch(mModel){
			case POS80FE:				MAX_WIDTH3IN = MAX_WIDTH_3INCH;
				break;
		}
		return MAX_WIDTH3IN;
	}


	/**
	 * If Builder has no command for this simple name, nothing is sent and the current process is
	 * not changed.
	 */
	private void executeCmd_DeviceInit() {
		final byte[] initData = Builder.build(mSimpleName, "INITIALIZATION");
		if (initData == null)
			return;
		
		mPrinterHandler.setCurrentProcess(0);
		mConnManager.dataTransfer(initData);
	}
	
	private void executeCmd_GetStatus(int statusType) {
		byte[] statusCmd = null;
		
		// The status type doubles as the process id, so 3, 4 and 5 map to themselves, and any
		// other value sends nothing.
		switch (statusType) {
		case 3:
			statusCmd = Builder.build(mSimpleName, "REAL_TIME_PRINTER_STATUS");
			mPrinterHandler.setCurrentProcess(3);
			break;
			
		case 4:
			statusCmd = Builder.build(mSimpleName, "REAL_TIME_OFF_LINE_STATUS");
			mPrinterHandler.setCurrentProcess(4);
			break;
			
		case 5:
			statusCmd = Builder.build(mSimpleName, "REAL_TIME_PAPER_ROLL_SENSOR_STATUS");
			mPrinterHandler.setCurrentProcess(5);
			break;

		default:
			return;
		}
		mConnManager.dataTransfer(statusCmd);
	}
	
	private void executeCmd_GetPrinterID(int idDataStream) {
		ByteBuffer cmdBuf = ByteBuffer.allocate(Builder.CMD_PRINTER_ID_MODEL_ID.length);
		
		// Stream ids 1 to 3 and 65 to 69 each select a fixed Builder array. Process 6 is set for
		// every id.
		switch (idDataStream) {
		case 1:	cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MODEL_ID);			break;
		case 2:	cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_TYPE_ID);			break;
		case 3:	cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_FEATURE_ID);		break;
		case 65:cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_FIRMWARE_VERSION);	break;
		case 66:cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);		break;
		case 67:cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);		break;
		case 68:cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRODUCT_SERIAL);	break;
		case 69:cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_CODE_PAGE);			break;
		}
		
		mPrinterHandler.setCurrentProcess(6);
		mConnManager.dataTransfer(cmdBuf.array());
	}
	
	
	/*
	 * Auto Status Back
	 */
	private void executeCmd_SetAutoStatusBack(boolean isUsed) {
		// No current process is set, so the reply is not tied to this request.
		final byte[] asbCmd = Builder.buildASB(mSimpleName, isUsed);
		if (asbCmd == null)
			return;
		
		mConnManager.dataTransfer(asbCmd);
	}
	
	/*
	 * Send raw data
	 */
	private void executeCmd_DirectIO(byte[] rawData) {
		if (rawData == null || rawData.length == 0)
			return;
		
		mPrinterHandler.setCurrentProcess(9);
		mConnManager.dataTransfer(rawData);
	}
	
	
	/*
	 * Single byte font (required character code page number)
	 */
	private void executeCmd_SetSingleByteFont(int switchFontIndex) {
		// Values above 47 are rejected. mCodePage is updated before the Builder lookup, so it
		// changes even if no command is sent. Example: index 17 sends the command bytes followed
		// by the single byte 0x11.
		if (switchFontIndex > 47)
			return;
		
		mCodePage = switchFontIndex;
		final byte[] singleByteCmd = Builder.build(mSimpleName, "CHARACTER_CODE_PAGE");
		if (singleByteCmd == null)
			return;
		
		ByteBuffer charFontCmd = ByteBuffer.allocate(singleByteCmd.length + 1);
		charFontCmd.put(singleByteCmd);
		charFontCmd.put((byte) (mCodePage & 0xFF));
		
		mConnManager.dataTransfer(charFontCmd.array());
	}
	
	/*
	 * Double byte font (required character code page number)
	 */
	private void executeCmd_SetDoubleByteFont(int switchFontIndex) {
		// Only A7_STANDARD, A11_STANDARD and A11_PRIME go on; any other model returns without
		// sending or posting a message.
		switch (mModel) {
		case A7_STANDARD:
		case A11_STANDARD:
		case A11_PRIME:
			break;

		default:
			return;
		}
		
		byte[] doubleByteCmd;
		
        final AssetManager manager = mAppContext.getAssets();
        String[] filename;
		try {
			// Sending the memory-switch command needs at least one entry in the "rx" asset folder.
			// If it is empty or listing fails, control falls through to the completion message
			// with arg2 -1.
			filename = manager.list("rx");
			if (filename.length > 0) {
				doubleByteCmd = Builder.build(mSimpleName, "MEMORY_SWITCH_SETTING_FUNCTION1");
				mCodePage = switchFontIndex;		
				
				mPrinterHandler.setCurrentProcess(11);
				mConnManager.dataTransfer(doubleByteCmd);
				return;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// font assets are missing or unreadable
		mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_DATA_WRITE_COMPLETED, 11, -1, 
				getPrinterObjectHashCode()).sendToTarget();
	}
	
	
	/*
	 * Get currently used character code page number
	 */
	private void executeCmd_GetCodePage() {
		final byte[] commonCmd = Builder.build(mSimpleName, "PRINTER_ID_CODE_PAGE");
		if (commonCmd == null)
			return;
		
		mPrinterHandler.setCurrentProcess(8);
		mConnManager.dataTransfer(commonCmd);
	}
		
	
	/*
	 * Get Nv image key code list
	 */
	private void executeCmd_GetNVImageKeyCodeList() {
		final byte[] commonCmd = Builder.build(mSimpleName, "NV_IMAGE_KEY_CODE_LIST");
		if (commonCmd == null)
			return;
		
		mPrinterHandler.setCurrentProcess(18);
		mConnManager.dataTransfer(commonCmd);
	}
	
	
	/*
	 * Define NV image
	 */
	private void executeCmd_DefineNVImage(byte[] defineNvImageFile) {
		// The image bytes and a following PRINTER_ID_MANUFACTURER command are both sent while
		// process 19 is current.
		mPrinterHandler.setCurrentProcess(19);
		mConnManager.dataTransfer(defineNvImageFile);
		
		final byte[] dummyCmd = Builder.build(mSimpleName, "PRINTER_ID_MANUFACTURER");
		mConnManager.dataTransfer(dummyCmd);
	}
	
	
	/*
	 * Remove NV image
	 */
	private void executeCmd_RemoveNVImage(byte[] removeNvImageData) {
		// Sent the same way as a define: the data, then the manufacturer ID command, under process
		// 20.
		mPrinterHandler.setCurrentProcess(20);
		mConnManager.dataTransfer(removeNvImageData);
		
		final byte[] dummyCmd = Builder.build(mSimpleName, "PRINTER_ID_MANUFACTURER");
		mConnManager.dataTransfer(dummyCmd);	
	}
	
	
	/*
	 * Firmware update
	 */
	private void executeCmd_UpdateFirmware(byte[] firmwarePathName) {
		// The path comes from the bytes in the platform default charset. Any suffix "bin" or "fls"
		// passes, with or without a dot.
		final String pathname = (new String(firmwarePathName));
		
		if (pathname.endsWith("bin") || pathname.endsWith("fls")) {
		} else {
			return;
		}
		
		File firmwareFile = new File(pathname);
		FileInputStream firmwareStream;
		try {
			firmwareStream = new FileInputStream(firmwareFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
			Bundle resultData = new Bundle();
			resultData.putString("PRINTER.DEVICE.NAME", mModelName);
			// A file that cannot be opened is reported as PRINTER_MSG_ERROR_INVALID_ARGUMENT, with
			// the model name under "PRINTER.DEVICE.NAME".
			Message printerMsg = mAppHandler.obtainMessage(PrinterConstants.PRINTER_MSG_ERROR_INVALID_ARGUMENT, -1, -1, null);
			printerMsg.setData(resultData);
			mAppHandler.sendMessage(printerMsg);
			
			return;
		}
		
		byte[] firmwareData = null;
		try {
			// The array is sized from available() and filled by a single read call. On IOException
			// nothing is sent and no message is posted; the finally block still closes the stream.
			int size = firmwareStream.available();
			firmwareData = new byte[size];
			firmwareStream.read(firmwareData);
		} catch (IOException e) {
			e.printStackTrace();
			return;
			
		} finally {
			try {
				firmwareStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		mPrinterHandler.setCurrentProcess(21);
		mConnManager.dataTransfer(firmwareData);
	}
	
	
	/*
	 * Kick out the cash drawer
	 */
	private void executeCmd_KickOutCashDrawer(int connectorPin) {
		byte[] drawerCmd = null;
		
		// Pin 0 selects pin 2 and any other value selects pin 5. A 0x00 byte is appended after the
		// drawer command.
		if (connectorPin == 0) {
			drawerCmd = Builder.build(mSimpleName, "DRAWER_CONNECTOR_PIN2");
		} else {
			drawerCmd = Builder.build(mSimpleName, "DRAWER_CONNECTOR_PIN5");
		}
		if (drawerCmd == null)
			return;
		
		ByteBuffer kickOutBuf = ByteBuffer.allocate(drawerCmd.length + 1);
		kickOutBuf.put(drawerCmd);
		kickOutBuf.put((byte) 0x00);
		
		mConnManager.dataTransfer(kickOutBuf.array());
	}
	
	
	/**
	 * Operation codes match process ids. param1 carries numeric arguments, and param2 carries raw
	 * bytes, NV image data or a firmware path. For operation 7, any non-zero param1 turns auto
	 * status back on. Unlisted codes are ignored.
	 */
	void executeCmd(int operation, int param1, byte[] param2) {
		switch (operation) {
		case 1:															executeCmd_DeviceInit();
			break;
			
		case 3:
		case 4:
		case 5:							/*statusType*/					executeCmd_GetStatus(operation);
			break;
			
		case 6:							/*idDataStream*/				executeCmd_GetPrinterID(param1);
			break;
			
		case 7:							/*isUsed*/						executeCmd_SetAutoStatusBack(param1==0? false:true);
			break;
			
		case 9:							/*rawData*/						executeCmd_DirectIO(param2);
			break;
			
		case 10:						/*switchFontIndex*/				executeCmd_SetSingleByteFont(param1);
			break;
			
		case 11:						/*switchFontIndex*/				executeCmd_SetDoubleByteFont(param1);
			break;
			
			
		case 8:															executeCmd_GetCodePage();
			break;
			
			
		case 19:						/*defineNvImageFile*/			executeCmd_DefineNVImage(param2);
			break;
			
		case 20:						/*removeNvImageData*/			executeCmd_RemoveNVImage(param2);
			break;
			
		case 18:														executeCmd_GetNVImageKeyCodeList();
			break;
			
		case 21:														executeCmd_UpdateFirmware(param2);
			break;
			
		case 32:						/*connectorPin*/				executeCmd_KickOutCashDrawer(param1);
			break;
			
		}
	}
	
	
	/**
	 * Unlike executeCmd, this sets no current process, so replies are not tied to this data.
	 */
	void dataTransfer(byte[] dataStream) {
		if (dataStream == null || dataStream.length == 0)
			return;
		
		mConnManager.dataTransfer(dataStream);
	}
}

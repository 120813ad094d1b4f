/*
 * Finds printers over Bluetooth, network broadcast, USB and serial ports, opens a connection
 * through a per-transport service, and routes outgoing bytes to it. Each discovery method reports
 * a printer by sending a CONN_MSG_DEVICE_SET message to the app handler, with the connectivity
 * type ordinal in arg2 and a PrinterDevice as the object. Bluetooth and serial discovery send
 * identify commands to each device for manufacturer and model, then derive a series from the
 * model. Each connect call records mConnType, which disconnect and dataTransfer use to pick the
 * one service to stop or write through; mHostIPAddr is kept only for the network case, to look up
 * the peer's MAC address.
 */
package com.pelribex.printer.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortPreference;
import com.pelribex.printer.NetworkPrinterDevice;
import com.pelribex.printer.PrinterConstants;
import com.pelribex.printer.PrinterDevice;
import com.pelribex.printer.PrinterHandler;
import com.pelribex.printer.command.Builder;
import com.pelribex.printer.connectivity.ConnectivityConstants.ConnectivityType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public final class 
ConnectivityManager
{
    private static final boolean        DEBUG = false;
	private static final String         TAG = ConnectivityManager.class.getSimpleName();

	/**
	 * Set by each connect overload and reset to CONN_TYPE_NONE by disconnect; it alone decides
	 * which service disconnect stops and dataTransfer writes to.
	 */
	private ConnectivityType                mConnType;
	private Context                         mAppContext;
	private Handler                         mAppHandler;
	/**
	 * Peer address from the last network connect, cleared by disconnect; getMacAddressFromArpCache
	 * returns null while it is unset.
	 */
	private String                          mHostIPAddr;

	/**
	 * Bluetooth, USB and serial services are created lazily and reused across connects, while the
	 * network service is replaced on every network connect.
	 */
	private NetworkService     mNetworkService = null;
	private BluetoothService   mBluetoothService = null;
	private UsbService         mUsbService = null;
	private SerialPortService  mSerialService = null;

	/**
	 * Kept so that a new network search can interrupt the previous broadcast thread.
	 */
	private NetworkBroadcastThread           mBroadcastThread;

	/**
	 * Opens its own RFCOMM socket, sends the manufacturer identify command, waits a fixed 200 ms
	 * and uses whatever one read returns. A failure while creating, connecting or opening streams
	 * returns "Unknown"; a failed write is only logged, and the read still runs.
	 */
	private String 
	getManufacturer(BluetoothDevice btDev)
	{
		UUID              sppUuid;
		BluetoothSocket   btSock;
		InputStream       rIs;
		OutputStream      wOs;
		int               readBytes;
		ByteBuffer        cmdBuf;
		byte[]			  recvData = new byte[1024];
		String            manName = "Unknown";
		
		/*
         * Default UUID for serial port profile
         */
        sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

        /*
		 * Create a socket for the connection
		 */
		try {
			btSock = btDev.createRfcommSocketToServiceRecord(sppUuid);
		} catch (IOException e) {
			Log.e(TAG, "Socket create failed", e);
			return manName;
		}

		/*
		 * Connect to the remote Bluetooth device
		 */
		try {
			btSock.connect();
		} catch (IOException e) {
			try {
				btSock.close();
			} catch (IOException e2) {
				Log.e(TAG, "Unable to close socket during connection failure", e2);
				return manName;
			}
			return manName;
		}

		/*
		 * Create a socket I/O stream for the connection
		 */
		try {
			rIs = btSock.getInputStream();
			wOs = btSock.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "Sockets not created", e);
			try {
				btSock.close();
			} catch (IOException e2) {
				Log.e(TAG, "Unable to close socket during connection failure", e2);
				return manName;
			}
			return manName;
		}

		/*
		 * Send command
		 */
		cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);
		try {
			wOs.write(cmdBuf.array());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		/*
		 * Pause to receive response data
		 */
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		/*
		 * Receive response data
		 */
		try {
			// available() is checked first so that an idle printer doesn't block read(); only one
			// read of up to 1024 bytes is made, so a reply that arrives after the pause is missed.
			// A reply must start with '_': 5 bytes "_ABC" plus one trailing byte give the name
			// "ABC", because the first and last bytes are dropped; any other reply leaves
			// "Unknown".
			readBytes = (rIs.available() > 0) ? rIs.read(recvData) : 0;
		} catch (IOException e1) {
			e1.printStackTrace();
			readBytes = 0;
		}

		/*
		 * Parsing response data
		 */
		if ((readBytes > 0) && (recvData[0] == (byte)0x5F)) {
			// Response starts with '_'
			manName = new String(recvData, 1, readBytes - 2);
		}

		/*
		 * Close socket
		 */
		try {
			btSock.close();
		} catch (IOException e) {
			Log.e(TAG, "Socket close failed", e);
		}
		
		return manName;
	}
	
	/**
	 * Same query as the Bluetooth overload, but over a serial port that is already open and stays
	 * open; a SerialPortIOException from write or read leaves "Unknown".
	 */
	private String
	getManufacturer(SerialPort port)
	{
		int                 readBytes;
		ByteBuffer 			buf;
		ByteBuffer          cmdBuf;
		String              manName = "Unknown";


		buf = ByteBuffer.allocate(1024);

		cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_MANUFACTURER);
		try {
			port.write(cmdBuf.array(), cmdBuf.array().length);

			readBytes = 0;
			// Polls available() up to twice at 100 ms intervals, so the wait is at most about 200
			// ms and ends early once any byte is pending; an interrupt stops polling with
			// readBytes still 0.
			int nTry = 2;
			while (readBytes == 0 && nTry > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				readBytes = port.available();
				nTry--;
			}
			if (readBytes > 0) {
       			// Reads only the count that available() reported, so bytes that arrive later are
       			// ignored.
       			int rcvSize = port.read(buf, readBytes);
       			// get(0) is absolute, so it tests the first received byte whatever buf's position;
       			// for example rcvSize 6 with a leading '_' gives the 4 bytes at indices 1 to 4 as
       			// the name.
       			if ((rcvSize > 0) && (buf.get(0) == (byte)0x5F)) {
       				// Response starts with '_'
       				manName = new String(buf.array(), 1, rcvSize - 2);
       			}
			}
		} catch (SerialPortIOException e) {
			e.printStackTrace();
		}
		buf.clear();

		return manName;
	}

	/**
	 * Same flow as getManufacturer(BluetoothDevice) but with the printer-model command; it opens
	 * and closes its own socket, so discovery connects to each Bluetooth printer twice.
	 */
	private String
	getModel(BluetoothDevice btDev)
	{
		UUID              sppUuid;
		BluetoothSocket   btSock;
		InputStream       rIs;
		OutputStream      wOs;
		int               readBytes;
		ByteBuffer        cmdBuf;
		byte[]            recvData = new byte[1024];
		String            modelNo = "Unknown";
		
		/*
         * Default UUID for serial port profile
         */
        sppUuid = UUID.fromString("00001101-0000-1000-8000-00805f9B34fb");

        /*
		 * Create a socket for the connection
		 */
		try {
			btSock = btDev.createRfcommSocketToServiceRecord(sppUuid);
		} catch (IOException e) {
			Log.e(TAG, "Socket create failed", e);
			return modelNo;
		}

		/*
		 * Connect to the remote Bluetooth device
		 */
		try {
			btSock.connect();
		} catch (IOException e) {
			try {
				btSock.close();
			} catch (IOException e2) {
				Log.e(TAG, "Unable to close socket during connection failure", e2);
				return modelNo;
			}
			return modelNo;
		}

		/*
		 * Create a socket I/O stream for the connection
		 */
		try {
			rIs = btSock.getInputStream();
			wOs = btSock.getOutputStream();
		} catch (IOException e) {
			Log.e(TAG, "Sockets not created", e);
			try {
				btSock.close();
			} catch (IOException e2) {
				Log.e(TAG, "Unable to close socket during connection failure", e2);
				return modelNo;
			}
			return modelNo;
		}

		/*
		 * Send command
		 */
		cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);
		try {
			wOs.write(cmdBuf.array());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		/*
		 * Pause to receive response data
		 */
		try {
			Thread.sleep(200);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		/*
		 * Receive response data
		 */
		try {
			readBytes = (rIs.available() > 0) ? rIs.read(recvData) : 0;
		} catch (IOException e1) {
			e1.printStackTrace();
			readBytes = 0;
		}

		/*
		 * Parsing response data
		 */
		if ((readBytes > 0) && (recvData[0] == (byte)0x5F)) {
			// Response starts with '_'
			modelNo = new String(recvData, 1, readBytes - 2);
		}

		/*
		 * Close socket
		 */
		try {
			btSock.close();
		} catch (IOException e) {
			Log.e(TAG, "Socket close failed", e);
		}
		
		return modelNo;
	}

	/**
	 * Serial counterpart of getModel, with the same polling and '_' parsing as
	 * getManufacturer(SerialPort).
	 */
	private String
	getModel(SerialPort port)
	{
		int                 readBytes;
		ByteBuffer          buf;
		ByteBuffer          cmdBuf;
		String              modelNo = "Unknown";


		buf = ByteBuffer.allocate(1024);

		cmdBuf = ByteBuffer.wrap(Builder.CMD_PRINTER_ID_PRINTER_MODEL);
		try {
			port.write(cmdBuf.array(), cmdBuf.array().length);

	        readBytes = 0;
	        int nTry = 2;
			while (readBytes == 0 && nTry > 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				readBytes = port.available();
				nTry--;
			}
			if (readBytes > 0) {
				int rcvSize = port.read(buf, readBytes);
       			if ((rcvSize > 0) && (buf.get(0) == (byte)0x5F)) {
       				// Response starts with '_'
       				modelNo = new String(buf.array(), 1, rcvSize - 2);
       			}
			}
		} catch (SerialPortIOException e) {
			e.printStackTrace();
		}
		buf.clear();

		return modelNo;
	}
	
	/**
	 * Returns the first PRINTER_MODEL_SERIES entry, in array order, that occurs anywhere in the
	 * model name, or "Unknown" if none does; because it is a substring test, an entry "AB" listed
	 * before "ABC" would claim model "ABC-1". A null modelName throws NullPointerException, which
	 * is why findUsbPrinters passes an empty string for a missing product name.
	 */
	private String
	getSeries(String modelName)
	{
		String  series = "Unknown";
		int     len = PrinterConstants.PRINTER_MODEL_SERIES.length;

		for (int i = 0; i < len; i++) {
			if (modelName.contains(PrinterConstants.PRINTER_MODEL_SERIES[i])) {
				series = PrinterConstants.PRINTER_MODEL_SERIES[i];
				break;
			}
		}

		return series;
	}
	
	/**
	 * True when the address starts with any entry of BluetoothService.MAC_ADDRESS_PREFIXES;
	 * connect(BluetoothDevice) returns silently otherwise.
	 */
	private boolean
	checkMacAddressPrefixes(String macAddr)
	{
		for (String prefix : BluetoothService.MAC_ADDRESS_PREFIXES) {
			if (macAddr.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
	
	public
	ConnectivityManager(Context appContext, PrinterHandler appHandler)
	{
		mAppContext = appContext;
	    mAppHandler = appHandler;
	    
	    mConnType = ConnectivityType.CONN_TYPE_NONE;
	    mBluetoothService = null;
	    mNetworkService = null;
	    mUsbService = null;
	    mSerialService = null;
	}

	/**
	 * Looks only at paired devices whose address starts with one of the local prefixes, and blocks
	 * the caller for up to two socket connects and two 200 ms pauses per matching printer. Returns
	 * the number of messages sent, which is 0 when Bluetooth is absent or off.
	 */
	public int
	findBluetoothPrinters()
	{
		BluetoothAdapter   btAdapt = BluetoothAdapter.getDefaultAdapter();
		int                numDev = 0;

		String[] xprintMacPrefixes = { "00:19:01",
				                       "74:F0:7D",
		};

		if (btAdapt == null) {
			// Device does not support Bluetooth
			Log.w(TAG, "Bluetooth is not available");
			return numDev;
		}

		if (! btAdapt.isEnabled()) {
			Log.w(TAG, "Requested that Bluetooth be enabled");
			return numDev;
		}

		Set<BluetoothDevice> pairedDevs = btAdapt.getBondedDevices();
		Set<BluetoothDevice> supportDevs = new HashSet<BluetoothDevice>();

		if (pairedDevs.size() > 0) {
			for (BluetoothDevice dev : pairedDevs) {
				String macAddress = dev.getAddress();
				for (String macPrefix : xprintMacPrefixes) {
					if (macAddress.startsWith(macPrefix) == false)
						continue;
					// Collecting into a HashSet keeps each device once even if more than one
					// prefix matched.
					supportDevs.add(dev);
				}
			}
			if (supportDevs.size() > 0) {
				for (BluetoothDevice dev : supportDevs) {
					String manName = getManufacturer(dev);
					String model = getModel(dev);
					String series = getSeries(model);

					PrinterDevice printerDev = new PrinterDevice(1,
							                                     dev.getAddress(),
							                                     manName,
							                                     "Unknown",
							                                     model,
                                                                 series,
							                                     dev);

					numDev++;

					// arg1 is -1 and arg2 carries the type ordinal, which is what separates the
					// transports, because all three discovery methods here send the same
					// CONN_MSG_DEVICE_SET code.
					Message msg = mAppHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DEVICE_SET,
							                                -1,
							                                ConnectivityType.CONN_TYPE_BLUETOOTH.ordinal(),
							                                printerDev);

					/*
					 * Send a message to the app handler function
					 */
					mAppHandler.sendMessage(msg);
				}
			}
		}

		return numDev;
	}
	
	/**
	 * Interrupts and drops any previous broadcast thread without waiting for it to end, then
	 * starts a new one with the given broadcast type and waits for it; the thread gets the app
	 * handler, and this method returns nothing.
	 */
	public void
	findNetworkPrinters(int broadcastType)
	{
		if (mBroadcastThread != null) {
			mBroadcastThread.interrupt();
			mBroadcastThread = null;
		}
		mBroadcastThread = new NetworkBroadcastThread(mAppContext, mAppHandler, broadcastType);
		mBroadcastThread.start();
		mBroadcastThread.waitForCompleted();
	}
	
	/**
	 * Sends one message per interface with class 7, subclass 1 and protocol 2, so a device that
	 * exposes two such interfaces is reported and counted twice.
	 */
	public int
	findUsbPrinters()
	{
		UsbManager            usbMgr;
		HashMap<String,UsbDevice> usbDevices;
		Iterator<UsbDevice>       devIter;
		UsbDevice                 usbDev;
		int                       numDev = 0;

		usbMgr = (UsbManager) mAppContext.getSystemService(Context.USB_SERVICE);
		usbDevices = usbMgr.getDeviceList();
		devIter = usbDevices.values().iterator();
		while (devIter.hasNext()) {
			usbDev = devIter.next();

			int count = usbDev.getInterfaceCount();
			/*
			 * Find devices supporting the printer class.
			 */
			for (int i = 0; i < count; i++) {
				UsbInterface usbIf = usbDev.getInterface(i);
				int iClass = usbIf.getInterfaceClass();
				int iSubclass = usbIf.getInterfaceSubclass();
				int iProtocol = usbIf.getInterfaceProtocol();
				if ((iClass == 7) &&
					(iSubclass == 1) &&
					(iProtocol == 2)) {

					// The product ID is passed as a decimal string, so 0x0202 becomes "514"; a
					// null product name is replaced by "" only for getSeries, and PrinterDevice
					// still receives the raw value.
					PrinterDevice printerDev = new PrinterDevice(
							4,
							usbDev.getDeviceName(),
							usbDev.getManufacturerName(),
							Integer.toString(usbDev.getProductId()),
                            usbDev.getProductName(),
							getSeries(usbDev.getProductName() != null ? usbDev.getProductName() : ""),
							usbDev
					);

					Message msg = mAppHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DEVICE_SET,
							-1,
							ConnectivityType.CONN_TYPE_USB.ordinal(),
							printerDev);

					/*
					 * Send a message to the app handler function
					 */
					mAppHandler.sendMessage(msg);

					numDev++;
				}
			}
		}

		return numDev;
	}

	/**
	 * Applies the baud rate saved in SerialPortPreference for each device name before opening it,
	 * so a printer is identified only at the rate last stored for its port; devices that fail to
	 * open or aren't valid and open are skipped.
	 */
	public int
	findSerialPrinters()
	{
		SerialPortDevice spDev;
		SerialPortPreference spPref = new SerialPortPreference(mAppContext);
		int spRate;
		int numDev = 0;

		HashMap<String,SerialPortDevice> spDevices = SerialPortManager.getDeviceList();
		Iterator<SerialPortDevice> devIter = spDevices.values().iterator();
		while (devIter.hasNext()) {
			spDev = devIter.next();

			/*
			 * Load device parameters
			 */
			spPref.setDevice(spDev.getDeviceName());
			// spPref is shared across iterations, so setDevice is called before load for each
			// device.
			spPref.load();
			spRate = spPref.getBaudrate();
			spDev.setBaudrate(spRate);

			/*
			 * Open device
			 */
			SerialPort port = SerialPortManager.openDevice(spDev);
			if (port == null) {
				continue;
			}

			/*
			 * Opened device
			 */
			if (!port.isValid() || !port.isOpen()) {
				continue;
			}

			String manName = getManufacturer(port);
			String modelNo = getModel(port);
			String series = getSeries(modelNo);

			PrinterDevice printerDev = new PrinterDevice(
					8,
					spDev.getDeviceName(),
					manName,
					"Unknown",
					modelNo,
					series,
					spDev);
			/*
 			 * Send a message to the app handler function
			 */
			Message msg = mAppHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DEVICE_SET,
					-1,
					ConnectivityType.CONN_TYPE_SERIAL_PORT.ordinal(),
					printerDev);
			mAppHandler.sendMessage(msg);

			numDev++;

			// The port is closed only after both queries and the message, so each device is
			// identified within one open session.
			try {
				port.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return numDev;
	}
	
	/**
	 * Stops and discards any existing network service before building a new one; mState starts at
	 * 0 in ConnectivityService, and only when the check passes are the type and host address
	 * recorded and the connect started.
	 */
	public void
	connect(NetworkPrinterDevice remDev)
	{
		if (mNetworkService != null) {
			mNetworkService.stop();
			mNetworkService = null;
		}
		mNetworkService = new NetworkService(mAppHandler);
		if (mNetworkService.getState() == 0) {
			mConnType = ConnectivityType.CONN_TYPE_NETWORK;
			mHostIPAddr = remDev.getAddress();
			mNetworkService.connect(remDev);
		}
	}
	
	/**
	 * Returns silently when the address prefix isn't supported or Bluetooth is off; only a missing
	 * adapter is reported, as a CONN_MSG_TOAST message with the text under the bundle key "toast".
	 * mConnType is set only after these checks, so a rejected call keeps the previous type.
	 */
	public void
	connect(BluetoothDevice remDev, boolean isSecure)
	{
		/*
		 * Check supported device
		 */
		if (!checkMacAddressPrefixes(remDev.getAddress())) {
			return;
		}

		/*
		 * Get the local Bluetooth adapter
		 */
		BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();

		/*
		 * If the adapter is null, then Bluetooth is not supported
		 */
		if (btAdapt == null) {
			Message msg = mAppHandler.obtainMessage(ConnectivityConstants.CONN_MSG_TOAST);
			Bundle bundle = new Bundle();
			bundle.putString("toast", "Bluetooth is not available");
			msg.setData(bundle);
			mAppHandler.sendMessage(msg);
			return;
		}

		/*
		 * If BT is not on, do nothing.
		 */
		if (! btAdapt.isEnabled()) {
			return;
		}

		/*
		 * if the Bluetooth printer service was not previously initialized...
		 */
		if (mBluetoothService == null) {
			mBluetoothService = new BluetoothService(mAppHandler);
		}

		mConnType = ConnectivityType.CONN_TYPE_BLUETOOTH;
		mBluetoothService.connect(remDev, isSecure);
	}
	
	/**
	 * The USB service is created once and reused; mConnType is set before the connect is
	 * attempted.
	 */
	public void
	connect(UsbDevice remDev)
	{
		if (mUsbService == null) {
			mUsbService = new UsbService(mAppHandler);
		}
		mConnType = ConnectivityType.CONN_TYPE_USB;
		UsbManager usbManager = (UsbManager)mAppContext.getSystemService(Context.USB_SERVICE);
		mUsbService.connect(usbManager, remDev, null);
	}
	
	public void
	connect(SerialPortDevice remDev)
	{
		if (mSerialService == null) {
			mSerialService = new SerialPortService(mAppHandler);
		}
		mConnType = ConnectivityType.CONN_TYPE_SERIAL_PORT;

		// A fresh SerialPortManager is made for each connect and handed to the service.
		SerialPortManager spMgr = new SerialPortManager();
		mSerialService.connect(spMgr, remDev);
	}

	/**
	 * Stops only the service for the current mConnType and nulls it, so the next connect builds a
	 * new one; services created earlier for other types are left as they are. Resetting the type
	 * to NONE makes later dataTransfer calls do nothing until another connect.
	 */
	@SuppressWarnings("deprecation")
	public void
	disconnect()
	{
		switch (mConnType) {
		case CONN_TYPE_NETWORK:
			if (mNetworkService != null) {
				mNetworkService.stop();
				mNetworkService = null;
			}
			break;

		case CONN_TYPE_BLUETOOTH:
			if (mBluetoothService != null) {
				mBluetoothService.stop();
				mBluetoothService = null;
			}
			break;

		case CONN_TYPE_USB:
			if (mUsbService != null) {
				mUsbService.stop();
				mUsbService = null;
			}
			break;

		case CONN_TYPE_SERIAL_PORT:
        	if (mSerialService != null) {
        		mSerialService.stop();
        		mSerialService = null;
        	}
        	break;

        default:
        	break;
		}

		mConnType = ConnectivityType.CONN_TYPE_NONE;

		mHostIPAddr = null;
	}
	
	/**
	 * Returns null unless a USB service exists and is in state 2, the same state that
	 * ConnectivityService.write requires before forwarding data.
	 */
	public String
	getUsbSerialNumber()
	{
		String  serialNumber = null;

		if (mUsbService == null)
			return serialNumber;
		if (mUsbService.getState() != 2)
			return serialNumber;

		serialNumber = mUsbService.getSerial();

		return serialNumber;
	}

	/**
	 * Finds the connected network printer's MAC address in the kernel ARP table; it returns null
	 * when no host is recorded, the file can't be opened, the IP has no line, or the hardware
	 * field isn't six colon-separated pairs.
	 */
	public String
	getMacAddressFromArpCache()
	{
		String arpCache = "/proc/net/arp";
		FileReader fileRd = null;
        BufferedReader buffRd = null;
		String line;
		String macAddr = null;

		/*
         * (1) Check host IP address
         */
		if (mHostIPAddr == null) {
			return macAddr;
		}

		try {
			fileRd = new FileReader(arpCache);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return macAddr;
		}

		buffRd = new BufferedReader(fileRd);
		
		try {
			while ((line = buffRd.readLine()) != null) {
				if (line.startsWith(mHostIPAddr + " ")) {
					String[] parts = line.split("[ ]+");
					String hwAddr = parts[3];
					if (hwAddr.matches("..:..:..:..:..:..")) {
						macAddr = hwAddr;
					}
					break;
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		} finally {
            // buffRd is non-null here because a failed open has already returned.
            try {
            	buffRd.close();
                fileRd.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
		
		return macAddr;
	}
	
	/**
	 * Null or empty data is ignored; otherwise the bytes go to the service for mConnType, and
	 * nothing is sent while the type is CONN_TYPE_NONE. ConnectivityService.write also drops them
	 * unless that service is in state 2.
	 */
	public void
	dataTransfer(byte[] tData)
	{
        // Check that there's actually something to send
        if (tData == null || tData.length == 0) {
        	return;
        }
     
        // Get the command to be output
        byte[] xData = tData;
     
        // Send the data over the active connection
        switch (mConnType) {
        case CONN_TYPE_NETWORK:
        	mNetworkService.write(xData);
        	break;
				
        case CONN_TYPE_BLUETOOTH:
        	mBluetoothService.write(xData);
        	break;
        	
        case CONN_TYPE_USB:
        	mUsbService.write(xData);
        	break;
        	
        case CONN_TYPE_SERIAL_PORT:
        	mSerialService.write(xData);
        	break;
        	
        default:
        	break;
        }
	}
}

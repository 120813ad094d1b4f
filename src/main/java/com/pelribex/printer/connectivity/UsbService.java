/*
 * Runs a USB printer connection through Android's USB host API on two worker threads that report
 * to a shared Handler. connect cancels existing threads, marks the state connecting and starts a
 * ConnectThread. That thread finds a bidirectional printer-class interface on the given device, or
 * on the first listed device that opens, checks the serial if one was given, and claims the
 * interface. Under the service lock, a ConnectThread that is still current hands the connection to
 * runConnectedThread. Its thread blocks on bulk reads and posts each chunk, while write sends 16
 * KB bulk chunks and posts completion.
 */
package com.pelribex.printer.connectivity;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.util.StrUtil;

// Constructor(Handler handler) --> ConnectivityService(Handler handler)

public final class UsbService extends ConnectivityService {

	private static final String TAG = UsbService.class.getSimpleName();
	private static final boolean DEBUG = false;

    /********************************************************************************
     * Constructor
     ********************************************************************************/

	UsbService(Handler handler) {
		super(handler);
	}

	/**
	 * Gives null when nothing is connected; otherwise the serial the connection reported when the
	 * ConnectedThread was built.
	 */
	synchronized String getSerial() {
		if (mConnectedThread != null) {
			return ((ConnectedThread) mConnectedThread).getSerialNumber();
		}

		return null;
	}

	/**
	 * A non-null serial must match the serial of the opened connection; null accepts any device.
	 */
	synchronized void connect(UsbManager manager, UsbDevice device, String serial) {
		// cancel any thread attempting to make a connection
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		// cancel any thread currently running a connection
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		// connecting
		setState(1);

		// start the thread to connect with the given device
		setDeviceName(device.getDeviceName());
		mConnectThread = new ConnectThread(manager, device, serial);
		mConnectThread.start();

	}

	/**
	 * Called from ConnectThread.run under the service lock after mConnectThread was cleared, so
	 * the first block does not close the connection being handed over. If the interface lacks a
	 * bulk IN or OUT endpoint, the constructor throws before start and setState(2).
	 */
	synchronized void runConnectedThread(UsbDevice device, UsbDeviceConnection deviceConnection, UsbInterface usbInterface) {
		// Cancel the thread that completed the connection
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		// Cancel any thread currently running a connection
		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}
		// Start the thread to manage the connection and perform transmissions
		mConnectedThread = new ConnectedThread(device, deviceConnection, usbInterface);
		mConnectedThread.start();

		// Indicate the current connection state (connected)
		setState(2);

	}

    /********************************************************************************
     * RunnableThreadInterface: ConnectThread
     ********************************************************************************/

	private class ConnectThread extends ConnectivityService.ConnectThread {

		UsbManager mmManager;
		UsbDevice mmDevice;
		String mmSerial;
		UsbDeviceConnection mmDeviceConn;
		UsbInterface mmInterface;

		ConnectThread(UsbManager manager, UsbDevice device, String serial) {
			mmManager = manager;
			mmDevice = device;
			mmSerial = serial;
			mmDeviceConn = null;
			mmInterface = null;
		}

		/**
		 * Returns the first interface with printer class, subclass 1 and protocol 2, or null.
		 */
		private UsbInterface lookupInterface(UsbDevice device) {
			int interfaceClass, interfaceSubclass, interfaceProtocol;
			UsbInterface iface = null;

			int interfaceCount = device.getInterfaceCount();
			for (int i = 0; i < interfaceCount; i++) {
				iface = device.getInterface(i);
				interfaceClass = iface.getInterfaceClass();
				interfaceSubclass = iface.getInterfaceSubclass();
				interfaceProtocol = iface.getInterfaceProtocol();

				// printer class, subclass 1, bidirectional protocol 2
				if (interfaceClass == UsbConstants.USB_CLASS_PRINTER &&
						interfaceSubclass == 1 &&
						interfaceProtocol == 2) {
					break;
				}

				// Reset on each miss, so a loop with no match returns null rather than the last
				// interface checked.
				iface = null;
			}

			return iface;
		}

        /**
         * Synchronized so cancel cannot interleave with an attempt in run. Releases and closes any
         * current connection first; a null device or interface only closes. Returns true only when
         * the device opened, matched the serial and the interface was claimed with force, which
         * lets Android detach a kernel driver.
         */
        private synchronized boolean setInterface(UsbDevice device, UsbInterface iface) {
            UsbDeviceConnection connection;

            // close
            if (mmDeviceConn != null) {
                if (mmInterface != null) {
                    mmDeviceConn.releaseInterface(mmInterface);
                    mmInterface = null;
                }

                mmDeviceConn.close();

                // release
                mmDevice = null;
                mmDeviceConn = null;
            }

            if (device == null || iface == null) {
                Log.e(TAG, "setInterface: invalid a device context!");
                return false;
            }

            // open
            connection = mmManager.openDevice(device);
            // Rejects a failed open, or a serial mismatch when mmSerial is set; with mmSerial null
            // any opened device passes, and a rejected connection is closed before returning.
            if (connection == null ||
                    (!(mmSerial == null || mmSerial.equals(connection.getSerial())))) {
                Log.e(TAG, "setInterface: USB connection open failed");
                if (connection != null) {
                    connection.close();
                }
                return false;
            }

            // claim
            if (connection.claimInterface(iface, true) == false) {
                Log.e(TAG, "setInterface: claim interface failed!");
                connection.close();
                return false;
            }

            mmDevice = device;
            mmDeviceConn = connection;
            mmInterface = iface;

            return true;
        }

		public void run() {
			setName("UsbService.ConnectThread");

			// Make a connection to the Interface
			if (mmDevice == null) {
				UsbInterface iface;
				// Tries listed devices in turn; one without a matching interface fails at once,
				// and the first success ends the scan.
				for (UsbDevice d : mmManager.getDeviceList().values()) {
					iface = lookupInterface(d);
					if (setInterface(d, iface)) {
						break;
					}
				}
			} else {
				UsbInterface iface = lookupInterface(mmDevice);
				setInterface(mmDevice, iface);
			}

			// With a given device, a failed attempt leaves mmDevice set, so all three fields are
			// checked.
			if (mmDevice == null || mmDeviceConn == null || mmInterface == null) {
				connectionFailed();
				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (UsbService.this) {
				// A newer connect has replaced this thread; release what it holds and stop.
				if (mConnectThread != this) {
					setInterface(null, null);
					return;
				}
				// Cleared before runConnectedThread, which would otherwise cancel this thread and
				// close the connection it is handing over.
				mConnectThread = null;

				// Start the connected thread
				connectionSucceeded();
				runConnectedThread(mmDevice, mmDeviceConn, mmInterface);
			}

		}

        @Override
		void cancel(boolean saveIt) {
			// Releases and closes whatever this thread holds; saveIt has no effect here.
			setInterface(null,null);
		}

	}

    /********************************************************************************
     * RunnableThreadInterface: ConnectedThread
     ********************************************************************************/

	private class ConnectedThread extends ConnectivityService.ConnectedThread {

		private final boolean EXEC_INIT = false;
		private final boolean EXEC_RTC = false;
		/**
		 * 16384 bytes, the size of each bulk read and the largest write chunk.
		 */
		private final int BULK_TRANSFER_SIZE = 1024 * 16;
		final int M_TIMEOUT = 0;

		String mmSerialNumber = "0";
		private boolean mmShutdown = false;

		UsbDevice mmDevice;
		UsbDeviceConnection mmDeviceConn;
		UsbInterface mmInterface;
		final UsbEndpoint mmEndpointOut;
		final UsbEndpoint mmEndpointIn;

		ConnectedThread(UsbDevice device, UsbDeviceConnection deviceConn, UsbInterface iface) {
			mmDevice = device;
			mmDeviceConn = deviceConn;
			mmInterface = iface;
			// Captured once, so getSerialNumber does not touch the connection later.
			mmSerialNumber = mmDeviceConn.getSerial();

			UsbEndpoint tmpOut = null;
			UsbEndpoint tmpIn = null;

			final int endPointCount = mmInterface.getEndpointCount();

			// Only bulk endpoints count; if several share a direction, the last one found is used.
			for (int i = 0; i < endPointCount; i++) {
				UsbEndpoint point = mmInterface.getEndpoint(i);

				if (point.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}

				switch (point.getDirection()) {
					case UsbConstants.USB_DIR_OUT:
						tmpOut = point;
						break;
					case UsbConstants.USB_DIR_IN:
						tmpIn = point;
						break;
				}

			}

			if (tmpOut == null || tmpIn == null) {
				throw new IllegalArgumentException("Not found endpoints!");
			}

			mmEndpointOut = tmpOut;
			mmEndpointIn = tmpIn;
		}

		String getSerialNumber() {
			return this.mmSerialNumber;
		}

		public void run() {
			// Reused for each read; every message gets its own copy of the bytes read.
			byte[] buffer = new byte[BULK_TRANSFER_SIZE];

			try {
				while (true) {
					if (mmShutdown || mmDeviceConn == null) {
						return;
					}

					// A timeout of 0 makes the read wait with no limit. A negative result with
					// mmShutdown set is taken as the close from cancel and returns quietly;
					// otherwise it breaks out to report a lost connection.
					int readByte = mmDeviceConn.bulkTransfer(mmEndpointIn, buffer, buffer.length, 0);

					if (readByte < 0) {
                        if (mmShutdown == false) {
                            Log.d(TAG, "[" + mmEndpointIn + "] BulkTransfer[Read] error occurred");
                            break;
                        } else {
                            Log.d(TAG, "[" + mmEndpointIn + "] BulkTransfer[Read] closed");
                            return;
                        }
					} else if (readByte > 0) {
						// 16: data read
						Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_RECEIVED, -1, readByte, StrUtil.copyOfRange(buffer, 0, readByte));
						Bundle bundle = new Bundle();
						bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}
				}
			} catch (NullPointerException e) {
                e.printStackTrace();
			}

            Log.e(TAG, "connection lost");

			connectionLost();

		}

        @Override
		void cancel(boolean saveIt) {
			// Set before closing, so the read loop treats the failed read that follows as a
			// deliberate close; saveIt has no effect and nothing waits for run.
			mmShutdown = true;

			if (mmDeviceConn != null) {
				if (mmInterface != null) {
					mmDeviceConn.releaseInterface(mmInterface);
					mmInterface = null;
				}

				mmDeviceConn.close();
				mmDeviceConn = null;
			}

			connectionClosed();
			// none
			setState(0);

		}

		@Override
		void write(byte[] out) {

			// Sends out in chunks of at most 16384 bytes, each transfer waiting with no time
			// limit: 40000 bytes go as 16384, 16384 and 7232. A short transfer advances sum by the
			// count sent and the next chunk starts there at once. An empty array skips the loop
			// and still posts completion with 0 bytes.
			int sum = 0;
			int wroteByte = 0;
			byte[] sendBuffer = null;

			while(sum < out.length){
				int sndLength = ((out.length - sum) > BULK_TRANSFER_SIZE) ? BULK_TRANSFER_SIZE : out.length - sum ;
				sendBuffer = StrUtil.copyOfRange(out, sum, sum + sndLength);
				wroteByte = mmDeviceConn.bulkTransfer(mmEndpointOut,
											sendBuffer ,
											sendBuffer.length, 0);

				// A negative result reports a lost connection and leaves sum short, so no
				// completion is posted.
				if (wroteByte < 0){
					Log.d(TAG, "[" + mmEndpointOut + "] BulkTransfer[Write] error occurred");
					connectionLost();
					break;
				}

				sum += wroteByte;

			}
			// Posted only when every byte was sent, with the caller's array as obj and the total
			// as arg2.
			if (sum == out.length) {
				// 17: data written
				Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED, -1, sum, out);
				Bundle bundle = new Bundle();
				bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}

		}

	}

}

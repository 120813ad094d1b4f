/*
 * Runs a serial-port printer connection on two worker threads that report to a shared Handler.
 * connect cancels any existing threads and starts a ConnectThread. That thread opens the given
 * device, or the first listed device that opens, and hands the port to runConnectedThread. The
 * ConnectedThread polls the port and posts each chunk read, tagged with the device name, while
 * write sends bytes in 2 KB chunks and posts completion. The two thread fields belong to the
 * parent and change under this service's lock.
 */
package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelribex.hardware.serial.SerialPort;
import com.pelribex.hardware.serial.SerialPortDevice;
import com.pelribex.hardware.serial.SerialPortIOException;
import com.pelribex.hardware.serial.SerialPortManager;
import com.pelribex.hardware.serial.SerialPortTimeout;
import com.pelribex.util.StrUtil;

import java.io.IOException;

public final class SerialPortService extends ConnectivityService {

	private static final String TAG = SerialPortService.class.getSimpleName();
	private static final boolean DEBUG = false;

    /********************************************************************************
     * Constructor
     ********************************************************************************/

	SerialPortService(Handler handler) {
		super(handler);
	}

	/**
	 * Old threads are cancelled without waiting before the new one starts; cancelling a
	 * ConnectedThread sets state 0, which this method then replaces with 1.
	 */
	synchronized void connect(SerialPortManager manager, SerialPortDevice device) {
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		setDeviceName(device.getDeviceName());
		mConnectThread = new ConnectThread(manager, device);
		mConnectThread.start();

		// connecting
		setState(1);

	}

	/**
	 * Called by ConnectThread.run after it cleared mConnectThread, so the first block only cancels
	 * a ConnectThread set since then.
	 */
	synchronized void runConnectedThread(SerialPortDevice device, SerialPort port) {
		if (mConnectThread != null) {
			mConnectThread.cancel(false);
			mConnectThread = null;
		}

		if (mConnectedThread != null) {
			mConnectedThread.cancel(false);
			mConnectedThread = null;
		}

		mConnectedThread = new ConnectedThread(device, port);
		mConnectedThread.start();

		// connected
		setState(2);

	}

    /********************************************************************************
     * RunnableThreadInterface: ConnectThread
     ********************************************************************************/

	private class ConnectThread extends ConnectivityService.ConnectThread {

		SerialPortManager mmManager;
		SerialPortDevice mmDevice;
		SerialPort mmDeviceConn;

		ConnectThread(SerialPortManager manager, SerialPortDevice device) {
			mmManager = manager;
			mmDevice = device;
			mmDeviceConn = null;
		}

		public void run() {
			setName("ConnectThread");

			// Make a connection
			if (mmDevice != null) {
				setInterface(mmDevice);
			} else {
				// With no device given, tries each listed device in turn and keeps the first that
				// opens; an empty list, or none opening, leaves both fields null.
				for (SerialPortDevice d : SerialPortManager.getDeviceList().values()) {
					if (setInterface(d)) { break; }
				}
			}

			// With a given device, a failed open leaves mmDevice set but mmDeviceConn null, so
			// both are checked.
			if (mmDevice == null || mmDeviceConn == null) {
				connectionFailed();
				return;
			}

			if (mmDeviceConn.isValid() == false|| mmDeviceConn.isOpen() == false) {
				connectionFailed();
				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (SerialPortService.this) {
				// Cleared under the service lock before the handover, so runConnectedThread does
				// not cancel this thread, which would close the port just opened.
				mConnectThread = null;
			}

			// Start the connected thread
			connectionSucceeded();
			runConnectedThread(mmDevice, mmDeviceConn);
		}

        @Override
		void cancel(boolean saveIt) {
			// Closes any port opened so far; saveIt has no effect here.
			setInterface(null);
		}

        /**
         * Synchronized so cancel from another thread cannot interleave with an attempt in run.
         * Closes any current port first, ignoring close errors; returns true only when a port
         * opened, and a null device just closes.
         */
        private synchronized boolean setInterface(SerialPortDevice device) {
            SerialPort port;

            if (mmDeviceConn != null) {
                try {
                    mmDeviceConn.close();
                } catch (IOException e) {}
                mmDevice = null;
                mmDeviceConn = null;
            }

            if (device == null) {
                return false;
            }

            port =  SerialPortManager.openDevice(device);
            if (null == port) return false;

            mmDevice = device;
            mmDeviceConn = port;

            return true;
        }

	}

    /********************************************************************************
     * RunnableThreadInterface: ConnectedThread
     ********************************************************************************/

	private class ConnectedThread extends ConnectivityService.ConnectedThread {

		private final boolean EXEC_INIT = false;
		private final boolean EXEC_RTC = false;
		/**
		 * 2048 bytes, the limit for each read and for each write chunk.
		 */
		private final int BULK_TRANSFER_SIZE = 1024 * 2;
		private final int M_TIMEOUT = 1000;
		/**
		 * Set by cancel and checked at the top of each loop pass, so run returns without reporting
		 * a lost connection.
		 */
		private boolean mmShutdown = false;

		String mmSerialNumber = "0";
		SerialPortDevice mmDevice;
		SerialPort mmDeviceConn;

		ConnectedThread(SerialPortDevice device, SerialPort port) {
			mmDevice = device;
			mmDeviceConn = port;

			// Both timeout constants are set to M_TIMEOUT; the rest of the port's timeout settings
			// are written back as read.
			SerialPortTimeout timeOut = mmDeviceConn.getTimeout();

			if (timeOut.read_timeout_constant != M_TIMEOUT){
				timeOut.read_timeout_constant = M_TIMEOUT;
			}
			if (timeOut.write_timeout_constant != M_TIMEOUT){
				timeOut.write_timeout_constant = M_TIMEOUT;
			}
			mmDeviceConn.setTimeout(timeOut);
		}

		String getSerialNumber() {
			return this.mmSerialNumber;
		}

		public void run() {
			// Reused for every read; each message gets its own copy of the bytes, so the next read
			// cannot overwrite data still queued.
			byte[] buffer = new byte[BULK_TRANSFER_SIZE];

			try {
				while (true) {
					if (mmShutdown || mmDeviceConn == null) {
						return;
					}

					// A negative count ends the loop and reports a lost connection; zero loops
					// again at once without waiting.
					int available = mmDeviceConn.available();

					if (available < 0) {
						break;
					}

					if (available > 0) {
						int readByte = mmDeviceConn.read(buffer, 0, BULK_TRANSFER_SIZE);

						// if this was a successful read, send it to the UI thread
						// and start waiting for the next message
						if (readByte > 0) {
							// 16: data read
							Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_RECEIVED, -1, readByte, StrUtil.copyOfRange(buffer, 0, readByte));
							Bundle bundle = new Bundle();
							bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}
					}
				}
			} catch (SerialPortIOException e) {
				e.printStackTrace();
			}

			connectionLost();
			Log.e(TAG, "connection lost");
		}

        @Override
		void cancel(boolean saveIt) {
			// The flag is set first so the next loop pass in run returns instead of reading. With
			// saveIt the caller waits for run to end before the port is closed; connect and
			// runConnectedThread pass false.
			mmShutdown = true;
			if (saveIt) {
				try {
					join();
				} catch (InterruptedException e) {
                    e.printStackTrace();
				}
			}

			if (mmDeviceConn != null) {
				try {
					mmDeviceConn.close();
				} catch (IOException e) {}
				mmDeviceConn = null;
			}

			connectionClosed();
			// none
			setState(0);

		}

		@Override
		void write(byte[] out) {

			// Sends out in chunks of at most 2048 bytes, advancing by what the port accepts: 5000
			// bytes go as 2048, 2048 and 904. If a 2048-byte chunk returns 1500, the thread sleeps
			// 100 ms and the next chunk starts at offset 1500. An empty array skips the loop and
			// still posts completion with 0 bytes.
			int sum = 0;
			int wroteByte = 0;
			byte[] sendBuffer = null;

			try {
				while(sum < out.length){
					int sndLength = ((out.length - sum) > BULK_TRANSFER_SIZE) ? BULK_TRANSFER_SIZE : out.length - sum ;
					sendBuffer = StrUtil.copyOfRange(out, sum, sum + sndLength);
					wroteByte = this.mmDeviceConn.write(sendBuffer, sndLength);
					// A negative count reports a lost connection and leaves sum short, so no
					// completion message is posted.
					if (wroteByte < 0) {
						Log.e(TAG, "Exception during write");
						connectionLost();
						break;
					}else if(wroteByte < sndLength){
						Log.d(TAG, "Buffer Full !!");
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
                            e.printStackTrace();
						}
					}
					sum += wroteByte;

				}
				// Posted only when every byte was accepted; obj is the caller's original array and
				// arg2 the total.
				if(sum == out.length){
					// 17: data written
					Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_DATA_WRITE_COMPLETED, -1, sum, out);
					Bundle bundle = new Bundle();
					bundle.putString("PRINTER.DEVICE.NAME", mmDevice.getDeviceName());
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}

			} catch (SerialPortIOException e) {
                // A write exception is only printed: no completion message and no connectionLost.
                e.printStackTrace();
			}
		}

	}

}

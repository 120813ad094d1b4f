package com.pelribex.printer.connectivity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * This class does all the work for setting up and managing connection with
 * other devices.</p>
 * It has a thread for connecting with a device, and a thread for performing
 * data transmission when connected.
 */
public abstract class 
ConnectivityService
{
	private   static final boolean DEBUG = false; 
    private   static final String  TAG = ConnectivityService.class.getSimpleName();

    protected ConnectedThread     mConnectedThread;
    protected ConnectThread       mConnectThread;
    protected String              mDeviceName;
    protected final Handler       mHandler;
    /**
     * State 2 is the one in which writes are passed on; the connectivity manager also checks this
     * value for USB.
     */
    protected int                 mState = 0;

    abstract class
    ConnectThread
    extends Thread
    {
    	abstract void
        cancel(boolean isForceKill);
    }

	abstract class
    ConnectedThread
    extends Thread
	{
		abstract void
		cancel(boolean isForceKill);
		
		abstract void
		write(byte[] buffer);
	}
	
	ConnectivityService(Handler handler)
    {
        mHandler = handler;
        mDeviceName = "Unknown";
    }

    protected void
    setDeviceName(String devName)
    {
    	mDeviceName = devName;
    }
    
    protected String
    getDeviceName()
    {
    	return mDeviceName;
    }
    
    /**
     * Set the current state of the connectivity
     * @param state  An integer defining the current connection state
     */
    protected synchronized void 
    setState(int state)
    {
        // Setting the same state again sends no message, so the handler sees only real changes.
        if (mState == state) return;

        mState = state;

        // Give the new state to the Handler so the UI Activity can update
        stateHasChanged();
    }

    /**
     * Return the current connection state. */
    public synchronized int 
    getState() {
        return mState;
    }
  
    /**
     * Cancel any threads that currently tries to establish a connection. */
    protected synchronized void 
    abort()
    {
    	Log.d(TAG, "Abort");

        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
        	// abort() passes false to cancel while stop() passes true, so stop is the forceful
        	// shutdown.
        	mConnectThread.cancel(false); 
        	mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel(false); 
            mConnectedThread = null;
        }
    }
  	  
    /**
     * Indicate that the connectivity state has changed and notify the UI Activity. */
    protected void stateHasChanged() {

        // Send the new state and the device name back to the UI Activity
        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_STATE_CHANGED);
        msg.arg1 = -1;
        msg.arg2 = mState;
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Indicate that the connection was established and notify the UI Activity. */
    protected void connectionSucceeded() {

        // Send the name of the connected device back to the UI Activity
        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_CONN_SUCCEEDED);
        msg.arg1 = -1;
        msg.arg2 = -1;
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity. */
    protected void connectionFailed() {

        // Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_CONN_FAILED);
        msg.arg1 = -1;
        msg.arg2 = -1;
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // Cancel the connection threads
        abort();
    }
    
    /**
     * Indicate that the connection was lost and notify the UI Activity. */
    protected void connectionLost() {

        // Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_CONN_LOST);
        msg.arg1 = -1;
        msg.arg2 = -1;
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

        // Cancel the connection threads
        abort();
    }
    
    /**
     * Indicate that connection is closed */
    protected void connectionClosed() {
    	/*
         * Send the name of the connected device back to the UI Activity
         */
        Message msg = mHandler.obtainMessage(ConnectivityConstants.CONN_MSG_CONN_CLOSED);
        msg.arg1 = -1;
        msg.arg2 = -1;
        Bundle bundle = new Bundle();
        bundle.putString("PRINTER.DEVICE.NAME", mDeviceName);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }
    
    /**
     * Stop all */
    public synchronized void stop() {
        Log.d(TAG, "stop");

        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
        	mConnectThread.cancel(true); 
            mConnectThread = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel(true); 
            mConnectedThread = null;
        }
    }
    
    /**
     * Write to the ConnectedThread while holding the lock
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    public void write(byte[] out) {
        synchronized (this) {
            // Data written in any state other than 2 is discarded without notice.
            if (mState == 2) {
                mConnectedThread.write(out);
            }
        }
    }
}

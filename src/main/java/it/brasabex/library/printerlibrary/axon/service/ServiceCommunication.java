/*
 * Keeps one process-wide link to a bound Android service. connectService binds by explicit
 * component, and the ServiceConnection callbacks keep the outgoing Messenger and the bound flag
 * current. sendCommand sets each Message's replyTo to the receiving Messenger before sending, so
 * replies come back through it and, via IncomingHandler, end up in replyPacketData. Callers create
 * the instance with getIstance(context, messenger), then connect, and send only after
 * onServiceConnected has set mBound.
 */
package it.brasabex.library.printerlibrary.axon.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class ServiceCommunication {

    private static final String TAG = "ServiceComm";

    public static final int MSG_PROTOCOL = 1;
    public static final int MSG_KEYBOARD = 2;
    public static final int MSG_DISPLAY = 3;
    public static final int MSG_CONFIGURATION = 4;

    public static final String SERVICE_CLS_NAME = "com.apesse.d1.fiscal_core.FiscalCoreService";
    private static final String SERVICE_PKG_NAME="com.apesse.d1.fiscal_core";
    public static final String SERVICE_NO_PKG_CLS_NAME = "FiscalCoreService";



    private static ServiceCommunication istance;


    /**
     * The accessors are synchronized, so a value set on the handler's thread is seen by readers on
     * other threads.
     */
    private String replyPacketData = null;
    private final Context mCont;
    private Messenger mServiceTx;
    private Messenger mServiceRx;
    private boolean mBound;
    /**
     * One-shot: it runs on the next connection and is then cleared, so a later reconnect does not
     * run it again.
     */
    private Runnable actionOnConnect = null;
    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {

            mServiceTx = new Messenger(service);
            mBound = true;
            if (actionOnConnect!=null){
                actionOnConnect.run();
                actionOnConnect = null;
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            mServiceTx = null;
            mBound = false;

        }
    };

    private ServiceCommunication(Context cont, Messenger srv){
        this.mCont = cont;
        mServiceRx = srv;
    }

    public synchronized String getReplyPacketData() {
        return replyPacketData;
    }

    public synchronized void setReplyPacketData(String replyPacketData) {
        this.replyPacketData = replyPacketData;
    }

    public void setActionOnConnect(Runnable actionOnConnect) {
        this.actionOnConnect = actionOnConnect;
    }

    public static ServiceCommunication getIstance(){
        return istance;
    }
    /**
     * The context and messenger are used only on the first call. Later calls return the existing
     * instance, which keeps the ones it was created with.
     */
    public static ServiceCommunication getIstance(Context cont, Messenger srv){
        if (istance==null){
            istance = new ServiceCommunication(cont, srv);
        }
        return istance;
    }

    public void connectService() {

        Intent it = new Intent();
        it.setComponent(new ComponentName(SERVICE_PKG_NAME,SERVICE_CLS_NAME));


        // Binding is asynchronous: a true return only means the request was accepted. mBound stays
        // false until onServiceConnected runs.
        if(!mCont.bindService(it, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Cannot bind service");
        }
    }

    public void disconnectService() {
        if (mBound) {
            mCont.unbindService(mConnection);
            mBound = false;
        }
    }

    public void sendCommand(Message msg) throws RemoteException {
        // Sending before the connection callback, or after a disconnect, raises RemoteException
        // instead of failing on a null mServiceTx.
        if (!mBound || msg==null) {
            throw new RemoteException();
        } else {
            msg.replyTo = mServiceRx;
            mServiceTx.send(msg);
        }
    }

    public boolean ismBound(){
        return mBound;
    }

}

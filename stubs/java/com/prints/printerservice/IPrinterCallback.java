package com.prints.printerservice;

import android.os.RemoteException;

/**
 * Stand-in for the callback interface of the Kozen printer service (com.prints.printerservice);
 * only the calls that the app's print helper makes.
 */
public interface IPrinterCallback {

    void onException(int code, String msg) throws RemoteException;

    void onLength(long current, long total) throws RemoteException;

    void onStart() throws RemoteException;

    void onComplete() throws RemoteException;

    abstract class Stub implements IPrinterCallback {
    }
}

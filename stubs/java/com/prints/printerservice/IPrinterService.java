package com.prints.printerservice;

import android.os.RemoteException;

/**
 * Stand-in for the Kozen built-in printer service interface (com.prints.printerservice), with the
 * calls that the app's print helper makes. The device's service is what implements it; there is
 * none here, see InnerPrinterManager.
 */
public interface IPrinterService {

    boolean printerPaper(IPrinterCallback callback) throws RemoteException;

    void sendPackageData(byte[] data) throws RemoteException;

    void setPrinterSpeed(int speed, IPrinterCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, IPrinterCallback callback) throws RemoteException;

    void printWrapPaper(int lines, IPrinterCallback callback) throws RemoteException;

    int printerHSStart(IPrinterCallback callback) throws RemoteException;

    int updatePrinterState(IPrinterCallback callback) throws RemoteException;
}

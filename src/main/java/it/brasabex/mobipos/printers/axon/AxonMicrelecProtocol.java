/*
 * Socket-based Axon Micrelec protocol, kept as one lazily created instance in a static field
 * inherited from the library superclass. init fixes the port at 9101 and passes the app's main
 * logger along with the caller's options. destroyIstance clears the field so the next getInstance
 * call builds a fresh object.
 */
package it.brasabex.mobipos.printers.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.socket.AxonMicrelecSocketPrinterProtocolMaster;
import it.brasabex.mobipos.loggers.MainLogger;

public class AxonMicrelecProtocol extends AxonMicrelecSocketPrinterProtocolMaster {

    public void init(String deviceName, boolean enhanced, boolean retry, Context context, int timeout) {
        super.init(deviceName, 9101, context, enhanced, retry, MainLogger.getInstance(context), timeout);
    }

    public static IAxonMicrelecProtocol getInstance() {
        if (axonMicrelecPrinterProtocolMasterInstance == null)
            axonMicrelecPrinterProtocolMasterInstance = new AxonMicrelecProtocol();
        return axonMicrelecPrinterProtocolMasterInstance;
    }

    public static void destroyIstance() {
        axonMicrelecPrinterProtocolMasterInstance = null;
    }

}

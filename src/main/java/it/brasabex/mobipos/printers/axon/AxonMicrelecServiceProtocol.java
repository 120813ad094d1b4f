/*
 * Axon Micrelec protocol that talks through the shared ServiceCommunication object rather than a
 * socket or serial port. It is kept as one lazily created instance in an inherited static field.
 * init supplies the app's main logger, that communication object and the retry count, and
 * destroyIstance clears the field so the next getInstance call builds a fresh object.
 */
package it.brasabex.mobipos.printers.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.service.AxonMicrelecServicePrinterProtocolMaster;
import it.brasabex.library.printerlibrary.axon.service.ServiceCommunication;
import it.brasabex.mobipos.loggers.MainLogger;

public class AxonMicrelecServiceProtocol extends AxonMicrelecServicePrinterProtocolMaster {

    public void init(Context context, int retry) {
        super.init(MainLogger.getInstance(context), ServiceCommunication.getIstance(), retry);
    }

    public static IAxonMicrelecProtocol getInstance() {
        if (axonMicrelecServicePrinterProtocolMaster == null)
            axonMicrelecServicePrinterProtocolMaster = new AxonMicrelecServiceProtocol();
        return axonMicrelecServicePrinterProtocolMaster;
    }

    public static void destroyIstance() {
        axonMicrelecServicePrinterProtocolMaster = null;
    }

}

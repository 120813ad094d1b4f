/*
 * Serial-port variant of the Axon Micrelec protocol, kept as one lazily created instance in an
 * inherited static field. init always passes the fixed device path SERIAL_PORT and the app's main
 * logger. destroyIstance clears the field so the next getInstance call creates a fresh object.
 */
package it.brasabex.mobipos.printers.axon;

import android.content.Context;

import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.library.printerlibrary.axon.serial.AxonMicrelecSerialPrinterProtocolMaster;
import it.brasabex.mobipos.loggers.MainLogger;

public class AxonMicrelecSerialProtocol extends AxonMicrelecSerialPrinterProtocolMaster {

    private static final String SERIAL_PORT = "/dev/ttyUSB2";

    public void init(Context context, boolean enhanced, int retry) {
        super.init(SERIAL_PORT, MainLogger.getInstance(context), enhanced, retry);
    }

    public static IAxonMicrelecProtocol getInstance() {
        if (instance == null)
            instance = new AxonMicrelecSerialProtocol();
        return instance;
    }

    public static void destroyIstance() {
        instance = null;
    }
}

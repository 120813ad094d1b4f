package com.jalmetro.AP80.printerlibrary;

import com.prints.printerservice.IPrinterService;

/**
 * Stand-in for the binding callback of the Kozen AP80 printer SDK.
 */
public abstract class InnerPrinterCallback {

    protected abstract void onConnected(IPrinterService service);

    protected abstract void onDisconnected();
}

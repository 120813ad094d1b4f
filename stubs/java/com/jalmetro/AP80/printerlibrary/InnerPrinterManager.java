package com.jalmetro.AP80.printerlibrary;

import android.content.Context;

/**
 * Stand-in for the Kozen AP80 printer SDK's binder to the built-in printer service. This machine
 * has no built-in printer, so the bind is refused and the callback is never called.
 */
public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        return false;
    }
}

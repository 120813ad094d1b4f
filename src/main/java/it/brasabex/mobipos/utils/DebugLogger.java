package it.brasabex.mobipos.utils;

import android.util.Log;

import it.brasabex.utilslibrary.interfaces.LogDebug;

/**
 * Process-wide debug output: every file logger mirrors its lines here and caught exceptions are
 * reported here, on the Android log under the tag of the log file (or MobiPOS).
 */
public class DebugLogger implements LogDebug {
    private static final String TAG = "MobiPOS";

    private static DebugLogger instance;

    private DebugLogger() {
    }

    public static synchronized DebugLogger getInstance() {
        if (instance == null) {
            instance = new DebugLogger();
        }
        return instance;
    }

    /**
     * Writes data under tag (the file name of the logger that wrote it).
     */
    @Override
    public void write(String tag, String data) {
        Log.d(tag != null ? tag : TAG, String.valueOf(data));
    }

    @Override
    public void writeException(Throwable e) {
        if (e == null) return;
        Log.e(TAG, e.getClass().getName() + ": " + e.getMessage(), e);
    }
}

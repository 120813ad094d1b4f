package com.xcheng.sublcdservice;

import android.content.Context;

import com.android.sublcdlibrary.SubLcdException;

/**
 * Stand-in for the sub-LCD service client of the Kozen terminal SDK (com.xcheng.sublcdservice).
 * There is no sub-LCD here: start reports the service as connected, and what is sent goes
 * nowhere, so no reply ever comes back.
 */
public class SubLcdUtils2 {

    public interface SubLcdUtilsListener {
        void onReplyData(SubLcdReceiveData data);

        void onServiceConnected();
    }

    public static class SubLcdReceiveData {
        public int cmd;
        public String data;
    }

    private final SubLcdUtilsListener listener;

    public SubLcdUtils2(Context context, SubLcdUtilsListener listener) {
        this.listener = listener;
    }

    public void doSubLcdStart() {
        listener.onServiceConnected();
    }

    public void doSubLcdStop() {
    }

    public void doReadDataPackage() {
    }

    public void doSendDataToSubLcd(byte cmd, byte[] data) throws SubLcdException {
    }

    public void doSendDataToUpgradeSubLcd(byte cmd, String filePath) throws SubLcdException {
    }
}

/*
 * Runs on the given Looper's thread. For MSG_PROTOCOL it copies the bundle's "cmd" string into the
 * ServiceCommunication singleton as the latest reply, where other code reads it through
 * getReplyPacketData. Every other message code goes to the base Handler.
 */
package it.brasabex.library.printerlibrary.axon.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import it.brasabex.library.printerlibrary.interfaces.LoggerDefault;

import java.util.Arrays;

public class IncomingHandler extends Handler {

    private final LoggerDefault loggerDefault;

    public IncomingHandler(Looper looper, LoggerDefault loggerDefault) {
        super(looper);
        this.loggerDefault = loggerDefault;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case ServiceCommunication.MSG_PROTOCOL:
                try {
                    Bundle b = msg.getData();
                    // The no-argument getIstance only returns the stored instance, so
                    // getIstance(context, messenger) must have run first; if it hasn't, the
                    // NullPointerException is caught and logged below. A bundle without a "cmd"
                    // key stores null.
                    ServiceCommunication.getIstance().setReplyPacketData(b.getString("cmd"));
                    if (ServiceCommunication.getIstance().getReplyPacketData() != null) {
                        //Risposta non gestita
                        if (ServiceCommunication.getIstance().getReplyPacketData().isEmpty()) {
                        }
                    }
                } catch (Exception e) {
                    // The message and stack trace are flattened into one log line, and the handler
                    // carries on with later messages.
                    loggerDefault.writeLog("AMS - Error on message bundle analysis [" + e.getMessage() + "|" + Arrays.toString(e.getStackTrace()) + "]");
                }
                break;
            default:
                super.handleMessage(msg);
        }
    }

}

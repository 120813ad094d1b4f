/*
 * Collects the result of sending orders to printers: one overall status code plus a list of
 * per-printer ComandaResponseItem results. The constants are the code values that
 * ComandaResponseItem also switches on. getMessageToShow turns the whole response into user text,
 * either a nothing-to-print string or the failures joined line by line.
 */
package it.brasabex.mobipos.models.printers;

import android.content.Context;

import it.brasabex.mobipos.R;

import java.util.ArrayList;

public class ComandaResponse {
    /**
     * Success (0) marks an item that adds nothing to the message.
     */
    public static final int Success = 0;
    public static final int Exception = -2;
    public static final int NotFound = -4;
    public static final int GenericError = -6;
    public static final int KitchenMonitorError = -22;


    private int errorCode;
    private ArrayList<ComandaResponseItem> responseItems;

    public ComandaResponse(int errorCode, ArrayList<ComandaResponseItem> responseItems) {
        this.errorCode = errorCode;
        this.responseItems = responseItems;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<ComandaResponseItem> getResponseItems() {
        return responseItems;
    }

    public void setResponseItems(ArrayList<ComandaResponseItem> responseItems) {
        this.responseItems = responseItems;
    }

    /**
     * For NotFound the item list is not read, so it may be null; otherwise it must be non-null.
     * Each failing item adds "description-message" on its own line, e.g. "A-x\nB-y"; trim drops
     * the last newline, and an all-successful list yields an empty string.
     */
    public String getMessageToShow(Context context) {
        if (getErrorCode() == NotFound) {
            return context.getString(R.string.comandaNothingToPrint);
        } else {
            StringBuilder msg = new StringBuilder();
            for (ComandaResponseItem comanda : getResponseItems()) {
                if (comanda.getErrorCode() != Success) {
                    msg.append(comanda.getPrinterDescription()).append("-").append(comanda.getMessage()).append("\n");
                }
            }
            return msg.toString().trim();
        }
    }
}

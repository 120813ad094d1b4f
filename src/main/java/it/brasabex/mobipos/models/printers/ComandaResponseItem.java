/*
 * Holds one printer's result for an order: its status code, its message and the ComandaBase it
 * refers to, whose description serves as the printer label in getMessageToShow and toString. The
 * static helper maps a status code to a localized string resource.
 */
package it.brasabex.mobipos.models.printers;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.comanda.ComandaBase;

public class ComandaResponseItem {
    private final int errorCode;
    private final ComandaBase comandaBase;
    private final String message;

    public ComandaResponseItem(int errorCode, String message, ComandaBase comanda) {
        this.errorCode = errorCode;
        this.message = message;
        this.comandaBase = comanda;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Reads the description from the ComandaBase, so a null comanda given to the constructor makes
     * this and toString throw NullPointerException.
     */
    public String getPrinterDescription() {
        return comandaBase.getDescrizione();
    }

    public ComandaBase getComanda() {
        return comandaBase;
    }

    @Override
    public String toString() {
        return "{Stampante : " + comandaBase.getDescrizione() + " | Messaggio(code) :" + message + "(" + errorCode + ")}";
    }

    /**
     * Each listed code picks its own string resource; GenericError and every unlisted code,
     * including Success (0) and Exception (-2), fall to generic_error.
     */
    public static String getErrorMessageFromErrorCode(Context context, int errorCode) {
        switch (errorCode) {
            case ComandaResponse.GenericError:
                return context.getString(R.string.generic_error);
            case ComandaResponse.NotFound:
                return context.getString(R.string.comandaNothingToPrint);
            case -3:
                return context.getString(R.string.checkErrorPrinter);
            case -14:
                return context.getString(R.string.p_09);
            case ComandaResponse.KitchenMonitorError:
                return context.getString(R.string.checkErrorKitchen);
            default:
                return context.getString(R.string.generic_error);
        }
    }
}

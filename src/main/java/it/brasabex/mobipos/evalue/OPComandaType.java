/*
 * Operation kinds, each mapped to localized success, nothing-found and error messages; the three
 * methods are independent switches, so a new constant needs a case in each.
 */
package it.brasabex.mobipos.evalue;

import android.content.Context;

import it.brasabex.mobipos.R;

public enum OPComandaType {
    SENDCOMANDA,
    CANCELCOMANDA,
    CANCELMOV,
    PRINTTURNO,
    AVANZATURNO,
    CANCELALLCONTI,
    CANCELALLCONTO;

    /**
     * PRINTTURNO and AVANZATURNO share one success message. Every constant has a case, so the
     * trailing empty string is reached only by a constant added later without one.
     */
    public String getSuccessMessage(Context context) {
        switch (this) {
            case SENDCOMANDA:
                return context.getString(R.string.comandaSendSuccess);
            case CANCELCOMANDA:
                return context.getString(R.string.comandaCancelSuccess);
            case CANCELMOV:
                return context.getString(R.string.deletePientanzeSucces);
            case PRINTTURNO:
            case AVANZATURNO:
                return context.getString(R.string.turnoPrintedSuccess);
            case CANCELALLCONTI:
                return context.getString(R.string.annullaContiComplete);
            case CANCELALLCONTO:
                return context.getString(R.string.annullaContoCompletato);
        }
        return "";
    }

    /**
     * Only the two turn operations have their own text; every other constant gets
     * comandaNothingToPrint.
     */
    public String getNotFoundMessage(Context context){
        switch (this) {
            case PRINTTURNO: return context.getString(R.string.notPrintTurno);
            case AVANZATURNO: return context.getString(R.string.notPrintTurnoAvanzato);
        }
        return context.getString(R.string.comandaNothingToPrint);
    }

    /**
     * CANCELALLCONTO has no case here, so it returns an empty string, as would any constant added
     * without a case.
     */
    public String getErrorMessage(Context context){
        switch (this){
            case SENDCOMANDA: return context.getString(R.string.comandaSendError);
            case CANCELCOMANDA: return context.getString(R.string.comandaCancelError);
            case CANCELMOV: return context.getString(R.string.comandaProductCancelError);
            case PRINTTURNO: case AVANZATURNO: return context.getString(R.string.turnoPrintedWithError);
            case CANCELALLCONTI: return context.getString(R.string.annullaContiCompleteWithError);
        }
        return "";
    }
}

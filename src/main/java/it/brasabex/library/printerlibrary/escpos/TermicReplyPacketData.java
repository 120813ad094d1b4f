/*
 * Result of a thermal printer operation: status 0 means success and the negative constants name
 * failure kinds. The message is kept as the base received string and returned unchanged as the
 * error text.
 */
package it.brasabex.library.printerlibrary.escpos;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;

public class TermicReplyPacketData extends ReplyPacketData {

    public static final int TERMIC_SUCCESS = 0;
    public static final int TERMIC_EXCEPTION = -2;
    public static final int TERMIC_CONNECTION_ERROR = -3;
    public static final int TERMIC_NOT_FOUND = -4;

    public TermicReplyPacketData(int status, String message, int usbStatus) {
        super(status, message, usbStatus);
    }

    public TermicReplyPacketData(int status, String message) {
        this(status, message, 0);
    }

    @Override
    public boolean isSuccess() {
        return status == TERMIC_SUCCESS;
    }

    public boolean noErrorOnPrint() {
        // Treats TERMIC_NOT_FOUND as no print error, even though isSuccess still reports false for
        // it.
        return isSuccess() || TERMIC_NOT_FOUND == status;
    }

    @Override
    public String getErrorMessage() {
        return receivedString;
    }
}

package it.brasabex.mobipos.utils;

import it.brasabex.mobipos.evalue.DialogType;

/**
 * A failure whose message is meant for the user: callers show getMessage() in a dialog of
 * getDialogType() (ERROR unless given).
 */
public class MessageException extends RuntimeException {
    private final DialogType dialogType;

    public MessageException(String message) {
        this(message, DialogType.ERROR);
    }

    public MessageException(String message, DialogType dialogType) {
        super(message);
        this.dialogType = dialogType;
    }

    public DialogType getDialogType() {
        return dialogType;
    }
}

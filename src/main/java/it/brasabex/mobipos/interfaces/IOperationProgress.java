/*
 * Same completion data as IOperation, but it also hands back the CustomProgressDialog in use.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;

public interface IOperationProgress {
    void completeOperation(CustomProgressDialog progressDialog, int response, String closePrinter);
}

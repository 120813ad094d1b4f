/*
 * Callback that receives the resulting File together with the CustomProgressDialog used during the
 * operation.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;

import java.io.File;

public interface IDownloadFile {
    void completeOperation(CustomProgressDialog progressDialog, File file);
}

/*
 * Fragment-level Axon function that also honours IFragmentModified. It can be reset and prepared
 * with a DBHandler, and it reports its AxonOpType. On save it builds the list of strings to write.
 * For a read it takes a CustomProgressDialog and supplies the IAxonRead that will receive the
 * result.
 */
package it.brasabex.mobipos.interfaces.axon;

import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.interfaces.IFragmentModified;

import java.util.ArrayList;

public interface IAxonFunctionFG extends IFragmentModified {
    void reset();
    ArrayList<String> launchSave();
    IAxonRead launchLettura(CustomProgressDialog progressDialog);
    AxonOpType getAxonOpType();

    void predisponi(DBHandler handlerDb);
}

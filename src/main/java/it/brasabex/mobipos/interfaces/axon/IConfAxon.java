/*
 * Host side of the Axon screens. It exposes the PuntoCassa, the Cassiere and the DBHandler. It
 * runs a write or a read for a given AxonOpType. A write takes a list of strings, the same type
 * IAxonFunctionFG.launchSave returns, and reports through IOperation. A read reports through
 * IAxonRead. It also handles switching between fragments and starts a fiscal closure whose result
 * arrives through IOperationAxon.
 */
package it.brasabex.mobipos.interfaces.axon;

import androidx.fragment.app.Fragment;

import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public interface IConfAxon {
    PuntoCassa getPc();

    Cassiere getCassiere();

    DBHandler getHandlerDb();

    void launchWriteAxon(AxonOpType axonOpType, IOperation operation, ArrayList<String> toWrite);

    void launchReadAxon(AxonOpType axonOpType, CustomProgressDialog progressDialog, boolean useAtt, IAxonRead axonRead);
    void notChangeFragment(Fragment oldFr, Fragment newFr);

    void doChiusuraFiscale(IOperationAxon operationAxon);
}

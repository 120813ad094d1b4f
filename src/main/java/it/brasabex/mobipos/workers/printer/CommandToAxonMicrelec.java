/*
 * Runs one command on an SF20 fiscal printer off the UI thread, with a progress dialog shown from
 * onPreExecute until onPostExecute. doInBackground builds the printer from the point of sale's
 * register model. It then either sends a fiscal closure (command "CF") or passes the command and
 * its two text arguments through unchanged. During a closure the printer reports progress through
 * publishProgress, which lands in onProgressUpdate and rewrites the dialog message. The reply goes
 * to the IOperationAxon callback, if one was given.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.axon.IOperationAxon;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.utilslibrary.Utils;

/**
 * The type Command to axon microlec.
 */
public class CommandToAxonMicrelec extends AsyncTask<Void, Integer, AxonMicrelecReplyPacketData> {
    private final Context mContext;
    private final String commandType;
    private final String lineOne;
    private final String causale;
    private final Cassiere cassiere;
    private final IOperationAxon iOperation;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Command to axon microlec.
     *
     * @param mContext      the m context
     * @param commandType   the command type
     * @param lineOne       the line one
     * @param causale       the causale
     * @param cassiere      the cassiere
     * @param iOperationEPS the i operation microlec
     */
    public CommandToAxonMicrelec(Context mContext, String commandType, String lineOne, String causale, Cassiere cassiere, IOperationAxon iOperationEPS) {
        this.mContext = mContext;
        this.commandType = commandType;
        this.cassiere = cassiere;
        this.lineOne = lineOne;
        this.causale = causale;
        this.iOperation = iOperationEPS;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first progress value is used; it fills the placeholder of the telematic
        // transmission message.
        pd.setMessage(mContext.getString(R.string.telematicTrasmission, values[0]));
    }

    @Override
    protected AxonMicrelecReplyPacketData doInBackground(Void... voids) {
        PuntoCassa pc = MobiPOSApplication.getPc(mContext);
        SF20Printer sf20Printer = new SF20Printer(mContext, pc.getModelloEcr());
        // The match is case sensitive, so only exactly "CF" starts a closure; a null commandType
        // throws NullPointerException here.
        switch (commandType) {
            case "CF":
                // Stores 1 for this printer's IP before the closure is sent.
                ItemFiscaleStampa.setValueDigitalSc(mContext, 1, sf20Printer.getModelPrinter().getIp());
                // lineOne is turned into the closure's int argument through
                // Utils.zeroIfNullOrEmptyToInt, and this::publishProgress hands each progress
                // value to onProgressUpdate on the UI thread.
                return sf20Printer.sendChiusuraFiscale(Utils.zeroIfNullOrEmptyToInt(lineOne), cassiere, this::publishProgress, true);
            default:
                return sf20Printer.sendCommand(commandType, lineOne, causale);
        }
    }

    @Override
    protected void onPostExecute(AxonMicrelecReplyPacketData packetData) {
        if (pd.isShowing()) {
            pd.cancel();
        }
        if (iOperation != null) {
            // A null reply is replaced by a CONNECTION_ERROR packet, so the callback never
            // receives null.
            if (packetData != null)
                iOperation.completeOperation(packetData);
            else
                iOperation.completeOperation(new AxonMicrelecReplyPacketData(AxonMicrelecReplyPacketData.CONNECTION_ERROR, null));
        }
    }
}

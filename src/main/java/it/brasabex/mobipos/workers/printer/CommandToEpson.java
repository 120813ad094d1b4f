/*
 * Sends one command with two text lines to an Epson FP81II fiscal printer off the UI thread and
 * reports only whether it succeeded. A progress dialog is shown before the work and dismissed
 * afterwards. The printer instance comes from getInstance with the point of sale's register model,
 * and the Boolean result goes to the IResult callback if one was given.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;

/**
 * The type Command to epson.
 */
public class CommandToEpson extends AsyncTask<Void, Boolean, Boolean> {
    private final Context mContext;
    private final Cassiere cassiere;
    private final String commandType;
    private final String lineOne;
    private final String lineTwo;
    private final IResult iResult;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Command to epson.
     *
     * @param mContext    the m context
     * @param cassiere    the cassiere
     * @param commandType the command type
     * @param lineOne     the line one
     * @param lineTwo     the line two
     * @param result      the result
     */
    public CommandToEpson(Context mContext, Cassiere cassiere, String commandType, String lineOne, String lineTwo, IResult result) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.commandType = commandType;
        this.lineOne = lineOne;
        this.iResult = result;
        this.lineTwo = lineTwo;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        PuntoCassa pc = MobiPOSApplication.getPc(mContext);
        // Only isSuccess of the reply is kept; the cashier is passed along with the command and
        // both lines.
        return EpsonFP81IIPrinter.getInstance(mContext, pc.getModelloEcr())
                .SendMessage(cassiere, commandType, lineOne, lineTwo).isSuccess();
    }

    @Override
    public void onPostExecute(Boolean result) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        // With no callback the result is dropped once the dialog closes.
        if (iResult != null)
            iResult.updateRes(result);
    }
}

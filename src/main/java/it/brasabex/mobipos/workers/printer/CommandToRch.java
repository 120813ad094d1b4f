/*
 * Sends one command to an RCH fiscal printer off the UI thread and reports success as a Boolean to
 * an optional IResult callback, with a progress dialog open for the duration. The command "CF"
 * starts a fiscal closure; any other command is sent with its two text lines.
 */
package it.brasabex.mobipos.workers.printer;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.banco.IResult;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.utilslibrary.Utils;

/**
 * The type Command to rch.
 */
public class CommandToRch extends AsyncTask<Void, Void, ReplyPacketData> {
    private final Context mContext;
    private final Cassiere cassiere;
    private final String commandType;
    private final String lineOne;
    private final String lineTwo;
    private final IResult iResult;
    private CustomProgressDialog pd;

    /**
     * Instantiates a new Command to rch.
     *
     * @param mContext    the m context
     * @param cassiere    the cassiere
     * @param commandType the command type
     * @param lineOne     the line one
     * @param lineTwo     the line two
     * @param result      the result
     */
    public CommandToRch(Context mContext, Cassiere cassiere, String commandType, String lineOne, String lineTwo, IResult result) {
        this.mContext = mContext;
        this.cassiere = cassiere;
        this.commandType = commandType;
        this.lineOne = lineOne;
        this.lineTwo = lineTwo;
        this.iResult = result;
    }

    @Override
    protected void onPreExecute() {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingOperation);
        pd.show();
    }

    @Override
    protected ReplyPacketData doInBackground(Void... voids) {
        PuntoCassa pc = MobiPOSApplication.getPc(mContext);
        RCHPrinter rchPrinter = RCHPrinter.getInstance(mContext, pc.getModelloEcr());
        // This check ignores case, so "cf" also starts a closure; lineOne is converted with
        // Utils.zeroIfNullOrEmptyToInt and lineTwo is not used for the closure.
        if (commandType.equalsIgnoreCase("CF"))
            return rchPrinter.sendClousure(cassiere, Utils.zeroIfNullOrEmptyToInt(lineOne));
        else
            return rchPrinter.SendMessage(commandType, lineOne, lineTwo);
    }

    @Override
    protected void onPostExecute(ReplyPacketData replyPacketData) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        if (iResult != null)
            iResult.updateRes(replyPacketData != null && replyPacketData.isSuccess());
    }
}

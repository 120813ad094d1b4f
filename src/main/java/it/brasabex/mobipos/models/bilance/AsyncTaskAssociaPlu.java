/*
 * Saves a list of PLU keys to the database, then sends them over the network to a Helmac scale,
 * and reports the result in a dialog. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground does the database and scale work and returns a status code. onPostExecute
 * dismisses the dialog and turns the code into a message. A result of 0 means success, a nonzero
 * database result is passed through unchanged, and -3 covers any scale or exception failure.
 */
package it.brasabex.mobipos.models.bilance;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.helmac.HelmacScale;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class AsyncTaskAssociaPlu extends AsyncTask<Void, Void, Integer>
{
    private final Context mContext;
    private final DBHandler dbHandler;

    private ArrayList<TastoPlu> tastiPlus;
    private final ModelBilancia modelBilancia;
    private CustomProgressDialog pd;


    public AsyncTaskAssociaPlu(ModelBilancia modelBilancia,Context mContext,ArrayList<TastoPlu> tastiPlus)
    {
        this.modelBilancia = modelBilancia;
        this.mContext = mContext;
        dbHandler = DBHandler.getInstance(mContext);
        this.tastiPlus = tastiPlus;
    }

    @Override
    protected void onPreExecute()
    {
        // The dialog is created here and dismissed in onPostExecute, so onPostExecute relies on
        // this method having run first.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.assoccPlu);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids)
    {
        HelmacScale scale = new HelmacScale(modelBilancia.getIp(),modelBilancia.getPorta());

        try
        {
            // The keys are stored before anything is sent, and any nonzero result stops the task,
            // so the scale is never contacted when the database step fails.
            int val = dbHandler.addTastoPlu(tastiPlus);

            if(val != 0)
                return val;


            // If the connection fails, nothing is sent and the task returns -3, so an error
            // message is shown.
            if(scale.Connect())
            {
                // The PLU code of each key is taken through getPlu, and the double-press flag
                // comes from the DOPPIA_PRESSIONE preference, which defaults to false when it is
                // not set.
                if(!HelmacScale.TrasmissionTasti.Send_Tasti(scale,
                        tastiPlus,
                        TastoPlu::getPlu,
                        (boolean)Utils.LoadPreferences("DOPPIA_PRESSIONE",mContext,"boolean",false),
                        0))
                    return -3;

                // The disconnect is reached only after a successful send.
                scale.Disconnect();
            }
            else
                return -3;

            return 0;
        }
        catch (Exception e)
        {
            // Any exception from the database or the scale is logged and reported the same way as
            // a failed connection, as -3.
            DebugLogger.getInstance().writeException(e);
            return -3;
        }
    }

    @Override
    protected void onPostExecute(Integer value)
    {
        pd.dismiss();

        // A value not listed here, such as another nonzero database code, closes the dialog
        // without showing any message.
        switch (value)
        {
            case 0:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, mContext.getString(R.string.associationPluCompleted));
                break;
            case -2:
            case -4:
            case -6:
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.erroreInvioTastiDB));
                break;
            case -3:
                MessageController.generateMessage(mContext, DialogType.ERROR, mContext.getString(R.string.scaleModelReadingError));
                break;
        }
    }
}

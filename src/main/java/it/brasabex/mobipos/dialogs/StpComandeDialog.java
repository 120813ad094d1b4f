/*
 * Shows a closable dialog listing the order printers of the current cash point, each drawn as
 * "description - IP address". onCreate starts a DataWorker on a background thread. The worker
 * queries either every printer of the cash point or, when a product id was given, only the
 * printers linked to that product. When it finishes it shows an error message, shows an info
 * message for an empty result, or fills the list.
 */
package it.brasabex.mobipos.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class StpComandeDialog extends BasicDialog {

    /**
     * ATTRIBUTI VARI
     */
    private final DBHandler dbHandler;
    private RecyclerView listview;
    /**
     * 0 means no product filter: doInBackground then calls getStpComande instead of
     * getStpComandeByProduct.
     */
    private final long idProdotto;

    public StpComandeDialog(Context context) {
        // Passes idProdotto 0, the value that selects the unfiltered query.
        this(context, 0);
    }

    public StpComandeDialog(Context context, long idProdotto) {
        super(context);
        this.idProdotto = idProdotto;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_stp_comande);
        // listview is assigned in bindView, so this line needs the base onCreate to have run
        // bindView already; otherwise it throws NullPointerException.
        listview.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // The list stays empty until onPostExecute sets its adapter.
        new DataWorker(getMContext()).execute();
    }

    @Override
    protected void bindView() {
        listview = findViewById(R.id.liststpcomande);
        findViewById(R.id.close_stpc).setOnClickListener(v -> dismiss());
    }

    @SuppressLint("StaticFieldLeak")
    private class DataWorker extends AsyncTask<Void, Boolean, Boolean> {

        /**
         * Classe che carica la lista di stampanti
         */

        private final Context mContext;

        public DataWorker(Context context) {
            mContext = context;
        }

        private CustomProgressDialog pd;
        private ArrayList<StpComanda> stpComande;

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // If getAo returns null, or a query throws, stpComande stays null and the task
                // reports false. The exception is logged rather than rethrown, so the user sees
                // the generic error message.
                if (MobiPOSApplication.getAo(mContext) != null)
                    stpComande = idProdotto == 0 ? dbHandler.getStpComande(MobiPOSApplication.getAo(mContext).getIdPuntoCassa()) : dbHandler.getStpComandeByProduct(idProdotto, MobiPOSApplication.getAo(mContext).getIdPuntoCassa());
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
            }

            // True whenever a query returned a list, even an empty one; the empty case is handled
            // in onPostExecute.
            return stpComande != null;
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (pd.isShowing()) pd.dismiss();
            // The order matters: stpComande is non-null only when b is true, so isEmpty is reached
            // only after the error case is ruled out.
            if (!b)
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            else if (stpComande.isEmpty())
                MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.noPrinters);
            else
                listview.setAdapter(new AdapterBasicString<>(mContext, stpComande, comanda -> comanda.getDescrizione() + " - " + comanda.getIpAddress()));
        }
    }
}

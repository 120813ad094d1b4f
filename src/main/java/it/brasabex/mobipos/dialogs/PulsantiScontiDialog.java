/*
 * Loads the discount buttons from the database in the background, lists them, and closes as soon
 * as one is tapped. The caller reads the choice through getSelectdPulsanteSconto after dismissal;
 * it is null when the user cancels or nothing was picked.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.PulsantiScontiAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.PulsantiSconti;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class PulsantiScontiDialog extends BasicDialog {

    private ArrayList<PulsantiSconti> pulsantiSconti;
    private RecyclerView listView;
    private final DBHandler dbHandler;
    /**
     * Stays null until a row with a selection is tapped; the cancel button sets it back to null.
     */
    private PulsantiSconti selectedPulsanteSconto;

    public PulsantiScontiDialog(Context mContext) {
        super(mContext);

        dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_pulsanti_sconti);
        this.listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        // Runs the database read off the UI thread; the list stays empty until onPostExecute sets
        // the adapter.
        new ScontiPulsantiWorker(getMContext()).execute();
    }

    public PulsantiSconti getSelectdPulsanteSconto() {
        return selectedPulsanteSconto;
    }

    @Override
    public void bindView() {
        listView = findViewById(R.id.listaSconti);
        View annulla = findViewById(R.id.editAnnulla);
        annulla.setOnClickListener(v -> {
            this.selectedPulsanteSconto = null;
            this.dismiss();
        });
    }

    /**
     * Fills the outer pulsantiSconti field in doInBackground and reads it in onPostExecute on the
     * UI thread, showing a progress dialog in between.
     */
    private class ScontiPulsantiWorker extends AsyncTask<Void, Boolean, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public ScontiPulsantiWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            this.pd = new CustomProgressDialog(mContext);
            this.pd.setTitle(R.string.waiting);
            this.pd.setMessage(R.string.loadingDiscount);
            this.pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                pulsantiSconti = dbHandler.getPulsantiSconti();

                // A null list and an exception both yield false, which shows a generic error and
                // leaves the dialog open with an empty list.
                return pulsantiSconti != null;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if (pd.isShowing())
                pd.dismiss();

            if (res) {
                PulsantiScontiAdapter adapter = new PulsantiScontiAdapter(mContext, pulsantiSconti);
                // Closes only when the adapter reports a selection, so a tap that leaves none
                // keeps the dialog open.
                adapter.setHandler(v -> {
                    if (adapter.getSelect() != null) {
                        selectedPulsanteSconto = adapter.getSelect();
                        dismiss();
                    }
                });
                listView.setAdapter(adapter);
            } else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }
}

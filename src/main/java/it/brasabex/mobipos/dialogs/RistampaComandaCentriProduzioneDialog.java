/*
 * Lets the user choose which order tickets of this till's production centres to reprint.
 * DataWorker loads the tickets for the activation's till in the background and hands them to
 * StpCProduzioneDialogAdapter, which shows them in a RecyclerView. OK copies the adapter's checked
 * items into stpCheck, while close sets it to null. Callers read getStpCheck after dismissal: null
 * means cancelled, and a non-empty list holds the chosen tickets.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.StpCProduzioneDialogAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class RistampaComandaCentriProduzioneDialog extends BasicDialog {
    private final DBHandler dbHandler;

    private StpCProduzioneDialogAdapter stpCProduzioneDialogAdapter;

    private RecyclerView listview;
    private ArrayList<StpComanda> stpComande;
    private ArrayList<StpComanda> stpCheck;

    private ImageButton btnClose;
    private ImageButton btnOk;

    public RistampaComandaCentriProduzioneDialog(Context context) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.stpCheck = new ArrayList<>();
    }

    /**
     * Returns the empty list made in the constructor if neither button ran before the dialog
     * closed.
     */
    public ArrayList<StpComanda> getStpCheck() {
        return stpCheck;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_stp_cproduzione);
        View.OnClickListener onClick = v -> {
            switch (v.getId()) {
                case R.id.close_stpc:
                    // Null, not an empty list, is what tells the caller that the user cancelled.
                    stpCheck = null;
                    break;
                case R.id.close_ok:
                    // The adapter is null while loading or after a failed load; the empty list
                    // that results shows the message, and the return keeps the dialog open.
                    stpCheck = stpCProduzioneDialogAdapter != null ? stpCProduzioneDialogAdapter.getChecked() : new ArrayList<>();
                    if (stpCheck.isEmpty()) {
                        MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.noSelectProductCenter);
                        return;
                    }
            }
            // With no default case, only close or an OK with at least one checked item reaches
            // this dismiss.
            RistampaComandaCentriProduzioneDialog.this.dismiss();
        };
        listview.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        btnClose.setOnClickListener(onClick);
        btnOk.setOnClickListener(onClick);
        new DataWorker(getMContext()).execute();
    }

    @Override
    public void bindView() {
        listview = findViewById(R.id.liststpcomande);
        btnClose = findViewById(R.id.close_stpc);
        btnOk = findViewById(R.id.close_ok);
    }

    private class DataWorker extends AsyncTask<Void, Boolean, Boolean> {
        private CustomProgressDialog pd;

        private final Context mContext;

        public DataWorker(Context mContext) {
            this.mContext = mContext;
        }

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
                stpComande = dbHandler.getStpComande(MobiPOSApplication.getAo(mContext).getIdPuntoCassa());
                // A null result from the database counts as failure, just like an exception.
                return stpComande != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if(pd.isShowing()){
                pd.dismiss();
            }
            // On failure no adapter is created, so a later OK finds none and only shows the
            // no-selection message.
            if(!result){
                MessageController.generateMessage(mContext, DialogType.ERROR,R.string.warning,R.string.generic_error);
                return;
            }
            stpCProduzioneDialogAdapter = new StpCProduzioneDialogAdapter(mContext, stpComande);
            listview.setAdapter(stpCProduzioneDialogAdapter);
        }
    }
}

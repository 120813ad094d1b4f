/*
 * Lets the user pick one account of a restaurant table from a grid of tiles, and exposes the
 * choice through getSelectedConto after the dialog closes. onCreate wires the cancel button and
 * the title. After a half-second delay it sizes the tiles from the grid width and starts
 * LoaderConti. LoaderConti shows a progress dialog, passes each account of the table back to the
 * UI thread, and adds one clickable tile per account. A tile click stores that tile's tag as the
 * selection and dismisses; cancel stores 0.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.gui.ContiRistorazioneLayout;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.mobipos.models.tavoli.Tavolo;

public class SelectContiDialog extends BasicDialog {

    private ImageButton btnAnnulla;
    private TextView dtitle;
    private GridLayout tableLayout;
    private final Tavolo thisTavolo;
    private final DBHandler dbHandler;
    private final PuntoCassa pc;
    /**
     * Stays 0 until a tile is clicked, and cancel sets it back to 0, so both an untouched and a
     * cancelled dialog report 0.
     */
    private int selectedConto;
    /**
     * Shared by every tile; each tile's tag must hold an Integer, because the cast unboxes it and
     * a missing tag would throw.
     */
    private final View.OnClickListener contiClickHandler = (v) -> {
        selectedConto = (int) v.getTag();
        dismiss();
    };

    public SelectContiDialog(Context mContext, Tavolo thisTavolo) {
        super(mContext);
        this.thisTavolo = thisTavolo;
        this.dbHandler = DBHandler.getInstance(mContext);
        this.pc = MobiPOSApplication.getPc(mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_select_conto);
        btnAnnulla.setOnClickListener(v -> {
            this.selectedConto = 0;
            dismiss();
        });
        dtitle.setText((getString(R.string.contiTable, thisTavolo.getDescrizione())));
        tableLayout.setColumnCount(8);
        // delayed so the grid has been measured and its width is available
        new Handler().postDelayed(() -> {
            // Each tile is square, one eighth of the grid width minus 6 px; with the 3 px margin
            // on each side a cell takes exactly width/8, so an 800 px grid gives 94 px tiles in
            // 100 px cells.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((tableLayout.getWidth() / 8) - 6, (tableLayout.getWidth() / 8) - 6);
            params.setMargins(3, 3, 3, 3);
            new LoaderConti(getMContext(), params).execute();
        }, 500);
    }

    @Override
    protected void bindView() {
        tableLayout = findViewById(R.id.tableLayoutConti);
        btnAnnulla = findViewById(R.id.editAnnulla);
        dtitle = findViewById(R.id.dtitle);
    }

    public int getSelectedConto() {
        return selectedConto;
    }


    /**
     * Builds tiles in onProgressUpdate, which runs on the UI thread, because only that thread may
     * add views to the grid.
     */
    private class LoaderConti extends AsyncTask<Void, ContoTavolo, Boolean> {

        private CustomProgressDialog customProgressDialog;
        private final ViewGroup.LayoutParams params;
        private final Context mContext;
        public LoaderConti(Context mContext, ViewGroup.LayoutParams params) {
            this.params = params;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(mContext);
            customProgressDialog.setTitle(R.string.waiting);
            customProgressDialog.setMessage(R.string.loadingConti);
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean params) {
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
        }

        @Override
        protected void onProgressUpdate(ContoTavolo... values) {
            // Each publishProgress call passes a single account, so values[0] is the only element.
            ContiRistorazioneLayout layout = new ContiRistorazioneLayout(mContext, values[0], params, dbHandler, thisTavolo.getIdSala(), pc.isAvanzaTurnoComanda());
            layout.setOnClickListener(contiClickHandler);
            tableLayout.addView(layout);
            super.onProgressUpdate(values);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            for (ContoTavolo tavolo : thisTavolo.getConti()) {
                publishProgress(tavolo);
            }
            return null;
        }
    }
}

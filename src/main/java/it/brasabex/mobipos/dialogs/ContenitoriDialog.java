/*
 * Shows the containers read from the database through the current filter and lets the user clear
 * their state or mark finished ones for sale. LoadView loads the rows in the background, then
 * builds a fresh adapter and ties the per-row checkboxes, the three-state header checkbox and the
 * two action buttons together. DeleteWorker removes the selected containers' state in the database
 * and, on success, their JSON files. The caller reads getInVendita once the dialog is dismissed.
 * Both workers write the dialog's shared fields (contenitores, contenitoriAdapter), so a reload
 * replaces the whole list.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ContenitoriAdapter;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.StatoPreparazioneType;
import it.brasabex.mobipos.models.filters.FilterContenitori;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ContenitoriDialog extends BasicDialog {
    private final DBHandler dbHandler = DBHandler.getInstance(getMContext());
    /**
     * Read by LoadView on each reload; replaced only when FilterContenitoriDialog reports a
     * changed filter.
     */
    private FilterContenitori filterContenitori = new FilterContenitori("", StatoPreparazioneType.NOTFOUND, true);

    private Button btVendita;
    private Button btSvuota;
    private RecyclerView listView;
    private ArrayList<Contenitore> contenitores;
    private ContenitoriAdapter contenitoriAdapter;
    private ThreeCheckBox threeCheckBox;
    /**
     * Stays null until the user closes the dialog or answers the sale confirmation, so callers may
     * get null, an empty list or the confirmed selection.
     */
    private ArrayList<Contenitore> inVendita;

    private final View.OnClickListener handler = view -> {
        int id = view.getId();
        switch (id) {
            case R.id.btClose:
                dismiss();
                // Reset after dismiss so a plain close hands the caller an empty list instead of a
                // previous selection.
                inVendita = new ArrayList<>();
                break;

            case R.id.btSvuota:
                ConfirmDialog confirm = new ConfirmDialog(getMContext(), R.string.clearContenitori, R.string.secureClearContenitori);
                // The selection is read when the user confirms, not when the button is pressed;
                // any selected row qualifies, complete or not.
                confirm.setPositiveButton(R.string.yesnext, v -> new DeleteWorker(getMContext(), contenitoriAdapter.getItemSelected()).execute());
                confirm.setNegativeButton(R.string.cancel, null);
                confirm.show();
                break;

            case R.id.btVendita:
                // Only selected rows that are also complete can go on sale, and their descriptions
                // are joined with commas into the confirmation text.
                ArrayList<Contenitore> selezionati = contenitoriAdapter.getItemSelectedAndComplete();
                ConfirmDialog confirmDel = new ConfirmDialog(getMContext(), getString(R.string.contenitoriInVendita), getString(R.string.contenitoriInVenditaList, Utils.joinString(",", selezionati, Contenitore::getDescrizione)));
                confirmDel.setPositiveButton(R.string.yesnext, v -> {
                    inVendita = selezionati;
                    dismiss();
                });
                // Cancelling clears any earlier choice, so getInVendita reflects only the latest
                // answer.
                confirmDel.setNegativeButton(R.string.cancel, v -> inVendita = new ArrayList<>());
                confirmDel.show();
                break;
            case R.id.btFilter:
                FilterContenitoriDialog filterContenitoriDialog = new FilterContenitoriDialog(getMContext(), filterContenitori);
                filterContenitoriDialog.setOnDismissListener(d ->
                {
                    if (filterContenitoriDialog.isUpdateFilter()) {
                        filterContenitori = filterContenitoriDialog.getFilter();
                        // The reload is posted 100 ms after the filter dialog closes, on the
                        // thread that built this Handler.
                        new Handler().postDelayed(() -> new LoadView(getMContext()).execute(), 100);
                    }
                });
                filterContenitoriDialog.show();
                break;
        }
    };

    public ContenitoriDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used below are assigned in bindView, so they must already be bound by the time
        // this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_contenitori);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Header toggle is ignored until a non-empty list is loaded; UNCHECKED clears every row
        // and disables both buttons, CHECKED selects every row and then enables each button only
        // if its own selection rule finds rows; any other state does nothing here.
        threeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (contenitoriAdapter != null && contenitoriAdapter.getItemCount() > 0) {
                switch (threeCheckBox.getState()) {
                    case UNCHECKED:
                        btSvuota.setEnabled(false);
                        btVendita.setEnabled(false);
                        contenitoriAdapter.updateSelected(false);
                        break;
                    case CHECKED:
                        contenitoriAdapter.updateSelected(true);
                        btSvuota.setEnabled(!contenitoriAdapter.getItemSelected().isEmpty());
                        btVendita.setEnabled(!contenitoriAdapter.getItemSelectedAndComplete().isEmpty());
                        break;
                }
            }
        });
        // The first load starts 300 ms after creation, so the progress dialog appears over an
        // already shown dialog.
        new Handler().postDelayed(() -> new LoadView(getMContext()).execute(), 300);
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        btVendita = findViewById(R.id.btVendita);
        btSvuota = findViewById(R.id.btSvuota);
        threeCheckBox = findViewById(R.id.threeCheckBox);
        findViewById(R.id.btClose).setOnClickListener(handler);
        findViewById(R.id.btFilter).setOnClickListener(handler);
        findViewById(R.id.btVendita).setOnClickListener(handler);
        findViewById(R.id.btSvuota).setOnClickListener(handler);
    }

    public ArrayList<Contenitore> getInVendita() {
        return inVendita;
    }

    /**
     * Runs the database delete off the main thread and the file cleanup on it, showing a progress
     * dialog meanwhile.
     */
    class DeleteWorker extends AsyncTask<Void, Void, Boolean> {
        private final ArrayList<Contenitore> deleteContenitori;
        private final Context mContext;
        private CustomProgressDialog customProgressDialog;

        public DeleteWorker(Context context, ArrayList<Contenitore> deleteContenitori) {
            this.deleteContenitori = deleteContenitori;
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingDelete);
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            // On either outcome, confirming the message dismisses the whole containers dialog, not
            // just the message, so the list is not reloaded after a delete.
            if (!status) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, v -> dismiss());
            } else {
                FileManagerController fileManagerController = FileManagerController.getInstance(mContext);
                // Each file is found by the container's barcode, e.g. barcode 123 maps to
                // "123.json" in the containers directory, and is removed only after the database
                // delete succeeded.
                for (Contenitore contenitore : deleteContenitori)
                    fileManagerController.delete(fileManagerController.getContenitoriDir() + contenitore.getBarcode() + ".json");
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess, v -> dismiss());
            }
            customProgressDialog.dismiss();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The database result decides which branch onPostExecute takes.
            return dbHandler.deleteStatoContenitore(deleteContenitori);
        }
    }

    /**
     * Loads the containers for the current filter and, on the main thread, rebuilds the adapter
     * and button states from them.
     */
    class LoadView extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private CustomProgressDialog customProgressDialog;

        public LoadView(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            customProgressDialog = new CustomProgressDialog(mContext, R.string.waiting, R.string.loadingContenitori);
            customProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean status) {
            customProgressDialog.dismiss();
            // A null result means the query failed; confirming the error closes the containers
            // dialog.
            if (!status) {
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error, v -> dismiss());
                return;
            }
            // A new adapter is built on every load, so earlier selections are dropped after a
            // filter change.
            contenitoriAdapter = new ContenitoriAdapter(mContext, contenitores);
            contenitoriAdapter.setCheckedChangeListener((buttonView, isChecked) ->
            {
                // Each row toggle recomputes the header state: Svuota stays enabled unless nothing
                // is selected, and Vendita needs at least one selected complete row.
                ThreeCheckBox.eNumState selected = contenitoriAdapter.checkSelecetd();
                threeCheckBox.setState(selected);
                btSvuota.setEnabled(!selected.equals(ThreeCheckBox.eNumState.UNCHECKED));
                btVendita.setEnabled(!contenitoriAdapter.getItemSelectedAndComplete().isEmpty());
            });
            listView.setAdapter(contenitoriAdapter);
            // Button states are set from the adapter's initial selection, since rows may arrive
            // already selected.
            btSvuota.setEnabled(!contenitoriAdapter.getItemSelected().isEmpty());
            btVendita.setEnabled(!contenitoriAdapter.getItemSelectedAndComplete().isEmpty());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Written from the background thread into the dialog's field, then consumed in
            // onPostExecute.
            contenitores = dbHandler.getContenitori(filterContenitori);
            return contenitores != null;
        }
    }
}

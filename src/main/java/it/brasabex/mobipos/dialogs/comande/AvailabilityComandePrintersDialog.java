/*
 * Lists the comanda printers of the current till point with their status, and lets the cashier
 * switch one printer's status with a long press. CustomAsycnTask loads the list from the database
 * off the UI thread and, when the list is not empty, builds a new StpStatusAdapter that carries
 * the long-click listener; refresh runs the same load again. A long press reads the adapter's
 * selected item and opens a confirm dialog. Confirming runs UpdateOutOfStockProductStatusWorker,
 * which writes the new status onto that item and into the database, then redraws the adapter. Long
 * presses can only arrive after a successful load has created the adapter.
 */
package it.brasabex.mobipos.dialogs.comande;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.stp.StpStatusAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class AvailabilityComandePrintersDialog extends BasicDialog {

    private RecyclerView listView;

    private ImageButton closeButton, refreshButton;
    /**
     * Read once in the constructor; every load and refresh uses its till-point id, so a refresh
     * does not pick up a changed activation.
     */
    private final ActivationObject ao;
    private final Cassiere cassiere;
    /**
     * Replaced by each successful load; the update worker changes an item in place and then
     * notifies this adapter.
     */
    private StpStatusAdapter stpStatusAdapter;

    public AvailabilityComandePrintersDialog(Context context, Cassiere cassiere) {
        super(context);
        this.cassiere = cassiere;
        this.ao = MobiPOSApplication.getAo(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lines below use the views assigned in bindView, so they depend on this superclass
        // call having set the layout and bound them.
        super.onCreate(savedInstanceState, R.layout.dialog_availability_stp_comande);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        closeButton.setOnClickListener(clickListenerEvent);
        refreshButton.setOnClickListener(clickListenerEvent);
        // First load; the list stays empty until it completes.
        new CustomAsycnTask().execute();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.stpChangeDisp);
        closeButton = findViewById(R.id.close);
        refreshButton = findViewById(R.id.refresh);
    }

    /**
     * Only the close and refresh buttons are registered here, so any id other than refresh means
     * close.
     */
    final View.OnClickListener clickListenerEvent = view -> {
        if (view.getId() == R.id.refresh) {
            new CustomAsycnTask().execute();
        } else {
            dismiss();
        }
    };

    /**
     * A status of exactly 1 offers the snooze confirmation and any other value offers the unsnooze
     * one. The listener returns false, so the long click is not reported as consumed. Any
     * exception is logged and shown as a generic error.
     */
    private final View.OnLongClickListener longClickListener = v -> {
        try {
            StpComanda stp = stpStatusAdapter.getSelectItem();
            if (stp != null) {
                if (stp.getStatus() == 1)
                    showSnoozeDialog(stp);
                else
                    showUnsnoozeDialog(stp);
            } else
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.selectedPrinter);
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
        return false;
    };

    /**
     * The confirmation text says the printer will become unavailable. Confirming stores the
     * ordinal of UNSNOOZE; cancelling does nothing.
     */
    private void showSnoozeDialog(StpComanda stpComanda) {
        ConfirmDialog dialg = new ConfirmDialog(getMContext(), getString(R.string.warning), getString(R.string.updatePrinterNotDisponibile, stpComanda.getDescrizione()));
        dialg.setPositiveButton(R.string.yesnext, v -> new UpdateOutOfStockProductStatusWorker(getMContext(), stpComanda, OutOfStock.GenericOutOfStock.UNSNOOZE).execute());
        dialg.setNegativeButton(R.string.cancel, null);
        dialg.show();
    }

    /**
     * The confirmation text says the printer will become available. Confirming stores the ordinal
     * of SNOOZE.
     */
    private void showUnsnoozeDialog(StpComanda stpComanda) {
        ConfirmDialog dialg = new ConfirmDialog(getMContext(), getString(R.string.warning), getString(R.string.updatePrinterDisponibile, stpComanda.getDescrizione()));
        dialg.setPositiveButton(R.string.yesnext, v -> new UpdateOutOfStockProductStatusWorker(getMContext(), stpComanda, OutOfStock.GenericOutOfStock.SNOOZE).execute());
        dialg.setNegativeButton(R.string.cancel, null);
        dialg.show();
    }

    /**
     * Persists one printer's new status for the current cashier behind a progress dialog.
     */
    private class UpdateOutOfStockProductStatusWorker extends AsyncTask<Void, Integer, Integer> {

        private final Context mContext;
        private final StpComanda stpComanda;
        private final OutOfStock.GenericOutOfStock genericOutOfStock;
        private CustomProgressDialog pd;

        public UpdateOutOfStockProductStatusWorker(Context mContext, StpComanda stpComanda, OutOfStock.GenericOutOfStock genericOutOfStock) {
            this.mContext = mContext;
            this.stpComanda = stpComanda;
            this.genericOutOfStock = genericOutOfStock;
        }

        @Override
        public void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        public Integer doInBackground(Void... voids) {
            try {
                // The status is stored as the enum ordinal, so the check against 1 in the
                // long-click listener depends on the declaration order of GenericOutOfStock.
                stpComanda.setStatus(genericOutOfStock.ordinal());
                // The cashier's name is set on the item before the database write, so it is saved
                // together with the status.
                stpComanda.setCassiereStatus(cassiere.getNominativo());
                DBHandler.getInstance(mContext).updateStpComandaStatus(stpComanda, cassiere);
                return 200;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog(cassiere, "KIOSK UPDATE OUT OF STOCK STATUS - ECCEZIONE " + ex.getMessage());
                return 500;
            }
        }

        @Override
        public void onPostExecute(Integer code) {
            if (pd.isShowing())
                pd.dismiss();
            // The item was changed in place in doInBackground, so notifying the existing adapter
            // shows the new status without reloading from the database.
            stpStatusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the printers and their status for the till point; it runs on open and on every
     * refresh.
     */
    private class CustomAsycnTask extends AsyncTask<Void, Integer, Integer> {

        private ArrayList<StpComanda> data;
        private final Context mContext;

        private CustomProgressDialog pd;

        public CustomAsycnTask() {
            data = new ArrayList<>();
            mContext = getMContext();
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loading);
            pd.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                // The result may be null, and onPostExecute handles that case.
                data = DBHandler.getInstance(mContext).getStpComandeWithStatus(ao.getIdPuntoCassa());
                return 200;
            } catch (Exception ex) {
                DebugLogger.getInstance().writeException(ex);
                MainLogger.getInstance(mContext).writeLog(cassiere, "RECUPERO PRODOTTI KIOSK - ECCEZIONE " + ex.getMessage());
                return 500;
            }
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            if (pd.isShowing())
                pd.dismiss();
            // A failed load shows an error and closes the whole dialog once the message is
            // acknowledged.
            if (responseCode != 200) {
                MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning,
                        R.string.generic_error, view -> dismiss());
            } else {
                // A null or empty result is treated like a failure: a no-printers message is
                // shown, then the dialog closes.
                if (data != null && !data.isEmpty()) {
                    // A new adapter is built for every load, so the previous selection is not
                    // kept.
                    stpStatusAdapter = new StpStatusAdapter(getMContext(), data, longClickListener);
                    listView.setAdapter(stpStatusAdapter);
                } else {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning,
                            R.string.noPrinters, view -> dismiss());
                }
            }
        }
    }

}

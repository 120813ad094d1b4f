/*
 * Shows the scrap reasons stored in the local database as a tappable list and records the one the
 * user picks. onCreate wires the close button and queues a background Worker, which shows a
 * progress dialog while it reads the reasons. On success the Worker fills the list with an adapter
 * whose click handler stores the chosen reason and dismisses the dialog. After dismissal the
 * caller reads getScartoCausale(), where null means nothing was chosen.
 */
package it.brasabex.mobipos.dialogs.gestmag.scarto;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

public class CausaliScartoDialog extends BasicDialog {

    private ImageButton closeDialog;
    private RecyclerView listView;

    /**
     * Only set from a list tap; the close button sets it back to null.
     */
    private ScartoCausale scartoCausale;

    private final DBHandler dbHandler;
    private ArrayList<ScartoCausale> causaliScarto;

    public CausaliScartoDialog(Context context) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
    }

    /**
     * Returns null when the dialog was closed with the close button or before any row was tapped.
     */
    public ScartoCausale getScartoCausale() {
        return scartoCausale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_scarto_causali);

        closeDialog.setOnClickListener((View view) -> {
            // Clearing the field makes a cancel report no reason to the caller.
            scartoCausale = null;
            dismiss();
        });

        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Posting to the view queues the load on the UI thread, so the worker starts after
        // onCreate has returned.
        listView.post(() -> new Worker(getMContext()).execute());
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listaSconti);
        closeDialog = findViewById(R.id.editAnnulla);
    }


    /**
     * Loads the reasons off the UI thread; the Boolean result is true only when the database
     * returned a non-null list.
     */
    private class Worker extends AsyncTask<Void, Boolean, Boolean> {

        private final Context mContext;
        private CustomProgressDialog pd;

        Worker(Context context) {
            this.mContext = context;
        }

        @Override
        protected void onPreExecute() {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingReasonScarto);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                causaliScarto = dbHandler.getCausaliScarto();
                // An empty list still counts as success and simply shows no rows.
                return causaliScarto != null;
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean b) {
            if (pd.isShowing()) {
                pd.dismiss();
            }

            if (b) {
                View.OnClickListener onClickListener = (View view) -> {
                    if (causaliScarto != null && !causaliScarto.isEmpty()) {
                        // The view's tag is cast to Integer and used as the index into
                        // causaliScarto.
                        scartoCausale = causaliScarto.get((Integer) view.getTag());
                        dismiss();
                    }
                };

                AdapterBasicString<ScartoCausale> adapter = new AdapterBasicString<>(
                        this.mContext,
                        causaliScarto,
                        ScartoCausale::getDescrizione,
                        onClickListener
                );

                listView.setAdapter(adapter);
            } else {
                // On a null result or an exception a generic error is shown and the dialog stays
                // open with an empty list.
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
            }
        }
    }
}

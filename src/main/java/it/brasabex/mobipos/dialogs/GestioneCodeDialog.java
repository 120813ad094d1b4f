/*
 * Lists the configured preparation queues and lets the user choose the default queue or reset
 * counters, each step behind a confirmation dialog. The default queue id is kept in preferences
 * under "id_preparazione_code", reading as 0 when unset. It is passed to CodeConfAdapter, and
 * later changes reach the adapter through updatePredefinito. Resets run on AsyncTask workers.
 * ClearCodaWorker clears one queue through EliminaCodeController. ClearAllCodaWorker reads the
 * dialog's preparazioneCodes and clears each distinct EliminaCode they reference. Both workers
 * show a progress dialog while running and then report success or failure with a message.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.CodeConfAdapter;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class GestioneCodeDialog extends BasicDialog {
    private final DBHandler dbHandler;
    private RecyclerView list;
    private Button btAzzeraContatori;
    private CodeConfAdapter codeConfAdapter;
    /**
     * Loaded once in onCreate and shared with ClearAllCodaWorker, which reads it on its background
     * thread.
     */
    private ArrayList<PreparazioneCode> preparazioneCodes;

    public GestioneCodeDialog(Context context) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_list_code);
        preparazioneCodes = dbHandler.getPreparazioneCode();
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Falls back to 0 when no default queue has been saved yet.
        long idPreparazioneCoda = (Long) Utils.LoadPreferences("id_preparazione_code", getContext(), "long", 0);
        codeConfAdapter = new CodeConfAdapter(getContext(), idPreparazioneCoda, preparazioneCodes, view -> {
            // The clicked view's tag is read as the row position in the adapter.
            final PreparazioneCode preparazioneCode = codeConfAdapter.getItem((Integer) view.getTag());
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getString(R.string.updatePredefinitoCoda), getContext().getString(R.string.confirmUpdatePredefinitoCoda, preparazioneCode.getDescrizione()));
            confirmDialog.setPositiveButton(R.string.confirm, view1 -> {
                // The preference is saved first, then the adapter moves its default mark.
                // Cancelling leaves both unchanged.
                Utils.SavePreference("id_preparazione_code", preparazioneCode.getId(), getContext());
                codeConfAdapter.updatePredefinito(preparazioneCode.getId());
            });
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        }, view -> {
            final PreparazioneCode preparazioneCode = codeConfAdapter.getItem((Integer) view.getTag());

            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getString(R.string.azzeraCoda), getContext().getString(R.string.confirmAzzeraCoda, preparazioneCode.getDescrizione()));
            // Confirming resets only this row's queue, in the background.
            confirmDialog.setPositiveButton(R.string.confirm, view1 -> new ClearCodaWorker(getContext(), preparazioneCode).execute());
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();
        });
        list.setAdapter(codeConfAdapter);
        btAzzeraContatori.setOnClickListener(view -> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getString(R.string.azzeraCoda), getContext().getString(R.string.confirmClearAllCoda));
            // Confirming resets every queue referenced by the loaded list, not just one row.
            confirmDialog.setPositiveButton(R.string.confirm, view1 -> new ClearAllCodaWorker(getContext()).execute());
            confirmDialog.setNegativeButton(R.string.cancel, null);
            confirmDialog.show();

        });
    }

    @Override
    protected void bindView() {
        list = findViewById(R.id.listView);
        btAzzeraContatori = findViewById(R.id.btAzzeraContatori);
        // The close button has no other field, so it is wired here while binding.
        findViewById(R.id.btClose).setOnClickListener(view -> dismiss());
    }

    /**
     * Non-static inner class, so it can read the dialog's preparazioneCodes.
     */
    public class ClearAllCodaWorker extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private CustomProgressDialog pd;

        public ClearAllCodaWorker(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the progress dialog is visible for
            // the whole reset.
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingOperation);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            ArrayList<EliminaCode> eliminaCodes = new ArrayList<>();
            // Several queues can share one EliminaCode. contains, which relies on equals, keeps
            // each one only once so it is cleared once. For example, three queues on two
            // EliminaCode objects give two clear calls.
            for (PreparazioneCode preparazioneCode : preparazioneCodes) {
                if (!eliminaCodes.contains(preparazioneCode.getEliminaCode())) {
                    eliminaCodes.add(preparazioneCode.getEliminaCode());
                }
            }
            boolean clear = true;
            for (EliminaCode eliminaCode : eliminaCodes) {
                // &= does not short-circuit, so every EliminaCode is still cleared after a
                // failure. The result is true only if all calls succeed, and an empty list returns
                // true.
                clear &= EliminaCodeController.getInstace(mContext).clearAllByEliminaCode(eliminaCode);
            }
            return clear;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismissed only if it is still showing.
            if (pd.isShowing())
                pd.dismiss();
            if (success)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.errorResetAllEliminaCode);
        }
    }

    public class ClearCodaWorker extends AsyncTask<Void, Void, Boolean> {
        private final Context mContext;
        private final PreparazioneCode preparazioneCode;
        private CustomProgressDialog pd;

        public ClearCodaWorker(Context mContext, PreparazioneCode preparazioneCode) {
            this.mContext = mContext;
            this.preparazioneCode = preparazioneCode;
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
            // The controller's result is returned as it is and decides which message onPostExecute
            // shows.
            return EliminaCodeController.getInstace(mContext).clearPreprazioneCode(preparazioneCode);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (pd.isShowing())
                pd.dismiss();
            // A failure here shows a generic error, unlike the clear-all worker's specific
            // message.
            if (success)
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.operationSuccess);
            else
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.warning, R.string.generic_error);
        }
    }
}

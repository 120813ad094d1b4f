/*
 * Base dialog for changing product availability on one sales channel, chosen by the operation
 * passed in. onCreate inflates the shared layout, sets the title and hidden headers for that
 * channel, wires search, refresh, close and per-category buttons, and starts a first load.
 * Subclasses supply the product load, the single-product update and the per-category update, then
 * report results back through the two manageUpdateOutOfStock methods, which show a message or
 * refresh one adapter row. Snooze and unsnooze of a single product always pass through a
 * confirmation dialog first.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AvaibilityProductsAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AvailabilityProductsGenericDialog extends BasicDialog {

    protected RecyclerView listView;
    protected EditText editSearch;
    protected TextView title;
    protected TextView txtHeaderTipo;
    protected ImageButton closeButton;
    protected ImageButton refreshButton;
    protected ImageButton changeForCat;
    protected final Cassiere cassiere;
    protected final OutOfStock.TypeOfOperation operation;
    /**
     * Never assigned in this class, so a subclass must set it before a 200 response reaches
     * manageUpdateOutOfStockResponseApi, which calls updateItem on it.
     */
    protected AvaibilityProductsAdapter productsOtherChannelsAdapter;

    public AvailabilityProductsGenericDialog(Context mContext, Cassiere cassiere, OutOfStock.TypeOfOperation operation) {
        super(mContext);
        this.cassiere = cassiere;
        this.operation = operation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below are filled by bindView, so they must already be bound once
        // this call returns.
        super.onCreate(savedInstanceState, R.layout.dialog_products_other_channels);

        // DELIVERECT hides both the per-category button and the type header, while PRESA_COMANDA
        // hides only the header. Any other operation dismisses and returns before listeners are
        // attached or any load starts.
        switch (operation) {
            case SELFORDER -> title.setText(R.string.ristomenuChangeDispProduct);
            case KIOSK -> title.setText(R.string.kioskChangeDispProduct);
            case DELIVERY -> title.setText(R.string.deliveryChangeDispProduct);
            case DELIVERECT -> {
                title.setText(R.string.deliveryOtherChangeDispProduct);
                changeForCat.setVisibility(View.GONE);
                txtHeaderTipo.setVisibility(View.GONE);
            }
            case PRESA_COMANDA -> {
                title.setText(R.string.presaComandaChangeDispProduct);
                txtHeaderTipo.setVisibility(View.GONE);
            }
            default -> {
                dismiss();
                return;
            }
        }

        closeButton.setOnClickListener(clickListenerEvent);
        changeForCat.setOnClickListener(clickListenerEvent);
        refreshButton.setOnClickListener(clickListenerEvent);
        listView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Only a key-down of Enter triggers a search with the trimmed text. Returning false in
        // every case lets the EditText still handle the key itself.
        editSearch.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER -> {
                        getProductsWorker(editSearch.getText().toString().trim());
                        return false;
                    }
                }
            }

            return false;
        });

        // First load uses an empty search string, before the user has typed anything.
        getProductsWorker("");
    }

    /**
     * The message is built from the "codice" and "descrizione" keys, so a missing key throws
     * before any dialog is shown. Confirming calls updateOutOfStockProductStatus with SNOOZE for
     * the row pos; cancel only closes the confirmation.
     */
    protected void showSnoozeDialog(@NonNull JSONObject obj, int pos) throws Exception {
        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), getString(R.string.warning), getString(R.string.updateProductNotDisponibile, obj.getString("codice"), obj.getString("descrizione")));
        confirmDialog.setPositiveButton(R.string.yesnext, view -> updateOutOfStockProductStatus(obj, OutOfStock.GenericOutOfStock.SNOOZE, pos));
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    /**
     * Mirror of showSnoozeDialog that sends UNSNOOZE instead, with the same key requirements on
     * obj.
     */
    protected void showUnsnoozeDialog(@NonNull JSONObject obj, int pos) throws Exception {
        ConfirmDialog confirmDialog = new ConfirmDialog(getMContext(), getString(R.string.warning), getString(R.string.updateProductDisponibile, obj.getString("codice"), obj.getString("descrizione")));
        confirmDialog.setPositiveButton(R.string.yesnext, view -> updateOutOfStockProductStatus(obj, OutOfStock.GenericOutOfStock.UNSNOOZE, pos));
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.show();
    }

    @Override
    protected void bindView() {
        listView = findViewById(R.id.listView);
        title = findViewById(R.id.title);
        editSearch = findViewById(R.id.editSearch);
        txtHeaderTipo = findViewById(R.id.txtHeaderTipo);
        closeButton = findViewById(R.id.close);
        refreshButton = findViewById(R.id.refresh);
        changeForCat = findViewById(R.id.changeForCat);
    }

    /**
     * One listener serves three buttons: changeForCat opens the category picker, refresh reloads
     * with the trimmed search text, and any other id (the close button) dismisses.
     */
    final View.OnClickListener clickListenerEvent = view -> {
        int id = view.getId();
        if (id == R.id.changeForCat) {
            openCategoryDialog();
        } else if (id != R.id.refresh) {
            dismiss();
        } else {
            getProductsWorker(editSearch.getText().toString().trim());
        }
    };

    protected abstract void getProductsWorker(@NonNull String search);

    /**
     * The picker's result is read on its dismissal, and the category update runs only when both an
     * action and a non-empty selection exist. Closing it without choosing does nothing.
     */
    protected void openCategoryDialog() {
        AvaibilityGenericForCategoryDialog dialog = new AvaibilityGenericForCategoryDialog(getMContext(), operation);
        dialog.setOnDismissListener(dialogInterface -> {
            if (dialog.getActive() != null && dialog.getSelected() != null && !dialog.getSelected().isEmpty()) {
                this.updateProcutsByCategory(dialog.getActive(), dialog.getSelected());
            }
        });
        dialog.show();
    }

    protected abstract void updateProcutsByCategory(@NonNull OutOfStock.GenericOutOfStock action, @NonNull ArrayList<CategoriaMerceologica> selected);

    protected abstract void updateOutOfStockProductStatus(@NonNull JSONObject obj, @NonNull OutOfStock.GenericOutOfStock action, int pos);

    /**
     * -3 shows the connectivity warning, 200 replaces row pos with obj, and any other code shows a
     * generic error. An exception, for example an unset adapter, is logged and its message shown
     * instead.
     */
    protected void manageUpdateOutOfStockResponseApi(int responseCode, @NonNull JSONObject obj, int pos) {
        try {
            switch (responseCode) {
                case -3 -> {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    return;
                }
                case 200 -> {
                    productsOtherChannelsAdapter.updateItem(pos, obj);
                    return;
                }
                default -> {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                    return;
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), getString(R.string.errorExceptionMsg, ex.getMessage()));
        }
    }

    /**
     * On 200 with updated 5, a success message carrying 5 is shown, and the list reloads with the
     * untrimmed search text when that message is acknowledged. On 200 with 0, only an info message
     * appears and nothing reloads.
     */
    protected void manageUpdateOutOfStockResponseApiByCategory(int responseCode, int updated) {
        try {
            switch (responseCode) {
                case -3 -> {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.connectivity_check);
                    return;
                }
                case 200 -> {
                    if (updated > 0) {
                        MessageController.generateMessage(getMContext(), DialogType.SUCCESS, getString(R.string.updateOutOfStockByCat, updated), view -> getProductsWorker(editSearch.getText().toString()));
                        return;
                    }

                    MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.updateOutOfStockByCatNoResult);
                    return;
                }
                default -> {
                    MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.warning, R.string.generic_error);
                    return;
                }
            }
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            MessageController.generateMessage(getMContext(), DialogType.ERROR, getString(R.string.warning), getString(R.string.errorExceptionMsg, ex.getMessage()));
        }
    }

    /**
     * Collects category ids in list order; an empty list gives an empty array and duplicates are
     * kept.
     */
    public JSONArray catToJsonArray(ArrayList<CategoriaMerceologica> selected) {
        JSONArray array = new JSONArray();

        for(CategoriaMerceologica cat : selected) {
            array.put(cat.getId());
        }

        return array;
    }
}

/*
 * Lists the generic sale items (VenditaVoceGenerica) stored in the database and lets the user
 * pick, create, edit or delete one. Creating and editing go through a
 * RaggruppaVenditaVoceGenericaDialog, and this dialog reacts in that dialog's dismiss listener.
 * One click listener handles the dialog's own buttons. A second is handed to the adapter for
 * per-row actions. The field selected is the result: the picked or newly created item, or the
 * value passed in when the user closes.
 */
package it.brasabex.mobipos.dialogs.anagrafica.risto;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.AdapterItemWithEditDelete;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.RaggruppaVenditaVoceGenericaDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;

public class NewOrEditVoceGenericaDialog extends BasicDialog {

    /**
     * Tracks the current row choice and is returned by getSelected once the dialog is dismissed.
     */
    private VenditaVoceGenerica selected;

    private final Context mContext;
    private final DBHandler dbHandler;

    /**
     * Restored on close, so cancelling hands back whatever the caller passed in.
     */
    private final VenditaVoceGenerica oldProf;

    private RecyclerView list;
    private ImageButton btAdd, btConferma, btClose;
    private TextView txtTitle;

    public NewOrEditVoceGenericaDialog(Context context, VenditaVoceGenerica oldProf) {
        super(context);
        mContext = context;
        dbHandler = DBHandler.getInstance(context);
        this.oldProf = oldProf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_lista_insert);
        txtTitle.setText(R.string.genericVoice);
        View.OnClickListener listener = view -> {
            switch (view.getId()) {
                case R.id.btAdd:
                    // Opens the sub-dialog with no existing item, to create a new one.
                    RaggruppaVenditaVoceGenericaDialog d = new RaggruppaVenditaVoceGenericaDialog(mContext, null, true);
                    d.setOnDismissListener(dialogInterface -> {
                        // A created item becomes the result and this dialog closes at once.
                        // Otherwise an error is shown, unless the sub-dialog reports through
                        // isDismiss that it was simply dismissed.
                        if (d.getVenditaVoceGenerica() != null) {
                            selected = d.getVenditaVoceGenerica();
                            dismiss();
                        } else if (!d.isDismiss())
                            MessageController.generateMessage(mContext, DialogType.ERROR, R.string.genericVoiceCreateError);
                    });
                    d.show();
                    break;
                case R.id.btConferma:
                    // Confirm needs a choice made by tapping a row, by editing or by creating.
                    // Otherwise an info message is shown and the dialog stays open.
                    if (selected == null)
                        MessageController.generateMessage(mContext, DialogType.INFO, R.string.warning, R.string.selecteItem);
                    else
                        dismiss();
                    break;
                case R.id.btClose:
                    // Closing replaces any choice with the original value.
                    selected = oldProf;
                    dismiss();
                    break;
            }
        };

        View.OnClickListener elementListener = view -> {
            switch (view.getId()) {
                case R.id.btElimina:
                    // Deletion takes the adapter's selected item and deletes it by id. It shows
                    // success or error, then removes the row from the adapter whatever the
                    // database returned.
                    selected = (VenditaVoceGenerica) ((AdapterItemWithEditDelete) list.getAdapter()).getItemSelected();
                    if (dbHandler.deleteVoceGenerica(selected.getId()))
                        MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.genericVoiceDelete);
                    else
                        MessageController.generateMessage(mContext, DialogType.ERROR, R.string.genericVoiceDeleteError);
                    // Cleared so a deleted item can never be confirmed as the result.
                    selected = null;
                    ((AdapterItemWithEditDelete) list.getAdapter()).deleteItemSelected();
                    break;
                case R.id.btModifica:
                    // Editing opens the sub-dialog on the selected item. On success, the row is
                    // refreshed in place.
                    selected = (VenditaVoceGenerica) ((AdapterItemWithEditDelete) list.getAdapter()).getItemSelected();
                    if (selected != null) {
                        RaggruppaVenditaVoceGenericaDialog d = new RaggruppaVenditaVoceGenericaDialog(mContext, selected, true);
                        d.setOnDismissListener(dialogInterface -> {
                            if (d.getVenditaVoceGenerica() != null)
                                list.getAdapter().notifyItemChanged((int) view.getTag());
                            else if (!d.isDismiss())
                                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.genericVoiceEditError);
                        });
                        d.show();
                    }
                    break;
                case R.id.lltc:
                    // Tapping the row body only records the choice; confirming is a separate step.
                    selected = (VenditaVoceGenerica) ((AdapterItemWithEditDelete) list.getAdapter()).getItemSelected();
                    break;
            }
        };
        // Both listeners dispatch on the clicked view's id, so each action follows the layout ids
        // of the buttons.
        btAdd.setOnClickListener(listener);
        btConferma.setOnClickListener(listener);
        btClose.setOnClickListener(listener);
        list.addItemDecoration(new DividerItemDecoration(mContext, RecyclerView.VERTICAL));
        // The adapter receives elementListener, which routes every row's edit, delete and tap
        // clicks back to this dialog.
        list.setAdapter(new AdapterItemWithEditDelete<>(mContext, dbHandler.getVoceGeneriche(), elementListener));
    }

    /**
     * Returns null when nothing was chosen or the last choice was deleted.
     */
    public VenditaVoceGenerica getSelected() {
        return selected;
    }

    @Override
    protected void bindView() {
        // Fills the widget fields from the layout. The button fields are only used to attach
        // listeners, whose actions depend on view ids.
        list = findViewById(R.id.listProfessioni);
        btAdd = findViewById(R.id.btAdd);
        btConferma = findViewById(R.id.btClose);
        btClose = findViewById(R.id.btConferma);
        txtTitle = findViewById(R.id.txtTitle);
    }
}

/*
 * Shows the causali stored in the database in a RecyclerView and lets the user add, edit or delete
 * them. Row buttons are handled by a click listener passed into CausaliListAdapter, which also
 * holds the current selection. The add and close buttons use a second listener. After each change
 * the adapter is refreshed and the created flag is raised, so a caller can check isCreated() once
 * this dialog is dismissed.
 */
package it.brasabex.mobipos.dialogs.fiscal;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.opcassa.CausaliListAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.anagrafica.NewCausaleDialog;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.Causale;

public class CausaliListDialog extends BasicDialog {

    private final DBHandler dbHandler;

    private CausaliListAdapter causaliListAdapter;

    private ImageButton btAdd;
    private ImageButton btClose;

    private RecyclerView list;
    /**
     * Becomes true after any edit, addition or delete made through this dialog, and nothing here
     * sets it back to false.
     */
    private boolean created;
    /**
     * Passed only to the NewCausaleDialog opened by the add button; the list itself is loaded from
     * dbHandler.getCausali() with no filter.
     */
    private final String tipoCausale;

    public CausaliListDialog(Context mContext,String tipoCausale) {
        super(mContext);
        this.dbHandler = DBHandler.getInstance(mContext);
        this.tipoCausale = tipoCausale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,R.layout.dialog_lista_causali);
        View.OnClickListener listener = view -> {
            // The selection is read when the click happens, so edit and delete act on whichever
            // row the adapter marks as selected at that moment.
            Causale cSelected = causaliListAdapter.getItemSelected();
            switch (view.getId()){
                case R.id.btEdit:
                    final NewCausaleDialog dialog2 = new NewCausaleDialog(getMContext(), cSelected);
                    dialog2.setOnDismissListener(dialog1 -> {
                        if (dialog2.isCreated()) {
                            // The whole list is reloaded from the database rather than one row
                            // being patched, and only when the child dialog reports that it saved
                            // something.
                            causaliListAdapter.setItems(dbHandler.getCausali());
                        }

                        // The OR keeps an earlier change from being forgotten when this child
                        // dialog was closed without saving.
                        created = created || dialog2.isCreated();
                    });
                    dialog2.show();
                    break;
                case R.id.btElimina:
                    ConfirmDialog dialogDelete = new ConfirmDialog(getMContext());
                    dialogDelete.setTitle(R.string.deleteReason);
                    dialogDelete.setSubtitle(R.string.secureDeleteReason);
                    dialogDelete.setPositiveButton(R.string.yesDelete, view1 -> {
                        // A failed delete only shows an error message; the row is still removed
                        // from the adapter and created is still set below.
                        if (!dbHandler.deleteCausale(cSelected)) {
                            MessageController.generateMessage(getMContext(), DialogType.ERROR, R.string.genericVoiceDeleteError);
                        }

                        causaliListAdapter.deleteItemSelected();
                        created = true;
                    });
                    dialogDelete.setNegativeButton(R.string.cancel, null);
                    dialogDelete.show();
                    break;
            }
        };

        causaliListAdapter = new CausaliListAdapter(getMContext(),dbHandler.getCausali(),listener);
        list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));

        list.setAdapter(causaliListAdapter);

        View.OnClickListener listener1 = view -> {
            switch (view.getId()){
                case R.id.btAdd:
                    final NewCausaleDialog dialog2 = new NewCausaleDialog(getMContext(), tipoCausale);
                    dialog2.setOnDismissListener(dialog1 -> {
                        if (dialog2.isCreated()) {
                            causaliListAdapter.setItems(dbHandler.getCausali());
                        }

                        created = created || dialog2.isCreated();
                    });
                    dialog2.show();
                    break;
                case R.id.btClose:
                    dismiss();
                    break;
            }
        };

        btAdd.setOnClickListener(listener1);
        btClose.setOnClickListener(listener1);
    }

    public boolean isCreated() {
        return created;
    }

    @Override
    protected void bindView() {
        list = findViewById(R.id.listProfessioni);
        btAdd = findViewById(R.id.btAdd);
        btClose = findViewById(R.id.btClose);
    }
}

/*
 * Lets the cashier pick a price list, either to add a product to it or to switch the list in use.
 * The constructor caches the database handler, the till and whether the till handles takeaway.
 * onCreate loads the lists, preselects the one in use for the switch operations and wires both
 * buttons to one handler. Confirming checks the choice, stores it and dismisses, while cancelling
 * clears it. After dismissal the caller reads getSelectedListino, where null means nothing was
 * chosen, and withRipristina for the restore checkbox.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.adapters.AdapterBasicString;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class ListiniDialog extends BasicDialog {

    private final ListiniOp listiniOp;
    private final int idListinoInUso;
    private TextView titleListini;
    private RecyclerView listiniListView;
    private ArrayList<Listino> listini;
    private AppCompatCheckBox chkRipristina;
    private Listino selectedListino;
    private ImageButton btnCloseDialog, btnNextStep;
    private final Cassiere cassiere;
    private final DBHandler dbHandler;
    private final PuntoCassa pc;
    private final boolean haveAsporto;

    public ListiniDialog(@NonNull Context mContext, Cassiere cassiere, int idListinoInUso, ListiniOp listiniOp) {
        super(mContext);
        this.idListinoInUso = idListinoInUso;
        this.cassiere = cassiere;
        this.listiniOp = listiniOp;
        this.dbHandler = DBHandler.getInstance(mContext);

        this.pc = MobiPOSApplication.getPc(mContext);
        // Read once at construction, so a change to the takeaway setting while the dialog is open
        // is not seen.
        this.haveAsporto = this.pc.getGestioneAsporto(MobiPOSApplication.getPv(mContext), mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_listini);
        listini = dbHandler.getListini(idListinoInUso);

        switch (listiniOp) {
            case ADD_PRODUCT:
                titleListini.setText(R.string.addListinoProduct);
                chkRipristina.setVisibility(View.GONE);
                break;
            case CHANGE_LISTINO_SALES:
            case CHANGE_LISTINO:
                titleListini.setText(R.string.dl_1);
                // The restore checkbox starts from the saved preference, or true when none is
                // stored. withRipristina writes it back.
                chkRipristina.setChecked((boolean) Utils.LoadPreferences("ripristina_listino", getMContext(), "boolean", true));
                break;
        }

        AdapterBasicString<Listino> adapter = new AdapterBasicString<>(getMContext(), listini, Listino::getDescrizione);
        // Each row's tag holds its position, which becomes the adapter selection.
        adapter.setHandler((v) -> adapter.setSelected((int) v.getTag()));

        listiniListView.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listiniListView.setAdapter(adapter);

        // Adding a product starts with no list selected. The switch operations highlight the list
        // whose id equals idListinoInUso, or none if no list has that id.
        if (!listiniOp.equals(ListiniOp.ADD_PRODUCT)) {
            for (int i = 0; i < listini.size(); i++) {
                if (listini.get(i).getId() == idListinoInUso) {
                    adapter.setSelected(i);
                    break;
                }
            }
        }

        View.OnClickListener handler = v -> {
            switch (v.getId()) {
                case R.id.listiniSeleziona:
                    // With nothing selected, confirming does nothing and the dialog stays open.
                    if (adapter.getSelected() >= 0) {
                        // ordinal() != 0 means any operation other than ADD_PRODUCT, so reordering
                        // the enum changes these checks.
                        if (this.listiniOp.ordinal() != 0) {
                            // Only CHANGE_LISTINO_SALES can be refused here. Example: with
                            // takeaway on and the takeaway list id 5, choosing list 5 logs, warns
                            // and returns, while CHANGE_LISTINO with list 5 passes.
                            if (this.haveAsporto && this.pc.getIdListinoAsporto() == this.listini.get(adapter.getSelected()).getId() && !this.listiniOp.equals(ListiniOp.CHANGE_LISTINO)) {
                                MainLogger.getInstance(getMContext()).writeLog(this.cassiere, "Operazione di cambio listino non effettuata. Impossibile utilizzare il listino asporto poichè sono presenti vendite che utilizzano un listino differente");
                                MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.cantChangeListino);
                                return;
                            }
                        }
                        selectedListino = listini.get(adapter.getSelected());

                        // For ADD_PRODUCT a scalare list is rejected and the selection cleared,
                        // keeping the dialog open for another pick.
                        if (this.listiniOp.ordinal() == 0 && this.selectedListino.isScalare()) {
                            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.cantCreateListinoScalare);
                            selectedListino = null;
                            return;
                        } else if (this.listiniOp.ordinal() != 0) {
                            MainLogger.getInstance(getMContext()).writeLog(this.cassiere, "Selezionato " + selectedListino);
                        }
                        dismiss();
                    }
                    break;
                case R.id.listiniAnnulla:
                    // Clearing the selection is how the caller tells a cancel from a confirm.
                    selectedListino = null;
                    dismiss();
                    break;
            }
        };
        btnCloseDialog.setOnClickListener(handler);
        btnNextStep.setOnClickListener(handler);

    }

    @Override
    public void bindView() {
        btnCloseDialog = findViewById(R.id.listiniAnnulla);
        btnNextStep = findViewById(R.id.listiniSeleziona);
        listiniListView = findViewById(R.id.listViewListini);
        titleListini = findViewById(R.id.titleListini);

        chkRipristina = findViewById(R.id.chkRipristina);
    }

    public Listino getSelectedListino() {
        return selectedListino;
    }

    public boolean withRipristina() {
        // Saves the checkbox state as the new default and returns it. If the view was never bound,
        // both the stored value and the result are false.
        Utils.SavePreference("ripristina_listino", (this.chkRipristina != null && this.chkRipristina.isChecked()), getMContext());
        return this.chkRipristina != null && this.chkRipristina.isChecked();
    }

    public enum ListiniOp {
        ADD_PRODUCT, CHANGE_LISTINO, CHANGE_LISTINO_SALES
    }
}

/*
 * A category multi-selection dialog for changing product availability on one sales channel: kiosk,
 * delivery, self order or order taking. onCreate sets a channel-specific title, lists the product
 * categories and adds a spinner of GenericOutOfStock options. applica accepts only a non-empty
 * selection and records the chosen option, which callers read through getActive after the dialog
 * closes.
 */
package it.brasabex.mobipos.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.MultiSelectionDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.estore.deliverect.OutOfStock;

public class AvaibilityGenericForCategoryDialog extends MultiSelectionDialog<CategoriaMerceologica> {
    private final DBHandler dbHandler;
    private final OutOfStock.TypeOfOperation typeOfOperation;

    private OutOfStock.GenericOutOfStock active;
    private SpinnerView spinnerView;

    public AvaibilityGenericForCategoryDialog(Context context, OutOfStock.TypeOfOperation typeOfOperation) {
        super(context);
        dbHandler = DBHandler.getInstance(context);
        this.typeOfOperation = typeOfOperation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any channel not listed here closes the dialog before items are loaded, so nothing can be
        // selected for it.
        switch (typeOfOperation){
            case KIOSK:
                textViewTitle.setText(R.string.kioskChangeDispProductByCat);
                break;
            case DELIVERY:
                textViewTitle.setText(R.string.deliveryChangeDispProductByCat);
                break;
            case SELFORDER:
                textViewTitle.setText(R.string.ristomenuChangeDispProductByCat);
                break;
            case PRESA_COMANDA:
                textViewTitle.setText(R.string.presaComandaChangeDispProductByCat);
                break;
            default:
                dismiss();
                return;
        }
        txtMultiSection.setText(R.string.cat);
        setItems(dbHandler.getCategorieMerceologiche(), CategoriaMerceologica::getDescrizione);

        View view = getLayoutInflater().inflate(R.layout.view_avaibility_generic, null);
        spinnerView = view.findViewById(R.id.spnSnooze);

        // The spinner view is added under the category list, so it follows the list in the layout.
        addView(view);
    }

    @Override
    protected void applica() {
        if(selected.isEmpty()){
            MessageController.generateMessage(getMContext(), DialogType.WARNING, R.string.selecteOneCat);
            return;
        }

        // The spinner position is used directly as an index into GenericOutOfStock.values(), so
        // the spinner's entries must be in the same order as the enum constants; a position past
        // the last constant throws.
        active = OutOfStock.GenericOutOfStock.values()[spinnerView.getSelectedItemPosition()];
        dismiss();
    }

    /**
     * Returns null until applica has run with at least one category selected, since that is the
     * only place active is assigned.
     */
    public OutOfStock.GenericOutOfStock getActive() {
        return active;
    }
}

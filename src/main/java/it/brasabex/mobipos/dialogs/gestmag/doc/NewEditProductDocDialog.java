/*
 * Edits one ProdottoDoc document line, adding to the parent dialog the unit, the total, a VAT rate
 * picker and four discounts. updateProductForm fills these widgets from the product and loads the
 * VAT rates into aliquotaIvas. validateProduct writes the widgets back into the product and picks
 * the rate through that list, so the form must be filled before validating. An empty product code
 * marks a free-entry line with an editable description and unit.
 */
package it.brasabex.mobipos.dialogs.gestmag.doc;

import android.content.Context;
import android.view.View;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.gestmag.NewEditProductCloudDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class NewEditProductDocDialog extends NewEditProductCloudDialog<ProdottoDoc> {
    private final DBHandler dbHandler;
    private ArrayList<AliquotaIva> aliquotaIvas;

    public NewEditProductDocDialog(Context context, Cassiere cassiere, ProdottoDoc product, PuntoCassa pc, boolean isEdit) {
        super(context, cassiere, product, pc, isEdit, true);
        // The handler is fetched once here; updateProductForm reads the VAT rates through it.
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected void updateProductForm() {
        super.updateProductForm();

        txtUomProdotto.setText(product.getUom());
        txtPrezzoTotaleProdotto.setText(Utils.decimalFormat(product.getTotale()));

        // The rates are kept in aliquotaIvas because validateProduct maps the spinner position
        // back to a rate id through this same list.
        aliquotaIvas = dbHandler.getAliquote();
        // index stays 0 when no rate matches the product's id, so the first rate is preselected;
        // if two rates share the id, the later one wins.
        int index = 0;
        String[] names = new String[aliquotaIvas.size()];
        for (int i = 0; i < aliquotaIvas.size(); i++) {
            names[i] = aliquotaIvas.get(i).getDescrizione();
            if (aliquotaIvas.get(i).getId() == product.getIdAliquota()) {
                index = i;
            }
        }

        spnAliquota.setEntries(names);
        spnAliquota.setSelection(index);

        edtSconto1.setText(Utils.decimalFormat(product.getSconto1()));
        edtSconto2.setText(Utils.decimalFormat(product.getSconto2()));
        edtSconto3.setText(Utils.decimalFormat(product.getSconto3()));
        edtSconto4.setText(Utils.decimalFormat(product.getSconto4()));

        llSconti.setVisibility(View.VISIBLE);
        llAliquota.setVisibility(View.VISIBLE);

        // An empty code makes the line free-entry: description and unit become editable, the code
        // row is hidden, the title switches to the add or edit text for such items, and focus goes
        // to the description.
        if (product.getCodice().isEmpty()) {
            txtDescrizioneProdotto.setEnabled(true);
            txtUomProdotto.setEnabled(true);
            llCodice.setVisibility(View.GONE);
            t1.setText(getString(isEditMode ? R.string.editFuoriMagazzino : R.string.addFuoriMagazzino));
            txtDescrizioneProdotto.requestFocus();
        }
    }

    @Override
    protected void validateProduct() {
        product.setQty(Utils.zeroIfNullOrEmpty(txtQtyProdotto.getText().toString()));
        product.setPrice(Utils.zeroIfNullOrEmpty(txtPrezzoProdotto.getText().toString()));
        // Discounts are kept only for a positive price; with a price of 0 or less all four are
        // stored as 0, whatever the fields hold.
        product.setSconto1(product.getPrice() > 0 ? Utils.zeroIfNullOrEmpty(edtSconto1.getText().toString()) : 0);
        product.setSconto2(product.getPrice() > 0 ? Utils.zeroIfNullOrEmpty(edtSconto2.getText().toString()) : 0);
        product.setSconto3(product.getPrice() > 0 ? Utils.zeroIfNullOrEmpty(edtSconto3.getText().toString()) : 0);
        product.setSconto4(product.getPrice() > 0 ? Utils.zeroIfNullOrEmpty(edtSconto4.getText().toString()) : 0);
        // Runs after quantity, price and discounts are written, so the total uses the values just
        // read from the form.
        product.ricalcolaTotale();
        product.setIdAliquota(aliquotaIvas.get(spnAliquota.getSelectedItemPosition()).getId());
        product.setDescAliquota(aliquotaIvas.get(spnAliquota.getSelectedItemPosition()).getDescrizione());
        // Unit and description are stored upper-cased, e.g. 'kg' becomes 'KG'.
        product.setUom(txtUomProdotto.getText().toString().toUpperCase());
        product.setDescrizioneOriginale(txtDescrizioneProdotto.getText().toString().toUpperCase());
    }

    @Override
    protected boolean validateInputData() {
        // Only free-entry lines, those with an empty code, need a typed description here; the
        // message's callback puts focus back on that field, and every other check is left to the
        // parent.
        if (product.getCodice().isEmpty() && txtDescrizioneProdotto.getText().toString().isEmpty()) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.insertDescrizioneValid, v -> txtDescrizioneProdotto.requestFocus());
            return false;
        }
        return super.validateInputData();
    }
}

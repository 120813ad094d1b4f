/*
 * Lets the user pick extra products for one menu section: an adapter built from the section lists
 * the extras, a search box filters them and a running total of the selected prices is shown.
 * Closing unchecks every extra of the section and leaves the selection empty. Applying keeps the
 * adapter's selected items, which the caller reads through getExtraSelezionati after the dialog is
 * dismissed.
 */
package it.brasabex.mobipos.dialogs.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.menu.ExtraMenuAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.products.menu.Sezione;
import it.brasabex.mobipos.models.products.menu.SezioneProdotto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

public class MenuComposizioneExtraDialog extends BasicDialog {

    private final Sezione sezione;

    private RecyclerView listaExtra;
    private TextView txtTitle, txtTotale, txtCurrency;
    private ImageButton closeButton, applyButton;
    /**
     * Starts empty in onCreate and is emptied again on close, so after dismissal it holds items
     * only when apply succeeded.
     */
    private ArrayList<SezioneProdotto> extraSelezionati;

    private ExtraMenuAdapter extraMenuAdapter;

    private EditText editSearch;

    public MenuComposizioneExtraDialog(Context context, Sezione sezione) {
        super(context);
        this.sezione = sezione;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.dialog_menu_extra);
        extraSelezionati = new ArrayList<>();

        // The views are read straight after the base setup, so bindView must have bound them by
        // this point.
        txtTitle.setText(getString(R.string.extraProductSection, sezione.getDescrizione()));
        txtCurrency.setText(DigitUtils.currencySymbol());

        View.OnClickListener handler = (View v) -> {
            switch (v.getId()) {
                case R.id.close:
                    // Unchecking every extra of the section keeps a cancelled choice from showing
                    // as checked when the section is opened again.
                    for (SezioneProdotto sp : sezione.getProdottiExtra()) {
                        sp.setChecked(false);
                    }
                    extraSelezionati.clear();
                    dismiss();
                    break;

                case R.id.apply:
                    applyHandler();
                    break;
            }
        };
        closeButton.setOnClickListener(handler);
        applyButton.setOnClickListener(handler);

        extraMenuAdapter = new ExtraMenuAdapter(getMContext(), sezione);
        listaExtra.setAdapter(extraMenuAdapter);

        listaExtra.addItemDecoration(new DividerItemDecoration(getMContext(),
                DividerItemDecoration.VERTICAL));

        // Each adapter notification recomputes the total from the current selection.
        extraMenuAdapter.setHandler(v -> calcolaTotale());

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-filters with the full current text after every edit.
                extraMenuAdapter.filter(editSearch.getText().toString());
            }
        });

        // Shows the starting total before any click, from whatever the adapter already reports as
        // selected.
        calcolaTotale();

        //Chiudo il softkey
        ((InputMethodManager) getMContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
    }

    public ArrayList<SezioneProdotto> getExtraSelezionati() {
        return extraSelezionati;
    }

    @Override
    protected void bindView() {
        listaExtra = findViewById(R.id.listaExtra);
        txtTitle = findViewById(R.id.title);
        txtTotale = findViewById(R.id.txtTotale);
        txtCurrency = findViewById(R.id.txtCurrency);
        closeButton = findViewById(R.id.close);
        applyButton = findViewById(R.id.apply);
        editSearch = findViewById(R.id.mysearch);
    }

    private void applyHandler() {
        extraSelezionati = extraMenuAdapter.getItemsSelected();

        // With nothing selected a message is shown and the dialog stays open, so a successful
        // apply never hands the caller an empty list.
        if (extraSelezionati.isEmpty()) {
            MessageController.generateMessage(getMContext(), DialogType.INFO, R.string.warning, R.string.selectLeasteOneExtra);
            return;
        }

        // The checked flags are cleared on the section's extras only after the selection has been
        // taken, so the next opening starts unchecked.
        for (SezioneProdotto sp : sezione.getProdottiExtra()) {
            sp.setChecked(false);
        }
        dismiss();
    }

    /**
     * Sums the prices of the selected items and formats the result; for example extras priced 1.50
     * and 0.50 give a sum of 2.0 passed to Utils.decimalFormat, and no selection gives 0.0.
     */
    private void calcolaTotale() {
        txtTotale.setText(Utils.decimalFormat(extraMenuAdapter.getItemsSelected().stream().mapToDouble(
                SezioneProdotto::getPrezzo
        ).sum()));
    }
}

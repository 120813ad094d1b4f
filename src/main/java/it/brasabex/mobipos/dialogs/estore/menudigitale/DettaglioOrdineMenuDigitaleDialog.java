/*
 * Shows a read-only detail view of one digital-menu order. bindView looks up every view, and
 * onCreate fills the header, totals, order state, payment information, notes and reference.
 * onCreate then flattens the order's products, their variants and cooking notes into typed rows
 * for a RecyclerView adapter. The code after super.onCreate uses the fields bindView assigns, so
 * they must be bound by the time that call returns.
 */
package it.brasabex.mobipos.dialogs.estore.menudigitale;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.estore.menudigitale.DettaglioOrdineMenuDigAdapter;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.estore.DettaglioOrdineItemDialog;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineRowVariantiMenuDigitale;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DettaglioOrdineMenuDigitaleDialog extends BasicDialog {
    
    /**
     * The order shown is fixed at construction. The dialog only reads from it.
     */
    private final OrdineMenuDigitale ordineMenuDigitale;

    private ImageButton close;

    private TextView title,
            txtStato,
            txtIdentificativo,
            txtNumeroCliente,
            txtDataOrdine,
            txtPagato,
            txtMetodoPagamento,
            txtNote,
            txtRiferimento,
            txtSubtotale,
            txtCostoServizioValue,
            txtTotale;

    private LinearLayout noteLayout, servizioLayout;

    private RecyclerView list;

    public DettaglioOrdineMenuDigitaleDialog(Context mContext, OrdineMenuDigitale ordineMenuDigitale) {
        super(mContext);
        this.ordineMenuDigitale = ordineMenuDigitale;
    }

    @Override
    protected void bindView() {
        this.close = findViewById(R.id.close);
        this.title = findViewById(R.id.title);
        this.txtNumeroCliente = findViewById(R.id.numeroCliente);
        this.txtDataOrdine = findViewById(R.id.dataOrdine);
        this.txtRiferimento = findViewById(R.id.riferimento);
        this.txtPagato = findViewById(R.id.pagato);
        this.txtMetodoPagamento = findViewById(R.id.metodoPagamento);
        this.txtNote = findViewById(R.id.note);
        this.noteLayout = findViewById(R.id.noteLayout);
        this.txtStato = findViewById(R.id.stato);
        this.txtIdentificativo = findViewById(R.id.identificativo);
        this.list = findViewById(R.id.list);
        this.txtSubtotale = findViewById(R.id.subtotale);
        this.txtCostoServizioValue = findViewById(R.id.scontoServizioValue);
        this.txtTotale = findViewById(R.id.totale);
        this.servizioLayout = findViewById(R.id.scontoServizioLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout passed here must contain every id that bindView looks up, or the fields used
        // just below stay null.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_ordine_menudigitale);
        this.title.setText(getString(R.string.titleOrder, ordineMenuDigitale.getId(), DateController.getInstance(getMContext())
                .toCurrentPatternData(ordineMenuDigitale.getDataOrdine())));

        this.close.setOnClickListener(v -> {
            dismiss();
        });

        // The service row is hidden by default and shown only when the service total is non-zero.
        // The test is an exact comparison, so any negative or tiny amount also shows the row.
        this.servizioLayout.setVisibility(View.GONE);
        this.txtSubtotale.setText(Utils.decimalFormat(ordineMenuDigitale.getTotaleNetto()));
        this.txtTotale.setText(Utils.decimalFormat(ordineMenuDigitale.getTotale()));
        if(ordineMenuDigitale.getTotaleServizio() != 0) {
            this.txtCostoServizioValue.setText(Utils.decimalFormat(ordineMenuDigitale.getTotaleServizio()));
            this.servizioLayout.setVisibility(View.VISIBLE);
        }

        this.txtStato.setText(OrdineMenuDigitale.getDescrizioneStato(getMContext(), ordineMenuDigitale.getStato()));
        // Only state 60 gets the success color; every other state keeps the layout's default text
        // color.
        if (ordineMenuDigitale.getStato() == 60) {
            this.txtStato.setTextColor(getResources().getColor(R.color.success, getTheme()));
        }
        this.txtIdentificativo.setText(String.format("# %s", ordineMenuDigitale.getId()));
        this.txtNumeroCliente.setText(String.valueOf(ordineMenuDigitale.getNumero()));
        this.txtDataOrdine.setText(DateController.getInstance(getMContext()).toCurrentPattern(ordineMenuDigitale.getDataOrdine()));

        // For types 20, 30, 40 and 50, "paid" shows yes unless the order state is 50. Any other
        // type is shown as unpaid, pay at the counter. Because every case ends in break, the
        // position of default among the cases changes nothing. Types 30 and 50 show the same
        // method label.
        switch (ordineMenuDigitale.getTipoPagamento()){
            case 40:
                this.txtPagato.setText(ordineMenuDigitale.getStato() == 50 ? R.string.no : R.string.yes);
                this.txtMetodoPagamento.setText("Satispay");
                break;
            default:
                this.txtPagato.setText(R.string.no);
                this.txtMetodoPagamento.setText(R.string.pAllaCassa);
                break;
            case 50:
                this.txtPagato.setText(ordineMenuDigitale.getStato() == 50 ? R.string.no : R.string.yes);
                this.txtMetodoPagamento.setText(R.string.p2);
                break;
            case 20: //Paypal
                this.txtPagato.setText(ordineMenuDigitale.getStato() == 50 ? R.string.no : R.string.yes);
                this.txtMetodoPagamento.setText("Paypal");
                break;
            case 30:
                this.txtPagato.setText(ordineMenuDigitale.getStato() == 50 ? R.string.no : R.string.yes);
                this.txtMetodoPagamento.setText(R.string.p2);
                break;
        }

        // Hidden by default. StringUtils.isEmpty treats null as empty, so null notes keep it
        // hidden.
        this.noteLayout.setVisibility(View.GONE);
        if(!StringUtils.isEmpty(ordineMenuDigitale.getNote())) {
            this.noteLayout.setVisibility(View.VISIBLE);
            this.txtNote.setText(ordineMenuDigitale.getNote());
        }

        // With an empty reference the text view keeps whatever the layout sets.
        if(!StringUtils.isEmpty(ordineMenuDigitale.getRiferimento()))
            this.txtRiferimento.setText(ordineMenuDigitale.getRiferimento());

        // Example: a product with qty 2, unit price 3.50 and two variants yields a "P" row with
        // total 7.00, then one row per variant with that variant's own type and total. A "C" row
        // follows if a cooking note exists.
        ArrayList<DettaglioOrdineItemDialog> itemsList = new ArrayList<>();

        for (OrdineBodyMenuDigitale prodotto : ordineMenuDigitale.getProdotti()) {
            if (!prodotto.getVarianti().isEmpty()) {
                // With variants, the product total is computed as qty times unit price, so it
                // excludes the variants, which list their own totals on separate rows. Without
                // variants, the model's own total is used instead.
                itemsList.add(new DettaglioOrdineItemDialog("P", prodotto.getDescrizioneProdotto(), prodotto.getQty(), prodotto.getPrezzoSingolo(), prodotto.getQty() * prodotto.getPrezzoSingolo(), ""));
                for (OrdineRowVariantiMenuDigitale variante : prodotto.getVarianti()) {
                    itemsList.add(new DettaglioOrdineItemDialog(variante.getTipoMov(), variante.getDescrizioneRow(), variante.getQty(), variante.getPrezzo(), variante.getTotale(), ""));
                }
            } else {
                itemsList.add(new DettaglioOrdineItemDialog("P", prodotto.getDescrizioneProdotto(), prodotto.getQty(), prodotto.getPrezzoSingolo(), prodotto.getTotale(), ""));
            }
            // The cooking note becomes a type "C" row with zero quantity, price and total. It
            // comes after the product and any variant rows.
            if (!StringUtils.isEmpty(prodotto.getCottura()))
                itemsList.add(new DettaglioOrdineItemDialog("C", prodotto.getCottura(), 0d, 0d, 0d, ""));
        }

        // The decoration is added here, so each call to onCreate adds another divider.
        this.list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        this.list.setAdapter(new DettaglioOrdineMenuDigAdapter(getMContext(), itemsList));
    }
}

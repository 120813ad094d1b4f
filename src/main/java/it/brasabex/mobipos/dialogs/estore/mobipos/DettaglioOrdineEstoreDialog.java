/*
 * Shows the details of one e-store order. onCreate fills the views that bindView looks up with the
 * order's header, totals, status, delivery, payment, customer and product lines. Optional sections
 * start hidden and are shown only when the order has data for them, such as a positive amount or a
 * non-empty text. Each product and its variants become rows in one flat list for the recycler
 * view's adapter. The rider tracking icon starts a tracking worker for the same order.
 */
package it.brasabex.mobipos.dialogs.estore.mobipos;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.estore.mobipos.EstoreDettaglioAdapter;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.estore.DettaglioOrdineItemDialog;
import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineRowVarianteEstore;
import it.brasabex.mobipos.workers.TrackingWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DettaglioOrdineEstoreDialog extends BasicDialog {
    /**
     * The order shown by this dialog; every value written in onCreate is read from it.
     */
    private final OrdineEstore ordineEstore;
    /**
     * Used here only when starting the rider tracking worker.
     */
    private final ActivationObject ao;
    private ImageButton close;
    private LinearLayout noteLayout, scontoFidelity, servizioLayout, speseConsegnaLayout, couponLayout,
            listaNoteVolanteLayout, consegnaLayout, ulterioriInformazioniLayout, llRider;
    private LinearLayout noteVolanteLayout;
    private TextView title, noteVolante, txtTotale, txtNumero, txtDataOrdine,
            txtMetodoPagamento, txtEmail, txtTelefono, txtNote, txtCliente, txtStato,
            txtTipoConsegna, txtDataOraConsegna, txtIndirizzoConsegna, txtPagato, txtOraRitiroRider,
            txtNomeCognomeConsegna, txtScontoServizioText, txtScontoServizioValue,
            txtScontoCouponText, txtScontoCouponValue, txtSpeseConsegna, txtSubtotale,
            txtUlterioriInformazioni, txtTipoRider, scontoFidelityValue;
    private RecyclerView list;
    private ImageView trackingRider;

    public DettaglioOrdineEstoreDialog(Context mContext, OrdineEstore ordine, ActivationObject ao) {
        super(mContext);
        this.ordineEstore = ordine;
        this.ao = ao;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view fields used below are assigned only in bindView, so the parent's onCreate must
        // have called it by this point.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_ordine_estore);

        // The title joins the order id with the order date, formatted by the shared date
        // controller.
        title.setText(getString(R.string.titleOrder, ordineEstore.getId(), DateController.getInstance(getMContext()).toCurrentPatternData(ordineEstore.getDataOrdine())));
        close.setOnClickListener(v -> dismiss());
        // Optional sections are hidden first so that the checks below only need to turn them on.
        // Any amount that is zero or negative leaves its section hidden.
        noteVolanteLayout.setVisibility(View.GONE);
        listaNoteVolanteLayout.setVisibility(View.GONE);
        txtOraRitiroRider.setVisibility(View.GONE);
        scontoFidelity.setVisibility(View.GONE);
        servizioLayout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        speseConsegnaLayout.setVisibility(View.GONE);
        // The subtotal shows the order's net total, and the total shows the gross value as it is
        // stored. Neither is recomputed from the discount rows below.
        txtSubtotale.setText(Utils.decimalFormat(ordineEstore.getTotaleNetto()));
        txtTotale.setText(Utils.decimalFormat(ordineEstore.getTotale()));
        if (ordineEstore.getImportoScontoCoupon() > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            // The coupon code is appended directly after the label string, with no separator added
            // here.
            txtScontoCouponText.setText(getString(R.string.coupon) + ordineEstore.getCodiceCoupon());
            txtScontoCouponValue.setText(Utils.decimalFormat(ordineEstore.getImportoScontoCoupon()));
        }
        if (ordineEstore.getImportoScontoServizio() > 0) {
            servizioLayout.setVisibility(View.VISIBLE);
            // The label shows the service discount percentage, for example 10 becomes the label
            // followed by the formatted 10 and "%", while the value column shows the discount
            // amount.
            txtScontoServizioText.setText(getString(R.string.sconto) + Utils.decimalFormat(ordineEstore.getScontoPercentualeServizio()) + "%");
            txtScontoServizioValue.setText(Utils.decimalFormat(ordineEstore.getImportoScontoServizio()));
        }
        if (ordineEstore.getImportoConsegna() > 0) {
            speseConsegnaLayout.setVisibility(View.VISIBLE);
            txtSpeseConsegna.setText(Utils.decimalFormat(ordineEstore.getImportoConsegna()));
        }
        if (ordineEstore.getScontoFidelity() > 0) {
            scontoFidelity.setVisibility(View.VISIBLE);
            scontoFidelityValue.setText(Utils.decimalFormat(ordineEstore.getScontoFidelity()));
        }

        txtStato.setText(OrdineEstore.getStatusLiteral(getMContext(), ordineEstore.getStato()));
        // Only status 40 gets the success colour; every other status keeps the layout's text
        // colour.
        if (ordineEstore.getStato() == 40) {
            txtStato.setTextColor(getResources().getColor(R.color.success, getTheme()));
        }
        txtNumero.setText("#" + ordineEstore.getId());
        txtDataOrdine.setText(DateController.getInstance(getMContext()).toCurrentPatternData(ordineEstore.getDataOrdine()));
        // Delivery is the default label, and the type 1 branch below replaces it.
        txtTipoConsegna.setText(R.string.delivery);
        // Type 1 hides the delivery address block and the extra information. It then labels the
        // order take-away when the wheel flag is 0, and wheel otherwise.
        if (ordineEstore.getTipoConsegna() == 1) {
            ulterioriInformazioniLayout.setVisibility(View.GONE);
            if (ordineEstore.getAlvolante() == 0) {
                txtTipoConsegna.setText(R.string.takeAway);
            } else {
                txtTipoConsegna.setText(R.string.wheel);
                // The wheel note section is shown only when a note is present.
                if (!StringUtils.isEmpty(ordineEstore.getAlvolanteNote())) {
                    noteVolanteLayout.setVisibility(View.VISIBLE);
                    noteVolante.setText(ordineEstore.getAlvolanteNote());
                }
            }
            consegnaLayout.setVisibility(View.GONE);
        } else {
            // For delivery orders the rider widgets are shown first. The switch below hides them
            // again unless the rider type is 1, 2 or 3.
            txtTipoRider.setVisibility(View.VISIBLE);
            llRider.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(ordineEstore.getOraRitiroRider())) {
                // Only the first five characters of the rider pickup time go into the string.
                txtOraRitiroRider.setText(getString(R.string.ritiroRider, ordineEstore.getOraRitiroRider().substring(0, 5)));
                txtOraRitiroRider.setVisibility(View.VISIBLE);
            }

            // A known rider type sets the rider label; an unknown one hides the rider widgets.
            switch (ordineEstore.getTipoRider()) {
                case 1:
                    txtTipoRider.setText("Rider Ponyu");
                    break;
                case 2:
                    txtTipoRider.setText("Rider Urban");
                    break;
                case 3:
                    txtTipoRider.setText("Rider Glovo");
                    break;
                default:
                    txtTipoRider.setVisibility(View.GONE);
                    llRider.setVisibility(View.GONE);
                    break;
            }
            txtIndirizzoConsegna.setText(ordineEstore.getIndirizzoConsegna());
            txtNomeCognomeConsegna.setText(ordineEstore.getNomeConsegna() + " " + ordineEstore.getCognomeConsegna());

            // The extra-information row appears only when the second address line has text, and
            // its text is set only in that case.
            ulterioriInformazioniLayout.setVisibility(StringUtils.isEmpty(ordineEstore.getIndirizzoTwoConsegna()) ? View.GONE : View.VISIBLE);
            if (!StringUtils.isEmpty(ordineEstore.getIndirizzoTwoConsegna()))
                txtUlterioriInformazioni.setText(ordineEstore.getIndirizzoTwoConsegna());
        }
        // Runs for every delivery type; a shorter time is shown as is and a null time as empty.
        txtDataOraConsegna.setText(DateController.getInstance(getMContext()).toCurrentPattern(ordineEstore.getDataConsegna()) + " " + StringUtils.left(StringUtils.defaultString(ordineEstore.getOraConsegna()), 5));
        // Types 2 to 5 count as paid. Types 3 and 5 share one method label. Any other type uses
        // the default method label and is marked paid only when the fiscal receipt flag is
        // non-zero.
        switch (ordineEstore.getTipoPagamento()) {
            case 2:
                txtPagato.setText(R.string.yes);
                txtMetodoPagamento.setText("Paypal");
                break;
            case 3:
                txtPagato.setText(R.string.yes);
                txtMetodoPagamento.setText(R.string.p2);
                break;
            case 4:
                txtPagato.setText(R.string.yes);
                txtMetodoPagamento.setText("Satispay");
                break;
            case 5:
                txtPagato.setText(R.string.yes);
                txtMetodoPagamento.setText(R.string.p2);
                break;
            default:
                txtPagato.setText((ordineEstore.getFiscalReceipt() == 0) ? R.string.no : R.string.yes);
                txtMetodoPagamento.setText(R.string.p1);
                break;
        }
        // The note section is hidden unless the order carries a non-empty note.
        noteLayout.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(ordineEstore.getNote())) {
            noteLayout.setVisibility(View.VISIBLE);
            txtNote.setText(ordineEstore.getNote());
        }
        txtCliente.setText(ordineEstore.getNome() + " " + ordineEstore.getCognome());
        txtEmail.setText(ordineEstore.getEmail());
        txtTelefono.setText(ordineEstore.getTelefono());

        // This loop flattens products into list rows. A product with variants gets a "P" row whose
        // total is qty times unit price (qty 2 at 3.50 gives 7.00), then one row per variant with
        // its own type and total. A product without variants uses its stored total.
        ArrayList<DettaglioOrdineItemDialog> viewItems = new ArrayList<>();
        for (OrdineBodyEstore ordineBodyEstore : ordineEstore.getProdotti()) {
            if (!ordineBodyEstore.getVarianti().isEmpty()) {
                viewItems.add(new DettaglioOrdineItemDialog("P", ordineBodyEstore.getDescrizioneProdotto(), ordineBodyEstore.getQty(), ordineBodyEstore.getPrezzoSingolo(), (ordineBodyEstore.getQty() * ordineBodyEstore.getPrezzoSingolo()), ""));
                for (OrdineRowVarianteEstore variante : ordineBodyEstore.getVarianti())
                    viewItems.add(new DettaglioOrdineItemDialog(variante.getTipoMov(), variante.getDescrizioneMov(), variante.getQty(), variante.getPrezzo(), variante.getTotale(), ""));
            } else
                viewItems.add(new DettaglioOrdineItemDialog("P", ordineBodyEstore.getDescrizioneProdotto(), ordineBodyEstore.getQty(), ordineBodyEstore.getPrezzoSingolo(), ordineBodyEstore.getTotale(), ""));
        }
        // The divider is added each time onCreate runs on this dialog instance.
        list.addItemDecoration(new DividerItemDecoration(getMContext(), RecyclerView.VERTICAL));
        list.setAdapter(new EstoreDettaglioAdapter(getMContext(), viewItems));

        // The listener is attached even when the rider widgets are hidden. Each click starts a new
        // worker with the activation object and the order.
        trackingRider.setOnClickListener(v -> new TrackingWorker(getMContext(), this.ao, this.ordineEstore).execute());
    }

    @Override
    protected void bindView() {
        // Each lookup fills a field that onCreate relies on, so an id missing from the layout
        // leaves that field null.
        title = findViewById(R.id.title);
        close = findViewById(R.id.close);
        noteVolanteLayout = findViewById(R.id.noteVolanteLayout);
        listaNoteVolanteLayout = findViewById(R.id.listaNoteVolanteLayout);
        noteVolante = findViewById(R.id.noteVolante);
        txtOraRitiroRider = findViewById(R.id.oraRitiroRider);
        txtNumero = findViewById(R.id.numero);
        txtDataOrdine = findViewById(R.id.dataOrdine);
        txtTipoConsegna = findViewById(R.id.tipoConsegna);
        txtDataOraConsegna = findViewById(R.id.dataOraConsegna);
        txtPagato = findViewById(R.id.pagato);
        txtMetodoPagamento = findViewById(R.id.metodoPagamento);
        consegnaLayout = findViewById(R.id.consegnaLayout);
        ulterioriInformazioniLayout = findViewById(R.id.ulterioriInformazioniLayout);
        txtCliente = findViewById(R.id.cliente);
        txtEmail = findViewById(R.id.email);
        txtTelefono = findViewById(R.id.telefono);
        txtIndirizzoConsegna = findViewById(R.id.indirizzoConsegna);
        txtNomeCognomeConsegna = findViewById(R.id.nomeCongomeConsegna);
        txtNote = findViewById(R.id.note);
        txtUlterioriInformazioni = findViewById(R.id.ulterioriInformazioni);
        noteLayout = findViewById(R.id.noteLayout);
        scontoFidelity = findViewById(R.id.scontoFidelity);
        scontoFidelityValue = findViewById(R.id.scontoFidelityValue);
        txtStato = findViewById(R.id.stato);
        txtSubtotale = findViewById(R.id.subtotale);
        txtScontoServizioText = findViewById(R.id.scontoServizioText);
        txtScontoServizioValue = findViewById(R.id.scontoServizioValue);
        txtScontoCouponText = findViewById(R.id.scontoCouponText);
        txtScontoCouponValue = findViewById(R.id.scontoCouponValue);
        txtTotale = findViewById(R.id.totale);
        txtSpeseConsegna = findViewById(R.id.speseConsegnaValue);
        servizioLayout = findViewById(R.id.scontoServizioLayout);
        list = findViewById(R.id.list);
        couponLayout = findViewById(R.id.scontoCouponLayout);
        speseConsegnaLayout = findViewById(R.id.speseConsegnaLayout);
        llRider = findViewById(R.id.llRider);
        trackingRider = findViewById(R.id.trackingRider);
        txtTipoRider = findViewById(R.id.tipoRider);
    }
}

/*
 * Shows a read-only detail view of one Deliverect order in a dialog. The constructor stores the
 * order and bindView looks up every widget. onCreate then calls the parent with the layout and
 * fills those widgets from the order's payment, customer, delivery, courier and product data,
 * hiding rows whose value is zero or empty. Product lines and their variants are flattened into
 * one list of DettaglioOrdineItemDialog rows for a RecyclerView adapter, and a subtotal is summed
 * along the way. The close button only dismisses the dialog, and the shown code only reads from
 * the order.
 */
package it.brasabex.mobipos.dialogs.estore.deliverect;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.estore.deliverect.OrderDeliverectDetailItemAdapter;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.models.estore.DettaglioOrdineItemDialog;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyVarianteDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class DettaglioOrdineDeliverectDialog extends BasicDialog {

    private RecyclerView list;
    private TextView title, txtEmail, txtNumero, txtDataOrdine, txtDataOraConsegna, txtMetodoPagamento, txtMetodoConsegna,
            txtNomeCognomeConsegna, txtCliente, txtTelefono, txtIndirizzoConsegna, txtNote, txtStato,
            txtSubtotale, txtScontoServizioText, txtScontoServizioValue, txtTotale, txtUlterioriInformazioni, txtNomeRider, txtTelefonoRider,
            txtConsegnaRider, txtSpeseConsegna, txtPaidOrder, txtNoteCliente;
    private ImageButton close;
    private LinearLayout llInformazioniConsegna, servizioLayout, llNomeCognomeConsegna, llUlterioriInformazioni, llNominativoRider, llTelefonoRider,
            llConsegnaRider, speseConsegnaLayout, llCliente, llNomeCliente, llTelefonoCliente, llEmailCliente, llNoteCliente,
            noteLayout, llRider, bagFeeLayout, serviceChargeLayout, tipLayout, tipDriverLayout, taxLayout;
    /**
     * The order passed at construction is the single source of every value shown; onCreate reads
     * from it many times and never replaces it.
     */
    private final OrdineDeliverect ordineDeliverect;
    private TextView bagFeeValue, serviceChargeValue, tipValue, tipDriverValue, taxValue;

    public DettaglioOrdineDeliverectDialog(Context context, OrdineDeliverect ordineDeliverect) {
        super(context);
        this.ordineDeliverect = ordineDeliverect;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Every widget field used below is assigned in bindView, so those fields must already be
        // set when this parent call returns or the first setVisibility would throw.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_ordine_deliverect);

        // All rider rows start hidden; each courier block below turns its own row back on, and
        // llRider becomes visible as soon as any one of the three has content.
        llRider.setVisibility(View.GONE);
        llNominativoRider.setVisibility(View.GONE);
        llTelefonoRider.setVisibility(View.GONE);
        llConsegnaRider.setVisibility(View.GONE);

        // Each fee row is hidden only when its amount is exactly 0, but its text is set either
        // way, so a value such as 0.5 shows its row and any non-zero amount, negative ones
        // included, is displayed.
        bagFeeLayout.setVisibility(ordineDeliverect.getPaymentDeliverect().getBagFee() == 0 ? View.GONE : View.VISIBLE);
        bagFeeValue.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getBagFee()));
        serviceChargeLayout.setVisibility(ordineDeliverect.getPaymentDeliverect().getServiceCharge() == 0 ? View.GONE : View.VISIBLE);
        serviceChargeValue.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getServiceCharge()));
        tipLayout.setVisibility(ordineDeliverect.getPaymentDeliverect().getTip() == 0 ? View.GONE : View.VISIBLE);
        tipValue.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getTip()));
        tipDriverLayout.setVisibility(ordineDeliverect.getPaymentDeliverect().getDriverTip() == 0 ? View.GONE : View.VISIBLE);
        tipDriverValue.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getDriverTip()));
        taxLayout.setVisibility(ordineDeliverect.getPaymentDeliverect().getTaxTotal() == 0 ? View.GONE : View.VISIBLE);
        taxValue.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getTaxTotal()));
        llNomeCognomeConsegna.setVisibility(StringUtils.isEmpty(ordineDeliverect.getCustomerDeliverect().getName()) ? View.GONE : View.VISIBLE);
        llUlterioriInformazioni.setVisibility(StringUtils.isEmpty(ordineDeliverect.getDeliveryInfoDeliverect().getAddressExtra()) ? View.GONE : View.VISIBLE);
        txtMetodoConsegna.setText(OrdineDeliverect.getLiteralOrderType(getMContext(), ordineDeliverect.getOrderType()));
        txtPaidOrder.setText(ordineDeliverect.isAlreadyPaid() ? R.string.yes : R.string.no);
        // The whole customer block follows the customer object's own isEmpty result, while the
        // name, phone, email and note rows inside it are each hidden separately when their own
        // string is empty.
        llCliente.setVisibility(ordineDeliverect.getCustomerDeliverect().isEmpty() ? View.GONE : View.VISIBLE);
        llNomeCliente.setVisibility(StringUtils.isEmpty(ordineDeliverect.getCustomerDeliverect().getName()) ? View.GONE : View.VISIBLE);
        llTelefonoCliente.setVisibility(StringUtils.isEmpty(ordineDeliverect.getCustomerDeliverect().getPhone()) ? View.GONE : View.VISIBLE);
        llEmailCliente.setVisibility(StringUtils.isEmpty(ordineDeliverect.getCustomerDeliverect().getEmail()) ? View.GONE : View.VISIBLE);
        llNoteCliente.setVisibility(StringUtils.isEmpty(ordineDeliverect.getCustomerDeliverect().getNote()) ? View.GONE : View.VISIBLE);

        // The title combines channel name, channel display id and creation date, in the argument
        // order the titleOrderOther string expects.
        title.setText(getString(R.string.titleOrderOther, ordineDeliverect.getChannelDeliverect().getChannelName(),
                ordineDeliverect.getChannelOrderDisplayId(), DateController.getInstance(getMContext())
                        .toCurrentPatternData(ordineDeliverect.getCreated())));

        txtUlterioriInformazioni.setText(ordineDeliverect.getDeliveryInfoDeliverect().getAddressExtra());

        // delivery info is only shown for order type 2 (delivery)
        if (ordineDeliverect.getOrderType() != 2)
            llInformazioniConsegna.setVisibility(View.GONE);

        // The rider name is shown when either name or surname is non-empty; the two parts are
        // always joined with one space, so a lone surname gets a leading space.
        if (!StringUtils.isEmpty(ordineDeliverect.getCourier().getCourierName()) ||
                !StringUtils.isEmpty(ordineDeliverect.getCourier().getCourierSurname())) {
            txtNomeRider.setText(ordineDeliverect.getCourier().getCourierName() + " " +
                    ordineDeliverect.getCourier().getCourierSurname());
            llNominativoRider.setVisibility(View.VISIBLE);
            llRider.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(ordineDeliverect.getCourier().getCourierPhone())) {
            txtTelefonoRider.setText(ordineDeliverect.getCourier().getCourierPhone());
            llTelefonoRider.setVisibility(View.VISIBLE);
            llRider.setVisibility(View.VISIBLE);
        }

        if (!StringUtils.isEmpty(ordineDeliverect.getCourier().getCourierDeliveryBy())) {
            txtConsegnaRider.setText(ordineDeliverect.getCourier().getCourierDeliveryBy());
            llConsegnaRider.setVisibility(View.VISIBLE);
            llRider.setVisibility(View.VISIBLE);
        }

        // Discount and delivery cost rows are hidden first and shown again only for a non-zero
        // amount, so an order with neither leaves both hidden.
        servizioLayout.setVisibility(View.GONE);
        speseConsegnaLayout.setVisibility(View.GONE);

        if (ordineDeliverect.getPaymentDeliverect().getDiscountTotal() != 0) {
            servizioLayout.setVisibility(View.VISIBLE);
            // The shared discount/service row is used here only for the discount, so its label is
            // set to the discount string whenever it is shown.
            txtScontoServizioText.setText(R.string.sconto);
            txtScontoServizioValue.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getDiscountTotal()));
        }

        if (ordineDeliverect.getPaymentDeliverect().getDeliveryCost() != 0) {
            speseConsegnaLayout.setVisibility(View.VISIBLE);
            txtSpeseConsegna.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getDeliveryCost()));
        }

        txtNoteCliente.setText(ordineDeliverect.getCustomerDeliverect().getNote());
        txtStato.setText(OrdineDeliverect.getLiteralOrderStatus(getMContext(), ordineDeliverect.getStato()));

        // Only status 20 changes the status text colour to the success colour; every other status
        // keeps the layout's default colour.
        if (ordineDeliverect.getStato() == 20) {
            txtStato.setTextColor(getMContext().getResources().getColor(R.color.success, getTheme()));
        }

        txtNumero.setText(ordineDeliverect.getChannelOrderDisplayId());
        txtDataOrdine.setText(DateController.getInstance(getMContext()).toCurrentPatternData(ordineDeliverect.getCreated()));
        // The address parts are joined with bare commas and no spaces, in the order street,
        // number, city, postal code.
        txtIndirizzoConsegna.setText(ordineDeliverect.getDeliveryInfoDeliverect().getAddressStreet() + "," +
                ordineDeliverect.getDeliveryInfoDeliverect().getAddressStreetNumber() + "," +
                ordineDeliverect.getDeliveryInfoDeliverect().getAddressCity() + "," +
                ordineDeliverect.getDeliveryInfoDeliverect().getAddressPostalCode());
        txtNomeCognomeConsegna.setText(ordineDeliverect.getCustomerDeliverect().getName());
        // Order type 2 shows the delivery time and every other type shows the pickup time, both
        // formatted with the current pattern.
        txtDataOraConsegna.setText(DateController.getInstance(getMContext()).toCurrentPattern(
                ordineDeliverect.getOrderType() == 2 ? ordineDeliverect.getDeliveryTime() : ordineDeliverect.getPickupTime())
        );
        txtMetodoPagamento.setText(ordineDeliverect.getPaymentDeliverect().getPaymentDescription());
        // The order note row is hidden unless the order has a non-empty note, in which case the
        // note text is also set.
        noteLayout.setVisibility(View.GONE);
        if (!StringUtils.isEmpty(ordineDeliverect.getNote())) {
            noteLayout.setVisibility(View.VISIBLE);
            txtNote.setText(ordineDeliverect.getNote());
        }
        txtCliente.setText(ordineDeliverect.getCustomerDeliverect().getName());
        txtTelefono.setText(ordineDeliverect.getCustomerDeliverect().getPhone());
        txtEmail.setText(ordineDeliverect.getCustomerDeliverect().getEmail());

        double totale = 0;
        // This local list shadows the RecyclerView field of the same name, which is why the widget
        // is reached later through this.list.
        ArrayList<DettaglioOrdineItemDialog> list = new ArrayList<>();
        for (OrdineBodyDeliverect orderDetail : ordineDeliverect.getProdotti()) {
            // A product with variants is listed with quantity times unit price as its amount,
            // followed by one "V" row per variant carrying that variant's own total. A product
            // without variants shows its stored total instead.
            if (!orderDetail.getVarianti().isEmpty()) {
                list.add(
                        new
                                DettaglioOrdineItemDialog(
                                orderDetail.getIdSezione() > 0 ? "MR" : "P",
                                orderDetail.getDescrizioneProdotto(),
                                orderDetail.getQty(),
                                orderDetail.getPrice(),
                                orderDetail.getQty() * orderDetail.getPrice(),
                                orderDetail.getRemark(),
                                orderDetail.getProductType()

                        )
                );

                for (OrdineBodyVarianteDeliverect variant : orderDetail.getVarianti()) {
                    list.add(
                            new DettaglioOrdineItemDialog(
                                    "V",
                                    variant.getDescrizioneRow(),
                                    variant.getQty(),
                                    variant.getPrezzo(),
                                    variant.getTotale(),
                                    "",
                                    1
                            )
                    );
                    totale += variant.getTotale();
                }
            } else
                list.add(
                        new
                                DettaglioOrdineItemDialog(
                                orderDetail.getIdSezione() > 0 ? "MR" : "P",
                                orderDetail.getDescrizioneProdotto(),
                                orderDetail.getQty(),
                                orderDetail.getPrice(),
                                orderDetail.getTotale(),
                                orderDetail.getRemark(),
                                orderDetail.getProductType()
                        )
                );

            // This runs for every product, with or without variants, so each product's stored
            // total enters the subtotal exactly once.
            totale += orderDetail.getTotale();
        }

        txtSubtotale.setText(Utils.decimalFormat(totale));
        txtTotale.setText(Utils.decimalFormat(ordineDeliverect.getPaymentDeliverect().getPaymentAmount()));

        // this.list is the RecyclerView; a vertical divider is added before the adapter receives
        // the flattened rows in the order they were built.
        this.list.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        this.list.setAdapter(new OrderDeliverectDetailItemAdapter(getMContext(), list));

        close.setOnClickListener(view -> dismiss());
    }

    @Override
    protected void bindView() {
        // Each lookup must find a view of the declared field type in
        // dialog_dettaglio_ordine_deliverect. Note that the customer block id is spelled llCLiente
        // and the delivery name id nomeCongomeConsegna.
        llRider = findViewById(R.id.llRider);
        llNominativoRider = findViewById(R.id.llNominativoRider);
        llTelefonoRider = findViewById(R.id.llTelefonoRider);
        llConsegnaRider = findViewById(R.id.llConsegnaRider);

        bagFeeLayout = findViewById(R.id.bagFeeLayout);
        bagFeeValue = findViewById(R.id.bagFeeValue);

        serviceChargeLayout = findViewById(R.id.serviceChargeLayout);
        serviceChargeValue = findViewById(R.id.serviceChargeValue);

        tipLayout = findViewById(R.id.tipLayout);
        tipValue = findViewById(R.id.tipValue);

        tipDriverLayout = findViewById(R.id.tipDriverLayout);
        tipDriverValue = findViewById(R.id.tipDriverValue);

        taxLayout = findViewById(R.id.taxLayout);
        taxValue = findViewById(R.id.taxValue);

        llNomeCognomeConsegna = findViewById(R.id.llNomeCognomeConsegna);
        llUlterioriInformazioni = findViewById(R.id.llUlterioriInformazioni);
        txtMetodoConsegna = findViewById(R.id.metodoConsegna);
        llNomeCliente = findViewById(R.id.llNomeCliente);
        txtPaidOrder = findViewById(R.id.paidOrder);
        llTelefonoCliente = findViewById(R.id.llTelefonoCliente);
        llEmailCliente = findViewById(R.id.llEmailCliente);
        llNoteCliente = findViewById(R.id.llNoteCliente);
        llCliente = findViewById(R.id.llCLiente);
        txtNoteCliente = findViewById(R.id.noteCliente);
        title = findViewById(R.id.title);
        txtEmail = findViewById(R.id.email);
        txtNumero = findViewById(R.id.numero);
        txtDataOrdine = findViewById(R.id.dataOrdine);
        txtDataOraConsegna = findViewById(R.id.dataOraConsegna);
        txtMetodoPagamento = findViewById(R.id.metodoPagamento);
        txtCliente = findViewById(R.id.cliente);
        txtTelefono = findViewById(R.id.telefono);
        txtIndirizzoConsegna = findViewById(R.id.indirizzoConsegna);
        txtNomeCognomeConsegna = findViewById(R.id.nomeCongomeConsegna);
        txtNote = findViewById(R.id.note);
        txtStato = findViewById(R.id.stato);
        txtSubtotale = findViewById(R.id.subtotale);
        txtScontoServizioText = findViewById(R.id.scontoServizioText);
        txtScontoServizioValue = findViewById(R.id.scontoServizioValue);
        txtTotale = findViewById(R.id.totale);
        txtSpeseConsegna = findViewById(R.id.speseConsegnaValue);
        llInformazioniConsegna = findViewById(R.id.llInformazioniConsegna);
        txtUlterioriInformazioni = findViewById(R.id.ulterioriInformazioni);
        txtNomeRider = findViewById(R.id.nomeRider);
        txtTelefonoRider = findViewById(R.id.telefonoRider);
        txtConsegnaRider = findViewById(R.id.consegnaRider);
        close = findViewById(R.id.close);
        list = findViewById(R.id.list);
        // servizioLayout is bound to the scontoServizioLayout id, the row that onCreate uses only
        // for the discount.
        servizioLayout = findViewById(R.id.scontoServizioLayout);
        speseConsegnaLayout = findViewById(R.id.speseConsegnaLayout);
        noteLayout = findViewById(R.id.noteLayout);
    }
}

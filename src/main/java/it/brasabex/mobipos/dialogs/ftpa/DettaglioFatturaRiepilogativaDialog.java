/*
 * Shows a read-only detail view of one summary invoice. Once onCreate has run, loadFattura is
 * posted to the title view. It fills the header from the payment method, customer, destination and
 * contract references read through DBHandler. It then expands the invoice's JSON list of Venban
 * ids into their rows and sums each row by VAT id into a per-rate taxable and tax amount. The rows
 * and that VAT breakdown feed two RecyclerView adapters, and the breakdown alone gives the totals,
 * split payment figures and notes. An exception in the later steps shows an error whose button
 * closes the dialog.
 */
package it.brasabex.mobipos.dialogs.ftpa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.RowDettaglioFatturaRiepilogativaCustomAdapter;
import it.brasabex.mobipos.adapters.RowIvaFatturaRiepilogativaAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.BasicDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.IvaAdapterObj;
import it.brasabex.mobipos.models.PagamentoFTPA;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.Destinazione;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.ftpa.RiferimentoContratto;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class DettaglioFatturaRiepilogativaDialog extends BasicDialog {

    /**
     * Invoice to display, fixed at construction; every text in loadFattura is derived from it plus
     * database lookups.
     */
    private final Fattura fattura;
    /**
     * Shared handler from DBHandler.getInstance, used for every lookup in loadFattura.
     */
    private final DBHandler dbHandler;

    private TextView txtRagioneSocialeClienteFattura;
    private TextView lbTotaleFattura;
    private TextView txtIndirizzoFattura;
    private TextView txtCFPivaFattura;
    private TextView datiDest;
    private TextView txtInfoTestataFattura;
    private TextView txtInfoFattura;
    private TextView txtTotaleStornoIva;
    private TextView txtTotaleAPagare;
    private TextView txtRifAmministrativi;
    private TextView txtNote;
    private LinearLayout llNote;
    private LinearLayout llSplitPayment;
    private TextView txtPagamentoFattura;
    private TextView txtTotaleImponibileFattura;
    private TextView txtTotaleIvaFattura;
    private TextView txtTotaleFattura;

    private RecyclerView listViewFattura;
    private RecyclerView listViewIvaFattura;

    private ImageButton btnCloseDettaglioFattura;
    private TextView txtTitleFattura;

    public DettaglioFatturaRiepilogativaDialog(Context mContext, Fattura fattura) {
        super(mContext);
        this.fattura = fattura;
        this.dbHandler = DBHandler.getInstance(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views used on the next lines must already be bound by the time the base onCreate
        // with this layout returns, otherwise the two list fields would still be null.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_fattura_riepilogativa);
        listViewFattura.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listViewIvaFattura.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Posting to the title view puts loadFattura on the UI thread's queue after onCreate
        // returns, so the database reads and view filling happen once the dialog is built.
        txtTitleFattura.post(this::loadFattura);
    }

    @Override
    protected void bindView() {
        txtRagioneSocialeClienteFattura = findViewById(R.id.ragioneSocialeFattura);
        lbTotaleFattura = findViewById(R.id.lbtotaleFattura);
        txtIndirizzoFattura = findViewById(R.id.indirizzoFattura);
        txtCFPivaFattura = findViewById(R.id.cfpivaFattura);
        datiDest = findViewById(R.id.datiDest);
        txtInfoTestataFattura = findViewById(R.id.infoTestataFattura);
        txtInfoFattura = findViewById(R.id.infoFattura);
        txtTotaleStornoIva = findViewById(R.id.totaleStornoIva);
        txtTotaleAPagare = findViewById(R.id.totaleAPagare);
        txtRifAmministrativi = findViewById(R.id.rifAmministrativi);
        txtNote = findViewById(R.id.txtNote);
        llNote = findViewById(R.id.llNote);
        llSplitPayment = findViewById(R.id.llSplitPayment);
        txtPagamentoFattura = findViewById(R.id.pagamentoFattura);
        txtTotaleImponibileFattura = findViewById(R.id.totaleImponibileFattura);
        txtTotaleIvaFattura = findViewById(R.id.totaleIvaFattura);
        txtTotaleFattura = findViewById(R.id.totaleFattura);
        listViewFattura = findViewById(R.id.listViewFattura);
        listViewIvaFattura = findViewById(R.id.listViewIvaFattura);
        btnCloseDettaglioFattura = findViewById(R.id.closeFatturaDialog);
        txtTitleFattura = findViewById(R.id.titleFattura);
    }

    /**
     * Only the close button, payment text and title are set for every invoice; everything else
     * depends on the customer being found, and when getClienteById returns null the remaining
     * views keep their layout content.
     */
    private void loadFattura() {
        // Cleared first so an invoice whose payment id has no PagamentoFTPA shows an empty payment
        // line.
        txtPagamentoFattura.setText("");
        btnCloseDettaglioFattura.setOnClickListener(view -> dismiss());
        // Title is the document kind, then number/series, the "del" string and the date; for
        // example number 12 and series A give "... 12/A" followed by the date.
        txtTitleFattura.setText(new StringBuilder()
                .append(fattura.isNotaCredito() ? "Nota Credito num. " : (fattura.isProforma() ? "Proforma num. " : getString(R.string.ft12)))
                .append(" ")
                .append(fattura.getNumeroFattura())
                .append("/")
                .append(fattura.getSerieFattura())
                .append(getResources().getString(R.string.del))
                .append(fattura.getDataFattura())
                .toString()
        );
        PagamentoFTPA pagamento = dbHandler.getPagamentoFTPAById(fattura.getIdPagamentoFTPA());

        if (pagamento != null)
            txtPagamentoFattura.setText(pagamento.getDescrizione());

        Cliente c = dbHandler.getClienteById(fattura.getIdCliente());
        if (c != null) {
            txtRagioneSocialeClienteFattura.setText(c.getDescrizione());
            txtIndirizzoFattura.setText(c.getIndirizzoInfo(true));
            // CF and PIVA are each added only when their trimmed value is non-empty, so a customer
            // with neither leaves this line blank.
            StringBuilder cfPiva = new StringBuilder();
            if (!c.getCf().trim().isEmpty())
                cfPiva.append("CF: ").append(c.getCf());
            if (!c.getPiva().trim().isEmpty())
                cfPiva.append("PIVA: ").append(c.getPiva());

            // A destination id of 0 means none; the destination view is also hidden when the id is
            // set but no Destinazione is found.
            if (fattura.getIdDestinazione() != 0) {
                Destinazione dest = dbHandler.getDestinazioneBy(fattura.getIdDestinazione());
                if (dest != null) {
                    datiDest.setText(getString(R.string.destinazione) + '\n' + dest.toPrint(true));
                } else {
                    datiDest.setVisibility(View.GONE);
                }
            } else {
                datiDest.setVisibility(View.GONE);
            }

            txtCFPivaFattura.setText(cfPiva.toString());

            // Zero-pads the three ids to 4, 4 and 8 characters: shop 3, till 12 and cashier 45
            // give "0003-0012-00000045". Longer values are kept whole, not cut.
            txtInfoFattura.setText(
                    String.format("%4s", fattura.getIdPuntoVendita()).replace(' ', '0')
                            + '-' +
                            String.format("%4s", fattura.getIdPuntoCassa()).replace(' ', '0')
                            + '-' +
                            String.format("%8s", fattura.getIdCassiere()).replace(' ', '0')
            );

            // Same text as the title, then extended below with one line per contract field that is
            // present.
            String infoTestataFattura = new StringBuilder()
                    .append(fattura.isNotaCredito() ? "Nota Credito num. " : (fattura.isProforma() ? "Proforma num. " : getString(R.string.ft12)))
                    .append(" ")
                    .append(fattura.getNumeroFattura())
                    .append("/")
                    .append(fattura.getSerieFattura())
                    .append(getString(R.string.del))
                    .append(fattura.getDataFattura())
                    .toString();

            // Covers contract info, row loading and totals, so a JSON parse error or a failed
            // lookup here stops the rest and ends in the error message below.
            try {
                if (fattura.getFtPaData() != null) {
                    final RiferimentoContratto riferimentoContratto = fattura.getFtPaData().getRiferimentoContratto();
                    if (!StringUtils.isEmpty(riferimentoContratto.getTipoContratto())) {
                        // The position found in Fattura.TYPE_CONTRATTO is used directly as an
                        // index into the tipoContratto string array, so both must list contract
                        // types in the same order.
                        final int index = Utils.findItem(Fattura.TYPE_CONTRATTO, (item) -> item.equalsIgnoreCase(riferimentoContratto.getTipoContratto()));
                        final String desc = getResources().getStringArray(R.array.tipoContratto)[index];
                        // With a contract date the line reads "description del date", with the
                        // date converted to the current display pattern; without one it is just
                        // the description.
                        infoTestataFattura += "\n" + (
                                !StringUtils.isEmpty(riferimentoContratto.getDataContratto()) ?
                                        desc + getString(R.string.del) + DateController.getInstance(getMContext()).toCurrentPatternData(riferimentoContratto.getDataContratto())
                                        : desc
                        );
                    }

                    if (!StringUtils.isEmpty(riferimentoContratto.getIdentificativoContratto()))
                        infoTestataFattura += "\n" + getString(R.string.identificativo) + " : " + riferimentoContratto.getIdentificativoContratto();

                    if (!StringUtils.isEmpty(riferimentoContratto.getCodiceCommessaConvenzione()))
                        infoTestataFattura += "\n" + getString(R.string.commConv) + " : " + riferimentoContratto.getCodiceCommessaConvenzione();

                    if (!StringUtils.isEmpty(riferimentoContratto.getCup()))
                        infoTestataFattura += "\nCUP : " + riferimentoContratto.getCup();

                    if (!StringUtils.isEmpty(riferimentoContratto.getCig()))
                        infoTestataFattura += "\nCIG : " + riferimentoContratto.getCig();

                    // The administrative reference view is hidden only when the FtPa data exists
                    // and the reference is empty; with no FtPa data it keeps its layout text.
                    if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento()))
                        txtRifAmministrativi.setText(getString(R.string.rifAmministrativo) + " : " + fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento());
                    else
                        txtRifAmministrativi.setVisibility(View.GONE);
                }

                txtInfoTestataFattura.setText(infoTestataFattura);

                // The invoice keeps its Venban ids as JSON array text, for example "[5,7]"; each
                // id is read back as an int.
                JSONArray venbanIds = new JSONArray(fattura.getListOfVenbanId());
                HashMap<Integer, ResocontoIva> resocontoIvaHashMap = new HashMap<>();
                ArrayList<Venban> listVenban = new ArrayList<>();
                ArrayList<VenbanRow> listVenbanRow = new ArrayList<>();

                // For each Venban: load its header, build its row tree, attach the two extra row
                // sets as children and flatten everything into listVenbanRow.
                for (int i = 0; i < venbanIds.length(); i++) {
                    listVenban.add(dbHandler.getVenbanByIdVenban(venbanIds.getInt(i)));
                    TreeNode<VenbanRow> vbrow = dbHandler.getVenbanRowsBy(venbanIds.getInt(i));
                    // Attaching these as children makes toValueList return them with the ordinary
                    // rows, so they are both listed and counted in the VAT breakdown.
                    vbrow.addChild(dbHandler.getVenbanRowsManceByVenbanId(venbanIds.getInt(i)));
                    vbrow.addChild(dbHandler.getVenbanRowsAccontoByVenbanId(venbanIds.getInt(i)));

                    for (VenbanRow vr : vbrow.toValueList()) {
                        listVenbanRow.add(vr);

                        // The first row with a given VAT id creates its ResocontoIva; later rows
                        // add to it. A row whose rate is not found is still listed but left out of
                        // every total.
                        if (!resocontoIvaHashMap.containsKey(vr.getIdIva())) {
                            final AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vr.getIdIva());

                            if (aliquotaIva != null) {
                                // Row totals include VAT, so the taxable part is
                                // total*100/(rate+100), rounded half-up to 6 decimals: a total of
                                // 122 at rate 22 gives 100 taxable and 22 tax.
                                final double imponibile = Precision.round(100.0 * (vr.getTotale() / (aliquotaIva.getAliquota() + 100.0)), 6, BigDecimal.ROUND_HALF_UP);
                                final double iva = Precision.round(vr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);

                                resocontoIvaHashMap.put(vr.getIdIva(), new ResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                            }
                        } else {
                            // res is the same object held by the map, so the setters already
                            // update it and the put below stores the same reference again.
                            ResocontoIva res = resocontoIvaHashMap.get(vr.getIdIva());
                            final AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vr.getIdIva());

                            if (aliquotaIva != null) {
                                final double imponibile = Precision.round(100.0 * (vr.getTotale() / (aliquotaIva.getAliquota() + 100.0)), 6, BigDecimal.ROUND_HALF_UP);
                                final double iva = Precision.round(vr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);

                                res.setImponibile(res.getImponibile() + imponibile);
                                res.setIva(res.getIva() + iva);
                                resocontoIvaHashMap.put(vr.getIdIva(), res);
                            }
                        }
                    }
                }

                // Height is 20 pixels per row, capped at 300: 8 rows give 160, 20 or more give
                // 300, and the list scrolls beyond that.
                listViewFattura.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min((listVenbanRow.size() * 20), 300)));
                listViewFattura.setMinimumHeight(Math.min((listVenbanRow.size() * 20), 300));
                // The adapter gets the flattened rows together with the Venban headers, which are
                // in the order of the JSON ids.
                RowDettaglioFatturaRiepilogativaCustomAdapter rowAdapter = new RowDettaglioFatturaRiepilogativaCustomAdapter(getMContext(), listVenbanRow, listVenban);
                listViewFattura.setAdapter(rowAdapter);

                ArrayList<IvaAdapterObj> iva = new ArrayList<>();

                // The VAT list grows by 20 pixels per rate, with no cap, so every rate is shown
                // without scrolling.
                int height = 0;
                double totaleImponibile = 0;
                double totaleIva = 0;
                // HashMap order decides the order of the rates in the list; it is not sorted by
                // VAT id.
                for (Map.Entry<Integer, ResocontoIva> item : resocontoIvaHashMap.entrySet()) {
                    final ResocontoIva value = item.getValue();
                    totaleImponibile += value.getImponibile();
                    totaleIva += value.getIva();

                    iva.add(new IvaAdapterObj(
                            item.getKey(),
                            value.getDescrizioneIva(),
                            value.getImponibile(),
                            value.getIva()
                    ));
                    height += 20;
                }

                listViewIvaFattura.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                RowIvaFatturaRiepilogativaAdapter rowIvaAdapter = new RowIvaFatturaRiepilogativaAdapter(getMContext(), iva);
                listViewIvaFattura.setAdapter(rowIvaAdapter);

                // Totals are sums of the per-rate amounts, so the invoice total is taxable plus
                // tax of the rows with a known rate, for example 100 + 22 = 122.
                txtTotaleImponibileFattura.setText(Utils.decimalFormat(totaleImponibile));
                txtTotaleIvaFattura.setText(Utils.decimalFormat(totaleIva));
                txtTotaleFattura.setText(Utils.decimalFormat(totaleImponibile + totaleIva));

                // With split payment the amount to pay is the taxable total only and the VAT total
                // goes in the storno field, and the smaller size (14 sp) makes room for these
                // extra lines; otherwise that section is hidden.
                if (fattura.isSplitPayment()) {
                    txtTotaleAPagare.setText(Utils.decimalFormat(totaleImponibile));
                    txtTotaleStornoIva.setText(Utils.decimalFormat(totaleIva));
                    lbTotaleFattura.setTextSize(14);
                    txtTotaleFattura.setTextSize(14);
                } else
                    llSplitPayment.setVisibility(View.GONE);

                // The notes section is hidden when the note is null or empty.
                if (fattura.getNote() != null && !fattura.getNote().isEmpty()) {
                    txtNote.setText(fattura.getNote());
                } else {
                    llNote.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                // The message's button callback dismisses this dialog, so a failed load does not
                // leave a half-filled detail open.
                MessageController.generateMessage(getMContext(), DialogType.ERROR, getContext().getString(R.string.errorExceptionMsg, ex.getMessage()), view -> dismiss());
            }
        }
    }
}

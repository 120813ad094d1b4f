/*
 * Shows a read-only detail view of an invoice, credit note or proforma inside a dialog. The
 * constructor keeps the invoice and the shared database handler. onCreate inflates the layout
 * through the base class, adds dividers to both lists and posts loadFattura. loadFattura builds
 * the header from the invoice and its optional contract data, then looks up the customer,
 * destination, receipt and payment method. It walks the receipt rows to fill the line list and a
 * per-VAT-rate summary with totals. Any exception thrown while loading becomes an error message,
 * and confirming that message dismisses the dialog.
 */
package it.brasabex.mobipos.dialogs.ftpa;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.RowDettaglioFatturaCustomAdapter;
import it.brasabex.mobipos.adapters.RowIvaFatturaAdapter;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiposController;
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

/**
 * Holds one reference per layout view; they are all assigned in bindView and then filled or hidden
 * by loadFattura.
 */
public class DettaglioFatturaDialog extends BasicDialog {
    private RecyclerView listViewFattura;
    private RecyclerView listViewIvaFattura;
    private TextView txtInfoFattura;
    private TextView txtInfoTestataFattura;
    private TextView txtCFPivaFattura;
    private TextView txtIndirizzoFattura;
    private TextView txtRagioneSocialeClienteFattura;
    private TextView txtPagamentoFattura;
    private TextView txtRifScontrinoFattura;
    private TextView txtRifAmministrativi;
    private TextView txtTotaleImponibileFattura;
    private TextView txtTotaleIvaFattura;
    private TextView txtTotaleFattura;
    private TextView txtTotaleAPagare;
    private TextView txtTotaleStornoIva;
    private TextView txtNote;
    private TextView datiDest;
    private TextView txtTitleFattura;
    private LinearLayout llNote;
    private LinearLayout llSplitPayment;
    private TextView lbTotaleFattura;
    private ImageButton btnCloseDettaglioFattura;

    /**
     * Invoice being displayed; fixed at construction and only read by loadFattura.
     */
    private final Fattura fattura;

    /**
     * Shared handler from DBHandler.getInstance, used for every customer, destination, receipt,
     * row, product and VAT lookup.
     */
    private final DBHandler dbHandler;

    public DettaglioFatturaDialog(Context context, Fattura fattura) {
        super(context);
        this.dbHandler = DBHandler.getInstance(context);
        this.fattura = fattura;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The list fields used on the next lines are assigned only in bindView, so this base call
        // must already have bound the views, or they would still be null here.
        super.onCreate(savedInstanceState, R.layout.dialog_dettaglio_fattura);
        listViewFattura.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        listViewIvaFattura.addItemDecoration(new DividerItemDecoration(getMContext(), DividerItemDecoration.VERTICAL));
        // Posting defers loadFattura to the UI thread's queue, so it runs after onCreate has
        // finished setting up the layout.
        txtTitleFattura.post(this::loadFattura);
    }

    @Override
    protected void bindView() {
        txtTotaleStornoIva = findViewById(R.id.totaleStornoIva);
        lbTotaleFattura = findViewById(R.id.lbtotaleFattura);
        datiDest = findViewById(R.id.datiDest);
        txtTotaleAPagare = findViewById(R.id.totaleAPagare);
        txtRifAmministrativi = findViewById(R.id.rifAmministrativi);
        txtNote = findViewById(R.id.txtNote);
        llNote = findViewById(R.id.llNote);
        llSplitPayment = findViewById(R.id.llSplitPayment);
        txtRagioneSocialeClienteFattura = findViewById(R.id.ragioneSocialeFattura);
        txtIndirizzoFattura = findViewById(R.id.indirizzoFattura);
        txtCFPivaFattura = findViewById(R.id.cfpivaFattura);
        txtInfoTestataFattura = findViewById(R.id.infoTestataFattura);
        txtPagamentoFattura = findViewById(R.id.pagamentoFattura);
        txtInfoFattura = findViewById(R.id.infoFattura);
        txtTotaleImponibileFattura = findViewById(R.id.totaleImponibileFattura);
        txtTotaleIvaFattura = findViewById(R.id.totaleIvaFattura);
        txtTotaleFattura = findViewById(R.id.totaleFattura);
        txtRifScontrinoFattura = findViewById(R.id.rifScontrinoFattura);
        listViewFattura = findViewById(R.id.listViewFattura);
        listViewIvaFattura = findViewById(R.id.listViewIvaFattura);
        btnCloseDettaglioFattura = findViewById(R.id.closeFatturaDialog);
        txtTitleFattura = findViewById(R.id.titleFattura);
    }

    private void loadFattura() {
        // Cleared first so the payment field stays empty when no payment method is found below.
        txtPagamentoFattura.setText("");
        // Credit note takes precedence over proforma, and anything else uses the ft12 string; for
        // example, number 12 and series A give "Nota Credito num.  12/A" followed by the del
        // string and the date.
        String strInfoFattura = (fattura.isNotaCredito() ? "Nota Credito num. " : fattura.isProforma() ? "Proforma num. " : getString(R.string.ft12)) +
                " " + fattura.getNumeroFattura() + "/" + fattura.getSerieFattura() + getString(R.string.del) + fattura.getDataFattura();
        txtTitleFattura.setText(strInfoFattura);
        try {
            // The contract and administrative-reference block applies only to invoices with
            // FtPaData; without it the reference view keeps its layout default.
            if (fattura.getFtPaData() != null) {
                RiferimentoContratto riferimentoContratto = fattura.getFtPaData().getRiferimentoContratto();
                if (!StringUtils.isEmpty(riferimentoContratto.getTipoContratto())) {
                    // The case-insensitive match position in Fattura.TYPE_CONTRATTO is reused as
                    // an index into R.array.tipoContratto, so both arrays must keep the same order
                    // and length.
                    int idx = Utils.findItem(Fattura.TYPE_CONTRATTO, s -> s.equalsIgnoreCase(riferimentoContratto.getTipoContratto()));
                    String tipoContratto = getResources().getStringArray(R.array.tipoContratto)[idx];
                    // Adds the localized contract type on a new line, followed by the del string
                    // and the date in the current pattern when a contract date is present.
                    strInfoFattura += "\n" + (!StringUtils.isEmpty(riferimentoContratto.getDataContratto())
                            ? tipoContratto + getString(R.string.del) + DateController.getInstance(getMContext()).toCurrentPatternData(riferimentoContratto.getDataContratto())
                            : tipoContratto);
                }
                // Each optional contract field is added on its own line only when it is non-empty.
                if (!StringUtils.isEmpty(riferimentoContratto.getIdentificativoContratto())) {
                    strInfoFattura += "\n" + getString(R.string.identificativo) + " : " + riferimentoContratto.getIdentificativoContratto();
                }
                if (!StringUtils.isEmpty(riferimentoContratto.getCodiceCommessaConvenzione())) {
                    strInfoFattura += "\n" + getString(R.string.commConv) + " : " + riferimentoContratto.getCodiceCommessaConvenzione();
                }
                if (!StringUtils.isEmpty(riferimentoContratto.getCup())) {
                    strInfoFattura += "\nCUP : " + riferimentoContratto.getCup();
                }
                if (!StringUtils.isEmpty(riferimentoContratto.getCig())) {
                    strInfoFattura += "\nCIG : " + riferimentoContratto.getCig();
                }

                // The administrative reference gets its own view: filled when present, hidden
                // otherwise.
                if (!StringUtils.isEmpty(fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    txtRifAmministrativi.setText(getString(R.string.rifAmministrativo) + " : " +
                            fattura.getFtPaData().getRiferimentoAmministrativo().getRiferimento());
                } else {
                    txtRifAmministrativi.setVisibility(View.GONE);
                }
            }
            // Set before the customer lookup, so the header text appears even when later steps
            // fail or are skipped.
            txtInfoTestataFattura.setText(strInfoFattura);
            // If no customer is found, the customer, destination, receipt rows, totals and notes
            // are all skipped and keep their layout defaults.
            Cliente cliente = dbHandler.getClienteById(fattura.getIdCliente());
            if (cliente != null) {
                txtRagioneSocialeClienteFattura.setText(cliente.getDescrizione());
                StringBuilder infoCliente = new StringBuilder();
                txtIndirizzoFattura.setText(cliente.getIndirizzoInfo(true));
                // Trimming means a value made only of whitespace counts as absent and is not
                // printed.
                if (!cliente.getCf().trim().isEmpty()) {
                    infoCliente.append("CF: ").append(cliente.getCf());
                }
                if (!cliente.getPiva().trim().isEmpty()) {
                    infoCliente.append("PIVA: ").append(cliente.getPiva());
                }
                txtCFPivaFattura.setText(infoCliente.toString());
                // Each id is left-padded with zeros by formatting it to a fixed width with spaces
                // and then replacing those spaces. For example, point of sale 7, register 2 and
                // cashier 15 give "0007-0002-00000015". Longer ids are not cut.
                String info = String.format("%4s", fattura.getIdPuntoVendita()).replace(' ', '0') + "-" +
                        String.format("%4s", fattura.getIdPuntoCassa()).replace(' ', '0') + "-" +
                        String.format("%8s", fattura.getIdCassiere()).replace(' ', '0');
                txtInfoFattura.setText(info);
                Destinazione destinazione;
                // The assignment inside the condition does the lookup only when the id is
                // non-zero, and reuses the result for printing.
                if (fattura.getIdDestinazione() != 0
                        && (destinazione = dbHandler.getDestinazioneBy(fattura.getIdDestinazione())) != null) {
                    datiDest.setText(getString(R.string.destinazione) + "\n" + destinazione.toPrint(true));
                } else {
                    datiDest.setVisibility(View.GONE);
                }
                // Parte fiscale scontrino
                Venban venban = dbHandler.getVenbanByIdVenban(fattura.getIdVenban());
                // Rows, payment method, VAT summary and totals all depend on finding the receipt
                // this invoice is linked to.
                if (venban != null) {
                    // The receipt reference is shown only for invoices made from a receipt, where
                    // fatturaDiretta is 0, and never for credit notes.
                    if (fattura.getFatturaDiretta() == 0 && !fattura.isNotaCredito()) {
                        txtRifScontrinoFattura.setText(
                                getString(R.string.rifScontrinoFiscal, fattura.getNumeroScontrino(),
                                        DateController.getInstance(getMContext()).toCurrentPatternData(venban.getData()))
                        );
                    } else {
                        txtRifScontrinoFattura.setVisibility(View.GONE);
                    }
                    PagamentoFTPA pagamentoFTPA = dbHandler.getPagamentoFTPAById(fattura.getIdPagamentoFTPA());
                    if (pagamentoFTPA != null) {
                        txtPagamentoFattura.setText(pagamentoFTPA.getDescrizione());
                    }
                    // fine parte fiscale
                    TreeNode<VenbanRow> venbanRows = dbHandler.getVenbanRowsBy(venban.getId());
                    ArrayList<VenbanRow> lista = new ArrayList<>();
                    TreeNode<VenbanRow> tree = venbanRows;
                    // tree is the same object as venbanRows. Tip rows and then deposit rows are
                    // attached as children, so the flattened walk below includes them.
                    tree.addChild(dbHandler.getVenbanRowsManceByVenbanId(venban.getId()));
                    tree.addChild(dbHandler.getVenbanRowsAccontoByVenbanId(venban.getId()));
                    double totaleImponibile = 0;
                    double totaleIva = 0;
                    double resoImponibile;
                    double resoIva;
                    // right_size counts the rows shown and sets the line list height. left_size
                    // accumulates 24 per VAT rate and sets the summary height, both in dp.
                    int right_size = 0;
                    int left_size = 0;
                    // Keyed by VAT id; each entry sums the net and VAT amounts of all rows with
                    // that rate.
                    Map<Integer, ResocontoIva> resocontoIvaMap = new HashMap<>();
                    ArrayList<IvaAdapterObj> ivaAdapterObjList = new ArrayList<>();
                    for (TreeNode<VenbanRow> vrNode : tree.toTreeList()) {
                        VenbanRow vrRow = vrNode.getValue();
                        long idArt = MobiposController.getIdProductByRowOnList(vrNode);
                        // Rows for excluded products are dropped entirely: they are not listed,
                        // not counted and not added to the VAT summary.
                        boolean escludi = dbHandler.getEscludiByProductId(idArt, 0);
                        if (escludi) continue;
                        ++right_size;
                        lista.add(vrRow);
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(vrRow.getIdIva());
                        // A row whose VAT rate is not found stays in the line list but adds
                        // nothing to the summary or the totals.
                        if (aliquotaIva == null) continue;
                        // The key is checked for both presence and a non-null value, so an
                        // existing entry is accumulated into and any other case creates a fresh
                        // one.
                        if (resocontoIvaMap.containsKey(vrRow.getIdIva())
                                && resocontoIvaMap.getOrDefault(vrRow.getIdIva(), null) != null) {
                            ResocontoIva resocontoIva = resocontoIvaMap.get(vrRow.getIdIva());
                            // Net is taken out of the VAT-inclusive total as total / (100 + rate)
                            // * 100, and VAT is the remainder, both rounded half-up to 6 decimals.
                            // For example, 122 at 22% gives net 100 and VAT 22.
                            resoImponibile = Precision.round((vrRow.getTotale() / (100 + aliquotaIva.getAliquota())) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            resoIva = Precision.round(vrRow.getTotale() - resoImponibile, 6, BigDecimal.ROUND_HALF_UP);
                            resocontoIva.setImponibile(resocontoIva.getImponibile() + resoImponibile);
                            resocontoIva.setIva(resocontoIva.getIva() + resoIva);
                            resocontoIvaMap.put(vrRow.getIdIva(), resocontoIva);
                        } else {
                            resoImponibile = Precision.round((vrRow.getTotale() / (100 + aliquotaIva.getAliquota())) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            resoIva = Precision.round(vrRow.getTotale() - resoImponibile, 6, BigDecimal.ROUND_HALF_UP);
                            resocontoIvaMap.put(vrRow.getIdIva(), new ResocontoIva(resoImponibile, resoIva, aliquotaIva.getDescrizione()));
                        }
                    }

                    // Fixed height of 20dp per listed row, so 5 rows give 100dp and the list is
                    // sized to its content instead of scrolling.
                    listViewFattura.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(right_size * 20)));
                    // The invoice totals are summed from the per-rate entries. The summary rows
                    // follow HashMap iteration order, not the order in which rows were read.
                    for (Map.Entry<Integer, ResocontoIva> iva : resocontoIvaMap.entrySet()) {
                        ResocontoIva resoco = iva.getValue();
                        totaleImponibile += resoco.getImponibile();
                        totaleIva += resoco.getIva();
                        ivaAdapterObjList.add(new IvaAdapterObj(iva.getKey(), resoco.getDescrizioneIva(), resoco.getImponibile(), resoco.getIva()));
                        left_size += 24;
                    }
                    listViewIvaFattura.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(left_size)));
                    listViewFattura.setAdapter(new RowDettaglioFatturaCustomAdapter(getMContext(), lista));
                    listViewIvaFattura.setAdapter(new RowIvaFatturaAdapter(getMContext(), ivaAdapterObjList));

                    txtTotaleImponibileFattura.setText(Utils.decimalFormat(totaleImponibile));
                    txtTotaleIvaFattura.setText(Utils.decimalFormat(totaleIva));
                    // The invoice total shows the stored amount, not the sum computed above, so
                    // the two can differ by rounding.
                    txtTotaleFattura.setText(Utils.decimalFormat(fattura.getImporto()));
                    // With split payment, the amount to pay is the net total and the VAT shown is
                    // reversed. The main total line is shrunk to size 14 so this section stands
                    // out.
                    if (fattura.isSplitPayment()) {
                        txtTotaleAPagare.setText(Utils.decimalFormat(totaleImponibile));
                        txtTotaleStornoIva.setText(Utils.decimalFormat(totaleIva));
                        lbTotaleFattura.setTextSize(14);
                        txtTotaleFattura.setTextSize(14);
                    } else {
                        llSplitPayment.setVisibility(View.GONE);
                    }
                }
                // Notes appear only when non-null and non-empty; otherwise their whole container
                // is hidden.
                if (fattura.getNote() != null && !fattura.getNote().isEmpty()) {
                    txtNote.setText(fattura.getNote());
                } else {
                    llNote.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // The error is posted to the UI queue with the exception message, and the message's
            // callback closes this dialog.
            txtInfoTestataFattura.post(() -> MessageController.generateMessage(getMContext(), DialogType.ERROR, getContext().getString(R.string.errorExceptionMsg, e.getMessage()), view -> dismiss()));
        }
        // Registered outside the try, so the close button works even when loading threw.
        btnCloseDettaglioFattura.setOnClickListener(view -> this.dismiss());
    }
}

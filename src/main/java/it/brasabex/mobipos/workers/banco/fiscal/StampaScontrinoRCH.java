/*
 * Prints a sale's fiscal receipt on an RCH printer as a background task. doInBackground reads the
 * printer status, then scans the sale rows from the database to total returned (RE) rows, excluded
 * amounts, PP/GF amounts and per-classification sums. From these it builds one XML Service body of
 * <cmd> elements (rows, extras, payments, footer lines) and sends it with sendBody. Returned rows
 * are then grouped by source document, and each group is sent as its own refund body. A short
 * TOTAL/RESTO body and optional POS and card slips follow. The shared ItemResponseFiscale gathers
 * matricola, Z report, operation number, refund total and refunded remote row ids, and
 * onPostExecute passes it to the IBaseFiscale callback together with an error code derived from
 * the returned reply.
 */
package it.brasabex.mobipos.workers.banco.fiscal;

import static it.brasabex.utilslibrary.DateController.RCHDate;
import static it.brasabex.utilslibrary.Utils.centerString;
import static it.brasabex.utilslibrary.Utils.decimalFormat;
import static it.brasabex.utilslibrary.Utils.formattaScontrino;
import static it.brasabex.utilslibrary.Utils.substring;
import static java.lang.Math.abs;

import android.content.Context;
import android.os.AsyncTask;

import com.google.common.base.Splitter;

import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemResponseFiscale;
import it.brasabex.mobipos.models.ManualRefund;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * AsyncTask lifecycle: onPreExecute shows the progress dialog on the UI thread, and doInBackground
 * does all printer and database work and returns the reply to judge, or null when an exception was
 * caught. onPostExecute then dismisses the dialog and reports to the callback.
 */
public class StampaScontrinoRCH extends AsyncTask<Void, Void, RCHReplyPackedData> {

    private final Context mContext;
    /**
     * Callback that receives RetryOperation when the printer is busy; otherwise it receives
     * SuccessOperation, followed by ErrorOperation when an error code was set.
     */
    private final FiscalController.IBaseFiscale iBaseFiscale;
    /**
     * Input of the whole task; doInBackground also writes into it (setCredito, setContanti and the
     * venban's paga1), so the caller sees those adjusted amounts afterwards.
     */
    private final ItemFiscaleStampa itemFiscaleStampa;
    /**
     * Result object filled step by step in doInBackground and handed to SuccessOperation; it is
     * reported even when nothing was printed, in which case it keeps the empty values set in the
     * constructor.
     */
    private final ItemResponseFiscale itemResponseFiscale;
    private final ModelPrinter modelloEcr;
    private final DBHandler dbHandler;
    private final Cassiere cassiere;
    /**
     * Created in onPreExecute; onPostExecute calls pd.isShowing() without a null check, so the
     * task must run through execute() for the dialog to exist.
     */
    private CustomProgressDialog pd;

    /**
     * Reads the cashier from itemFiscaleStampa immediately, so itemFiscaleStampa must be non-null;
     * the cashier id is used later in the PV-PC-CASSIERE footer line.
     */
    public StampaScontrinoRCH(Context context, ModelPrinter modelloEcr, ItemFiscaleStampa itemFiscaleStampa, FiscalController.IBaseFiscale iBaseFiscale) {
        this.mContext = context;
        this.modelloEcr = modelloEcr;
        this.cassiere = itemFiscaleStampa.getCassiere();
        this.itemFiscaleStampa = itemFiscaleStampa;
        this.iBaseFiscale = iBaseFiscale;
        // Starts with an empty matricola, zero counters and an empty JSON array; totaleReso is
        // accumulated from this zero while the rows are scanned.
        this.itemResponseFiscale = new ItemResponseFiscale("", 0, 0, 0.0, 0.0, 0, new JSONArray());
        this.dbHandler = DBHandler.getInstance(context);
    }

    @Override
    public void onPreExecute() {
        // The dialog only shows the waiting texts; it is dismissed in onPostExecute whatever the
        // outcome.
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.ma_str31);
        pd.show();
    }

    @Override
    public RCHReplyPackedData doInBackground(Void... voids) {
        ActivationObject ao = MobiPOSApplication.getAo(mContext);
        PuntoCassa pc = MobiPOSApplication.getPc(mContext);
        PuntoVendita pv = MobiPOSApplication.getPv(mContext);
        RCHPrinter rchPrinter;
        RCHReplyPackedData data;
        try {
            rchPrinter = RCHPrinter.getInstance(mContext, modelloEcr);
            // data keeps this status reply when no sale receipt is sent (only RE rows, or the
            // excluded branch below), so onPostExecute then judges the printer status rather than
            // a print.
            data = rchPrinter.GetRCHStatus();
            // When getNoEscludiFiscale is false for this sale, nothing fiscal is printed and only
            // the final else branch runs.
            if (dbHandler.getNoEscludiFiscale(itemFiscaleStampa.getVenban()
                    .getId())) {
                TreeNode<VenbanRow> righe = dbHandler.getVenbanRowsBy(itemFiscaleStampa.getVenban().getId());
                // Groups RE rows by the document they return: the key is the remote venban id when
                // it is non-zero, otherwise the row's local venban id. Each key later becomes one
                // refund body.
                HashMap<Long, ArrayList<VenbanRow>> righeReso = new HashMap<>();
                // Remains true only if every row is of type RE; in that case no sale receipt body
                // is built and only refund bodies are sent.
                boolean isSoloReso = true;
                // escludiTotaleFiscale sums RE rows of excluded products; tabacchi sums PP/GF rows
                // as absolute values; the two class sums are signed totals of non-discount rows
                // split by the IVA classification.
                double escludiTotaleFiscale = 0, tabacchi = 0, tabacchiClass0 = 0, tabacchiClass1 = 0;
                for (VenbanRow riga : righe.toValueList()) {
                    AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(riga.getIdIva());
                    // PP and GF rows add their absolute total, so a row of -4.00 and one of 4.00
                    // both add 4.00.
                    if (riga.getTipo().equalsIgnoreCase("PP") || riga.getTipo().equalsIgnoreCase("GF"))
                        tabacchi += Math.abs(riga.getTotale());
                    if (riga.getTipo().equalsIgnoreCase("RE")) {
                        // RE rows of non-excluded products count toward the refund total and
                        // grouping, while excluded ones only add to escludiTotaleFiscale, which
                        // later feeds the cash (T1) amount.
                        if (!dbHandler.getEscludiByProductId(riga.getIdProdotto(), 0)) {
                            itemResponseFiscale.setTotaleReso(itemResponseFiscale.getTotaleReso() + Math.abs(riga.getTotale()));
                            if (riga.getRemoteVenbanId() != 0) {
                                ArrayList<VenbanRow> rows;
                                // Get-or-create of the group list; the put that follows re-stores
                                // the same list when it already existed.
                                if (righeReso.containsKey(riga.getRemoteVenbanId())) {
                                    rows = righeReso.get(riga.getRemoteVenbanId());
                                } else {
                                    rows = new ArrayList<>();
                                }
                                rows.add(riga);
                                righeReso.put(riga.getRemoteVenbanId(), rows);
                            } else {
                                ArrayList<VenbanRow> rows;
                                if (righeReso.containsKey(riga.getIdVenban())) {
                                    rows = righeReso.get(riga.getIdVenban());
                                } else {
                                    rows = new ArrayList<>();
                                }
                                rows.add(riga);
                                righeReso.put(riga.getIdVenban(), rows);
                            }
                        } else {
                            escludiTotaleFiscale += Math.abs(riga.getTotale());
                        }
                    } else {
                        // A single non-RE row is enough to require the sale receipt body.
                        isSoloReso = false;
                    }
                    // Class sums are gathered only for xml70 points and rows whose IVA rate is
                    // found; they are used later to split the credit payment between T2 and T5.
                    if (pc.isXml70() && aliquotaIva != null) {
                        if (aliquotaIva.getClassificazione() == 1 && !riga.isDiscountRow(true)) {
                            tabacchiClass1 += riga.getTotale();
                        }
                        if (aliquotaIva.getClassificazione() == 0 && !riga.isDiscountRow(true)) {
                            tabacchiClass0 += riga.getTotale();
                        }
                    }
                }
                // Matricola and Z report are read before any printing, so they are also filled
                // when only refunds are printed.
                itemResponseFiscale.setMatricola(rchPrinter.GetMatricola());
                itemResponseFiscale.setzReport(rchPrinter.GetZReport());
                // Local working copy of the credit; the xml70 split below lowers it, and the
                // remainder is written back at the end of the credit section.
                double credito = itemFiscaleStampa.getCredito();

                if (!isSoloReso) {
                    // Every command of the receipt is appended to this one body in printing order:
                    // header, rows, extras, payments, footer lines, then the closing command.
                    StringBuilder sbFiscale = new StringBuilder()
                            .append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                            .append("<Service>")
                            .append("<cmd>=K</cmd>")
                            .append("<cmd>=C1</cmd>");

                    // The trimmed field picks the form by length: exactly 8 characters uses the
                    // "/?L/$1/(" form, and any other non-empty length uses "/?C/(". Both
                    // upper-case with the default locale, and an empty value adds neither.
                    if (!itemFiscaleStampa.getCfScontrinoParlante().trim().isEmpty() && itemFiscaleStampa.getCfScontrinoParlante().trim().length() == 8) {
                        sbFiscale.append("<cmd>=\"/?L/$1/(").append(itemFiscaleStampa.getCfScontrinoParlante().trim().toUpperCase(Locale.getDefault())).append(")</cmd>\n");
                    }
                    if (!itemFiscaleStampa.getCfScontrinoParlante().trim().isEmpty() && itemFiscaleStampa.getCfScontrinoParlante().trim().length() != 8) {
                        sbFiscale.append("<cmd>=\"/?C/(").append(itemFiscaleStampa.getCfScontrinoParlante().trim().toUpperCase(Locale.getDefault())).append(")</cmd>\n");
                    }

                    // Without a generic item the real rows are itemised; with one, the whole sale
                    // is printed as that single generic item.
                    if (itemFiscaleStampa.getVenditaVoceGenerica() == null) {
                        // Rows are first grouped by raggruppaMovimenti using the point of sale's
                        // variant-grouping option and the sale's last price list, and the
                        // resulting tree nodes are iterated.
                        for (TreeNode v : MobiposController
                                .raggruppaMovimenti(righe, pv
                                                .isRaggruppaVarianti(),
                                        dbHandler
                                                .getLastListinoByVenban(itemFiscaleStampa
                                                        .getVenban()
                                                        .getId())).toTreeList()) {

                            VenbanRow r = ((VenbanRow) v.getValue());
                            // PVP and RE rows are never printed here (RE rows go to the refund
                            // bodies), and neither are rows that printRowFiscal rejects.
                            if (r.getTipo().equalsIgnoreCase("PVP")
                                    || r.getTipo().equalsIgnoreCase("RE")
                                    || !rchPrinter.printRowFiscal(r)) continue;
                            // PP/GF rows print only a text line of 3 spaces plus the description
                            // padded to 39 characters; their amount is paid later through the T8
                            // command instead of a row command.
                            boolean hasSpesa = (r.getTipo().equalsIgnoreCase("PP") || r.getTipo().equalsIgnoreCase("GF"));
                            if (hasSpesa) {
                                sbFiscale.append("<cmd>=\"/(")
                                        .append(String.format("%-3s", ""))
                                        .append(String.format("%-39s",
                                                r.getDescrizioneProdottoEcr(39)))
                                        .append(")</cmd>");
                            } else if (r.isDiscountRow(false) || (r.getTotale() < 0 && r.isRowVendita())) {
                                sbFiscale.append("<cmd>=S</cmd>");
                                sbFiscale.append("<cmd>=V-/$").append(formattaScontrino(abs(r.getTotale()))).append("</cmd>\n");
                            } else {
                                // Product id is taken from the tree node; rows of excluded
                                // products print nothing in the itemised list.
                                long idprod = MobiposController
                                        .getIdProductByRowOnList(v);
                                if (!dbHandler.getEscludiByProductId(
                                        idprod, 0)) {
                                    // Zero-total rows print nothing, even when they have a price
                                    // and quantity.
                                    if (r.getTotale() != 0) {
                                        // Row command: reparto, unit price, description and
                                        // quantity after "*"; the printer multiplies price by
                                        // quantity.
                                        sbFiscale
                                                .append("<cmd>=R")
                                                .append(r.getReparto())
                                                .append("/$")
                                                .append(formattaScontrino(r.getPrezzo()))
                                                .append("/(")
                                                .append(r.getDescrizioneProdottoEcr())
                                                .append(")*").append(r.getQty())
                                                .append("</cmd>\n");
                                        // A non-zero sconto adds a follow-up command with the
                                        // value rounded to two decimals: 12.345 gives
                                        // Math.round(1234.5) = 1235, then 12.35.
                                        if (r.getSconto() != 0) {
                                            sbFiscale.append("<cmd>=%-/*")
                                                    .append(Math.round(r.getSconto() * 100.0) / 100.0)
                                                    .append("</cmd>\n");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With quantity 1 the generic item carries the whole sale total as its
                        // price.
                        if (itemFiscaleStampa.getVenditaVoceGenerica().getQta() == 1) {
                            sbFiscale
                                    .append("<cmd>=R")
                                    .append(itemFiscaleStampa
                                            .getVenditaVoceGenerica()
                                            .getAliquotaIva().getReparto())
                                    .append("/$")
                                    .append(formattaScontrino(itemFiscaleStampa
                                            .getVenban().getTotale()))
                                    .append("/(")
                                    .append(itemFiscaleStampa
                                            .getVenditaVoceGenerica()
                                            .getVoceGenerica())
                                    .append(")*")
                                    .append(itemFiscaleStampa
                                            .getVenditaVoceGenerica().getQta())
                                    .append("</cmd>\n");
                        } else {
                            // Splits the total over the quantity, rounding the unit price half-up
                            // to 2 decimals; resto is the difference between quantity times the
                            // rounded price and the total. Taking substract as first minus second:
                            // total 10.00 over 3 gives 3.33, 3 × 3.33 = 9.99, so resto is -0.01.
                            double valString = itemFiscaleStampa.getVenban().getTotale()
                                    / itemFiscaleStampa.getVenditaVoceGenerica().getQta();
                            double resto = Utils.substract(itemFiscaleStampa.getVenditaVoceGenerica().getQta() * Precision.round(valString, 2, BigDecimal.ROUND_HALF_UP),
                                    itemFiscaleStampa.getVenban().getTotale());
                            valString = Precision.round(valString, 2, BigDecimal.ROUND_HALF_UP);
                            sbFiscale
                                    .append("<cmd>=R")
                                    .append(itemFiscaleStampa
                                            .getVenditaVoceGenerica()
                                            .getAliquotaIva().getReparto())
                                    .append("/$")
                                    .append(formattaScontrino(valString))
                                    .append("/(")
                                    .append(itemFiscaleStampa
                                            .getVenditaVoceGenerica()
                                            .getVoceGenerica())
                                    .append(")*");
                            // When the rounded unit price divides the total exactly, a single line
                            // with the full quantity is printed.
                            if (resto == 0) {
                                sbFiscale.append(itemFiscaleStampa
                                        .getVenditaVoceGenerica().getQta());
                            } else {
                                // Otherwise quantity-1 units are printed at the rounded price, and
                                // one more unit at the price adjusted by resto. In the 10.00 / 3
                                // example that is 2 × 3.33 plus 1 × 3.34, which adds back to
                                // 10.00.
                                sbFiscale
                                        .append(itemFiscaleStampa
                                                .getVenditaVoceGenerica()
                                                .getQta() - 1)
                                        .append("</cmd>\n");
                                valString = Utils.substract(valString, resto);
                                sbFiscale
                                        .append("<cmd>=R")
                                        .append(itemFiscaleStampa
                                                .getVenditaVoceGenerica()
                                                .getAliquotaIva().getReparto())
                                        .append("/$")
                                        .append(formattaScontrino(valString))
                                        .append("/(")
                                        .append(itemFiscaleStampa
                                                .getVenditaVoceGenerica()
                                                .getVoceGenerica()).append(")*")
                                        .append(1);
                            }
                            // Closes whichever row command is still open: the single line, or the
                            // one-unit adjustment line.
                            sbFiscale.append("</cmd>\n");
                        }

                    }

                    // Each MANCE extra becomes a row command with quantity 1, using the reparto of
                    // its own IVA rate and a description cut to 28 characters.
                    for (VenbanExtraPrint mance : itemFiscaleStampa
                            .getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)) {
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(mance.getIdIva());
                        sbFiscale.append("<cmd>=R").append(aliquotaIva.getReparto()).append("/$").append(formattaScontrino(mance.getTotale())).append("/(").append(Utils.substring(mance.getDescrizione(), 28)).append(")*1").append("</cmd>\n");
                    }

                    // Each ACCONTO extra is sent in the same "=S" / "=V-" form as a discount, with
                    // its absolute amount.
                    for (VenbanExtraPrint acc : itemFiscaleStampa
                            .getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)) {
                        sbFiscale.append("<cmd>=S</cmd>");
                        sbFiscale.append("<cmd>=V-/$").append(formattaScontrino(abs(acc.getTotale()))).append("</cmd>\n");
                    }

                    // The amount read from the database is deducted from one qualifying payment
                    // line in the sequence below. finishPrint records that the deduction has been
                    // made, so any later payment lines are printed in full.
                    double totalePagamentoTabacchi = dbHandler.getTotaleTabacchiPagamento(itemFiscaleStampa.getVenban());
                    boolean finishPrint = false;
                    // the tobacco amount is taken first from class 0 rows, what is left from class 1 rows
                    double tabacchiResidui = tabacchi;
                    // Example: tabacchi 5 and class 0 of 3 give usedMoney -2, so class 0 becomes 0
                    // and 2 remains. With class 0 of 8, class 0 becomes 3 and nothing remains.
                    if (tabacchi > 0 && tabacchiClass0 > 0) {
                        double usedMoney = tabacchiClass0 - tabacchi;
                        if (usedMoney >= 0) {
                            tabacchiClass0 = usedMoney;
                            tabacchiResidui = 0;
                        } else {
                            tabacchiResidui = tabacchi - tabacchiClass0;
                            tabacchiClass0 = 0;
                        }
                    }

                    // The remainder lowers class 1, never below zero: with 2 remaining and class 1
                    // of 10, class 1 becomes 8.
                    if (tabacchiResidui > 0 && tabacchiClass1 > 0) {
                        tabacchiClass1 -= tabacchiResidui;
                        if (tabacchiClass1 < 0) {
                            tabacchiClass1 = 0;
                        }
                    }
                    // PP/GF amounts are paid through T8 with the "[5" suffix. If they exceed a
                    // non-zero database amount, only the difference is sent and the deduction
                    // counts as done: 20.00 against 5.00 sends 15.00.
                    if (tabacchi > 0) {
                        if (tabacchi > totalePagamentoTabacchi && totalePagamentoTabacchi != 0) {
                            sbFiscale.append("<cmd>=T8/$").append(formattaScontrino(Utils.substract(tabacchi, totalePagamentoTabacchi))).append("[5</cmd>\n");
                            finishPrint = true;
                        } else {
                            sbFiscale.append("<cmd>=T8/$").append(formattaScontrino(tabacchi)).append("[5</cmd>\n");
                        }
                    }

                    // Card amount goes out as T4, reduced by the database amount only when it is
                    // larger and no deduction has happened yet.
                    if (itemFiscaleStampa.getCarte() != 0.0) {
                        if (itemFiscaleStampa.getCarte() > totalePagamentoTabacchi && totalePagamentoTabacchi != 0 && !finishPrint) {
                            sbFiscale.append("<cmd>=T4/$").append(formattaScontrino(Utils.substract(itemFiscaleStampa.getCarte(), totalePagamentoTabacchi))).append("</cmd>\n");
                            finishPrint = true;
                        } else {
                            sbFiscale.append("<cmd>=T4/$").append(formattaScontrino(itemFiscaleStampa.getCarte())).append("</cmd>\n");
                        }
                    }
                    // The credit is sent either reduced by the database amount (positive credit,
                    // non-zero amount, no deduction yet) or as is in the branch below. On xml70
                    // points, a sale followed by an invoice uses T6 "[3"; otherwise the credit is
                    // split between class 0 (T2 "[1") and class 1 (T5 "[2"). Other points use a
                    // plain T2.
                    if (credito != 0.0) {
                        if (credito > 0 && totalePagamentoTabacchi != 0 && !finishPrint) {
                            if (pc.isXml70()) {
                                if (itemFiscaleStampa.getVenban()
                                        .isSegueFattura()) {
                                    sbFiscale
                                            .append("<cmd>=T6/$")
                                            .append(formattaScontrino(Utils.substract(credito, totalePagamentoTabacchi)))
                                            .append("[3</cmd>\n");
                                    finishPrint = true;
                                } else {
                                    // Class 0 takes as much of the credit as it holds; when it
                                    // holds less than the credit, the rest stays in credito for
                                    // class 1.
                                    if (tabacchiClass0 > 0) {
                                        if (tabacchiClass0 > credito) {
                                            sbFiscale
                                                    .append("<cmd>=T2/$")
                                                    .append(formattaScontrino(Utils.substract(credito, totalePagamentoTabacchi)))
                                                    .append("[1</cmd>\n");
                                            credito = 0;
                                        } else {
                                            sbFiscale
                                                    .append("<cmd>=T2/$")
                                                    .append(formattaScontrino(Precision.round(Utils.substract(tabacchiClass0, totalePagamentoTabacchi), 2, BigDecimal.ROUND_HALF_UP)))
                                                    .append("[1</cmd>\n");
                                            credito -= tabacchiClass0;
                                        }
                                    }
                                    if (tabacchiClass1 > 0 && credito > 0) {
                                        if (tabacchiClass1 > credito) {
                                            sbFiscale
                                                    .append("<cmd>=T5/$")
                                                    .append(formattaScontrino(Utils.substract(credito, totalePagamentoTabacchi)))
                                                    .append("[2</cmd>\n");
                                            credito = 0;
                                        } else {
                                            sbFiscale
                                                    .append("<cmd>=T5/$")
                                                    .append(formattaScontrino(Precision.round(Utils.substract(tabacchiClass1, totalePagamentoTabacchi), 2, BigDecimal.ROUND_HALF_UP)))
                                                    .append("[2</cmd>\n");
                                            credito -= tabacchiClass1;
                                        }
                                    }
                                    // In this branch the deduction counts as made even when
                                    // neither class sum was positive and no credit line was
                                    // appended.
                                    finishPrint = true;
                                }
                            } else {
                                sbFiscale
                                        .append("<cmd>=T2/$")
                                        .append(formattaScontrino(Utils.substract(credito, totalePagamentoTabacchi)))
                                        .append("</cmd>\n");
                                finishPrint = true;
                            }
                        } else {
                            if (pc.isXml70()) {
                                if (itemFiscaleStampa.getVenban().isSegueFattura()) {
                                    sbFiscale
                                            .append("<cmd>=T6/$")
                                            .append(formattaScontrino(credito))
                                            .append("[3</cmd>\n");
                                } else {
                                    // Example: class 0 of 30, class 1 of 50 and credit 60 send T2
                                    // 30.00 "[1", leaving 30, then T5 30.00 "[2", leaving 0. If
                                    // both class sums are zero, no credit line is printed and
                                    // credito keeps its value.
                                    if (tabacchiClass0 > 0) {
                                        if (tabacchiClass0 > credito) {
                                            sbFiscale
                                                    .append("<cmd>=T2/$")
                                                    .append(formattaScontrino(credito))
                                                    .append("[1</cmd>\n");
                                            credito = 0;
                                        } else {
                                            sbFiscale
                                                    .append("<cmd>=T2/$")
                                                    .append(formattaScontrino(Precision.round(tabacchiClass0, 2, BigDecimal.ROUND_HALF_UP)))
                                                    .append("[1</cmd>\n");
                                            credito -= tabacchiClass0;
                                        }
                                    }
                                    if (tabacchiClass1 > 0 && credito > 0) {
                                        if (tabacchiClass1 > credito) {
                                            sbFiscale
                                                    .append("<cmd>=T5/$")
                                                    .append(formattaScontrino(credito))
                                                    .append("[2</cmd>\n");
                                            credito = 0;
                                        } else {
                                            sbFiscale
                                                    .append("<cmd>=T5/$")
                                                    .append(formattaScontrino(Precision.round(tabacchiClass1, 2, BigDecimal.ROUND_HALF_UP)))
                                                    .append("[2</cmd>\n");
                                            credito -= tabacchiClass1;
                                        }
                                    }
                                }
                            } else {
                                sbFiscale
                                        .append("<cmd>=T2/$")
                                        .append(formattaScontrino(credito))
                                        .append("</cmd>\n");
                            }
                        }
                    }
                    // Writes back what the class split did not cover: 0 after a full split, the
                    // unchanged amount when no split happened.
                    itemFiscaleStampa.setCredito(credito);
                    // Cheque amount is sent as T3, following the same deduction rule as the card
                    // amount.
                    if (itemFiscaleStampa.getAssegni() != 0.0) {
                        if (itemFiscaleStampa.getAssegni() > totalePagamentoTabacchi && totalePagamentoTabacchi != 0 && !finishPrint) {
                            sbFiscale.append("<cmd>=T3/$").append(formattaScontrino(Utils.substract(itemFiscaleStampa.getAssegni(), totalePagamentoTabacchi))).append("</cmd>\n");
                            finishPrint = true;
                        } else {
                            sbFiscale.append("<cmd>=T3/$").append(formattaScontrino(itemFiscaleStampa.getAssegni())).append("</cmd>\n");
                        }
                    }
                    // Each custom payment is sent as "T" plus its own codiceEcr. Type 3 on xml70
                    // points also carries the quantity after "/&". Only the first positive one met
                    // while the deduction is pending absorbs the database amount.
                    if (itemFiscaleStampa.getVenban()
                            .getPagamentiPersonalizzati() != null) {
                        for (VenbanPayment settings : itemFiscaleStampa.getVenban()
                                .getPagamentiPersonalizzati()) {
                            if (settings.getImportoStampa() > 0 && totalePagamentoTabacchi != 0 && !finishPrint) {
                                if (settings.getTipoPagamento() == 3 && pc.isXml70()) {
                                    sbFiscale.append("<cmd>=T").append(settings.getCodiceEcr()).append("/$").append(formattaScontrino(Utils.substract(settings.getImportoStampa(), totalePagamentoTabacchi))).append("/&").append(settings.getQty()).append("</cmd>\n");
                                } else {
                                    sbFiscale.append("<cmd>=T").append(settings.getCodiceEcr()).append("/$").append(formattaScontrino(Utils.substract(settings.getImportoStampa(), totalePagamentoTabacchi))).append("</cmd>\n");
                                }
                                finishPrint = true;
                            } else {
                                if (settings.getTipoPagamento() == 3 && pc.isXml70()) {
                                    sbFiscale
                                            .append("<cmd>=T")
                                            .append(settings.getCodiceEcr())
                                            .append("/$")
                                            .append(formattaScontrino(settings.getImportoStampa()))
                                            .append("/&").append(settings.getQty()).append("</cmd>\n");
                                } else {
                                    sbFiscale
                                            .append("<cmd>=T")
                                            .append(settings.getCodiceEcr())
                                            .append("/$")
                                            .append(formattaScontrino(settings.getImportoStampa()))
                                            .append("</cmd>\n");
                                }
                            }
                        }
                    }
                    // For payment types 1 and 11 the cash amount is first raised by the change and
                    // the excluded refund total: 20.00 cash with 3.50 change gives T1 23.50. The
                    // raised amount also stays in itemFiscaleStampa.
                    if (itemFiscaleStampa.getContanti() != 0) {
                        if (itemFiscaleStampa.getVenban().getTipoPagamento() == 1 || itemFiscaleStampa.getVenban().getTipoPagamento() == 11) {
                            itemFiscaleStampa.setContanti(itemFiscaleStampa.getContanti() + itemFiscaleStampa.getResto() + escludiTotaleFiscale);
                        }
                        if (itemFiscaleStampa.getContanti() > 0 && totalePagamentoTabacchi != 0 && !finishPrint) {
                            sbFiscale
                                    .append("<cmd>=T1/$")
                                    .append(formattaScontrino(Utils.substract(itemFiscaleStampa.getContanti(), totalePagamentoTabacchi)))
                                    .append("</cmd>\n");
                            finishPrint = true;
                        } else {
                            sbFiscale
                                    .append("<cmd>=T1/$")
                                    .append(formattaScontrino(itemFiscaleStampa.getContanti()))
                                    .append("</cmd>\n");
                        }
                    } else if (itemFiscaleStampa.getVenban().getTotale() == 0) {
                        if (itemFiscaleStampa.getContanti() == 0 && itemResponseFiscale.getTotaleReso() == 0) {
                            sbFiscale
                                    .append("<cmd>=T1/$")
                                    .append(formattaScontrino(itemFiscaleStampa.getContanti())).append("</cmd>\n");
                        }
                    } else {
                        // A non-zero sale without cash prints any excluded refund amount as T1 and
                        // clamps a negative paga1 on the sale to 0.
                        if (escludiTotaleFiscale > 0) {
                            if (escludiTotaleFiscale > totalePagamentoTabacchi && totalePagamentoTabacchi != 0 && !finishPrint) {
                                sbFiscale
                                        .append("<cmd>=T1/$")
                                        .append(formattaScontrino(Utils.substract(escludiTotaleFiscale, totalePagamentoTabacchi)))
                                        .append("</cmd>\n");
                                finishPrint = true;
                            } else {
                                sbFiscale
                                        .append("<cmd>=T1/$")
                                        .append(formattaScontrino(escludiTotaleFiscale))
                                        .append("</cmd>\n");
                            }
                            if (itemFiscaleStampa.getVenban().getPaga1() < 0) {
                                itemFiscaleStampa.getVenban().setPaga1(0);
                            }
                        }
                    }
                    // A positive refund total adds a T1 line. It is reduced by a positive database
                    // amount only when larger and no deduction was made yet, and this line does
                    // not set finishPrint.
                    if (itemResponseFiscale.getTotaleReso() > 0) {
                        if (totalePagamentoTabacchi > 0) {
                            if (itemResponseFiscale.getTotaleReso() > totalePagamentoTabacchi && !finishPrint) {
                                sbFiscale.append("<cmd>=T1/$").append(formattaScontrino(Utils.substract(itemResponseFiscale.getTotaleReso(), totalePagamentoTabacchi))).append("</cmd>\n");
                            } else {
                                sbFiscale.append("<cmd>=T1/$").append(formattaScontrino(itemResponseFiscale.getTotaleReso())).append("</cmd>\n");
                            }
                        } else {
                            sbFiscale.append("<cmd>=T1/$").append(formattaScontrino(itemResponseFiscale.getTotaleReso())).append("</cmd>\n");
                        }
                    }

                    // Barcode text joins the point-of-sale id padded to 3 digits, the cash point
                    // id to 4, and the sale id to 9: ids 5, 12 and 345 give 005 0012 000000345.
                    // Longer ids are not cut.
                    if (pc.getStampaBarcodeDocumentoCommerciale()) {
                        sbFiscale.append("<cmd>=\"/$8/(")
                                .append(String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0'))
                                .append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0'))
                                .append(StringUtils.leftPad(String.valueOf(itemFiscaleStampa.getVenban()
                                        .getId()), 9, "0")).append(")</cmd>");

                    }
                    // Per-person total is printed only for more than one cover: 90.00 over 4
                    // covers prints decimalFormat(22.5).
                    if (pc.getContoRomana() && itemFiscaleStampa.getNumOfCoperti() > 1) {
                        sbFiscale.append("<cmd>=\"/(Tot. a persona : ").append(decimalFormat(itemFiscaleStampa.getVenban().getTotale() / itemFiscaleStampa.getNumOfCoperti())).append(" Euro").append(")</cmd>");
                    }
                    // Take-away block is printed only for a saved Asporto (id above 0) that has no
                    // room (idSala 0), together with its customer loaded by id.
                    if (itemFiscaleStampa.getTavolo() != null && itemFiscaleStampa.getTavolo() instanceof Asporto) {
                        if (itemFiscaleStampa.getTavolo().getId() > 0 && itemFiscaleStampa.getTavolo().getIdSala() == 0) {
                            sbFiscale.append(RCHPrinter.stampaAsportoTavolo(mContext, (Asporto) itemFiscaleStampa.getTavolo(), dbHandler.getClienteById(((Asporto) itemFiscaleStampa.getTavolo()).getIdClienteAsporto())));
                        }
                    }
                    // Only orders of type MENU_DIGITALE with source 20 print a block. Each block
                    // has the order number, the name and note lines when non-empty, and a closing
                    // blank line.
                    if (itemFiscaleStampa.hasOrdini() && itemFiscaleStampa.getCloudOrdini().stream().anyMatch(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && ordini.getSource() == 20)) {
                        List<CloudOrdini> ordini = itemFiscaleStampa.getCloudOrdini().stream().filter(item -> item.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && item.getSource() == 20).collect(Collectors.toList());
                        for (CloudOrdini ord : ordini) {
                            sbFiscale.append("<cmd>=\"/(SELF-ORDER NUMERO ").append(ord.getNumero()).append(")</cmd>");
                            if (!StringUtils.isEmpty(ord.getNominativoOrdine())) {
                                sbFiscale.append("<cmd>=\"/(").append("RIFERIMENTO").append(")</cmd>");
                                sbFiscale.append("<cmd>=\"/(").append(ord.getNominativoOrdine()).append(")</cmd>");
                            }
                            if (!StringUtils.isEmpty(ord.getNote())) {
                                sbFiscale.append("<cmd>=\"/(").append("NOTE").append(")</cmd>");
                                sbFiscale.append("<cmd>=\"/(").append(ord.getNote()).append(")</cmd>");
                            }
                            sbFiscale.append("<cmd>=\"/(").append(")</cmd>");
                        }
                    }

                    // printTicket decides whether the sale's ticket number line is added.
                    if (itemFiscaleStampa.printTicket()) {
                        sbFiscale.append("<cmd>=\"/(* TICKET NUMERO: ").append(itemFiscaleStampa.getVenban().getNumeroTicket()).append(" *)</cmd>");
                    }

                    // updatePreparazioneCode runs whenever the codes list is non-null, and its
                    // result decides whether the queue block is printed. Header and text settings
                    // are skipped when null, empty or the literal "null", and otherwise are
                    // printed line by line, centred to 48.
                    if (itemFiscaleStampa.getEliminaCodes() != null && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(itemFiscaleStampa.getEliminaCodes())) {
                        sbFiscale.append("<cmd>=\"/(").append(" ").append(")</cmd>");
                        if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                            for (String m : pc.getHeaderEliminaCode().split("\\n")) {
                                sbFiscale.append("<cmd>=\"").append(centerString(m, 48)).append(")</cmd>");
                            }
                        }
                        // With one code, one preparation and a single preparation point, only the
                        // number is printed, centred. Otherwise each preparation prints its
                        // description cut to 35 characters, then " : " and its number.
                        if (itemFiscaleStampa.getEliminaCodes().size() == 1 && itemFiscaleStampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                            sbFiscale.append("<cmd>=\"/(").append(centerString(String.valueOf(itemFiscaleStampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), 48)).append(")</cmd>");
                        } else {
                            for (EliminaCode eliminaCode : itemFiscaleStampa.getEliminaCodes()) {
                                for (PreparazioneCode preparazione : eliminaCode.getPreparazioneCodes()) {
                                    sbFiscale.append("<cmd>=\"/(").append(substring(preparazione.getDescrizione().trim(), 35)).append(" : ").append(preparazione.getNumerazione()).append(")</cmd>");
                                }
                            }
                        }
                        if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                            sbFiscale.append("<cmd>=\"/(").append(" ").append(")</cmd>");
                            for (String t : pc.getTestoEliminaCode().split("\\n")) {
                                sbFiscale.append("<cmd>=\"").append(centerString(t, 48)).append(")</cmd>");
                            }
                        }
                        sbFiscale.append("<cmd>=\"/(").append(" ").append(")</cmd>");
                    }
                    // Points summary is appended only when the cash point enables it and a
                    // fidelity card is set; its commands come from the printer class.
                    if (pc.getStampaSituazionePunti() && itemFiscaleStampa.getFidelity() != null) {
                        sbFiscale.append(rchPrinter.stampaSituazionePunti(itemFiscaleStampa.getVenban(), itemFiscaleStampa.getFirstCloudOrdini(), itemFiscaleStampa.getFidelity()));
                    }
                    // getNote must be non-null here. Each note line has carriage returns turned
                    // into spaces and is cut into 48-character pieces: a 100-character line prints
                    // as 48, 48 and 4.
                    if (!itemFiscaleStampa.getNote().isEmpty()) {
                        sbFiscale.append("<cmd>=\"/(").append(centerString("Note scontrino", 48)).append(")</cmd>");
                        for (String s : itemFiscaleStampa.getNote().trim().split("\n")) {
                            for (String e : Splitter.fixedLength(48).split(s.replace("\r", " "))) {
                                sbFiscale.append("<cmd>=\"/(").append(e).append(")</cmd>");
                            }
                        }
                    }
                    sbFiscale.append("<cmd>=\"/(PV-PC-CASSIERE)</cmd>");
                    // Ids padded with zeros to 4, 4 and 8 digits: pv 5, pc 12, cashier 7 print
                    // 0005-0012-00000007. The point-of-sale id gets 4 digits here against 3 in the
                    // barcode.
                    sbFiscale.append("<cmd>=\"/(")
                            .append(String.format("%4s", ao
                                    .getIdPuntoVendita()).replace(' ', '0'))
                            .append("-")
                            .append(String.format("%4s", ao
                                            .getIdPuntoCassa())
                                    .replace(' ', '0')).append("-")
                            .append(String.format("%8s", cassiere.getId())
                                    .replace(' ', '0')).append(")</cmd>");
                    sbFiscale.append("<cmd>=\"/( )</cmd>");
                    sbFiscale.append("<cmd>=\"/( )</cmd>");
                    // The closing command ends the body, so every receipt command must be appended
                    // before this line.
                    sbFiscale.append("<cmd>=c</cmd>");
                    sbFiscale.append("</Service>");

                    // From here data holds the reply to the receipt body, and onPostExecute judges
                    // the outcome on it.
                    data = rchPrinter.sendBody(sbFiscale.toString());
                    // The operation number is read after sending; only a non-zero value marks the
                    // receipt as printed.
                    itemResponseFiscale.setNumeroOperazione(rchPrinter
                            .getNumeroOperazione());
                    int last_numero = itemFiscaleStampa.getVenban().getNumero();
                    DebugLogger.getInstance().write("ULTIMO NUMERO", " " + last_numero + " NUMERO OPERAZIONE " + itemResponseFiscale.getNumeroOperazione());
                    if (itemResponseFiscale.getNumeroOperazione() != 0) {
                        itemResponseFiscale.setStampato(true);
                    }
                }

                // Refunds are printed after the sale receipt, or alone when every row was RE, and
                // only when both the total and the groups are non-empty.
                if (itemResponseFiscale.getTotaleReso() > 0 && !righeReso.isEmpty()) {
                    JSONArray jArray = new JSONArray();
                    // One refund body per group, each started, sent and confirmed on its own, so a
                    // failed group does not stop the others.
                    for (Map.Entry<Long, ArrayList<VenbanRow>> elem : righeReso.entrySet()) {
                        long idRemote = 0;
                        int numRig = 1;
                        StringBuilder refoundMessage = null;
                        for (VenbanRow r : elem.getValue()) {
                            // idRemote starts at 0, so the header is built on the group's first
                            // row. A key of 0 also rebuilds it on every row.
                            if (idRemote != elem.getKey() || elem.getKey() == 0) {
                                refoundMessage = new StringBuilder();
                                refoundMessage.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
                                refoundMessage.append("<Service>");
                                // The header references the original document by date, Z closure,
                                // number and matricola. It uses this form when the matricola is
                                // DOCUMENTO_COMMERCIALE, is 11 characters long, or the point is
                                // not xml70; otherwise ND, POS and VUOTI each use the date plus
                                // their own "/!" variant.
                                if (r.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.DOCUMENTO_COMMERCIALE.toString()) || r.getMatricolaReso().trim().length() == 11 || !pc.isXml70()) {
                                    refoundMessage.append("<cmd>=r/&").append(RCHDate(r.getDateReso())).append("/[").append(r.getzClosureReso()).append("/]")
                                            .append(r.getNumeroReso()).append("/(").append(r.getMatricolaReso()).append(")</cmd>");
                                } else {
                                    if (r.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.ND.toString())) {
                                        refoundMessage.append("<cmd>=r/&").append(RCHDate(r.getDateReso())).append("/!3</cmd>");
                                    }
                                    if (r.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.POS.toString())) {
                                        refoundMessage.append("<cmd>=r/&").append(RCHDate(r.getDateReso())).append("/!1</cmd>");
                                    }
                                    if (r.getMatricolaReso().equalsIgnoreCase(ManualRefund.TIPO_RESO.VUOTI.toString())) {
                                        refoundMessage.append("<cmd>=r/&").append(RCHDate(r.getDateReso())).append("/!2</cmd>");
                                    }
                                }
                            }
                            // Each returned row is added with its absolute total and description.
                            refoundMessage
                                    .append("<cmd>=R/$")
                                    .append(formattaScontrino(abs(r.getTotale())))
                                    .append("/(")
                                    .append(r.getDescrizioneProdottoEcr())
                                    .append(")")
                                    .append("/")
                                    .append("</cmd>");
                            // After this assignment idRemote always equals the key, so the test
                            // below reduces to reaching the group's last row.
                            idRemote = elem.getKey();

                            // Closes and sends the body once numRig equals the group size: a group
                            // of 3 rows is sent after the third row.
                            if ((idRemote != elem.getKey()) || (idRemote == elem.getKey() && numRig == elem.getValue().size())) {
                                refoundMessage
                                        .append("<cmd>=T1")
                                        .append("</cmd>");
                                refoundMessage.append("<cmd>=c</cmd>");
                                refoundMessage.append("</Service>");
                                // Once the refund document is printed, rows that carry a remote row
                                // id are reported back through the refund array. Local rows are
                                // marked as refunded in the database instead.
                                if (rchPrinter.sendBody(refoundMessage.toString()).isSuccess()) {
                                    for (VenbanRow rigaReso : elem.getValue()) {
                                        if (rigaReso.getRemoteVenbanRowId() != 0) {
                                            jArray.put(rigaReso.getRemoteVenbanRowId());
                                        } else {
                                            dbHandler.setRefundVenbanRows(rigaReso);
                                        }
                                    }
                                }
                            }
                            // numRig is 1-based and counts rows handled in the current group.
                            ++numRig;
                        }
                    }
                    // The array only holds remote row ids of groups whose send succeeded; it is
                    // set even when empty.
                    itemResponseFiscale.setRefundArray(jArray);
                }

                // Short body sent after the receipt: TOTAL with the formatted sale total
                // right-aligned in 14 characters, then RESTO when there is change. Its reply is
                // not checked.
                StringBuilder sbDrawer = new StringBuilder();
                sbDrawer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                sbDrawer.append("<Service>");
                sbDrawer.append("<cmd>=D1/(TOTAL ").append(String.format("%14s", decimalFormat(itemFiscaleStampa.getVenban().getTotale()))).append(")</cmd>");
                // Change is formatted from the raw double: 3.5 becomes "3.5" padded to 14. Zero or
                // negative change sends an empty D2.
                if (itemFiscaleStampa.getResto() > 0) {
                    sbDrawer.append("<cmd>=D2/(RESTO ").append(String.format("%14s", itemFiscaleStampa.getResto())).append(")</cmd>");
                } else {
                    sbDrawer.append("<cmd>=D2()</cmd>");
                }
                sbDrawer.append("</Service>");
                rchPrinter.sendBody(sbDrawer.toString());

                // POS receipt needs the electronic payments module, a POS on the cash point and a
                // non-null list of paid electronic payments.
                if (ao.isModuloPagamentiElettronici() && pc.havePos() && itemFiscaleStampa.getElectronicPaymentsPaid() != null) {
                    rchPrinter.printRicevutaPos(itemFiscaleStampa.getElectronicPaymentsPaid());
                }

                // A released card slip is printed unless its profile is a wallet and the card has
                // an email.
                if (itemFiscaleStampa.getReleasePayCard() != null && (!itemFiscaleStampa.getReleasePayCard().getProfilo().isWallet() || itemFiscaleStampa.getReleasePayCard().getEmail().isEmpty())) {
                    rchPrinter.stampaTallonsPayedCard(itemFiscaleStampa.getReleasePayCard());
                }

                //STAMPA I TALLON
                if (itemFiscaleStampa.getUsedPayedCard() != null && !itemFiscaleStampa.getUsedPayedCard().isEmpty()) {
                    // Only used cards whose profile asks for a summary get a slip.
                    for (PayedCardBasic card : itemFiscaleStampa.getUsedPayedCard()) {
                        if (card.getProfilo().isStampaRiepilogo())
                            rchPrinter.stampaTallonsPayedCard(card);
                    }
                }
            } else {
                // Excluded sale: no receipt is printed and itemResponseFiscale stays as built in
                // the constructor; an APC message is sent only when no drawer configuration
                // exists.
                if (pc.getDrawerConfiguration() == null) {
                    rchPrinter.SendMessage("APC", "", "");
                }
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA SCONTRINO - RCH PRINTF! - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return null;
        }
        return data;
    }

    @Override
    public void onPostExecute(RCHReplyPackedData rchReplyPackedData) {
        if (pd.isShowing()) {
            pd.dismiss();
        }
        int error = 0;
        String errorMessage = "";
        if (rchReplyPackedData == null) {
            errorMessage = mContext.getString(R.string.errorException);
            error = -2;
        } else if (rchReplyPackedData.getBusy() == 1) {
            iBaseFiscale.RetryOperation(-4, mContext.getResources().getString(R.string.ma_str29));
            return;
        } else if (rchReplyPackedData.getPaperEnd() == 1) {
            error = -14;
            errorMessage = mContext.getString(R.string.ma_str28);
        } else if (!rchReplyPackedData.isSuccess()) {
            error = -6;
            errorMessage = mContext.getString(R.string.errorGenericMsg, rchReplyPackedData.getErrorMessage());
        }
        // Called even when an error code follows, so the callback receives the partly filled
        // result before the error.
        iBaseFiscale.SuccessOperation(itemResponseFiscale);
        if (error != 0) {
            iBaseFiscale.ErrorOperation(error, errorMessage);
        }
    }
}

package it.brasabex.mobipos.printers.rch;

import com.google.common.base.Splitter;
import it.brasabex.library.printerlibrary.rch.RCHProtocol;
import it.brasabex.library.printerlibrary.rch.RCHReplyPackedData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class RCHPrinter extends AbstractPrinter {
    private final RCHProtocol rchProtocol;

    @Override
    public RCHReplyPackedData stampaFatturaRiepilogativa(ItemInvoicePrintable invoicePrintable, JSONArray jsonArrayVentan, Cassiere cassiere) {
        try {
            StringBuilder myPrintString = new StringBuilder();
            myPrintString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

            // apertura comunicazione
            myPrintString.append("<Service>");

            // The same "=o" command both opens and, at the end, closes the printer session. Every
            // line in between is a "=\"/(...)" free-text line.
            myPrintString.append("<cmd>=o</cmd>");

            Intestazione intestazione = dbHandler.getIntestazione(pc.getId(), 1);
            if (intestazione != null) {
                if (!intestazione.getRow1().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow1(dimensionChar()), dimensionChar())).append(")*2</cmd>");
                if (!intestazione.getRow2().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow2(dimensionChar()), dimensionChar())).append(")</cmd>");
                if (!intestazione.getRow3().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow3(dimensionChar()), dimensionChar())).append(")</cmd>");
                if (!intestazione.getRow4().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow4(dimensionChar()), dimensionChar())).append(")</cmd>");
                if (!intestazione.getRow5().trim().isEmpty())
                    myPrintString.append("<cmd>=\"/(").append(Utils.centerString(intestazione.getRow5(dimensionChar()), dimensionChar())).append(")</cmd>");
            }
            // Spazio cliente
            myPrintString.append("<cmd>=\"/(").append("Spett.le").append(")</cmd>");
            // The customer name is split into 48-character lines to fit the printer width used by
            // the other lines.
            for (String riga : Utils.SplitStringIntoArrayFixedLength(invoicePrintable.getClienteFattura().getDescrizione(), 48)) {
                myPrintString.append("<cmd>=\"/(").append(riga).append(")</cmd>");
            }
            for (String riga : invoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(48)) {
                myPrintString.append("<cmd>=\"/(").append(riga).append(")</cmd>");
            }
            if (!invoicePrintable.getClienteFattura().getCf().trim().isEmpty()) {
                myPrintString.append("<cmd>=\"/(").append("CF: ").append(invoicePrintable.getClienteFattura().getCf()).append(")</cmd>");
            }
            if (!invoicePrintable.getClienteFattura().getPiva().trim().isEmpty()) {
                myPrintString.append("<cmd>=\"/(").append("PIVA: ").append(invoicePrintable.getClienteFattura().getPiva()).append(")</cmd>");
            }
            // A destination with id 0 counts as no destination.
            if (invoicePrintable.getDestinazione() != null && invoicePrintable.getDestinazione().getId() != 0) {
                myPrintString.append("<cmd>=\"/(").append(mContext.getString(R.string.destinazione)).append(")</cmd>");
                for(String riga : invoicePrintable.getDestinazione().toPrint(true).split("\n")) {
                    myPrintString.append("<cmd>=\"/(").append(Utils.substring(riga, dimensionChar())).append(")</cmd>");
                }
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                myPrintString.append("<cmd>=\"/(").append(mContext.getString(R.string.rifAmministrativo)).append(")</cmd>");
                myPrintString.append("<cmd>=\"/(").append(invoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()).append(")</cmd>");
            }
            myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
            myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
            // Label Fattura
            if (invoicePrintable.isNotaCredito()) {
                myPrintString
                        .append("<cmd>=\"/(").append("NOTA DI CREDITO NUM. ")
                        .append(invoicePrintable.getNumeroFattura()).append("/")
                        .append(invoicePrintable.getSerieFattura()).append(" del ")
                        .append(invoicePrintable.getDataFattura())
                        .append(")</cmd>");
            } else {
                if (invoicePrintable.isProforma()) {
                    myPrintString
                            .append("<cmd>=\"/(").append("PROFORMA NUM. ")
                            .append(invoicePrintable.getNumeroFattura()).append("/")
                            .append(invoicePrintable.getSerieFattura()).append(" del ")
                            .append(invoicePrintable.getDataFattura())
                            .append(")</cmd>");
                } else {
                    myPrintString
                                    .append("<cmd>=\"/(").append("FATTURA NUM. ")
                                    .append(invoicePrintable.getNumeroFattura()).append("/")
                                    .append(invoicePrintable.getSerieFattura()).append(" del ")
                                    .append(invoicePrintable.getDataFattura())
                            .append(")</cmd>");
                }
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                String[] contratti = mContext.getResources().getStringArray(R.array.tipoContratto);
                // The index found in Fattura.TYPE_CONTRATTO is used directly on the tipoContratto
                // string array, so both arrays must keep the same order and length. A contract
                // type with no match there lands in the catch block, and nothing is printed.
                int index = Utils.findItem(Fattura.TYPE_CONTRATTO, value -> value.equalsIgnoreCase(invoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                String tipoContratto = contratti[index];
                if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                    tipoContratto += mContext.getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(invoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto());
                }
                myPrintString.append("<cmd>=\"/(").append(tipoContratto).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                myPrintString.append("<cmd>=\"/(").append("Indentificativo : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto()).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                myPrintString.append("<cmd>=\"/(").append("Commessa/Convenzione : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione()).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getCup())) {
                myPrintString.append("<cmd>=\"/(").append("CUP : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getCup()).append(")</cmd>");
            }
            if (!StringUtils.isEmpty(invoicePrintable.getFtPaData().getRiferimentoContratto().getCig())) {
                myPrintString.append("<cmd>=\"/(").append("CIG : ").append(invoicePrintable.getFtPaData().getRiferimentoContratto().getCig()).append(")</cmd>");
            }
            myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                    .append("<cmd>=\"/(").append("DESCRIZIONE                     Q.TA       TOTAL").append(")</cmd>")
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");

            HashMap<Long, ResocontoIva> listaIva = new HashMap<>();
            Venban venban;
            for (int x = 0; x < jsonArrayVentan.length(); x++) {
                if (x != 0) {
                    myPrintString.append("<cmd>=\"/(").append(" ").append(")</cmd>");
                }
                venban = dbHandler.getVenbanByIdVenban(jsonArrayVentan.getLong(x));
                myPrintString.append("<cmd>=\"/(").append(String.format("%-48s", "Rif. Sc. num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()))).append(")</cmd>");
                // Rows are grouped through raggruppaMovimenti with the store's variant-grouping
                // flag and the receipt's last price list, so the printed lines and the VAT totals
                // follow that grouping, not the raw rows.
                for (TreeNode<VenbanRow> vr : MobiposController.raggruppaMovimenti(dbHandler.getVenbanRowsBy(venban.getId()), pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                    VenbanRow row = vr.getValue();
                    // Rows of type PVP are skipped entirely: they are neither printed nor counted
                    // in the VAT summary.
                    if (row.getTipo().equalsIgnoreCase("PVP")) continue;
                    long idArticolo = MobiposController.getIdProductByRowOnList(vr);
                    // Rows of type RE and products marked as excluded are also left out of both
                    // the item list and the VAT totals. The invoice total is therefore the sum of
                    // only the rows that were printed.
                    if(!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(idArticolo, 0)) {
                        // The widths 32 + 6 + 10 add up to the 48-character line used by the
                        // header rules. A quantity or amount longer than its field widens the line
                        // instead of being cut.
                        myPrintString.append("<cmd>=\"/(")
                                .append(String.format("%-32s", row.getDescrizioneProdottoEcr(33)))
                                .append(String.format("%-6s", row.getQtyToPrint()))
                                .append(String.format("%10s", Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP)))
                                .append(")</cmd>");
                        // VAT is taken out of the gross total rather than added on top. Example:
                        // total 122 at 22% gives imponibile 122 / 122 * 100 = 100 and iva 22. Both
                        // values are rounded to 6 decimals here and to 2 only when printed.
                        if (!listaIva.containsKey(row.getIdIva())) {
                            AliquotaIva iva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            // A row whose VAT rate id is not found is still printed as an item,
                            // but it adds nothing to the VAT summary or to the totals below.
                            if (iva != null) {
                                double imp = Precision.round((((row.getTotale() / (iva.getAliquota() + 100)) * 100)), 6, BigDecimal.ROUND_HALF_UP),
                                        iv = Precision.round((row.getTotale() - imp), 6, BigDecimal.ROUND_HALF_UP);
                                listaIva.put(row.getIdIva(), new ResocontoIva(imp, iv, iva.getDescrizione()));
                            }
                        } else {
                            ResocontoIva riva = listaIva.get(row.getIdIva());
                            if (riva != null) {
                                // The rate is read again for every later row with the same id, and
                                // that row's share is added to the running entry. A missing rate
                                // skips only that row's share.
                                AliquotaIva iva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                if (iva != null) {
                                    double imp = Precision.round((((row.getTotale() / (iva.getAliquota() + 100)) * 100)), 6, BigDecimal.ROUND_HALF_UP),
                                            iv = Precision.round((row.getTotale() - imp), 6, BigDecimal.ROUND_HALF_UP);
                                    riva.setImponibile(riva.getImponibile() + imp);
                                    riva.setIva(riva.getIva() + iv);
                                    listaIva.put(row.getIdIva(), riva);
                                }
                            }
                        }
                    }
                }
            }

            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                    .append("<cmd>=\"/(").append("DESCRIZIONE                IMPONIBILE        IVA").append(")</cmd>")
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            double imponibile = 0, iva = 0;
            // listaIva is a HashMap, so the VAT lines print in no fixed order. The grand totals
            // are summed here from the unrounded 6-decimal values, so they can differ by a cent
            // from the sum of the printed lines.
            for (Map.Entry<Long, ResocontoIva> stringDoubleEntry : listaIva.entrySet()) {
                ResocontoIva map = stringDoubleEntry.getValue();
                imponibile += map.getImponibile();
                iva += map.getIva();
                myPrintString
                        .append("<cmd>=\"/(")
                        .append(String.format("%-27s", Utils.substring(map.getDescrizioneIva(), 27)))
                        .append(String.format("%10s", Utils.decimalFormat(map.getImponibile())))
                        .append(String.format("%11s", Utils.decimalFormat(map.getIva())))
                        .append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            // With split payment the buyer pays the VAT. The note is printed before the totals,
            // and the amount due below drops the VAT.
            if (invoicePrintable.isSplitPayment()) {
                myPrintString
                        .append("<cmd>=\"/(").append(Utils.centerString("IVA VERSATA DAL COMMITTENTE AI", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("SENSI ART. 17-ter DPR 633~72", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append(String.format("%48s", "TOTAL IMPONIBILE: " + String.format("%10s", Utils.decimalFormat(imponibile)))).append(")</cmd>")
                    .append("<cmd>=\"/(").append(String.format("%48s", "TOTAL IVA: " + String.format("%10s", Utils.decimalFormat(iva)))).append(")</cmd>")
                    .append("<cmd>=\"/(").append(String.format("%48s", "TOTAL FATTURA EURO: " + String.format("%10s", Utils.decimalFormat(imponibile + iva)))).append(invoicePrintable.isSplitPayment() ? ")</cmd>" : ")*2</cmd>");
            if (invoicePrintable.isSplitPayment()) {
                myPrintString.append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
                myPrintString.append("<cmd>=\"/(").append(String.format("%48s", "STORNO IVA SPLIT PAYMENT: " + String.format("%10s", Utils.decimalFormat(iva)))).append(")</cmd>");
                // The amount to pay is the taxable amount alone. Example: imponibile 100 and iva
                // 22 give a total of 122, a 22 reversal, and 100 to pay.
                myPrintString.append("<cmd>=\"/(").append(String.format("%48s", "TOTAL A PAGARE: " + String.format("%10s", Utils.decimalFormat(imponibile)))).append(")*2</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            if (invoicePrintable.getPagamentoFTPA() != null) {
                myPrintString
                        .append("<cmd>=\"/(").append("PAGAMENTO").append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.substring(invoicePrintable.getPagamentoFTPA().getDescrizione(), dimensionChar())).append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>");
            if (invoicePrintable.getNote() != null && !invoicePrintable.getNote().isEmpty()) {
                myPrintString.append("<cmd>=\"/(").append(Utils.centerString("Note fattura", 48)).append(")</cmd>");
                for (String note : invoicePrintable.getNote().trim().split("\n")) {
                    // Each note line has carriage returns replaced with spaces and is cut into
                    // 48-character pieces, so long notes wrap instead of overflowing the line.
                    List<String> noteR = Splitter.fixedLength(48).splitToList(note.replace("\r", " "));
                    for (String note48 : noteR)
                        myPrintString.append("<cmd>=\"/(").append(note48).append(")</cmd>");
                }
                myPrintString
                        .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>")
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>");
            // A proforma gets only the "follows electronic invoice" line. Every other document
            // gets the paper-copy legal text.
            if (invoicePrintable.isProforma()) {
                myPrintString.append("<cmd>=\"/(").append(Utils.centerString("SEGUE FATTURA ELETTRONICA", 48)).append(")</cmd>");
            } else {
                myPrintString
                        .append("<cmd>=\"/(").append(Utils.centerString("COPIA CARTACEA FATT. ELETTRONICA", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("GENERATA IN FORMATO XML (FPR12)", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("SECONDO DISP. D.L. 127 5-8-2015", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("E SUCCESSIVE MODIFICAZIONI", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("COPIA CARTACEA", 48)).append(")</cmd>")
                        .append("<cmd>=\"/(").append(Utils.centerString("SENZA VALIDITA' FISCALE", 48)).append(")</cmd>");
            }
            myPrintString
                    .append("<cmd>=\"/(").append("------------------------------------------------").append(")</cmd>")
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>")
                    .append("<cmd>=\"/(").append("PV-PC-CASSIERE").append(")</cmd>")
                    .append("<cmd>=\"/(").append(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')).append("-").append(String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')).append("-").append(String.format("%8s", cassiere.getId()).replace(' ', '0')).append(")</cmd>")
                    .append("<cmd>=\"/(").append(" ").append(")</cmd>")
                    .append("<cmd>=\"/(").append(Utils.centerString("GRAZIE E ARRIVEDERCI", 48)).append(")</cmd>");

            // chiudi comunicazione
            myPrintString.append("<cmd>=o</cmd>").append("</Service>");

            // stampa
            RCHReplyPackedData fiscalPrinterFPrintReport = rchProtocol.sendCommandToPrinter(myPrintString.toString());

            // The POS receipt prints only after the main document has been sent, and only when the
            // electronic payments module is enabled, the till has a POS and paid electronic
            // payments exist. An exception from printing the POS receipt also leads to the -2
            // failure reply, even though the invoice was already sent.
            if (ao.isModuloPagamentiElettronici() && pc.havePos() && invoicePrintable.getElectronicPaymentsPaid() != null)
                this.printRicevutaPos(invoicePrintable.getElectronicPaymentsPaid());

            return fiscalPrinterFPrintReport;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - RISTAMPA FATTURA RIEPILOGATIVA RCH - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new RCHReplyPackedData(0, 0, 0, -2, 0);
        }
    }

}

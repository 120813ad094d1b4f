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
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints documents on an RCH device by building one XML <Service> payload of <cmd> lines per copy
 * and handing it to rchProtocol in a single send.
 */
public class RCHPrinter extends AbstractPrinter {
    private final RCHProtocol rchProtocol;

    /**
     * Returns an empty reply on success; any exception during building or sending aborts the
     * remaining copies and returns a reply built with -2 in its fourth field.
     */
    @Override
    public RCHReplyPackedData stampaFattura(ItemInvoicePrintable itemInvoicePrintable, Venban venban, Cassiere cassiere) {
        RCHReplyPackedData res = new RCHReplyPackedData();
        try {
            StringBuilder sb = new StringBuilder();
            // With nCopie zero or negative the loop never runs, nothing is sent, and the empty
            // reply is still returned.
            int rec = 0, nCopie = itemInvoicePrintable.getNumeroCopieFattura();
            Intestazione riga;
            // The row tree is built once outside the copy loop, so every copy prints the same rows
            // without querying them again.
            TreeNode treeRoot = MobiposController.raggruppaMovimenti(dbHandler.getVenbanRowsBy(venban.getId()), pv.isRaggruppaVarianti(),dbHandler.getLastListinoByVenban(venban.getId()));
            //Stampa numero copie fattura
            while (rec < nCopie) {

                // The buffer is reused for each copy, so it must be cleared here or the second
                // copy would carry the first copy's commands too.
                sb.setLength(0);
                // Each copy is wrapped in its own <Service> element and opened and closed with the
                // "=o" command, so the payload for each send is complete on its own.
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Service>");
                sb.append("<cmd>=o</cmd>");

                //Intestazione
                riga = dbHandler.getIntestazione(pc.getId(), 1);
                // With no header record for this point of sale, the header block is left out and
                // the document starts at the customer block.
                if(riga != null) {
                    // Blank header rows are skipped instead of printing empty lines; only the
                    // first row gets the "*2" suffix that the totals line also uses for emphasis.
                    if (!riga.getRow1().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow1(dimensionChar()), dimensionChar())+")*2</cmd>");
                    if (!riga.getRow2().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow2(dimensionChar()), dimensionChar())+")</cmd>");
                    if (!riga.getRow3().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow3(dimensionChar()), dimensionChar())+")</cmd>");
                    if (!riga.getRow4().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow4(dimensionChar()), dimensionChar())+")</cmd>");
                    if (!riga.getRow5().trim().isEmpty())
                        sb.append("<cmd>=\"/("+Utils.centerString(riga.getRow5(dimensionChar()), dimensionChar())+")</cmd>");
                }

                //Cliente info
                sb.append("<cmd>=\"/(Spett.le)</cmd>");
                // Customer name and address are wrapped at 48 characters, the same width as the
                // separator lines and the column layout below.
                for (String item : Utils.SplitStringIntoArrayFixedLength(itemInvoicePrintable.getClienteFattura().getDescrizione(),48))
                    sb.append("<cmd>=\"/("+item+")</cmd>");

                for (String item : itemInvoicePrintable.getClienteFattura().getIndirizzoInfoToPrintArray(48))
                    sb.append("<cmd>=\"/("+item+")</cmd>");

                if (!itemInvoicePrintable.getClienteFattura().getCf().trim().isEmpty())
                    sb.append("<cmd>=\"/(CF: "+itemInvoicePrintable.getClienteFattura().getCf()+")</cmd>");
                if (!itemInvoicePrintable.getClienteFattura().getPiva().trim().isEmpty())
                    sb.append("<cmd>=\"/(PIVA: "+itemInvoicePrintable.getClienteFattura().getPiva()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                    sb.append("<cmd>=\"/("+mContext.getString(R.string.rifAmministrativo)+")</cmd>");
                    sb.append("<cmd>=\"/("+itemInvoicePrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento()+")</cmd>");
                }

                //Inizio intestazione scontrino fattura
                sb.append("<cmd>=\"/( )</cmd>");
                sb.append("<cmd>=\"/( )</cmd>");

                if(itemInvoicePrintable.isNotaCredito())
                    sb.append("<cmd>=\"/(NOTA DI CREDITO NUM. "+itemInvoicePrintable.getNumeroFattura()+"/"+itemInvoicePrintable.getSerieFattura()+" DEL "+itemInvoicePrintable.getDataFattura()+")</cmd>");
                else if(itemInvoicePrintable.isProforma())
                    sb.append("<cmd>=\"/(PROFORMA NUM. "+itemInvoicePrintable.getNumeroFattura()+"/"+itemInvoicePrintable.getSerieFattura()+" DEL "+itemInvoicePrintable.getDataFattura()+")</cmd>");
                else
                    sb.append("<cmd>=\"/(FATTURA NUM. "+itemInvoicePrintable.getNumeroFattura()+"/"+itemInvoicePrintable.getSerieFattura()+" DEL "+itemInvoicePrintable.getDataFattura()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                    // If the contract type is not in Fattura.TYPE_CONTRATTO, the array lookup
                    // below depends on what findItem returns for no match, and a bad index throws
                    // into the catch.
                    int position = Utils.findItem(Fattura.TYPE_CONTRATTO, t -> t.equalsIgnoreCase(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                    String tipoContratto = mContext.getResources().getStringArray(R.array.tipoContratto)[position];
                    if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto()))
                        tipoContratto += mContext.getString(R.string.del)+DateController.getInstance(mContext).toCurrentPatternData(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getDataContratto());
                    sb.append("<cmd>=\"/("+tipoContratto+")</cmd>");
                }

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto()))
                    sb.append("<cmd>=\"/(Indentificativo : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione()))
                    sb.append("<cmd>=\"/(Commessa/Convenzione : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCup()))
                    sb.append("<cmd>=\"/(CUP : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCup()+")</cmd>");

                if(!StringUtils.isEmpty(itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCig()))
                    sb.append("<cmd>=\"/(CIG : "+itemInvoicePrintable.getFtPaData().getRiferimentoContratto().getCig()+")</cmd>");

                //Stampa intestazioni fattura
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                sb.append("<cmd>=\"/(  Q.TA DESCRIZIONE                     TOTAL  CI)</cmd>");
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                HashMap<Integer, ResocontoIva> resocontoIvaMap = new HashMap<>();

                // The sales receipt reference is printed only when the invoice is not "diretta".
                if(!itemInvoicePrintable.isDiretta())
                    sb.append("<cmd>=\"/("+"Rif. Sc. num. " + venban.getNumero() + " del " + DateController.getInstance(mContext).toCurrentPatternData(venban.getData()) + ")</cmd>");

                for (TreeNode obj : (ArrayList<TreeNode>) treeRoot.toTreeList()) {
                    VenbanRow row = (VenbanRow) obj.getValue();
                    // Rows of type PVP are left out of both the printed lines and the VAT summary.
                    if(row.getTipo().equalsIgnoreCase("PVP"))
                        continue;
                    long productId = MobiposController.getIdProductByRowOnList(obj);
                    // Rows of type RE and products excluded for this product id are neither
                    // printed nor added to the VAT summary.
                    if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(productId, 0)) {
                        // Discount rows (SC, SCC, SCF) print with a blank quantity column, since
                        // only the amount matters.
                        if (row.getTipo().equalsIgnoreCase("SC") || row.getTipo().equalsIgnoreCase("SCC") || row.getTipo().equalsIgnoreCase("SCF")) {
                            // Each row is 6+1+27+1+8+1+4 = 48 characters, matching the column
                            // headings above.
                            sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", "", row.getDescrizioneProdottoEcr(27), Utils.decimalFormat(row.getTotale()), row.getIdIva())+"</cmd>");
                        } else {
                            sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", row.getQtyToPrint(), row.getDescrizioneProdottoEcr(27), Utils.decimalFormat(row.getTotale()), row.getIdIva())+"</cmd>");
                            // Prices are compared with != on doubles, so the discount line appears
                            // on any difference at all; for example qty 2, price 10.00, discounted
                            // 8.50 gives a "-" line of 3.00.
                            if (row.getPrezzo() != row.getPrezzoScontato()) {
                                double scontoTemp = row.getQty() * (row.getPrezzo() - row.getPrezzoScontato());
                                String stringSconto;
                                stringSconto = "-";
                                sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", stringSconto, Utils.decimalFormat(scontoTemp), "", "")+"</cmd>");
                            }
                        }
                        // A row whose VAT id has no rate record still prints but adds nothing to
                        // the VAT summary.
                        AliquotaIva ivaTemp = dbHandler.getAliquotaIvaById(row.getIdIva());
                        if (ivaTemp != null) {
                            if (!resocontoIvaMap.containsKey(row.getIdIva())) {
                                // Totals include VAT, so the taxable part is split out by total /
                                // (rate + 100) * 100; for example 12.20 at 22% gives 10.00 taxable
                                // and 2.20 VAT, rounded to 6 decimals.
                                double imponibile = Precision.round((row.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, 4);
                                double iva = Precision.round(((row.getTotale() - imponibile)), 6, 4);
                                resocontoIvaMap.put(row.getIdIva(), new ResocontoIva(imponibile, iva, ivaTemp.getDescrizione()));
                            } else {
                                ResocontoIva resocontoIva = resocontoIvaMap.get(row.getIdIva());
                                if (resocontoIva != null) {
                                    double imponibile = Precision.round((row.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, 4);
                                    double iva = Precision.round(((row.getTotale() - imponibile)), 6, 4);
                                    // Amounts for the same VAT id are summed row by row; each row
                                    // is rounded on its own before summing.
                                    resocontoIva.setImponibile(resocontoIva.getImponibile() + imponibile);
                                    resocontoIva.setIva(resocontoIva.getIva() + iva);
                                    resocontoIvaMap.put(row.getIdIva(), resocontoIva);
                                }
                            }
                        }
                    }
                }

                ArrayList<VenbanExtraPrint> listVenbanExtraPrint = dbHandler.getExtraManceByVenbanId(venban.getId());
                // Tips print as one unit with quantity "1" and are added to the same VAT summary
                // as the product rows; a tip whose VAT id has no rate record is left out entirely.
                for (VenbanExtraPrint vep : listVenbanExtraPrint) {
                    AliquotaIva ivaTemp = dbHandler.getAliquotaIvaById(vep.getIdIva());
                    if(ivaTemp == null)
                        continue;
                    sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", "1", Utils.substring(mContext.getString(R.string.mancia), 27), Utils.decimalFormat(vep.getTotale()), vep.getIdIva())+")"+"</cmd>");

                    // The check uses the rate record's id while the put and get use the tip's VAT
                    // id; both come from the same lookup.
                    if(!resocontoIvaMap.containsKey(ivaTemp.getId())) {
                        double imponibile = Precision.round((vep.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, 4);
                        double iva = Precision.round(((vep.getTotale() - imponibile)), 6, 4);

                        resocontoIvaMap.put(vep.getIdIva(), new ResocontoIva(imponibile, iva, ivaTemp.getDescrizione()));
                    } else {
                        ResocontoIva rif = resocontoIvaMap.get(vep.getIdIva());
                        if(rif == null) continue;

                        double imponibile = Precision.round((vep.getTotale() / (ivaTemp.getAliquota() + 100) * 100), 6, 4);
                        double iva = Precision.round(((vep.getTotale() - imponibile)), 6, 4);

                        rif.setImponibile(rif.getImponibile() + imponibile);
                        rif.setIva(rif.getIva() + iva);

                        resocontoIvaMap.put(vep.getIdIva(), rif);
                    }
                }

                listVenbanExtraPrint = dbHandler.getExtraAccontoByVenbanId(venban.getId());
                // Deposits are printed but not added to the VAT summary, so they do not change the
                // totals below.
                for (VenbanExtraPrint vep : listVenbanExtraPrint) {
                    sb.append("<cmd>=\""+"/("+String.format("%6s %27s %8s %4s", " ", mContext.getString(R.string.acconto), Utils.decimalFormat(vep.getTotale()), vep.getIdIva())+"</cmd>");
                }

                //Stampa resoconto iva
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                sb.append("<cmd>=\"/( CI  DESCRIZIONE             IMPONIBILE      IVA)</cmd>");
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                double totImp = 0, totIva = 0;
                // HashMap order is not defined, so the order of VAT lines can vary between runs
                // and between copies.
                for (Map.Entry<Integer, ResocontoIva> entry : resocontoIvaMap.entrySet()) {
                    ResocontoIva resocontoIva = entry.getValue();
                    totImp += resocontoIva.getImponibile();
                    totIva += resocontoIva.getIva();
                    // The summary line is 3+2+24+10+9 = 48 characters; VAT is rounded to 2
                    // decimals for display, but the running total keeps full precision.
                    sb.append("<cmd>=\""+"/("+String.format("%3s", entry.getKey()) + "  " + String.format("%-24s", Utils.substring(resocontoIva.getDescrizioneIva(), 24)) + String.format("%10s", Utils.decimalFormat(resocontoIva.getImponibile())) + String.format("%9s", Utils.decimalFormat(Precision.round(resocontoIva.getIva(), 2, 4))) +")"+"</cmd>");
                }

                //Totale imponibile - iva
                String totImpStr = "TOTAL IMPONIBILE: " + String.format("%10s", Utils.decimalFormat(totImp));
                String totIvaStr = "TOTAL IVA: " + String.format("%10s", Utils.decimalFormat(Precision.round(totIva, 2, 4)));
                // The document total is recomputed as taxable plus VAT from the summary, not taken
                // from the sale, so rows left out above are missing from it as well.
                String totDocumentStr = "TOTAL FATTURA EURO: " + String.format("%10s", Utils.decimalFormat((totImp + totIva)));
                String totSplitStr = "STORNO IVA SPLIT PAYMENT: " + String.format("%10s", Utils.decimalFormat(totIva));
                // With split payment the amount due is the taxable part alone, since the VAT is
                // shown as withheld.
                String totFromPayStr = "TOTAL A PAGARE: " +String.format("%10s", Utils.decimalFormat(totImp));

                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                if(itemInvoicePrintable.isSplitPayment()) {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("IVA VERSATA DAL COMMITTENTE AI", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SENSI ART. 17-ter DPR 633~72", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                }
                sb.append("<cmd>=\""+"/("+String.format("%48s", totImpStr)+")"+"</cmd>");
                sb.append("<cmd>=\""+"/("+String.format("%48s", totIvaStr)+")"+"</cmd>");
                // The document total line gets the "*2" suffix only without split payment; with
                // split payment the amount-due line gets it instead.
                sb.append("<cmd>=\""+"/("+String.format("%48s", totDocumentStr)+")"+(itemInvoicePrintable.isSplitPayment() ? "" : "*2")+"</cmd>");
                if(itemInvoicePrintable.isSplitPayment()) {
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                    sb.append("<cmd>=\""+"/("+String.format("%48s", totSplitStr)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+String.format("%48s", totFromPayStr)+")*2</cmd>");
                }
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                if(itemInvoicePrintable.getPagamentoFTPA() != null) {
                    sb.append("<cmd>=\""+"/(PAGAMENTO)"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.substring(itemInvoicePrintable.getPagamentoFTPA().getDescrizione(), dimensionChar())+")"+"</cmd>");
                }

                sb.append("<cmd>=\""+"/( )"+"</cmd>");
                if(itemInvoicePrintable.getNote() != null && !itemInvoicePrintable.getNote().isEmpty()) {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("Note fattura", 48)+")"+"</cmd>");
                    // Notes are split on line breaks, leftover carriage returns become spaces, and
                    // each line is cut into 48-character pieces so nothing goes past the line
                    // width.
                    String[] addressArray = itemInvoicePrintable.getNote().trim().split("\n");
                    for(String addr : addressArray) {
                        addr = addr.replace("\r", " ");
                        Iterable<String> lines = Splitter.fixedLength(48).split(addr);
                        for(String l : lines)
                            sb.append("<cmd>=\"/("+l+")</cmd>");
                    }
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                }
                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                // This proforma flag is read from the point-of-sale configuration, not from the
                // item's isProforma used for the document title, so the two can disagree.
                if(pc.getFatturaProforma()) {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SEGUE FATTURA ELETTRONICA", 48)+")"+"</cmd>");
                } else {
                    sb.append("<cmd>=\""+"/("+Utils.centerString("COPIA CARTACEA FATT. ELETTRONICA", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("GENERATA IN FORMATO XML (FPR12)", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SECONDO DISP. D.L. 127 5-8-2015", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("E SUCCESSIVE MODIFICAZIONI", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("COPIA CARTACEA", 48)+")"+"</cmd>");
                    sb.append("<cmd>=\""+"/("+Utils.centerString("SENZA VALIDITA' FISCALE", 48)+")"+"</cmd>");
                }

                sb.append("<cmd>=\"/(------------------------------------------------)</cmd>");

                sb.append("<cmd>=\""+"/( )"+"</cmd>");
                sb.append("<cmd>=\""+"/(PV-PC-CASSIERE)"+"</cmd>");
                // Ids are left-padded with zeros to 4, 4 and 8 digits; for example store 7, till
                // 2, cashier 15 print as 0007-0002-00000015.
                sb.append("<cmd>=\""+"/("+(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')) + "-" + (String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')) + "-" + (String.format("%8s", cassiere.getId()).replace(' ', '0'))+")"+"</cmd>");
                sb.append("<cmd>=\""+"/( )"+"</cmd>");
                sb.append("<cmd>=\""+"/("+Utils.centerString("GRAZIE E ARRIVEDERCI", 48)+")"+"</cmd>");

                sb.append("<cmd>=o</cmd>");
                sb.append("</Service>");

                // Each copy is sent separately, so a failure on a later copy comes after earlier
                // copies have already been sent.
                rchProtocol.sendCommandToPrinter(sb.toString());
                rec++;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA FATTURA RCH EXCEPTION "+e.getMessage());
            return new RCHReplyPackedData(0,0,0, -2,0);
        }

        return res;
    }

}

package it.brasabex.mobipos.printers.escpos;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Thermal (ESC/POS) printer that lays out the pre-bill through IWriteTermic, using the layout and
 * logo settings of stpComanda and the scale configuration of modelBilancia.
 */
public class TermicPrinter extends AbstractPrinter {

    private final int spaceEnd;
    private final IWriteTermic writeTermic;
    private final ModelBilancia modelBilancia;
    private final StpComanda stpComanda;

    /**
     * Prints the pre-bill. Reply codes: 0 printed, -4 nothing printable, -3 connection or I/O
     * failure, -2 any other exception. The connection is released in finally whatever the outcome,
     * including the -4 return taken before connecting.
     */
    @Override
    public TermicReplyPacketData stampaPreconto(ItemPrecontoStampa stampa) {
        try {
            //Se non ci sono da stampare articoli non va
            if (!dbHandler.contaisNotEsclusi(new ArrayList<>(stampa.getVenbanRows().toValueList().stream().filter(RigaVenditaAbstract::isRowVendita).mapToLong(RigaVenditaAbstract::getIdProdotto).distinct().boxed().collect(Collectors.toList())), 1))
                return new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
            // If the connection fails nothing is printed, and the reply is the same -3 used for
            // I/O errors.
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            writeTermic.newLine(stpComanda.getSpaceStart());
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 3);
            writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            writeTermic.printIcon(stpComanda.getKeyLogoIntestazione());
            writeTermic.setAllignament(WritePrinterParams.Alignment.START);
            WritePrinterParams writePintestazione = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.INTESTAZIONE);
            if (intestazione != null && writePintestazione != null) {
                // The extra line is added only when a header logo has been set.
                if (stpComanda.getKeyLogoIntestazione() > 0)
                    writeTermic.newLine();
                if (intestazione.isSetInte1())
                    writeTermic.writeText(intestazione.getInte1(dimensionChar()), writePintestazione);
                if (intestazione.isSetInte2())
                    writeTermic.writeText(intestazione.getInte2(dimensionChar()), writePintestazione);
                writeTermic.newLine();
                if (!intestazione.getRow1().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow2().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow3().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow4().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                if (!intestazione.getRow5().trim().isEmpty())
                    writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);
            }
            WritePrinterParams paramTavolo = stpComanda.getWriteParam(stampa.getTavolo() instanceof Asporto ? LayoutTestoStp.TestoValue.ASPORTO : LayoutTestoStp.TestoValue.SALAETAV);
            if (stampa.getTavolo() != null && stampa.getSala() != null && paramTavolo != null) {
                writeTermic.writeDividerLine();
                if (stampa.getTavolo().isBanco()) {
                    writeTermic.writeText(getString(R.string.banco), paramTavolo);
                } else if (stampa.getSala().getId() == 0 && (stampa.getTavolo() instanceof Asporto)) {
                    paramTavolo = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.ASPORTO);
                    String inizo = paramTavolo.getAlignment().equals(WritePrinterParams.Alignment.START) ? "- " : "";
                    writeTermic.writeText("  " + getString(R.string.prDatiAsporto) + ((Asporto) stampa.getTavolo()).getNumero(), paramTavolo);
                    writeTermic.writeText(inizo + getString(R.string.customerUpper), paramTavolo);
                    writeTermic.writeText("  " + stampa.getTavolo().getDescrizionePrint(), paramTavolo);
                    writeTermic.writeText(inizo + getString(R.string.typeConsegnaUpper), paramTavolo);
                    writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getTipoDesc(mContext), paramTavolo);
                    writeTermic.writeText(inizo + getString(R.string.prDataDelivery), paramTavolo);
                    writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getDataOraConsegnaCurrent(mContext), paramTavolo);
                    Cliente cliente = dbHandler.getClienteById(((Asporto) stampa.getTavolo()).getIdClienteAsporto());
                    if (cliente != null && !cliente.getPhone().isEmpty()) {
                        writeTermic.writeText(inizo + getString(R.string.phone), paramTavolo);
                        writeTermic.writeText("  " + cliente.getPhone(), paramTavolo);
                    }
                    if (!((Asporto) stampa.getTavolo()).getIndirizzo().isEmpty()) {
                        writeTermic.writeText(inizo + getString(R.string.adress), paramTavolo);
                        stampaNote(((Asporto) stampa.getTavolo()).getIndirizzo(), paramTavolo, dimensionChar());
                    }
                    // Rider, payment and change are printed only for home delivery.
                    if (((Asporto) stampa.getTavolo()).getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
                        if (!((Asporto) stampa.getTavolo()).getDescRider().isEmpty()) {
                            writeTermic.writeText(inizo + getString(R.string.rider), paramTavolo);
                            writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getDescRider(), paramTavolo);
                        }
                        writeTermic.writeText(inizo + getString(R.string.payment), paramTavolo);
                        writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getTipoPagamentoPrint(mContext), paramTavolo);
                        if (((Asporto) stampa.getTavolo()).getRestoCosegnato() > 0) {
                            writeTermic.writeText(inizo + getString(R.string.restoConsegnato), paramTavolo);
                            writeTermic.writeText("  " + Utils.decimalFormat(((Asporto) stampa.getTavolo()).getRestoCosegnato()), paramTavolo);
                        }
                    }
                    if (!((Asporto) stampa.getTavolo()).getNote().isEmpty()) {
                        writeTermic.writeText(inizo.concat("Note"), paramTavolo);
                        stampaNote(((Asporto) stampa.getTavolo()).getNote(), paramTavolo, dimensionChar());
                    }
                } else if (stampa.getTavolo().getId() == -100) {
                    paramTavolo = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.ASPORTO);
                    writeTermic.writeText(getString(R.string.prPrintDelivery) + stampa.getTavolo().getDescrizionePrint(), paramTavolo);
                } else {
                    writeTermic.writeText(getString(R.string.table) + " : " + stampa.getTavolo().getDescrizionePrint(), paramTavolo);
                    writeTermic.writeText(getString(R.string.sala) + " : " + stampa.getSala().getDescrizione(), paramTavolo);
                    // The bill name is shown only when the table has more than one bill.
                    if (stampa.getTavolo().getnConto() > 1)
                        writeTermic.writeText(getString(R.string.cc) + " : " + stampa.getTavolo().getDescrizioneConto(), paramTavolo);
                }
                writeTermic.writeDividerLine();
            }
            writeTermic.newLine();
            // The bill line is tied to the table layout. If paramTavolo is null it is skipped.
            if (stampa.havePrintConto() && paramTavolo != null)
                writeTermic.writeText(String.format(allignStart(0), Utils.substring(getString(R.string.p_03) + dbHandler.getContoById(stampa.getnConto()).getDescrizione(), countSub(0))), paramTavolo);
            WritePrinterParams paramOperatore = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
            if (stampa.getOperatore() != null && paramOperatore != null) {
                if (stampa.getOperatore() instanceof Cameriere)
                    writeTermic.writeText(getString(R.string.prCameriere) + stampa.getOperatore().getNominativo(), paramOperatore);
                else
                    writeTermic.writeText(getString(R.string.prCashier) + stampa.getOperatore().getNominativo(), paramOperatore);
            }
            writeTermic.writeDividerLine();
            //Recupero i parametri di stampa delle righe
            WritePrinterParams paramPietanze = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);
            WritePrinterParams paramVerdure = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);
            //Variabile totale servizio
            double totServizio = 0d, qtyTotal = 0d, total = 0d, totalForMancia = 0d, pietanze = 0d;
            int nCopert = 0;
            for (TreeNode treeNode : stampa.getVenbanRows().toTreeList()) {
                RigaVenditaAbstract riga = (RigaVenditaAbstract) treeNode.getValue();
                //Non considero le righe PVP e C
                if (riga.getTipo().equalsIgnoreCase("PVP") || riga.getTipo().equalsIgnoreCase("C"))
                    continue;
                long idProdotto = MobiposController.getIdProductByRowOnList(treeNode);
                //Non stampo i prodotti esclusi, ma li considero nel totale
                if (dbHandler.getEscludiByProductId(idProdotto, 1)) {
                    // Same addition as at the end of the loop, done here because the continue
                    // skips it.
                    totalForMancia += riga.getTotale();
                    continue;
                }
                if (riga.getTipo().equalsIgnoreCase("O")) {
                    // The cast truncates a fractional quantity, so 2.5 covers counts as 2.
                    nCopert += (int) riga.getQty();
                    pietanze += riga.getTotale();
                } else if (riga.getTipo().equalsIgnoreCase("SRV")) {
                    totServizio += riga.getTotale();
                } else if (riga.getTipo().equalsIgnoreCase("SC") || riga.getTipo().equalsIgnoreCase("SCC") || riga.getTipo().equalsIgnoreCase("SCF")) {
                    // Discount rows print without a layout, so they show even when paramPietanze
                    // or paramVerdure is missing.
                    writeTermic.writeText(formatFiscaleRigo(riga.getDescrizioneProdottoEcr(), Precision.round(riga.getPrezzo() * riga.getQty(), 2, 4), NO_PARAMS), NO_PARAMS);
                } else if (printRowPreconto(riga)) {
                    WritePrinterParams params = riga.getTipo().equalsIgnoreCase("V") ? paramVerdure : paramPietanze;
                    Prodotto prodotto = dbHandler.getProductById(idProdotto, pv.getCountryId());
                    // Weighed products print their quantity in kg only when a scale is configured.
                    // Otherwise a line is added only when the quantity is not 1.
                    if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso())//Se a peso stampo la quantita in kg
                        writeTermic.writeText(riga.getQtyToPrint() + " kg x " + Utils.decimalFormat(riga.getPrezzo()), params);
                    else if (riga.getQty() != 1d) //Se porzioni multiple stampo una riga in più
                        writeTermic.writeText(riga.getQtyToPrint() + " x " + Utils.decimalFormat(riga.getPrezzo()), params);
                    //Stampo la pietanza
                    writeTermic.writeText(formatFiscaleRigo(riga.getDescrizioneProdottoEcr(), Precision.round(riga.getPrezzo() * riga.getQty(), 2, 4), params), params);
                    //Se ho lo sconto lo stampo
                    if (riga.getPrezzo() != riga.getPrezzoScontato()) {
                        // The per-unit difference times quantity gives the discount amount.
                        // Example: price 10.00, discounted price 8.00, qty 3 gives 6.00.
                        double scontato = riga.getQty() * Utils.substract(riga.getPrezzo(), riga.getPrezzoScontato());
                        writeTermic.writeText(formatFiscaleRigo(getString(R.string.p_04) + Utils.decimalFormat(riga.getSconto()) + " %", Precision.round(scontato, 2, 4), params), params);
                    }
                }
                // Only sales rows count as pieces. Cover, service and discount rows still go into
                // total.
                if (riga.isRowVendita())
                    qtyTotal += riga.getQty();
                total += riga.getTotale();
                // The blank line after each row is also written for O and SRV rows, which print
                // nothing.
                if (stpComanda.isRigaVuota())
                    writeTermic.newLine();
                //Devo consierare anche gli eccludi per il prezzo da utilizzare nella mancia
                totalForMancia += riga.getTotale();
            }
            // Tips and deposits are added only for a completed sale, and they raise total before
            // it is printed.
            if (stampa.getVenban() != null && stampa.getVenban().getCompleted()) {
                for (VenbanExtraPrint venbanMancia : dbHandler.getExtraManceByVenbanId(stampa.getVenban().getId())) {
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.mancia), Precision.round(venbanMancia.getTotale(), 2, 4), paramPietanze), paramPietanze);
                    //Aggiungo la mancia ai totali
                    total += venbanMancia.getTotale();
                    totalForMancia += venbanMancia.getTotale();
                }
                for (VenbanExtraPrint venbanaAcconto : dbHandler.getExtraAccontoByVenbanId(stampa.getVenban().getId())) {
                    // Deposits are written with the default parameters, while tips use
                    // paramPietanze.
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.acconto), venbanaAcconto.getTotale()));
                    //Aggiungo l'acconto ai totali
                    total += venbanaAcconto.getTotale();
                    totalForMancia += venbanaAcconto.getTotale();
                }
            }
            WritePrinterParams paramCoperto = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.COPERTO);
            if (paramCoperto != null) {
                // The cover line shows even for a zero count as long as pietanze is non-zero. The
                // per-person breakdown needs more than one cover. Example: 3 covers totalling 6.00
                // print "3 x 2.00".
                if (pietanze != 0 || nCopert > 0) {//Stampo il coperto se presente
                    if (nCopert > 1)
                        writeTermic.writeText(nCopert + " x " + Utils.decimalFormat(Precision.round(pietanze / nCopert, 2, 4)), paramCoperto);
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.coperto), Precision.round(pietanze, 2, 4), paramCoperto));
                }
                //Se ho il servizio automatico e non ho inserito il prodotto lo calcolo sulla percentuale della sala
                if (totServizio == 0 && stampa.getSala() != null && stampa.getSala().isServizioAutomatico()) {
                    // Automatic service is a percentage of totalForMancia, which also counts
                    // excluded products, tips and deposits, while total does not count excluded
                    // products. Example: 10% on 45.00 gives 4.50, added to total. It runs only
                    // when no SRV row set a service amount and only when a COPERTO layout exists.
                    totServizio = Precision.round((stampa.getSala().getServizioPerc() * totalForMancia) / 100, 2, 4);
                    //Aggiungo il servizio al totale
                    total += totServizio;
                }
                //Stampo il servizio se ho qualcosa diverso da 0
                if (totServizio != 0)
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.totServizio), totServizio, paramCoperto));
            }
            // Per-person split of total. Example: 60.00 across 4 bills gives 15.00.
            if (pc.getContoRomana() && stampa.getNumeroContiRomana() > 1)
                writeTermic.writeText(getString(R.string.totAPersona) + " : " + Utils.decimalFormat(total / stampa.getNumeroContiRomana()) + " " + DigitUtils.currencyName());
            writeTermic.writeDividerLine();
            //Stampo il totale se impostato
            if (stpComanda.isTotalePrezzi()) {
                writeTermic.writeText(formatFiscaleRigo(getString(R.string.totalUpper), total), D_HEIGHT_PARAMS);
                if (stampa.getPagamento() > 0) {
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.pagato), stampa.getPagamento()), NO_PARAMS);
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), stampa.getResto()), NO_PARAMS);
                }
                writeTermic.writeDividerLine();
            }
            // The footer reuses the header and its layout read at the start.
            stampaPiePagina(intestazione, writePintestazione);
            //Stampo i pezzi e la data
            WritePrinterParams paramData = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
            if (paramData != null) {
                // The cast truncates, so the singular or plural word follows the integer part.
                // Whole quantities print without decimals, fractional ones with three. Example:
                // 2.5 prints "2.500" with the plural word.
                int pezzi = (int) qtyTotal;
                String suffisso = " " + getString(pezzi == 1 ? R.string.pezzoLower : R.string.pezziLower);
                String quantita = qtyTotal % 1 == 0 ? pezzi + suffisso : Utils.threeDecimalFormat(qtyTotal) + suffisso;
                writeTermic.writeText(quantita, paramData);
                stampaCurrentData(writeTermic, paramData);
            }
            //Se ho ordini self order li stampo
            if (stampa.hasOrdini() && stampa.getCloudOrdini().stream().anyMatch(t -> t.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && t.getSource() == 20)) {
                // The same filter as the anyMatch test just above: digital-menu orders with source
                // 20 only.
                for (CloudOrdini selfOrdine : stampa.getCloudOrdini().stream().filter(t -> t.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && t.getSource() == 20).collect(Collectors.toList())) {
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText("SELF-ORDER " + getString(R.string.numberUpper) + " " + selfOrdine.getNumero(), B_H_CENTER_PARAMS);
                    if (!StringUtils.isEmpty(selfOrdine.getNominativoOrdine())) {
                        writeTermic.writeText(getString(R.string.riferimento), new WritePrinterParams(true, true));
                        writeTermic.writeText(selfOrdine.getNominativoOrdine(), new WritePrinterParams(true, true));
                    }
                    if (!StringUtils.isEmpty(selfOrdine.getNote())) {
                        writeTermic.writeText(getString(R.string.prNote), BOLD_PARAMS);
                        writeTermic.writeText(Utils.fixStringAndAccents(selfOrdine.getNote()), BOLD_PARAMS);
                    }
                    writeTermic.newLine();
                }
            }
            //Se richiesto stampo il numero ticket
            if (stampa.printTicket(pc)) {
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.p_02) + stampa.getNumeroTicket(), D_HEIGHT_PARAMS);
                writeTermic.newLine();
            }
            //Se ci sono elimina code aggiornati stampo i numeri
            if (stampa.getEliminaCodes() != null && !stampa.getEliminaCodes().isEmpty() && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(stampa.getEliminaCodes())) {
                writeTermic.newLine();
                //Stampo l'header
                if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null"))
                    for (String h : pc.getHeaderEliminaCode().split("\\n"))
                        writeTermic.writeText(Utils.substring(h.trim(), dimensionChar()), NO_PARAMS_CENTER);
                //Se e' singolo stampo solo il numero elimina code altrimenti la descrizione del punto di preparazione completa
                if (stampa.getEliminaCodes().size() == 1 && stampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                    writeTermic.writeText(Utils.substring(String.valueOf(stampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), dimensionChar()), NO_PARAMS_CENTER);
                } else {
                    // The loop variable pc hides the field pc inside this loop. The footer check
                    // after the loop uses the field again.
                    for (EliminaCode eliminaCode : stampa.getEliminaCodes())
                        for (PreparazioneCode pc : eliminaCode.getPreparazioneCodes())
                            writeTermic.writeText(Utils.substring(pc.getDescrizione().trim(), 35) + " : " + pc.getNumerazione(), BOLD_PARAMS);
                }
                //Imposto il footer
                if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    writeTermic.newLine();
                    for (String f : pc.getTestoEliminaCode().split("\\n"))
                        writeTermic.writeText(Utils.substring(f, dimensionChar()), NO_PARAMS_CENTER);
                }
                writeTermic.newLine();
            }
            //Senza tavolo e con funzione preconto 2 stampo il QR del preconto
            if ((stampa.getTavolo() == null || (stampa.getTavolo().getIdSala() == 0 && stampa.getTavolo().getId() == 0)) && pc.getFunzionePreconto() == 2) {
                writeTermic.newLine();
                writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                writeTermic.stampaQr(MobiposController.generateBarcodeByPreconto(stampa.getnConto(), stampa.getVenbanRows().getSize(), totalForMancia));
                writeTermic.setAllignament(WritePrinterParams.Alignment.START);
                writeTermic.newLine();
            }
            if (stampa.getOperatore() instanceof Cassiere)
                writeTermic.writeText(getString(R.string.filTermCash));
            else
                writeTermic.writeText(getString(R.string.filTermCamerire));
            // Zero-padded identifier: point of sale and till to 4 digits, operator to 8. Example:
            // 12, 3, 45 gives 0012-0003-00000045. If the operator is null, getId throws and the
            // method returns -2.
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" +
                    String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" +
                    String.format("%8s", stampa.getOperatore().getId()).replace(' ', '0'));

            writeTermic.newLine();
            writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            writeTermic.printIcon(stpComanda.getKeyLogoPiePagina()); //Stampa logo footer
            writeTermic.setAllignament(WritePrinterParams.Alignment.START);
            //Taglio la carta
            writeTermic.newLine(spaceEnd + stpComanda.getSpaceEnd());
            writeTermic.cutPaper(stpComanda.getBeep()); //Beep da parametri
            // The drawer is opened on every successful pre-bill print.
            writeTermic.openDrawer();//Apro il cassetto
            return new TermicReplyPacketData(0, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }
}

package it.brasabex.mobipos.printers.axon;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData stampaPreconto(ItemPrecontoStampa printItemDto) {
        AxonMicrelecReplyPacketData replyPacketData = null;

        try {
            // The receipt is printed only if at least one distinct sale-row product is not
            // excluded for flag 1; otherwise nothing is sent and the code -550021 is returned
            // without connecting the queue.
            if (dbHandler.contaisNotEsclusi(new ArrayList<>(printItemDto.getVenbanRows().toValueList().stream().filter(RigaVenditaAbstract::isRowVendita).mapToLong(RigaVenditaAbstract::getIdProdotto).distinct().boxed().collect(Collectors.toList())), 1)) {
                // The connection has to exist before the status check and queuing; the finally
                // block always calls disconnect, even when this branch is skipped or throws.
                instanceAxon();

                instance.checkPrinterStatus();
                // All lines from here on are queued and sent at stopQueing; an exception in
                // between skips stopQueing and leaves only the disconnect.
                instance.startQueuing();
                stampaIntestazione(3, true);

                if (printItemDto.getTavolo() != null && printItemDto.getSala() != null) {
                    instance.printNonFiscalBreakLine();
                    if (printItemDto.getTavolo().isBanco()) {
                        instance.printNonFiscalLine(getString(R.string.banco), NO_PARAMS);
                    } else if (printItemDto.getSala().getId() == 0 && printItemDto.getTavolo() instanceof Asporto) {
                        instance.printNonFiscalLine("  " + getString(R.string.prDatiAsporto) + ((Asporto) printItemDto.getTavolo()).getNumero(), BOLD_PARAMS);
                        instance.printNonFiscalLine("- " + getString(R.string.customerUpper), BOLD_PARAMS);
                        instance.printNonFiscalLine("  " + printItemDto.getTavolo().getDescrizionePrint(), NO_PARAMS);
                        instance.printNonFiscalLine("- " + getString(R.string.typeConsegnaUpper), BOLD_PARAMS);
                        instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getTipoDesc(mContext), NO_PARAMS);
                        instance.printNonFiscalLine("- " + getString(R.string.prDataDelivery), BOLD_PARAMS);
                        instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getDataOraConsegnaCurrent(mContext).replace("/", "-"), NO_PARAMS);
                        final Cliente c = dbHandler.getClienteById(((Asporto) printItemDto.getTavolo()).getIdClienteAsporto());
                        if (c != null && !c.getPhone().isEmpty()) {
                            instance.printNonFiscalLine("- " + getString(R.string.phone), BOLD_PARAMS);
                            instance.printNonFiscalLine("  " + c.getPhone(), NO_PARAMS);
                        }
                        if (!((Asporto) printItemDto.getTavolo()).getIndirizzo().isEmpty()) {
                            instance.printNonFiscalLine("- " + getString(R.string.adress), BOLD_PARAMS);
                            instance.printNonFiscalMultiLine(((Asporto) printItemDto.getTavolo()).getIndirizzo(), NO_PARAMS);
                        }
                        // Rider, payment and change-given lines apply only to home delivery.
                        if (((Asporto) printItemDto.getTavolo()).getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
                            if (!((Asporto) printItemDto.getTavolo()).getDescRider().isEmpty()) {
                                instance.printNonFiscalLine("- " + getString(R.string.rider), BOLD_PARAMS);
                                instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getDescRider(), NO_PARAMS);
                            }

                            instance.printNonFiscalLine("- " + getString(R.string.payment), BOLD_PARAMS);
                            instance.printNonFiscalLine("  " + ((Asporto) printItemDto.getTavolo()).getTipoPagamentoPrint(mContext), NO_PARAMS);

                            if (((Asporto) printItemDto.getTavolo()).getRestoCosegnato() > 0) {
                                instance.printNonFiscalLine("- " + getString(R.string.restoConsegnato), BOLD_PARAMS);
                                instance.printNonFiscalLine("  " + Utils.decimalFormat(((Asporto) printItemDto.getTavolo()).getRestoCosegnato()), NO_PARAMS);
                            }
                        }
                        if (!((Asporto) printItemDto.getTavolo()).getNote().isEmpty()) {
                            instance.printNonFiscalLine("- Note", BOLD_PARAMS);
                            instance.printNonFiscalMultiLine(((Asporto) printItemDto.getTavolo()).getNote(), BOLD_PARAMS);

                        }
                    } else {
                        instance.printNonFiscalLine(getString(R.string.table) + " : " + printItemDto.getTavolo().getDescrizionePrint(), NO_PARAMS);
                        instance.printNonFiscalLine(getString(R.string.sala) + " : " + printItemDto.getSala().getDescrizione(), NO_PARAMS);
                        // The bill line is printed only for tables that have more than one bill.
                        if (printItemDto.getTavolo().getnConto() > 1)
                            instance.printNonFiscalLine(getString(R.string.cc) + " : " + printItemDto.getDescConto(), NO_PARAMS);
                    }
                    instance.printNonFiscalBreakLine();
                }

                if (printItemDto.hasOrdini()) {
                    for (final CloudOrdini descServizio : printItemDto.getCloudOrdini()) {
                        switch (descServizio.getOrdineTipo()) {
                            case MENU_DIGITALE:
                                // Only digital-menu orders whose source is 20 print a block; any
                                // other source prints nothing.
                                if (descServizio.getSource() == 20) {
                                    instance.printNonFiscalEmptyLine();
                                    // The self-order number is shown only when no queue numbers
                                    // are given, so that the ticket does not carry two numbers.
                                    if (printItemDto.getEliminaCodes() == null || printItemDto.getEliminaCodes().isEmpty()) {
                                        instance.printNonFiscalLine("SELF-ORDER Numero: " + descServizio.getNumero(), new WritePrinterParams(WritePrinterParams.Alignment.CENTER));

                                    }
                                    if (!StringUtils.isEmpty(descServizio.getNominativoOrdine())) {
                                        instance.printNonFiscalLine("Riferimento :", new WritePrinterParams(WritePrinterParams.Alignment.START));
                                        instance.printNonFiscalLine(descServizio.getNominativoOrdine(), new WritePrinterParams(true, WritePrinterParams.Alignment.START));
                                    }
                                    if (!StringUtils.isEmpty(descServizio.getNote())) {
                                        instance.printNonFiscalLine("Note :", new WritePrinterParams(WritePrinterParams.Alignment.START));
                                        instance.printNonFiscalLine(descServizio.getNote(), new WritePrinterParams(true, WritePrinterParams.Alignment.START));
                                    }
                                    instance.printNonFiscalEmptyLine();
                                }
                                break;
                            case KIOSK:
                                instance.printNonFiscalEmptyLine();
                                if (!StringUtils.isEmpty(descServizio.getNote())) {
                                    instance.printNonFiscalLine(descServizio.getNote(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getNominativoOrdine())) {
                                    instance.printNonFiscalLine("Riferimento :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getNominativoOrdine(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getStrConsegna(mContext))) {
                                    instance.printNonFiscalLine("Servizio : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getStrConsegna(mContext), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                instance.printNonFiscalEmptyLine();
                                break;
                            case DELIVERY_MOBIPOS:
                                instance.printNonFiscalEmptyLine();
                                if (descServizio.getNumero() > 0) {
                                    instance.printNonFiscalLine("Numero Ordine Delivery : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine("#" + descServizio.getNumero(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getStrConsegna(mContext))) {
                                    instance.printNonFiscalLine("Servizio : ", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getStrConsegna(mContext), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }

                                if (!StringUtils.isEmpty(descServizio.getNominativoOrdine())) {
                                    instance.printNonFiscalLine("Cliente :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getNominativoOrdine(), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getPhone())) {
                                    instance.printNonFiscalLine("Telefono :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalMultiLine(descServizio.getPhone(), new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getIndirizzo())) {
                                    instance.printNonFiscalLine("Indirizzo :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalMultiLine(descServizio.getIndirizzo(), new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                if (!StringUtils.isEmpty(descServizio.getDataMonitorProduzione())) {
                                    instance.printNonFiscalLine("Data e ora cosegna :", new WritePrinterParams(false, false, false, false, false, WritePrinterParams.Alignment.START));
                                    instance.printNonFiscalLine(descServizio.getDataMonitorProduzioneToFormat(getFormatHour()), new WritePrinterParams(true, false, false, false, false, WritePrinterParams.Alignment.START));
                                }
                                instance.printNonFiscalEmptyLine();
                                break;
                        }
                    }
                }

                if (printItemDto.printTicket(pc)) {
                    instance.printNonFiscalEmptyLine();
                    instance.printNonFiscalLine("* TICKET NUMERO : " + printItemDto.getNumeroTicket() + " *", D_HEIGHT_PARAMS);
                    instance.printNonFiscalEmptyLine();
                }
                if (printItemDto.havePrintConto()) {
                    instance.printNonFiscalLine(mContext.getResources().getString(R.string.p_03) + Utils.substring(dbHandler.getContoById(printItemDto.getnConto()).getDescrizione(), 30), D_HEIGHT_PARAMS);
                }

                instance.printNonFiscalLine("Operatore : " + printItemDto.getOperatore().getNominativo(), D_HEIGHT_PARAMS);
                instance.printNonFiscalBreakLine();
                double tot = 0;
                double coperto = 0;
                double totSub = 0;
                double servizio = 0;
                int contCoperti = 0;
                // Rows are walked in tree order, so child rows come after their parent; "PVP" rows
                // are skipped entirely and add to neither total.
                for (final Object node : printItemDto.getVenbanRows().toTreeList()) {
                    final TreeNode riga = (TreeNode) node;
                    final RigaVenditaAbstract rigaTv = (RigaVenditaAbstract) riga.getValue();
                    if (rigaTv.getTipo().equalsIgnoreCase("PVP")) {
                        continue;
                    }
                    final long idProdotto = MobiposController.getIdProductByRowOnList(riga);
                    // Only rows that are neither type "C" nor excluded for this product (flag 1)
                    // are printed and added to tot; totSub below still takes every row except
                    // "PVP", so the automatic service charge and the barcode total include
                    // excluded and "C" rows.
                    if (!rigaTv.getTipo().equalsIgnoreCase("C") && !dbHandler.getEscludiByProductId(idProdotto, 1)) {

                        if (rigaTv.getTipo().equalsIgnoreCase("O")) {
                            // Cover rows are not printed one by one; their quantity and total are
                            // kept and printed once as a summary after the loop.
                            contCoperti += (int) rigaTv.getQty();
                            coperto += rigaTv.getTotale();
                        } else if (rigaTv.getTipo().equalsIgnoreCase("SRV")) {
                            servizio += rigaTv.getTotale();
                        } else if (rigaTv.getTipo().equalsIgnoreCase("SC") || rigaTv.getTipo().equalsIgnoreCase("SCF") || rigaTv.getTipo().equalsIgnoreCase("SCC")) {
                            // Discount rows of types "SC", "SCF" and "SCC" print their own total
                            // on one line and skip the printRowPreconto filter.
                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(rigaTv.getTotale())), NO_PARAMS);
                        } else {
                            if (printRowPreconto(rigaTv)) {
                                if (rigaTv.getTipo().equalsIgnoreCase("MR")) {
                                    // "MR" rows get a "* " prefix, so the description is cut two
                                    // characters shorter (16 instead of 14) to keep the line width
                                    // the same as other rows.
                                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "* " + rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(16)), Utils.decimalFormat(rigaTv.getTotale())), NO_PARAMS);
                                } else {
                                    final Prodotto prodotto = dbHandler.getProductById(idProdotto, pv.getCountryId());
                                    // Weighted products print description, tare and net weight on
                                    // separate lines. The tare text appears only when the tare is
                                    // positive, and the weight is shown with three decimals.
                                    if (prodotto != null && prodotto.getaPeso()) {
                                        instance.printNonFiscalLine(rigaTv.getDescrizioneProdottoEcr(), NO_PARAMS);
                                        String temp = rigaTv.getTara() > 0 ? "Tara " + Utils.threeDecimalFormat(rigaTv.getTara()) + " kg " : "";
                                        temp += "Netto " + Utils.threeDecimalFormat(rigaTv.getQty()) + " kg";
                                        instance.printNonFiscalLine(temp, NO_PARAMS);
                                        // When the price was discounted, the gross amount price ×
                                        // qty is shown here and the discount line below shows the
                                        // difference; otherwise the row total is shown as it is.
                                        if (rigaTv.getPrezzo() != rigaTv.getPrezzoScontato())
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getQtyToPrint() + " kg x " + Utils.decimalFormat(rigaTv.getPrezzo()), Utils.decimalFormat(Precision.round(rigaTv.getPrezzo() * rigaTv.getQty(), 2, 4))), NO_PARAMS);
                                        else
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getQtyToPrint() + " kg x " + Utils.decimalFormat(rigaTv.getPrezzo()), Utils.decimalFormat(rigaTv.getTotale())), NO_PARAMS);
                                    } else {
                                        // Quantity 1 prints the unit price on the description
                                        // line; other quantities print "qty x price" first and
                                        // then the rounded product price × qty.
                                        if (rigaTv.getQty() == 1)
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(rigaTv.getPrezzo())), NO_PARAMS);
                                        else {
                                            instance.printNonFiscalLine(rigaTv.getQtyToPrint() + " x " + Utils.decimalFormat(rigaTv.getPrezzo()), NO_PARAMS);
                                            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), rigaTv.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(14)), Utils.decimalFormat(Precision.round(rigaTv.getQty() * rigaTv.getPrezzo(), 2, 4))), NO_PARAMS);
                                        }
                                    }
                                    // The discount line shows qty × (price − discounted price),
                                    // rounded to two decimals. Example: 2 × (5.00 − 4.00) prints
                                    // "-2.00".
                                    if (rigaTv.getPrezzo() != rigaTv.getPrezzoScontato())
                                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "SCONTO " + Utils.decimalFormat(rigaTv.getSconto()) + " %", "-" + Utils.decimalFormat(Precision.round(rigaTv.getQty() * Utils.substract(rigaTv.getPrezzo(), rigaTv.getPrezzoScontato()), 2, 4))), NO_PARAMS);
                                }
                            }
                        }
                        tot += rigaTv.getTotale();
                    }
                    // totSub is summed outside the exclusion check, so it can exceed tot. Example:
                    // a 10.00 printed row plus a 4.00 excluded row gives tot 10.00 and totSub
                    // 14.00.
                    totSub += rigaTv.getTotale();
                }
                // Tips and deposits are listed only for a completed sale and are added to both
                // totals.
                if (printItemDto.getVenban() != null && printItemDto.getVenban().getCompleted()) {
                    for (final VenbanExtraPrint m : dbHandler.getExtraManceByVenbanId(printItemDto.getVenban().getId())) {
                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.mancia), Utils.decimalFormat(Precision.round(m.getTotale(), 2, 4))), NO_PARAMS);
                        totSub += m.getTotale();
                        tot += m.getTotale();
                    }
                    for (final VenbanExtraPrint a : dbHandler.getExtraAccontoByVenbanId(printItemDto.getVenban().getId())) {
                        instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.acconto), Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                        totSub += a.getTotale();
                        tot += a.getTotale();
                    }
                }
                if (coperto != 0 || contCoperti > 0) {
                    // The per-cover line is skipped for exactly one cover. Example: 3 covers
                    // totalling 6.00 print "3 x 2.00" and then the cover total 6.00.
                    if (contCoperti != 1) {
                        // contCoperti can be 0 here when coperto is non-zero; the division then
                        // gives an infinite or NaN per-cover price, which is printed as it comes.
                        instance.printNonFiscalLine(contCoperti + " x " + Utils.decimalFormat(Precision.round((coperto / contCoperti), 2, 4)), NO_PARAMS);
                    }
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.coperto), Utils.decimalFormat(Precision.round(coperto, 2, 4))), NO_PARAMS);
                }
                // Only runs when no service row was found, so a room with automatic service never
                // charges it twice.
                if (servizio == 0 && printItemDto.getSala() != null && printItemDto.getSala().isServizioAutomatico()) {
                    // The automatic service charge is a percentage of totSub rounded to two
                    // decimals. Example: 10% of 14.00 gives 1.40, which is added to tot only here;
                    // a service row already present ("SRV") keeps servizio non-zero and skips this
                    // step.
                    servizio = Precision.round(((printItemDto.getSala().getServizioPerc() * totSub) / 100), 2, 4);
                    tot = tot + servizio;
                }
                if (servizio != 0) {
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "Tot. Servizio", Utils.decimalFormat(servizio)), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL", Utils.decimalFormat(tot)), D_HEIGHT_PARAMS);
                if (printItemDto.getPagamento() > 0) {
                    // Paid and change values are passed straight to the format string, unlike the
                    // other amounts, which go through decimalFormat.
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.pagato), printItemDto.getPagamento()), NO_PARAMS);
                    instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), getString(R.string.resto), printItemDto.getResto()), NO_PARAMS);
                }
                instance.printNonFiscalBreakLine();
                instance.printNonFiscalEmptyLine();

                // The per-person split is printed only with the split-bill option on and more than
                // one share. Example: tot 30.00 over 3 gives 10.00.
                if (pc.getContoRomana()) {
                    if (printItemDto.getNumeroContiRomana() > 1)
                        instance.printNonFiscalLine("Tot. a Persona:" + Utils.decimalFormat(tot / printItemDto.getNumeroContiRomana()) + " Euro", NO_PARAMS);
                }
                stampaPiePaginaIntestazionePreconto();
                instance.printNonFiscalEmptyLine();
                // The queue numbers are printed only if updatePreparazioneCode succeeds; when it
                // fails, the whole queue section is left out.
                if (printItemDto.getEliminaCodes() != null && !printItemDto.getEliminaCodes().isEmpty()) {
                    if (EliminaCodeController.getInstace(mContext).updatePreparazioneCode(printItemDto.getEliminaCodes())) {
                        instance.printNonFiscalEmptyLine();
                        // Header and footer texts equal to the literal "null" are treated as
                        // absent, the same as null or empty.
                        if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                            for (final String fetch : pc.getHeaderEliminaCode().split("\\n")) {
                                instance.printNonFiscalLine(Utils.fixStringSf20(fetch), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                            }
                        }

                        // A single queue with a single preparation number, when only one
                        // preparation point exists, prints just that number centered; otherwise
                        // each one is listed as "description : number".
                        if (printItemDto.getEliminaCodes().size() == 1 && printItemDto.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                            instance.printNonFiscalLine(String.valueOf(printItemDto.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                        } else {
                            for (EliminaCode ec : printItemDto.getEliminaCodes()) {
                                for (PreparazioneCode pr : ec.getPreparazioneCodes()) {
                                    instance.printNonFiscalLine(pr.getDescrizione(modelPrinter.getMaxRowSizeLess(12)) + " : " + pr.getNumerazione(), NO_PARAMS);
                                }
                            }
                        }

                        if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                            instance.printNonFiscalEmptyLine();
                            for (final String fetch : pc.getTestoEliminaCode().split("\\n")) {
                                instance.printNonFiscalLine(Utils.fixStringSf20(fetch), NO_PARAMS_CENTER);
                            }
                        }
                        instance.printNonFiscalEmptyLine();
                    }
                }
                // The barcode is printed only for counter sales or sales without a table, and only
                // when the pre-bill function is set to 2. It encodes the bill, the row count and
                // totSub.
                if ((printItemDto.getTavolo() == null || printItemDto.getTavolo().isBanco()) && pc.getFunzionePreconto() == 2) {
                    String barcodeData = MobiposController.generateBarcodeByPreconto(printItemDto.getnConto(), printItemDto.getVenbanRows().getSize(), totSub);
                    // raw printer command that prints the pre-receipt barcode
                    instance.writeCommand("[/" + 40 + "/" + 0 + "/" + 0 + "/" + 99 + "/" + barcodeData.length() + "/" + barcodeData + "/");
                    instance.printNonFiscalEmptyLine();
                }
                stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), printItemDto.getOperatore().getId());
                // Sent after the branch footer and before the queue is closed, so it is the last
                // command in the batch.
                instance.writeCommand("m/");
                instance.stopQueing();
                // Reads the queue status after sending; its result is not checked here, and
                // success is reported as code 0.
                instance.getStatusQueing();
                replyPacketData = new AxonMicrelecReplyPacketData(0, "");
            } else {
                replyPacketData = new AxonMicrelecReplyPacketData(-550021, "");
            }
        } catch (AxonMicrelecProtocolException e) {
            // Protocol errors pass on the reply the printer gave; any other failure maps to -55003
            // with a null message.
            replyPacketData = e.getReplyPacketData();
        } catch (Exception e) {
            replyPacketData = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return replyPacketData;
    }

}

package it.brasabex.mobipos.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.AxonOpType;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.axon.AxonIntestazione;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;
    private static ArrayList<AxonIntestazione> intestazioneFiscal;

    @Override
    public AxonMicrelecReplyPacketData stampaOperationDrawer(double value, int doc, TypeOperationStampaDrawer typeOperation) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalEmptyLine();
            switch (typeOperation) {
                case RESTO:
                    instance.printNonFiscalLine("Resto non erogato", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
                case ERRHARDWARE:
                    instance.printNonFiscalLine("Errore hardware", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
                case RIMOZIONEVALIGIA:
                    instance.printNonFiscalLine("Valigia rimossa", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
                case ARCHIVIAZIONE:
                    instance.printNonFiscalLine("Archiviazione", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    break;
            }
            instance.printNonFiscalEmptyLine(2);
            String param = "%-22s%10s";
            // Column widths add up to the paper width: 22+10 = 32 characters by default, and 25+23
            // = 48 on 80 mm paper.
            if(modelPrinter.is80mm()) {
                param = "%-25s%23s";
            }
            switch (typeOperation) {
                case RESTO:
                    instance.printNonFiscalLine(String.format(param, "Importo non erogato :", Utils.decimalFormat(value)), NO_PARAMS);
                    break;
                case ERRHARDWARE:
                    instance.printNonFiscalLine(String.format(param, "Importo versato :", Utils.decimalFormat(value)), NO_PARAMS);
                    break;
                case RIMOZIONEVALIGIA:
                case ARCHIVIAZIONE:
                    instance.printNonFiscalLine(String.format(param, "Importo valigia :", Utils.decimalFormat(value)), NO_PARAMS);
                    break;
            }
            instance.printNonFiscalEmptyLine();
            // The document line is printed only for a positive document number. With zero or a
            // negative number it is left out.
            if (doc > 0)
                instance.printNonFiscalLine("DOCUMENTO N : " + doc + " DEL " + format.format(parseFormat.parse(DateController.internTodayDate())), NO_PARAMS_CENTER);
            instance.printNonFiscalEmptyLine();
            // The body of every receipt is closed with "m/", followed by stopQueing and
            // getStatusQueing. This order ends the queued job before its status is read.
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - Stampa operazione drawer - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // disconnect is always called in finally, so it also runs after a failure in
            // instanceAxon.
            instance.disconnect();
        }
        return ret;
    }

    @Override
    public AxonMicrelecReplyPacketData stampaDifferenceFondoCassetto(ArrayList<ItemDenominationStampa> differenceStampa) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("Fondo cassa mancante", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalEmptyLine();
            // 17+15 = 32 characters by default, and 24+24 = 48 on 80 mm paper, matching the value
            // used in stampaOperationDrawer.
            String format = "%-17s%15s";
            if(modelPrinter.is80mm()) {
                format = "%-24s%24s";
            }
            instance.printNonFiscalLine(String.format(format, "EUR-TAGLI", "PZ DA INTEGRARE"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            double total = 0.;
            int totItem = 0;
            for (ItemDenominationStampa it : differenceStampa) {
                totItem += it.getPezzi();
                // Denomination values are stored in hundredths. For example, a value of 500 is
                // 5.00, and 3 pieces add 15.00 to the total.
                total += it.getPezzi() * (it.getValue() / 100.);
                instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(it.getValue() / 100.), it.getPezzi()), NO_PARAMS);
            }
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL PEZZI :", totItem), NO_PARAMS);
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL EUR :", Utils.decimalFormat(total)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA RESTO GLORY - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }

        return ret;
    }

    @Override
    public AxonMicrelecReplyPacketData stampaErrorePos(String text, Cassiere c, double total) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalLine("Pos bancario", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalLine("Pagamento non eseguito", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            // Blank-line-separated blocks and the lines inside them are all printed the same way,
            // so the split into blocks has no effect on the layout. Each "/" is replaced with "-"
            // before printing.
            String[] blocchi = text.split("\\n\\n");
            for (String s : blocchi) {
                String[] riga = s.split("\\n");
                for (String l : riga)
                    instance.printNonFiscalLine(Utils.fixStringSf20(l.replace("/", "-")), NO_PARAMS_CENTER);
            }
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "TOTAL :", Utils.decimalFormat(total)), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            // The ids come from ao here, while the other receipts take them from pv and pc.
            stampaFilialeTermCassiere(ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), c.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, null);
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA ERRORE POS PAGAMENTO - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    private void printFiscalIntestazione() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        // The header is cached in a static field shared by every instance of this printer class.
        // It is read from the printer only while the cache is null or empty, so a header change on
        // the device is not picked up until the list is empty again.
        if (intestazioneFiscal == null || intestazioneFiscal.isEmpty()) {
            intestazioneFiscal = getIntestazioneByStampante(readConfiguration(false, AxonOpType.INTESTAZIONE, null), AxonOpType.INTESTAZIONE);
        }
        // Entries with empty text are skipped rather than printed as blank lines. Each remaining
        // entry keeps the print parameters it was read with.
        for (AxonIntestazione i : intestazioneFiscal) {
            if (StringUtils.isNotEmpty(i.getText()))
                instance.printNonFiscalLine(i.getText(), i.getParam());
        }
        instance.printNonFiscalEmptyLine();
    }

    @Override
    public AxonMicrelecReplyPacketData stampaChiusuraPagamico(double total1, double total2, Cassiere cassiere) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            // The header is printed before startQueuing and without a checkPrinterStatus call, so
            // it goes straight out instead of into the queued job.
            printFiscalIntestazione();
            instance.startQueuing();
            instance.writeCommand("W/");
            instance.printNonFiscalLine("Chiusura Pagamico", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("Total Contatore 1 : " + Utils.decimalFormat(total1), new WritePrinterParams(false, true));
            instance.printNonFiscalLine("Total Contatore 2 : " + Utils.decimalFormat(total2), new WritePrinterParams(false, true));
            instance.printNonFiscalBreakLine();
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // This method, and stampaScontrinoCortesia, report unexpected errors as -55002. The
            // other methods use -55003.
            ret = new AxonMicrelecReplyPacketData(-55002, "");
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    @Override
    public AxonMicrelecReplyPacketData stampaScontrinoCortesia(Venban entity, Cassiere cassiere) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            printFiscalIntestazione();
            TreeNode<VenbanRow> node = dbHandler.getVenbanRowsBy(entity.getId(), 0L, false);
            instance.startQueuing();
            instance.writeCommand("W/");
            instance.printNonFiscalLine("SCONTRINO CORTESIA", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            for (TreeNode<VenbanRow> n : node.toTreeList()) {
                VenbanRow row = n.getValue();
                // Rows with a negative price and rows of type "RE" are left off the courtesy
                // receipt. Products flagged as excluded are also skipped below.
                if (row.getPrezzo() < 0. || row.getTipo().equalsIgnoreCase("RE"))
                    continue;
                long idProd = MobiposController.getIdProductByRowOnList(n);
                if (dbHandler.getEscludiByProductId(idProd, 0))
                    continue;
                // Rows of type "MR" print only their description, prefixed with "* ", and do not
                // look up a product.
                if (row.getTipo().equalsIgnoreCase("MR")) {
                    instance.printNonFiscalLine("* " + row.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(2)), NO_PARAMS);
                } else {
                    Prodotto p = dbHandler.getProductById(idProd, pv.getCountryId());
                    // If the product is sold by weight, the quantity gets a 7-character field with
                    // "kg". Otherwise a 5-character field is used. A null product is treated as a
                    // normal quantity item.
                    if (p != null && p.getaPeso()) {
                        instance.printNonFiscalLine(String.format("%-7s kg X %s", row.getQtyToPrint(7), row.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(8))), NO_PARAMS);
                    } else {
                        instance.printNonFiscalLine(String.format("%-5s X %s", row.getQtyToPrint(5), row.getDescrizioneProdottoEcr(modelPrinter.getMaxRowSizeLess(8))), NO_PARAMS);
                    }
                }
            }
            instance.printNonFiscalBreakLine();
            if (pc.getStampaBarcodeDocumentoCommerciale()) {
                instance.printNonFiscalEmptyLine();
                // barcode: point of sale (3 digits) + till (4 digits) + sale id (9 digits), zero padded
                String barcodeData = String.format("%3s", pv.getId()).replace(' ', '0') + String.format("%4s", pc.getId()).replace(' ', '0') + StringUtils.leftPad(String.valueOf(entity.getId()), 9, "0");
                instance.writeCommand("[/60/2/2/73/" + barcodeData.length() + "/" + barcodeData + "/");
                instance.printNonFiscalEmptyLine();
            }
            stampaFilialeTermCassiere(pv.getId(), pc.getId(), cassiere.getId());
            instance.printNonFiscalLine("GRAZIE E ARRIVEDERCI", NO_PARAMS_CENTER);
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = new AxonMicrelecReplyPacketData(-55002, "");
        } finally {
            instance.disconnect();
        }
        return ret;
    }

    public void stampaPiePaginaIntestazionePreconto() throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione in = dbHandler.getIntestazione(pc.getId(), 3);
        if (in != null) {
            if (in.getPie1() != null && !StringUtils.isEmpty(in.getPie1().getPie())) {
                instance.printNonFiscalLine(in.getPie1().getPie(), NO_PARAMS_CENTER);
            }
            // Footer 1 is printed whenever it has text. Footers 2 to 5 are printed only when their
            // behaviour is 0.
            if (in.getPie2() != null && !StringUtils.isEmpty(in.getPie2().getPie()) && in.getPie2().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie2().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie3() != null && !StringUtils.isEmpty(in.getPie3().getPie()) && in.getPie3().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie3().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie4() != null && !StringUtils.isEmpty(in.getPie4().getPie()) && in.getPie4().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie4().getPie(), NO_PARAMS_CENTER);
            }
            if (in.getPie5() != null && !StringUtils.isEmpty(in.getPie5().getPie()) && in.getPie5().getBehaviour() == 0) {
                instance.printNonFiscalLine(in.getPie5().getPie(), NO_PARAMS_CENTER);
            }
        }
    }

    public void stampaIntestazione(int type, boolean rows) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        Intestazione in = dbHandler.getIntestazione(pc.getId(), type);
        if (in != null) {
            // Type 1 never prints the two heading lines. The five rows are printed only when rows
            // is true, and each one only if it is not empty.
            if (type != 1 && in.haveInte()) {
                if (in.isSetInte1()) {
                    instance.printNonFiscalLine(in.getInte1(dimensionChar()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
                if (in.isSetInte2()) {
                    instance.printNonFiscalLine(in.getInte2(dimensionChar()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
            }
            if (rows) {
                instance.printNonFiscalEmptyLine();
                if (!StringUtils.isEmpty(in.getRow1()))
                    instance.printNonFiscalLine(in.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow2()))
                    instance.printNonFiscalLine(in.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow3()))
                    instance.printNonFiscalLine(in.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow4()))
                    instance.printNonFiscalLine(in.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                if (!StringUtils.isEmpty(in.getRow5()))
                    instance.printNonFiscalLine(in.getRow5(dimensionChar()), NO_PARAMS_CENTER);
            }
        }
    }

    /**
     * This method only writes lines. The caller must already have connected and started queuing. A
     * null entity prints the available balance only.
     */
    public void stampaSituazionePunti(Venban entity, Fidelity fid, CloudOrdini o) throws AxonMicrelecProtocolException, IOException, InterruptedException {
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine(getString(R.string.fid1), NO_PARAMS);
        instance.printNonFiscalLine("FIDELITY CARD : " + fid.getNumCard(), D_HEIGHT_PARAMS);
        int disp = fid.getPuntiDisponibli();
        ProfiloFidelity profilo = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
        if (entity != null) {
            int puntiUtilizzati = entity.getVenbanFidelity().getPuntiUsati();
            // Points still available after this sale are the card balance plus the points earned
            // here minus the points spent here. For example, a balance of 100 with 20 earned and
            // 30 used gives 90. Points from the cloud order are added only to the "used" line, not
            // to this balance.
            disp += entity.getVenbanFidelity().getPuntiPresi() - entity.getVenbanFidelity().getPuntiUsati();
            if (o != null) {
                puntiUtilizzati += o.getPuntiUsati();
            }
            instance.printNonFiscalLine(printValUtilizzatoFid(profilo, puntiUtilizzati), NO_PARAMS);
            instance.printNonFiscalLine(printValGuadagnatoFid(profilo, entity.getVenbanFidelity().getPuntiPresi()), NO_PARAMS);
            // The "previous" value is the raw card balance, before this sale's points are applied.
            instance.printNonFiscalLine(printValPrecedenteFid(profilo, fid.getPuntiDisponibli()), NO_PARAMS);
        }
        instance.printNonFiscalLine(printValDispFid(profilo, disp), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
    }

    @Override
    public AxonMicrelecReplyPacketData stampaSaldoPuntiFidelity(Fidelity fid) {
        AxonMicrelecReplyPacketData ret;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalLine(getString(R.string.fid1), new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalBreakLine();
            instance.printNonFiscalLine("FIDELITY CARD : " + fid.getNumCard(), D_HEIGHT_PARAMS);
            ProfiloFidelity p = dbHandler.getFidelityProfileById(fid.getIdProfilo(), null);
            // Points earned are taken to be everything still available plus everything already
            // spent. For example, 40 available and 60 used print 100 as earned.
            int puntiTotale = fid.getPuntiDisponibli() + fid.getPuntiUsati();
            instance.printNonFiscalLine(printValGuadagnatoFid(p, puntiTotale), NO_PARAMS);
            instance.printNonFiscalLine(printValUtilizzatoFid(p, fid.getPuntiUsati()), NO_PARAMS);
            instance.printNonFiscalLine(printValDispFid(p, fid.getPuntiDisponibli()), NO_PARAMS);
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();
            ret = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            ret = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            ret = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return ret;
    }

}

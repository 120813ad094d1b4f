package it.brasabex.mobipos.printers.axon;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.interfaces.IAsyncLoading;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ChiusuraFiscaleCloud;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    /**
     * Sends an X report when valoreComando is 0 and a Z closure otherwise. In mult mode this
     * method connects and disconnects itself.
     */
    public AxonMicrelecReplyPacketData sendChiusuraFiscale(int valoreComando, Cassiere cassiere, IAsyncLoading<Integer> asyncLoading, boolean mult) {
        if (mult) {
            instanceAxon();
        }
        AxonMicrelecReplyPacketData rpd;
        try {
            // A Z closure with totals reads can take a long time, so the read timeout is raised
            // before any command is sent.
            instance.increaseSoTimeout(40000);
            AxonMicrelecReplyPacketData rpaz = null;
            if (mult) {
                try {
                    instance.checkPrinterStatus(false);
                } catch (AxonMicrelecProtocolException e) {
                    if (AxonMicrelecReplyPacketData.isInactivePeriod(e.getReplyPacketData().getStatus())) {
                        //PERIODO DI INATTIVITA': STAMPA CHIUSURA FISCALE
                        rpaz = instance.printChiusuraFiscale();
                        ItemFiscaleStampa.setValueDigitalSc(mContext, 1, modelPrinter.getIp());
                    } else
                        throw e;
                }
            }
            if (valoreComando == 0) //STAMPA X
                rpd = instance.writeCommand("x/1/////");
            else {
                //STAMPA Z
                rpd = instance.writeCommand(",/10");
                // Field 3 of the ",/10" reply decides the closure type: 1 means RT, any other
                // integer means MF.
                String tipoCh = Integer.parseInt(rpd.getReceivedString().split("/")[3]) == 1 ? "RT" : "MF";
                String matricola = instance.getSerialNumber(); //MATRICOLA RT
                int numChiusura = instance.getZReportNumber();
                ChiusuraFiscaleCloud chiusuraFiscaleCloud = null;
                //LETTURA TOTALI PER CHIUSURA FISCALE CLOUD (SOLO SE FLAG ATTIVO)
                if (pc.getTrasmissioneChiusureFiscaliCloud()) {
                    MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE - PROCEDURA LETTURA TOTALI REPARTI");
                    if (!instance.getIsG100()) { //RT NON G100
                        int totReso, totAnnullo, cardReso, cardAnnullo;
                        // Fields 3 to 6 are counts of returns and voids, and field 8 is the
                        // printer number.
                        String[] ad = instance.writeCommand(",/7/").getReceivedString().split("/");
                        totReso = Integer.parseInt(ad[3]);
                        totAnnullo = Integer.parseInt(ad[4]);
                        cardReso = Integer.parseInt(ad[5]);
                        cardAnnullo = Integer.parseInt(ad[6]);
                        String printerNumber = ad[8];
                        ad = instance.writeCommand("0/").getReceivedString().split("/");
                        double totNonSCorr, incassoCash, incassoTotI, incassoCarta, incassoTicket, totReale,
                                resoTotI, totNonFisc, tot4, tot5, tot6, tot2;
                        int totDocChiusi, tot1, tot3;
                        // This reply is trimmed before splitting so the count in field 3 parses
                        // without trailing whitespace.
                        String[] cd = instance.writeCommand(",/13/").getReceivedString().trim().split("/");
                        rpd = instance.writeCommand("v/");
                        String[] vd = rpd.getReceivedString().trim().split("/");
                        String versione = vd[3];
                        int numSaldoRT = Integer.parseInt(cd[3]);
                        totNonSCorr = Double.parseDouble(ad[3]);
                        incassoCash = Double.parseDouble(ad[4]);
                        incassoTotI = Double.parseDouble(ad[5]);
                        incassoCarta = Double.parseDouble(ad[6]);
                        incassoTicket = Double.parseDouble(ad[7]);
                        resoTotI = Double.parseDouble(ad[8]);
                        totDocChiusi = Integer.parseInt(ad[9]);
                        totReale = Double.parseDouble(ad[11]);
                        totNonFisc = Double.parseDouble(ad[12]);
                        tot4 = Double.parseDouble(ad[13]);
                        tot5 = Double.parseDouble(ad[14]);
                        tot6 = Double.parseDouble(ad[16]);
                        tot1 = Integer.parseInt(ad[18]);
                        tot2 = Double.parseDouble(ad[19]);
                        tot3 = Integer.parseInt(ad[20]);
                        // The non-G100 record ends with 0 and the G100 one with 1, which tells the
                        // two layouts apart.
                        chiusuraFiscaleCloud = new ChiusuraFiscaleCloud(DateController.internToday(), totNonSCorr, incassoCash, incassoTotI, incassoCarta, incassoTicket, 0, resoTotI, totReale, totNonFisc, tot4, tot5, tot6, tot2, totDocChiusi, tot1, tot3, matricola, tipoCh, totReso, totAnnullo, cardReso, cardAnnullo, printerNumber, numChiusura, cassiere.getId(), numSaldoRT, versione, 0);
                    } else { //RT G100
                        int totReso, totAnnullo, cardReso, cardAnnullo, numSaldoRT;
                        String printerNumber, versione;
                        List<Double> percImposte = new ArrayList<>(12);
                        //LETTURA DELLE 12 ALIQUOTE IVA
                        AxonMicrelecReplyPacketData prd = instance.writeCommand("e/");
                        if (prd.getStatus() == 0) {
                            String[] imposte = prd.getReceivedString().split("/");
                            // Assumes the "e/" reply holds 12 rates from field 3 onward; a shorter
                            // reply throws and the whole closure ends in the generic -55003
                            // branch.
                            for (int i = 0; i < 12; i++)
                                percImposte.add(i, Double.parseDouble(imposte[i + 3]));
                        }
                        //LETTURA TOTALI ZETA
                        rpd = instance.writeCommand("0/2");
                        // Totals are read only when both the rate and zeta replies have status 0;
                        // if either fails, no cloud record is built and nothing is sent later.
                        if (!percImposte.isEmpty() && rpd.getStatus() == 0) {
                            String[] zetaData = rpd.getReceivedString().split("/");
                            List<Double> totZeta = new ArrayList<>(12);
                            double incassoTotZeta = 0, incassoContiCorr = 0, incassoTotIZ = 0, ResoTotIZ = 0, totNonFiscZ = 0;
                            // Each of the 12 VAT rates takes an 11-field block in the reply
                            // starting at field 5, so block i starts at 5 + 11*i (rate 0 at 5,
                            // rate 1 at 16, rate 2 at 27).
                            for (int i = 0, c = 5; i < 12; i++, c += 11) {
                                double cTot = Double.parseDouble(zetaData[c + 2]) + Double.parseDouble(zetaData[c]);
                                totZeta.add(i, cTot);
                                incassoTotZeta += Double.parseDouble(zetaData[c]);
                                incassoContiCorr += Double.parseDouble(zetaData[c + 2]);
                                ResoTotIZ += cTot;
                                // Field c+3 is net and is grossed up by its rate, then rounded to
                                // 2 decimals; for example 100.00 at 22 gives 100 + 22 = 122.00.
                                incassoTotIZ += Precision.round(Double.parseDouble(zetaData[c + 3]) + Double.parseDouble(zetaData[c + 3]) * (percImposte.get(i) / 100), 2, 4);
                                totNonFiscZ += Precision.round(Double.parseDouble(zetaData[c + 4]) + Double.parseDouble(zetaData[c + 4]) * (percImposte.get(i) / 100), 2, 4);
                            }
                            //COMANDO VERSIONE
                            String[] vd = instance.writeCommand("v/").getReceivedString().split("/");
                            versione = vd[3];
                            //COMANDO NUMERO ZETA
                            String[] cd = instance.writeCommand(",/13/1/30").getReceivedString().split("/");
                            numSaldoRT = Integer.parseInt(cd[4]);
                            rpd = instance.writeCommand(",/7/");
                            cd = rpd.getReceivedString().split("/");
                            totReso = Integer.parseInt(cd[3]);
                            totAnnullo = Integer.parseInt(cd[4]);
                            cardReso = Integer.parseInt(cd[5]);
                            cardAnnullo = Integer.parseInt(cd[6]);
                            printerNumber = cd[8];

                            // Only the G100 layout fills the 12 per-rate totals; the other slots
                            // get 0 here.
                            chiusuraFiscaleCloud = new ChiusuraFiscaleCloud(DateController.internToday(), totZeta.get(0), totZeta.get(1), totZeta.get(2), totZeta.get(3), totZeta.get(4), totZeta.get(5), totZeta.get(6), totZeta.get(7), totZeta.get(8), totZeta.get(9), totZeta.get(10), totZeta.get(11), incassoTotZeta, incassoContiCorr, totNonFiscZ, incassoTotIZ, 0.0, ResoTotIZ, 0.0, 0.0, 0, 0, 0, matricola, tipoCh, totReso, totAnnullo, cardReso, cardAnnullo, printerNumber, numChiusura, cassiere.getId(), numSaldoRT, versione, 1);
                        } else {
                            MainLogger.getInstance(mContext).writeLog(cassiere, "CHIUSURA FISCALE - ERRORE DURANTE LETTURA TOTALI REPARTI");
                        }
                    }
                }
                //STAMPA DEI TOTALI REPARTI SE SELEZIONATO
                if (pc.getGiornalieroReparti())
                    rpd = instance.writeCommand("x/4///");
                //STAMPA DEI TOTALI IVA SE SELEZIONATO
                if (pc.getGiornalieroIva())
                    rpd = instance.writeCommand("x/1///");
                //STAMPA CHIUSURA FISCALE SE NON GIA' STAMPATA
                if (rpaz == null) {
                    instance.printChiusuraFiscale();
                    ItemFiscaleStampa.setValueDigitalSc(mContext, 1, modelPrinter.getIp());
                }
                //INVIO LOGGING AL WS MOBIPOS
                MobiposController.SendToCloudEreasedRowsLoggingFile(mContext, ao.getClId(), ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere, ao.getWSEndpoint());
                //INVIO CHIUSURA FISCALE AL CLOUD MOBIPOS (SOLO SE FLAG ATTIVO) AL WS MOBIPOS
                if (pc.getTrasmissioneChiusureFiscaliCloud() && chiusuraFiscaleCloud != null && dbHandler.newChiusuraFiscaleCloud(chiusuraFiscaleCloud))
                    MobiAPIController.SendToCloudChiusureFiscali(mContext, ao, cassiere);
                //COUNTDOWN PER IL VISUALIZZATORE
                if (!instance.getIsG100())
                    for (int i = 40; i >= 1; i--) {
                        asyncLoading.update(i);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            DebugLogger.getInstance().writeException(e);
                        }
                    }
            }
        } catch (AxonMicrelecProtocolException e) {
            // Protocol errors return the printer's own reply; the finally block still disconnects
            // when mult is set.
            return e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - OPERAZIONI CASSA - AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            rpd = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            // The connection is opened and closed here only in mult mode; otherwise the caller
            // owns it.
            if (mult) instance.disconnect();
        }
        return rpd;
    }

    /**
     * Opens a fresh connection for each call and always disconnects afterward. Unknown commands
     * return -55003.
     */
    public AxonMicrelecReplyPacketData sendCommand(String command, String price, String string) {
        AxonMicrelecReplyPacketData rpd;
        try {
            instanceAxon();
            // ANL and CL skip the status check so they can still be sent when the printer is in an
            // error state.
            if (!command.equalsIgnoreCase("ANL") && !command.equalsIgnoreCase("CL"))
                instance.checkPrinterStatus();
            switch (command) {
                case "APC":
                    rpd = instance.writeCommand("q/1/");
                    break;
                case "FND":
                case "PRL":
                case "VRS":
                    String tipoOp = command.equals("PRL") ? "6/1/" : "6/0/";
                    //APERTURA TRANSAZIONE
                    try {
                        instance.writeCommand(tipoOp);
                    } catch (AxonMicrelecProtocolException e) {
                        // These statuses are tolerated so the sequence goes on, for instance when
                        // a transaction is already open; any other status aborts with that reply.
                        if (e.getReplyPacketData().getStatus() != 0 && e.getReplyPacketData().getStatus() != -550013 && e.getReplyPacketData().getStatus() != -550016 && e.getReplyPacketData().getStatus() != -550014)
                            return e.getReplyPacketData();
                    }
                    //STAMPA DESCRIZIONE
                    if (!string.isEmpty())
                        try {
                            instance.printNonFiscalLine(string, BOLD_PARAMS);
                        } catch (AxonMicrelecProtocolException e) {
                            if (e.getReplyPacketData().getStatus() != 0 && e.getReplyPacketData().getStatus() != -550013 && e.getReplyPacketData().getStatus() != -550016 && e.getReplyPacketData().getStatus() != -550014)
                                return e.getReplyPacketData();
                        }
                    //STAMPA IMPORTO
                    try {
                        // The amount is always sent as positive, so the sign of price is dropped.
                        instance.writeCommand("5/1/" + Math.abs(Double.parseDouble(price)) + "////");
                    } catch (AxonMicrelecProtocolException e) {
                        if (e.getReplyPacketData().getStatus() != 0 && e.getReplyPacketData().getStatus() != -550013 && e.getReplyPacketData().getStatus() != -550016 && e.getReplyPacketData().getStatus() != -550014)
                            return e.getReplyPacketData();
                    }
                    //CHIUSURA TRANSAZIONE
                    rpd = instance.writeCommand("5/1/0////");
                    break;
                case "DL":
                    rpd = instance.writeCommand("\\/96/0///1234567890//////////////");
                    break;
                case "CL":
                    rpd = instance.writeCommand(")/118/0");
                    break;
                case "ANL":
                    rpd = instance.writeCommand("+/");
                    break;
                case "ERF":
                    // The invoice series is cut or padded to exactly 3 characters, followed by six
                    // zeros.
                    rpd = instance.writeCommand("I/" + StringUtils.rightPad(Utils.substring(pc.getSerieFatturaScontrino(), 3), 3, " ") + StringUtils.leftPad(String.valueOf(0), 6, "0") + "/1/");
                    break;
                case "GDFE":
                    instance.checkPrinterStatus();
                    rpd = instance.writeCommand("@/3/////" + price + "/1/");
                    break;
                case "RCFNUM":
                    //RICHIESTA RCF NUMBER
                    rpd = instance.checkPrinterStatus();
                    // No reply is read for this command, so the returned value is the status from
                    // the check just before it.
                    instance.writeCommandWithoutResponse("@/6/" + price + "/" + price + "/////1/");
                    break;
                case "RCFDATA":
                    //RICHIESTA RCF DATA
                    rpd = instance.checkPrinterStatus();
                    instance.writeCommandWithoutResponse("@/7/////" + price + "/" + price + "/1/");
                    break;
                default:
                    rpd = new AxonMicrelecReplyPacketData(-55003, null); // Comando inesistente
                    break;
            }
        } catch (AxonMicrelecProtocolException e) {
            rpd = e.getReplyPacketData();
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog("ERROR - OPERAZIONI CASSA - AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            rpd = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            instance.disconnect();
        }
        return rpd;
    }

    @Override
    public AxonMicrelecReplyPacketData stampaInventarioDrawer(Cassiere cassiere, ArrayList<ItemDenominationStampa> inventario, ArrayList<ItemDenominationStampa> valigiaArray, ArrayList<ItemDenominationStampa> fondoCassa, boolean is_valigia, double overflowTotLast) {
        AxonMicrelecReplyPacketData reply;
        try {
            instanceAxon();
            this.instance.checkPrinterStatus();
            this.instance.startQueuing();
            this.instance.printNonFiscalLine("STAMPA " + (!is_valigia ? "INVENTARIO" : "VALIGIA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalLine("DATA : " + formatHour.format(GregorianCalendar.getInstance().getTime()), NO_PARAMS_CENTER);
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalLine("CASSIERE : " + cassiere.getNominativo(), NO_PARAMS);
            this.instance.printNonFiscalEmptyLine();
            String format = modelPrinter.is80mm() ? "%-16s%11s%14s%7s" : "%-14s%6s%8s%4s";
            this.instance.printNonFiscalLine(String.format(format, "DESCRIZIONE", "PZ.", "TOTAL", "TIPO"), BOLD_PARAMS);
            this.instance.printNonFiscalBreakLine();
            int totTagli = 0;
            int pezziTot = 0, pezziTotVal = 0, pezziTotOf = 0;
            // The overflow total starts from overflowTotLast, so the previous overflow amount
            // carries into this report.
            double overflowTot = overflowTotLast, valigiaTot = 0, cassettoTot = 0;
            for (ItemDenominationStampa denominationStampa : inventario) {
                ItemDenominationStampa itemRef = null;
                // Pieces matching by value in valigiaArray count as drawer (CA) pieces; what is
                // left of the inventory count is external and goes under OF or the item's own
                // type.
                for (ItemDenominationStampa ndenominationStampa : valigiaArray) {
                    if (ndenominationStampa.getValue() == denominationStampa.getValue()) {
                        itemRef = ndenominationStampa;
                        break;
                    }
                }
                // With no match, every piece counts as external.
                int pezzi_cassetto = itemRef != null ? itemRef.getPezzi() : 0;
                int pezzi_ext = denominationStampa.getPezzi() - pezzi_cassetto;

                totTagli += pezzi_cassetto;
                pezziTot += denominationStampa.getPezzi();
                // Cents are turned into euros and rounded to 2 decimals; for example 500 cents
                // times 3 pieces gives 15.00.
                double totCassetto = Precision.round((denominationStampa.getValue() * pezzi_cassetto) / 100.0, 2, 4);
                double totExt = Precision.round((denominationStampa.getValue() * pezzi_ext) / 100.0, 2, 4);
                if (denominationStampa.getTipo().equals("OF")) {
                    pezziTotOf += pezzi_ext;
                    overflowTot += (denominationStampa.getValue() / 100.0) * pezzi_ext;
                } else {
                    pezziTotVal += pezzi_ext;
                    valigiaTot += (denominationStampa.getValue() / 100.0) * pezzi_ext;
                }
                cassettoTot += (denominationStampa.getValue() / 100.0) * pezzi_cassetto;
                if (pezzi_cassetto != 0 && !is_valigia)
                    this.instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(denominationStampa.getValue() / 100.0), pezzi_cassetto, Utils.decimalFormat(totCassetto), "CA"), NO_PARAMS);
                if (pezzi_ext != 0)
                    this.instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(denominationStampa.getValue() / 100.0), pezzi_ext, Utils.decimalFormat(totExt), denominationStampa.getTipo()), NO_PARAMS);
            }
            // In suitcase mode the drawer figures are cleared and the grand piece count becomes
            // suitcase plus overflow pieces.
            if (is_valigia) {
                cassettoTot = 0;
                totTagli = 0;
            }
            this.instance.printNonFiscalEmptyLine();
            this.instance.printNonFiscalBreakLine();
            this.instance.printNonFiscalLine("LEGENDA", BOLD_PARAMS);
            if (!is_valigia)
                this.instance.printNonFiscalLine("CA = CASSETTO", NO_PARAMS);
            this.instance.printNonFiscalLine("OF = OVERFLOW", NO_PARAMS);
            this.instance.printNonFiscalLine("VA = VALIGIA", NO_PARAMS);
            this.instance.printNonFiscalBreakLine();
            this.instance.printNonFiscalLine("SUBTOTAL", BOLD_PARAMS);
            this.instance.printNonFiscalBreakLine();
            format = modelPrinter.is80mm() ? "%-14s%11s%15s" : "%-12s%8s%12s";
            if (!is_valigia)
                this.instance.printNonFiscalLine(String.format(format, "CASSETTO", totTagli, Utils.decimalFormat(Precision.round(cassettoTot, 2, 4))), NO_PARAMS);
            else pezziTot = pezziTotVal + pezziTotOf;
            this.instance.printNonFiscalLine(String.format(format, "VALIGIA", pezziTotVal, Utils.decimalFormat(Precision.round(valigiaTot, 2, 4))), NO_PARAMS);
            this.instance.printNonFiscalLine(String.format(format, "OVERFLOW", pezziTotOf, Utils.decimalFormat(Precision.round(overflowTot, 2, 4))), NO_PARAMS);
            this.instance.printNonFiscalBreakLine();
            this.instance.printNonFiscalLine(String.format(format, "TOTAL", pezziTot, Utils.decimalFormat(Precision.round(cassettoTot + overflowTot + valigiaTot, 2, 4))), NO_PARAMS);
            if (fondoCassa != null && !is_valigia) { //Printing Fondo Cassa
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalLine("FONDO CASSA ", BOLD_PARAMS);
                format = modelPrinter.is80mm() ? "%-15s%10s%23s" : "%-12s%8s%12s";
                this.instance.printNonFiscalLine(String.format(format, "DESCRIZIONE", "PZ.", "TOTAL"), BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                double fondoCassaTot = 0;
                int fondoCassaPezzi = 0;
                for (ItemDenominationStampa denominationStampa : fondoCassa) {
                    fondoCassaPezzi += denominationStampa.getPezzi();
                    fondoCassaTot += (denominationStampa.getPezzi() * denominationStampa.getValue()) / 100.0;
                    this.instance.printNonFiscalLine(String.format(format, Utils.decimalFormat(denominationStampa.getValue() / 100.0), denominationStampa.getPezzi(), Utils.decimalFormat((denominationStampa.getPezzi() * denominationStampa.getValue()) / 100.0)), NO_PARAMS);
                }
                this.instance.printNonFiscalLine(String.format(format, "TOTAL", fondoCassaPezzi, Utils.decimalFormat(Precision.round(fondoCassaTot, 2, 4))), BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                // Deposit is drawer total minus the cash float, shown as 0 when negative; for
                // example 300 - 200 prints 100.00.
                double versato = Utils.substract(cassettoTot, fondoCassaTot);
                this.instance.printNonFiscalLine("SUBTOTAL", BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "INVENTARIO EURO", Utils.decimalFormat(Precision.round(cassettoTot + valigiaTot + overflowTot, 2, 4))), NO_PARAMS);
                this.instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "FONDO CASSA EURO", Utils.decimalFormat(Precision.round(fondoCassaTot, 2, 4))), NO_PARAMS);
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalLine(String.format(modelPrinter.formatRow2Param(14), "VERSAMENTO EURO", Utils.decimalFormat(Precision.round(versato > 0 ? versato : 0, 2, 4))), BOLD_PARAMS);
                this.instance.printNonFiscalBreakLine();
                this.instance.printNonFiscalEmptyLine();
            }
            // All lines are queued between startQueuing and stopQueing and sent together; "m/" is
            // queued last.
            this.instance.writeCommand("m/");
            this.instance.stopQueing();
            this.instance.getStatusQueing();
            // Success is reported as status 0 only after the queue has been flushed and its status
            // read.
            reply = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            reply = e.getReplyPacketData();
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - STAMPA INVENTARIO GLORY- " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            reply = new AxonMicrelecReplyPacketData(-55003, null);
        } finally {
            this.instance.disconnect();
        }
        return reply;
    }
}

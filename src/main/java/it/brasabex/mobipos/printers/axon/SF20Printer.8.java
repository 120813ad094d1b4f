package it.brasabex.mobipos.printers.axon;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecReplyPacketData;
import it.brasabex.library.printerlibrary.axon.IAxonMicrelecProtocol;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;

public class SF20Printer extends AbstractPrinter {

    private final IAxonMicrelecProtocol instance;

    @Override
    public AxonMicrelecReplyPacketData printMovimentoMagazzino(HeaderMovMag movMag, Cassiere operatore) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();
            instance.printNonFiscalLine("Movimento Magazzino", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();
            // Dates are parsed with parseFormat and printed with format. A date that cannot be
            // parsed ends the whole print with -55003.
            instance.printNonFiscalLine("Movimento registrato : " + format.format(parseFormat.parse(movMag.getDataIns())), NO_PARAMS);

            if (!movMag.getDataDocumento().isEmpty())
                instance.printNonFiscalLine("Movimento del  : " + format.format(parseFormat.parse(movMag.getDataDocumento())), NO_PARAMS);

            if (!movMag.getSerieDocumento().isEmpty() && movMag.getNumeroDocumento() > 0)
                instance.printNonFiscalLine("Serie-Numero : " + movMag.getSerieDocumento() + "-" + movMag.getNumeroDocumento(), NO_PARAMS);

            if (movMag.getTipoDocumento() > 0)
                instance.printNonFiscalLine("Tipo documento : " + mContext.getResources().getStringArray(R.array.tipoDocumentoMagazzino)[movMag.getTipoDocumento()], NO_PARAMS);

            instance.printNonFiscalBreakLine();

            if (movMag.getNote() != null && !movMag.getNote().isEmpty()) {
                instance.printNonFiscalLine("Note documento", new WritePrinterParams(WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalMultiLine(movMag.getNote(), NO_PARAMS);
            }

            instance.printNonFiscalLine("Operatore : " + movMag.getEuser(), NO_PARAMS);
            instance.printNonFiscalLine("Causale : " + movMag.getCausaleMagazzino().getDescrizione(), NO_PARAMS);
            instance.printNonFiscalLine("Punto Vendita : " + pv.getDescrizione(), NO_PARAMS);
            instance.printNonFiscalLine("Punto Cassa : " + pc.getDescrizione(), NO_PARAMS);
            instance.printNonFiscalBreakLine();

            String headerFormat, rowFormat, footFormat;
            int lCode, lDescrizione, startUM;

            // When product money is shown, each product takes two lines: code, description and
            // unit, then quantity, unit price and total. Without it, everything fits on one line
            // with the quantity. The field widths depend on whether the paper is 80 mm.
            if (movMag.isHaveProductMoney()) {
                headerFormat = (modelPrinter.is80mm() ? "%-16s%-26s%5s" : "%-12s%-16s%4s");

                footFormat = (modelPrinter.is80mm() ? "%10s%19s%17s" : "%8s%12s%12s");

                // These widths are the lengths passed to the product getters, so each value fits
                // its column in the format strings above.
                lCode = (modelPrinter.is80mm() ? 16 : 12);
                lDescrizione = (modelPrinter.is80mm() ? 26 : 16);
                startUM = (modelPrinter.is80mm() ? 5 : 4);
                instance.printNonFiscalLine(String.format(headerFormat, "Codice", "Descrizione", "UM"), BOLD_PARAMS);
                instance.printNonFiscalLine(String.format(footFormat, "Qta", "Prz.Unitario", "Total"), BOLD_PARAMS);
            } else {
                headerFormat = (modelPrinter.is80mm() ? "%-12s%-24s%-4s%8s" : "%-8s%14s%3s%7s");

                lCode = (modelPrinter.is80mm() ? 11 : 8);
                lDescrizione = (modelPrinter.is80mm() ? 23 : 14);
                startUM = (modelPrinter.is80mm() ? 4 : 3);
                footFormat = "";
                instance.printNonFiscalLine(String.format(headerFormat, "Codice", "Descrizione", "UM", "Qta"), BOLD_PARAMS);
            }

            instance.printNonFiscalBreakLine();

            for (MovMagProdotto movMagProdotto : movMag.getProdotti()) {
                if (movMag.isHaveProductMoney()) {
                    instance.printNonFiscalLine(String.format(headerFormat, movMagProdotto.getCodice(lCode), movMagProdotto.getDescrizione(lDescrizione), movMagProdotto.getUom(startUM)), BOLD_PARAMS);
                    instance.printNonFiscalLine(String.format(footFormat, Utils.threeDecimalFormat(movMagProdotto.getQty()), Utils.decimalFormat(movMagProdotto.getPrice()), Utils.decimalFormat(movMagProdotto.getTotale())), BOLD_PARAMS);
                } else {
                    instance.printNonFiscalLine(String.format(headerFormat, movMagProdotto.getCodice(lCode), movMagProdotto.getDescrizione(lDescrizione), movMagProdotto.getUom(startUM), Utils.threeDecimalFormat(movMagProdotto.getQty())), BOLD_PARAMS);
                }
            }

            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalBreakLine();

            stampaFilialeTermCassiere(pv.getId(), pc.getId(), operatore.getId());

            instance.printNonFiscalEmptyLine();
            // The same closing sequence is used at the end of every print here: send "m/", stop
            // the queue, then read the queue status.
            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();

            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            // -55003 is the code returned for any failure that is not a protocol error. Protocol
            // errors return the device's own reply instead.
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            // The connection is always closed, whether the print succeeded or failed.
            instance.disconnect();
        }
        return packetData;
    }

    @Override
    public AxonMicrelecReplyPacketData printReportScarto(HeaderScarto scarto, Cassiere operatore) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            instance.startQueuing();

            // Unlike the warehouse movement print, this print starts with the shop header.
            stampaIntestazione(3, false);

            instance.printNonFiscalLine("MOVIMENTO DI SCARTO", new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();

            stampaCorpoMovimentoScarto(scarto);
            instance.printNonFiscalEmptyLine();

            stampaFilialeTermCassiere(pv.getId(), pc.getId(), operatore.getId());
            instance.printNonFiscalEmptyLine();

            instance.writeCommand("m/");
            instance.stopQueing();
            instance.getStatusQueing();

            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    @Override
    public AxonMicrelecReplyPacketData printChiusuraPos(ArrayList<ChiusuraPOSResult> chiusuraPOS) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();

            // Each POS result is queued, fed and flushed on its own. If one result fails, the ones
            // before it are already printed and the rest are skipped.
            for (ChiusuraPOSResult chiusura : chiusuraPOS) {
                instance.startQueuing();
                // Any result other than "OK", ignoring case, prints a fixed error line in place of
                // the receipt. A null result or receipt throws and ends up as -55003.
                if (chiusura.getResultOfTransaction().equalsIgnoreCase("OK")) {
                    // A receipt is split into blocks on triple line breaks and then into lines,
                    // and each line is printed centered. Blank lines inside a block are kept, but
                    // the block separators themselves are dropped.
                    String[] arrayMessage = chiusura.getReceipt().split("\\n\\n\\n");
                    for (String message : arrayMessage) {
                        for (String row : message.split("\\n")) {
                            // Slashes are replaced with dashes before printing. Every command sent
                            // to the device in this class uses "/" as the field separator.
                            instance.printNonFiscalLine(Utils.fixStringSf20(row.replace("/", "-")), NO_PARAMS_CENTER);
                        }
                    }
                } else {
                    instance.printNonFiscalLine("Errore nella risposta del pos !", NO_PARAMS_CENTER);
                }

                instance.printNonFiscalEmptyLine(2);
                instance.writeCommand("m/");
                instance.stopQueing();
                instance.getStatusQueing();
            }

            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    @Override
    public AxonMicrelecReplyPacketData writeOnDisplay(ItemMonitorFiscale item) {
        instanceAxon();
        // Each display line is sent in its own command, line 1 and then line 2. The connection is
        // released only on error; on success it stays open for later updates.
        try {
            instance.writeCommand("7/0/1/" + Utils.fixStringSf20(item.getLineOne()) + "/");
            instance.writeCommand("7/0/2/" + Utils.fixStringSf20(item.getLineTwo()) + "/");
            return new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            instance.disconnect();//libero risorse
            return e.getReplyPacketData();
        } catch (Exception e) {
            instance.disconnect();//libero risorse
            MainLogger.getInstance(mContext).writeLog("ERROR - OPERAZIONI CASSA - AXON HYDRA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
            return new AxonMicrelecReplyPacketData(-55003, null);
        }
    }

    @Override
    public AxonMicrelecReplyPacketData stampaTraferimentoCard(PayedCardBasic from, PayedCardBasic to, Cassiere operatore) {
        AxonMicrelecReplyPacketData packetData;
        try {
            instanceAxon();
            instance.checkPrinterStatus();
            // Unlike the other prints, this one does not queue: lines go straight to the device.
            instance.printNonFiscalLine("TRASFERIMENTO CREDITO  " + (to instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("IMPORTO TRASFERITO EURO : ", NO_PARAMS);
            instance.printNonFiscalLine(Utils.decimalFormat(from.getSaldoInConto()), NO_PARAMS);
            instance.printNonFiscalLine("DALLA CARD: ", NO_PARAMS);
            instance.printNonFiscalLine(from.getNumCard(), NO_PARAMS);
            instance.printNonFiscalLine(from.getNome() + " " + from.getCognome(), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
            instance.printNonFiscalLine("ALLA CARD: ", NO_PARAMS);
            instance.printNonFiscalLine(to.getNumCard(), NO_PARAMS);
            instance.printNonFiscalLine(to.getNome() + " " + to.getCognome(), NO_PARAMS);
            instance.printNonFiscalEmptyLine(2);
            instance.printNonFiscalLine("Operatore", NO_PARAMS);
            // The operator id is left-padded with zeros to 8 characters, for example 42 becomes
            // "00000042". Ids longer than 8 digits are not cut.
            instance.printNonFiscalLine(String.format("%8s", operatore.getId()).replace(' ', '0'), NO_PARAMS);
            instance.printNonFiscalEmptyLine();

            instance.writeCommand("m/");
            packetData = new AxonMicrelecReplyPacketData(0, "");
        } catch (AxonMicrelecProtocolException e) {
            packetData = e.getReplyPacketData();
        } catch (Exception e) {
            packetData = new AxonMicrelecReplyPacketData(-55003, null);
            DebugLogger.getInstance().writeException(e);
        } finally {
            instance.disconnect();
        }
        return packetData;
    }

    /*
    Stampa i valori nutrizionali dei prodotti venduti che li hanno
     */
    public void stampaValoriNutrizionali(ArrayList<VenbanRow> items, long scontrinoNumber, String receiptDate) {
        try {
            //Se non ho nessun articolo con valori nutrizionali non li stampo
            if (items.stream().anyMatch(r -> r.getValoriNutrizionali() != null && !r.getValoriNutrizionali().isEmpty())) {
                instance.checkPrinterStatus();

                instance.startQueuing();

                instance.printNonFiscalEmptyLine();
                instance.printNonFiscalLine("VALORI NUTRIZIONALI", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalLine("SC. NUM " + scontrinoNumber + " DEL " + receiptDate, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                instance.printNonFiscalEmptyLine(2);

                for (VenbanRow venbanRow : items) {
                    if(venbanRow.getValoriNutrizionali() != null && !venbanRow.getValoriNutrizionali().isEmpty()) {
                        // Menu-section rows (non-zero section id) get an indented "   * " marker,
                        // and their quantity is shown only when it differs from 1. Plain rows
                        // always show the quantity. Both are cut to 48 characters and right-padded
                        // to 48.
                        if (venbanRow.getIdSezioneMenu() != 0)
                            instance.printNonFiscalLine(String.format("%-48s", Utils.substring((venbanRow.getQty() != 1 ? venbanRow.getQtyToPrint() + " x " : "") + "   * " + venbanRow.getDescrizioneProdottoEcr(), 48)), NO_PARAMS);
                        else
                            instance.printNonFiscalLine(String.format("%-48s", Utils.substring(venbanRow.getQtyToPrint() + " x " + venbanRow.getDescrizioneProdottoEcr(), 48)), NO_PARAMS);
                        for (OrdineValoreNutrizionale ovn : venbanRow.getValoriNutrizionali())
                            instance.printNonFiscalLine(String.format("%-29s", ovn.getDescrizione() + " (" + ovn.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(ovn.getTotale(), ovn.getDecimali())), NO_PARAMS);
                        instance.printNonFiscalEmptyLine(2);
                    }
                }

                instance.writeCommand("m/");
                instance.stopQueing();

                // Waits one second after the queue is stopped and before the final command is
                // sent. Removing the pause changes the timing between these two commands.
                Thread.sleep(1000);

                instance.writeDoubleQ6();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
    }

    @Override
    public AxonMicrelecReplyPacketData stampaTallonsPayedCard(PayedCardBasic card, boolean createConnection) throws AxonMicrelecProtocolException, IOException, InterruptedException, ParseException {
        if (createConnection) {
            instanceAxon();
            instance.checkPrinterStatus();
        }
        instance.printNonFiscalEmptyLine();
        // Operation types other than RICARICA, EMISSIONE and PAGAMENTO print no title and no
        // amount line.
        switch (card.getTypeOperazione()) {
            case RICARICA:
                instance.printNonFiscalLine("RICARICA " + (card instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                break;
            case EMISSIONE:
                instance.printNonFiscalLine("RILASCIO " + (card instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                break;
            case PAGAMENTO:
                instance.printNonFiscalLine("RIEPILOGO " + (card instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                break;
        }
        instance.printNonFiscalBreakLine();
        instance.printNonFiscalEmptyLine();
        instance.printNonFiscalLine("NOMINATIVO : ", NO_PARAMS);
        instance.printNonFiscalLine(card.getNome() + " " + card.getCognome(), NO_PARAMS);
        instance.printNonFiscalEmptyLine();
        if(card.haveScadenza()) {
            instance.printNonFiscalLine("VALIDA FINO AL : ", NO_PARAMS);
            instance.printNonFiscalLine(card.getDataScadenzaStr(mContext).replace("/", "-"), NO_PARAMS);
            instance.printNonFiscalEmptyLine();
        }
        switch (card.getTypeOperazione()) {
            case RICARICA:
            case EMISSIONE:
                instance.printNonFiscalLine(String.format("%-16s%16s", "IMPORTO EUR :", Utils.decimalFormat(card.getSaldo())), NO_PARAMS);
                break;
            case PAGAMENTO:
                // For a payment, the remaining balance is the card balance minus the amount used
                // in this transaction.
                instance.printNonFiscalLine(String.format("%-16s%16s", "SALDO RESIDUO :", Utils.decimalFormat(Utils.substract(card.getSaldo(), card.getSaldoInConto()))), NO_PARAMS);
                break;
        }
        instance.printNonFiscalEmptyLine();
        // The card number is always printed except for an issue whose profile turns card-number
        // printing off.
        if (!card.getTypeOperazione().equals(CardOperazioneType.EMISSIONE) || card.getProfilo().isStampaNumCard()) {
            // The length field must equal the number of characters in the card number that follows
            // it.
            instance.writeCommand("[/60/2/2/73/" + card.getNumCard().length() + "/" + card.getNumCard() + "//");
            instance.printNonFiscalEmptyLine();
        }
        instance.writeCommand("7/1/6//");
        return new AxonMicrelecReplyPacketData(0, "");
    }
}

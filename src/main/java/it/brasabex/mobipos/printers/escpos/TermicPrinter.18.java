package it.brasabex.mobipos.printers.escpos;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanGenerazioneCoupon;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.StringAlignUtils;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;

    private final int spaceEnd;

    private void stampaCoupon(CouponRegolaGenerazione coupon) throws Exception {
        writeTermic.writeDividerLine();
        writeTermic.writeText("COUPON", new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
        writeTermic.writeDividerLine();
        // The header rows are optional. An error while reading them is only logged, and the
        // discount, dates and QR code still print.
        try {
            boolean print = false;
            if (!StringUtils.isEmpty(coupon.getIntestazioneConfigurazione().getRow1().getText())) {
                StringAlignUtils utils = new StringAlignUtils(dimensionChar(), CouponsController.getAlignementCoupon(coupon.getIntestazioneConfigurazione().getRow1().getAlign()));
                writeTermic.writeText(utils.format(coupon.getIntestazioneConfigurazione().getRow1().getText()));
                print = true;

            }
            if (!StringUtils.isEmpty(coupon.getIntestazioneConfigurazione().getRow2().getText())) {
                StringAlignUtils utils = new StringAlignUtils(dimensionChar(), CouponsController.getAlignementCoupon(coupon.getIntestazioneConfigurazione().getRow2().getAlign()));
                writeTermic.writeText(utils.format(coupon.getIntestazioneConfigurazione().getRow2().getText()));
                print = true;

            }
            if (!StringUtils.isEmpty(coupon.getIntestazioneConfigurazione().getRow3().getText())) {
                StringAlignUtils utils = new StringAlignUtils(dimensionChar(), CouponsController.getAlignementCoupon(coupon.getIntestazioneConfigurazione().getRow3().getAlign()));
                writeTermic.writeText(utils.format(coupon.getIntestazioneConfigurazione().getRow3().getText()));
                print = true;

            }
            if (!StringUtils.isEmpty(coupon.getIntestazioneConfigurazione().getRow4().getText())) {
                StringAlignUtils utils = new StringAlignUtils(dimensionChar(), CouponsController.getAlignementCoupon(coupon.getIntestazioneConfigurazione().getRow4().getAlign()));
                writeTermic.writeText(utils.format(coupon.getIntestazioneConfigurazione().getRow4().getText()));
                print = true;

            }
            if (!StringUtils.isEmpty(coupon.getIntestazioneConfigurazione().getRow5().getText())) {
                StringAlignUtils utils = new StringAlignUtils(dimensionChar(), CouponsController.getAlignementCoupon(coupon.getIntestazioneConfigurazione().getRow5().getAlign()));
                writeTermic.writeText(utils.format(coupon.getIntestazioneConfigurazione().getRow5().getText()));
                print = true;

            }
            // The spacing and divider are added only if at least one header row was printed, so an
            // empty header does not leave a blank gap.
            if (print) {
                writeTermic.newLine(2);
                writeTermic.writeDividerLine();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
        }
        // Type 2 is a fixed amount shown with the currency. Any other type is a percentage, cast
        // to int so the decimals are cut off.
        writeTermic.writeText(getString(R.string.sconto)
                + (coupon.getTipo() == 2 ? Utils.decimalFormat(coupon.getValore()) + DigitUtils.currencyName() : ((int) coupon.getValore()) + " %"), NO_PARAMS_CENTER);
        // A minimum spend of 0 means no limit, so that line is skipped.
        if (coupon.getSpesaMinimaCoupon() != 0) {
            writeTermic.writeText(getString(R.string.prUtilizzaSuSpesa) + Utils.decimalFormat(coupon.getSpesaMinimaCoupon()) + DigitUtils.currencyName(), NO_PARAMS_CENTER);
        }
        if (coupon.isUsaSoloFidelizzati()) {
            writeTermic.writeText(getString(R.string.prUtilizzaConCarta), NO_PARAMS_CENTER);
        }
        writeTermic.writeText(getString(R.string.validoDal) + " " + DateController.getInstance(mContext).toCurrentPatternData(coupon.getFrom()) + " " + getString(R.string.al) + " " + DateController.getInstance(mContext).toCurrentPatternData(coupon.getTo()), NO_PARAMS_CENTER);
        writeTermic.writeText(getString(R.string.prNeiPuntiVendita), NO_PARAMS_CENTER);
        writeTermic.newLine(2);
        writeTermic.stampaQr(coupon.getCodice());
        writeTermic.newLine(2);
        writeTermic.writeText(coupon.getCodice(), NO_PARAMS_CENTER);
        // spaceEnd feeds the paper past the cutter before the cut so the last line is not sliced.
        writeTermic.newLine(spaceEnd);
        writeTermic.cutPaper();
    }



    public TermicReplyPacketData stampaRicevuta(TreeNode<? extends RigaVenditaAbstract> data, Venban venban, Cassiere cassiere, Fidelity fidelity, ArrayList<CloudOrdini> fidelityList) {
        return stampaRicevuta(data, venban, cassiere, fidelity, fidelityList, null);
    }

    public TermicReplyPacketData stampaRicevuta(TreeNode<? extends RigaVenditaAbstract> data, Venban venban, Cassiere cassiere, Fidelity fidelity, ArrayList<CloudOrdini> fidelityList, PayedCardBasic payedCardBasic) {
        try {
            // If the printer cannot connect, the method returns -3 before printing anything. The
            // finally block still closes the connection.
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            // This total adds up only the printed rows. It can differ from venban.getTotale(),
            // which is used for the coupon.
            double total = 0;
            // Rows are grouped first, so size checks and totals below count the grouped rows.
            data = MobiposController.raggruppaMovimenti(data, pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId()));
            writeTermic.newLine(1);
            // On 32-character paper the columns are centred. On wider paper they start at the left
            // edge.
            WritePrinterParams p = new WritePrinterParams(dimensionChar() == 32 ? WritePrinterParams.Alignment.CENTER : WritePrinterParams.Alignment.START);
            Intestazione intest = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
            if (intest != null) {
                if (!intest.getRow1().trim().isEmpty())
                    writeTermic.writeText(intest.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                if (!intest.getRow2().trim().isEmpty())
                    writeTermic.writeText(intest.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                if (!intest.getRow3().trim().isEmpty())
                    writeTermic.writeText(intest.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                if (!intest.getRow4().trim().isEmpty())
                    writeTermic.writeText(intest.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                if (!intest.getRow5().trim().isEmpty())
                    writeTermic.writeText(intest.getRow5(dimensionChar()), NO_PARAMS_CENTER);
            }
            writeTermic.writeDividerLine();
            // The column widths here (8 + 23 + 15) match the item rows below, so the headings line
            // up with the values.
            writeTermic.writeText("NET   kg" + String.format(allignEnd(23), "E/kg") + String.format("%15s", DigitUtils.currencyName()), new WritePrinterParams(true, true, dimensionChar() == 32 ? WritePrinterParams.Alignment.CENTER : WritePrinterParams.Alignment.START));
            writeTermic.writeDividerLine();
            for (RigaVenditaAbstract row : data.toValueList()) {
                // A PVP row is skipped only when printRowFiscal says it is fiscal. It is also left
                // out of the total, while data.getSize() below still counts it.
                if (printRowFiscal(row) && row.getTipo().equalsIgnoreCase("PVP")) {
                    continue;
                }
                writeTermic.writeText("   " + row.getDescrizioneProdottoEcr(), p);
                writeTermic.writeText(String.format("%-8s", row.getQtyToPrint()) + String.format(allignEnd(23), Utils.decimalFormat(row.getPrezzo())) + String.format("%15s", Utils.decimalFormat(row.getTotale())), p);
                total += row.getTotale();
            }
            writeTermic.writeDividerLine();
            writeTermic.writeText("ART(" + String.format("%-4s", " " + data.getSize() + ")") + String.format(allignEnd(23), getString(R.string.total)) + String.format("%15s", Utils.decimalFormat(total)), new WritePrinterParams(true, true, dimensionChar() == 32 ? WritePrinterParams.Alignment.CENTER : WritePrinterParams.Alignment.START));
            writeTermic.writeDividerLine();
            writeTermic.writeText(DateController.getInstance(mContext).toCurrentPatternData(DateController.internTodayDate()), p);
            writeTermic.writeText(getString(R.string.prCashier) + cassiere.getNominativo(), p);
            writeTermic.newLine();
            if (pc.getStampaSituazionePunti() && (fidelity != null)) {
                stampaSituazioniPunti((fidelityList != null && !fidelityList.isEmpty() ? fidelityList.get(0) : null), venban, fidelity);
            }
            String barcode;
            switch (pc.getTallonBarcodeTermica()) {
                case 1: {
                    //BARCODE CODICE 128 CON PLU +PESO
                    String val = null;
                    if (data.getSize() == 1) {
                        RigaVenditaAbstract ra = data.getValueAtPosition(0);
                        if (ra != null) {
                            Prodotto prod = dbHandler.getProductById(ra.getIdProdotto(), pv.getCountryId());
                            if (prod != null) {
                                val = "2";
                                // Barcode body: a leading "2", the PLU left-padded with zeros to 6
                                // digits, then 5 digits of quantity with the comma stripped.
                                // Example: PLU 42 and 1,250 kg give "2" + "000042" + "01250". A
                                // longer value is not cut, so the body can grow past 12 digits.
                                val += String.format("%6s", prod.getPlu()).replace(' ', '0');
                                val += String.format("%5s", Utils.threeDecimalFormat(ra.getQty()).replace(",", "")).replace(' ', '0');
                            }
                        }
                    } else {
                        // With more than one row, no product code fits the barcode, so the PLU
                        // field takes the configured generic code and the amount field takes the
                        // receipt total instead.
                        val = "2" + String.format("%6s", pc.getTallonBarcodeTermicaGenerica()).replace(' ', '0');
                        // The total is written in cents by dropping the decimal comma. Example:
                        // 12,34 becomes "01234". A total of 1000,00 or more gives 6 digits and
                        // makes the barcode one digit longer.
                        val += String.format("%5s", Utils.decimalFormat(total).replace(",", "")).replace(' ', '0');
                    }
                    // If there is one row but the product is not found, val stays null and goes
                    // into the check-digit step as null.
                    barcode = MobiposController.calcutateCheckDigit(val);
                }
                break;
                case 2: {
                    //BARCODE CODICE 128 CON PLU +PREZZO
                    String val = null;
                    if (data.getSize() == 1) {
                        RigaVenditaAbstract ra = data.getValueAtPosition(0);
                        if (ra != null) {
                            Prodotto prod = dbHandler.getProductById(ra.getIdProdotto(), pv.getCountryId());
                            if (prod != null) {
                                val = "2";
                                val += String.format("%6s", prod.getPlu()).replace(' ', '0');
                                // Same layout as the weight barcode, but the last 5 digits hold
                                // the row total in cents instead of the quantity.
                                val += String.format("%5s", Utils.decimalFormat(ra.getTotale()).replace(",", "")).replace(' ', '0');
                            }
                        }
                    } else {
                        val = "2" + String.format("%6s", pc.getTallonBarcodeTermicaGenerica()).replace(' ', '0');
                        val += String.format("%5s", Utils.decimalFormat(total).replace(",", "")).replace(' ', '0');
                    }
                    barcode = MobiposController.calcutateCheckDigit(val);
                }
                break;
                default: {
                    //BARCODE CODICE 128 CON ID UNIVOCO GENERATO DAL PUNTO VENDITA/CASSA/VENDITA
                    barcode = String.format("%3s", ao.getIdPuntoVendita()).replace(' ', '0') + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0");
                }
            }
            writeTermic.newLine();
            writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            // Centring is switched on only around the barcode and set back to START after it, so
            // the text that follows keeps its left alignment.
            writeTermic.stampaBarcode(barcode, 67);
            writeTermic.setAllignament(WritePrinterParams.Alignment.START);
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash), p);
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'), p);
            writeTermic.newLine();
            stampaPiePagina(intest);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();

            // The coupon is chosen after the receipt paper is cut, so it prints as a separate
            // slip. The user type is FIDELITY only when the sale has a fidelity id other than 0.
            CouponRegolaGenerazione c = CouponsController.getNextCouponCodeByType(mContext, venban.getTotale(), venban.getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN, ao);
            if (c != null) {
                stampaCoupon(c);

                // Aggiorno venban per mettere codice coupon
                venban.setVenbanGenerazioneCoupon(new VenbanGenerazioneCoupon(venban.getId(), c.getCodice()));
                // The coupon is removed from the pool only after it has printed. If stampaCoupon
                // throws, this line is skipped and the catch returns -2.
                CouponsController.removeCoupon(mContext, c, venban.getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN);
            }

            if (payedCardBasic != null) {
                // Card slips print unless the profile is a wallet and an email is set, so a wallet
                // card with no email still gets paper.
                if (!payedCardBasic.getProfilo().isWallet() || payedCardBasic.getEmail().isEmpty())
                    stampaTallonsPayedCard(payedCardBasic, false);
            }

            return new TermicReplyPacketData(0, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA RICEVUTA - STAMPANTE TERMICA - ERROR " + e.getMessage());
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            // The connection is always closed here, including after the early -3 return and after
            // any error.
            writeTermic.disableConnection();
        }
    }

    public void stampaSituazioniPunti(CloudOrdini estore, Venban venban, Fidelity fidelity) throws Exception {
        writeTermic.writeDividerLine();
        writeTermic.writeText(getString(R.string.fid1));
        writeTermic.writeText("FIDELITY CARD: " + fidelity.getNumCard(), new WritePrinterParams(true, true));
        //RECUPERO E DECREMENTO I DI QUELLI USATI PER STAMPARLI CORRETTAMENTE NEL CASO DI UTILIZZO PUNTI
        int saldoTotale = fidelity.getPuntiDisponibli();
        ProfiloFidelity fid = dbHandler.getFidelityProfileById(fidelity.getIdProfilo(), null);
        if (venban != null) {
            int puntiUsati = venban.getVenbanFidelity().getPuntiUsati();
            saldoTotale += venban.getVenbanFidelity().getPuntiPresi() - venban.getVenbanFidelity().getPuntiUsati();
            // Points redeemed on a linked e-store order are added to the "used" line only. They do
            // not change the balance calculated above.
            if (venban.getIdOrdineEstore() != 0L && estore != null) {
                puntiUsati += estore.getPuntiUsati();
            }
            writeTermic.writeText(printValUtilizzatoFid(fid, puntiUsati));
            writeTermic.writeText(printValGuadagnatoFid(fid, venban.getVenbanFidelity().getPuntiPresi()));
            // The previous balance is the card value before this sale's adjustment.
            writeTermic.writeText(printValPrecedenteFid(fid, fidelity.getPuntiDisponibli()));
        }
        writeTermic.writeText(printValDispFid(fid, saldoTotale));
        writeTermic.writeDividerLine();
        writeTermic.newLine();
    }

    @Override
    public TermicReplyPacketData stampaSaldoPuntiFidelity(Fidelity fidelity) {
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            // Stampo tallone
            writeTermic.newLine(3);
            writeTermic.writeText(getString(R.string.fid1), B_H_CENTER_PARAMS);
            writeTermic.writeDividerLine();
            writeTermic.writeText("FIDELITY CARD : " + fidelity.getNumCard());
            ProfiloFidelity fid = dbHandler.getFidelityProfileById(fidelity.getIdProfilo(), null);
            // Earned points are shown as available plus used. Example: 50 available and 10 used
            // gives 60.
            writeTermic.writeText(printValGuadagnatoFid(fid, fidelity.getPuntiDisponibli() + fidelity.getPuntiUsati()));
            writeTermic.writeText(printValUtilizzatoFid(fid, fidelity.getPuntiUsati()));
            writeTermic.writeText(printValDispFid(fid, fidelity.getPuntiDisponibli()));
            writeTermic.writeDividerLine();
            writeTermic.newLine();
            stampaCurrentData(writeTermic, null);
            // This slip is not cut after the trailing feed, unlike the receipt and the transfer
            // slip.
            writeTermic.newLine(spaceEnd);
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

    @Override
    public TermicReplyPacketData stampaTraferimentoCard(PayedCardBasic orig, PayedCardBasic dest, Cassiere cas) {
            try {
                if (!writeTermic.connection())
                    return new TermicReplyPacketData(-3, getString(R.string.p_08));
                writeTermic.newLine(2);
                writeTermic.writeText("TRASFERIMENTO CREDITO  " + (dest instanceof GiftCard ? "GIFT CARD" : "PREPAGATA"), new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();
                writeTermic.writeText(String.format("%-16s", "IMPORTO TRASFERITO EURO : "), NO_PARAMS);
                // Euro wording is fixed here, while other slips use DigitUtils.currencyName().
                writeTermic.writeText(String.format("%-16s", Utils.decimalFormat(orig.getSaldoInConto())), NO_PARAMS);
                writeTermic.writeText("DALLA CARD: ", NO_PARAMS);
                writeTermic.writeText(orig.getNumCard(), NO_PARAMS);
                writeTermic.writeText(orig.getNome() + " " + orig.getCognome(), NO_PARAMS);
                writeTermic.newLine();
                writeTermic.writeText("ALLA CARD: ", NO_PARAMS);
                writeTermic.writeText(dest.getNumCard(), NO_PARAMS);
                writeTermic.writeText(dest.getNome() + " " + dest.getCognome(), NO_PARAMS);
                writeTermic.newLine(2);
                writeTermic.writeText("Operatore", NO_PARAMS);
                writeTermic.writeText(String.format("%8s", (cas.getId())).replace(' ', '0'), NO_PARAMS);
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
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

package it.brasabex.mobipos.printers.escpos;

import com.google.common.base.Splitter;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineRowVarianteEstore;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;

public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;
    private final int spaceEnd;
    private final SimpleDateFormat formatData;

    /**
     * Prints nutritional values only for products that have them. The order header and the paper
     * cut happen only if at least one product qualifies, so an empty list or a list without values
     * prints nothing.
     */
    public void stampaValoriNutrizionaliEstore(ArrayList<OrdineBodyEstore> prodotti, long numeroOrdine) {
        try {
            // Unlike the other print methods, this one neither opens nor closes the connection, so
            // it relies on an already open writer.
            if (prodotti.stream().anyMatch(p -> p.getValoriNutrizionali() != null && !p.getValoriNutrizionali().isEmpty())) {
                writeTermic.writeDividerLine();
                writeTermic.writeText("ORDINE NUM. #" + numeroOrdine, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();

                for (OrdineBodyEstore o : prodotti) {
                    if (o.getValoriNutrizionali() == null || o.getValoriNutrizionali().isEmpty())
                        continue;

                    // Lines are cut to 42 characters. Products that belong to a menu or menu
                    // section get an asterisk marker, and their variants are indented to match.
                    writeTermic.writeText(Utils.substring(o.getQty() + " x " + (o.getIdSezioneMenu() == 0 && o.getIdMenu() == 0 ? "" : "    *") + o.getDescrizioneProdotto(), 42), new WritePrinterParams());

                    if (!o.getVarianti().isEmpty()) {
                        for (OrdineRowVarianteEstore v : o.getVarianti()) {
                            writeTermic.writeText(Utils.substring((o.getIdSezioneMenu() == 0 && o.getIdMenu() == 0 ? "" : "     ") + v.getDescrizioneMov(), 42), new WritePrinterParams());
                        }
                    }

                    for (OrdineValoreNutrizionale val : o.getValoriNutrizionali()) {
                        // The description and unit are left aligned in 29 columns, followed by a
                        // space and a 12-wide right-aligned value, giving 42 columns in total.
                        writeTermic.writeText(String.format("%-29s", val.getDescrizione() + " (" + val.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(val.getTotale(),val.getDecimali())), new WritePrinterParams());
                    }
                    writeTermic.newLine(2);
                }

                writeTermic.newLine(5);

                writeTermic.cutPaper();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR STAMPA TALLON TERMICA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));

        }
    }

    @Override
    public TermicReplyPacketData stampaDistintaCassa(Cassiere c, ArrayList<TagliView> tagli, JSONArray mov, double totContanti, double totCarte, double totAssegni, double totCredito, double totPrelievi, double totVersamenti, double fondoCassa) {

        try {
            // Reply codes used across this class: 0 means printed, -3 means no connection or an
            // I/O failure, -2 means any other exception, and -4 means there was nothing to print.
            if (writeTermic.connection()) {
                writeTermic.newLine(1);

                //Intestazione
                Intestazione i = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 3);
                if (i != null) {
                    if (!i.getRow1().trim().isEmpty())
                        writeTermic.writeText(i.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                    if (!i.getRow2().trim().isEmpty())
                        writeTermic.writeText(i.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                    if (!i.getRow3().trim().isEmpty())
                        writeTermic.writeText(i.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                    if (!i.getRow4().trim().isEmpty())
                        writeTermic.writeText(i.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                    if (!i.getRow5().trim().isEmpty())
                        writeTermic.writeText(i.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                }

                writeTermic.newLine();
                writeTermic.writeText("DISTINTA CASSA DEL " + DateController.getInstance(mContext).toCurrentPattern(DateController.internTodayDate()), NO_PARAMS_CENTER);
                writeTermic.writeDividerLine();

                writeTermic.writeText("PUNTO VENDITA : " + pv.getDescrizione(), NO_PARAMS);
                writeTermic.writeText("PUNTO CASSA : " + pc.getDescrizione(), NO_PARAMS);
                writeTermic.writeText("CASSIERE : " + c.getId() + " - " + c.getNominativo(), NO_PARAMS);
                writeTermic.writeDividerLine();

                // Only denominations with at least one piece are listed.
                for (TagliView t : tagli) {
                    if (t.getPezzi() > 0)
                        writeTermic.writeText(String.format("%-29s", t.getPezzi() + " x " + t.getStrPrint() + " EURO") + String.format("%12s", Utils.decimalFormat(t.getTotale())), NO_PARAMS);
                }
                writeTermic.writeDividerLine();

                if (totContanti > 0)
                    writeTermic.writeText(String.format("%-29s", "CONTANTI") + String.format("%12s", Utils.decimalFormat(totContanti)), NO_PARAMS);
                if (totCarte > 0)
                    writeTermic.writeText(String.format("%-29s", "CARTE") + String.format("%12s", Utils.decimalFormat(totCarte)), NO_PARAMS);
                if (totAssegni > 0)
                    writeTermic.writeText(String.format("%-29s", "ASSEGNI") + String.format("%12s", Utils.decimalFormat(totAssegni)), NO_PARAMS);
                if (totCredito > 0)
                    writeTermic.writeText(String.format("%-29s", "CREDITO") + String.format("%12s", Utils.decimalFormat(totCredito)), NO_PARAMS);

                double tot = 0;
                for (int j = 0; j < mov.length(); j++) {
                    JSONObject m = mov.getJSONObject(j);
                    // Each movement must have "descrizione" and "valore" keys. A missing key
                    // throws a JSON exception, which is reported as a -2 error after whatever was
                    // already printed.
                    writeTermic.writeText(String.format("%-29s", m.getString("descrizione")) + String.format("%12s", Utils.decimalFormat(m.getDouble("valore"))), NO_PARAMS);
                    tot += m.getDouble("valore");
                }

                if (fondoCassa > 0 || totVersamenti > 0 || totPrelievi > 0)
                    writeTermic.writeDividerLine();

                if (fondoCassa > 0) {
                    writeTermic.writeText(String.format("%-29s", "FONDO CASSA") + String.format("%12s", Utils.decimalFormat(fondoCassa)), NO_PARAMS);
                }
                if (totVersamenti > 0) {
                    writeTermic.writeText(String.format("%-29s", "VERSAMENTI") + String.format("%12s", Utils.decimalFormat(totVersamenti)), NO_PARAMS);
                }
                if (totPrelievi > 0) {
                    // Prelievi are printed negated so the row reads as an outflow, for example
                    // 50.00 prints as -50.00.
                    writeTermic.writeText(String.format("%-29s", "PRELIEVI") + String.format("%12s", Utils.decimalFormat(-totPrelievi)), NO_PARAMS);
                }

                writeTermic.writeDividerLine();
                // The cash total adds contanti, carte, assegni, credito and the JSON movement
                // values. Fondo cassa, versamenti and prelievi are printed above it but are not
                // part of this sum.
                writeTermic.writeText(String.format("%-33s", "TOTAL IN CASSA") + String.format("%12s", Utils.decimalFormat(totContanti + totCarte + totAssegni + totCredito + tot)), NO_PARAMS);
                writeTermic.writeDividerLine();

                writeTermic.newLine(2);

                writeTermic.writeText("FIRMA");

                writeTermic.newLine(2);
                writeTermic.writeText(mContext.getResources().getString(R.string.filTermCash));
                // The footer code is the point of sale and register ids padded to 4 digits and the
                // cashier id padded to 8, for example 1, 2, 15 gives 0001-0002-00000015.
                writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" +
                        String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" +
                        String.format("%8s", c.getId()).replace(' ', '0')
                );
                writeTermic.newLine(spaceEnd);

                writeTermic.cutPaper();

                return new TermicReplyPacketData(0, "");
            } else {
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            }
        } catch (SocketTimeoutException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            // The connection is released on every path, including early returns and exceptions.
            writeTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData printMovimentoMagazzino(HeaderMovMag header, Cassiere c) {
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine(1);
                writeTermic.writeText(getString(R.string.prMovMag), new WritePrinterParams(true, true, false, false, false, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                // Dates are stored in the international pattern and reformatted with formatData; a
                // value that cannot be parsed throws ParseException, which is reported as -2.
                writeTermic.writeText(getString(R.string.prMovMagRegistrato) + formatData.format(DateController.getInternationalPatternData().parse(header.getDataIns())), NO_PARAMS);
                if (!header.getDataDocumento().isEmpty())
                    writeTermic.writeText(getString(R.string.prMovMagDel) + formatData.format(DateController.getInternationalPatternData().parse(header.getDataDocumento())), NO_PARAMS);
                if (!header.getSerieDocumento().isEmpty() && header.getNumeroDocumento() > 0)
                    writeTermic.writeText(getString(R.string.prSerieNumero) + header.getSerieDocumento() + "/" + header.getNumeroDocumento(), NO_PARAMS);
                if (header.getTipoDocumento() > 0)
                    writeTermic.writeText(getString(R.string.prTipoDocument) + mContext.getResources().getStringArray(R.array.tipoDocumentoMagazzino)[header.getTipoDocumento()], NO_PARAMS);
                writeTermic.writeDividerLine();

                if (header.getNote() != null && !header.getNote().isEmpty()) {
                    writeTermic.writeText(getString(R.string.noteMag), NO_PARAMS_CENTER);

                    // Each note line is split into chunks the width of the printer line. Carriage
                    // returns become spaces so Windows line endings do not reach the printer.
                    for(String m : Utils.fixStringAndAccents(header.getNote()).trim().split("\n")) {
                        Splitter smsSpl = Splitter.fixedLength(dimensionChar());
                        for (String msg : smsSpl.split(m.replace("\r", " ")))
                            writeTermic.writeText(msg, NO_PARAMS);
                    }

                    writeTermic.writeDividerLine();
                }

                writeTermic.writeText(getString(R.string.prOperatore) + header.getEuser(), NO_PARAMS);
                writeTermic.writeText(getString(R.string.prCausale) + header.getCausaleMagazzino().getDescrizione(), NO_PARAMS);
                writeTermic.writeText(getString(R.string.detailPv) + pv.getDescrizione(), NO_PARAMS);
                writeTermic.writeText(getString(R.string.detailPc) + pc.getDescrizione(), NO_PARAMS);
                writeTermic.writeDividerLine();

                if(header.isHaveProductMoney()) {
                    writeTermic.writeText(String.format("%-14s", Utils.substring(getString(R.string.codice), 14)) + " " +
                            String.format(allignStart(19), Utils.substring(getString(R.string.descrizione), countSub(19))) + " " +
                            String.format("%3s", Utils.substring(getString(R.string.scarto30), 3)), BOLD_PARAMS);

                    writeTermic.writeText(String.format("%10s", getString(R.string.prQta)) + " " +
                            String.format(allignEnd(25), getString(R.string.prPrzUnit)) + " " +
                            String.format("%13s", getString(R.string.total)), BOLD_PARAMS);
                } else {
                    writeTermic.writeText(String.format("%-10s", Utils.substring(getString(R.string.codice), 10)) + " " +
                            String.format(allignStart(24), Utils.substring(getString(R.string.descrizione), countSub(24))) + " " +
                            String.format("%3s", Utils.substring(getString(R.string.scarto30), 3)) + " " +
                            String.format("%8s", getString(R.string.prQta)), BOLD_PARAMS);
                }

                writeTermic.writeDividerLine();

                for (MovMagProdotto p : header.getProdotti()) {
                    if(header.isHaveProductMoney()) {
                        writeTermic.writeText(String.format("%-14s", Utils.substring(p.getCodice(), 14)) + " " +
                                String.format(allignStart(19), Utils.substring(p.getDescrizione(), 23)) + " " +
                                String.format("%3s", Utils.substring(p.getUom(), 3)), NO_PARAMS);

                        writeTermic.writeText(String.format("%10s", Utils.threeDecimalFormat(p.getQty())) + " " +
                                String.format(allignEnd(25), Utils.decimalFormat(p.getPrice())) + " " +
                                String.format("%13s", Utils.decimalFormat(p.getTotale())), NO_PARAMS);
                    } else {
                        writeTermic.writeText(String.format("%-10s", Utils.substring(p.getCodice(), 10)) + " " +
                                String.format(allignStart(24), Utils.substring(p.getDescrizione(), countSub(24))) + " " +
                                String.format("%3s", Utils.substring(p.getUom(), 3)) + " " +
                                String.format("%8s", Utils.threeDecimalFormat(p.getQty())), NO_PARAMS);
                    }
                }

                writeTermic.newLine();

                writeTermic.writeDividerLine();

                writeTermic.writeText(getString(R.string.filTermCash));
                writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" +
                        String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" +
                        String.format("%8s", c.getId()).replace(' ', '0'));

                writeTermic.newLine();
                stampaCurrentData(writeTermic, null);

                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper(true);

                return new TermicReplyPacketData(0, "");
            } else {
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            }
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
    public TermicReplyPacketData stampaRescontoTavolo(OperatoreAbstract oa, Tavolo tavolo, Sala sala, int numeroConto) {
        try {
            // The movements are read before connecting, so an empty bill returns -4 without
            // touching the printer.
            TreeNode<MovimentoRisto> movimenti = dbHandler.getMovimentBy(tavolo.getId(), tavolo.getIdSala(), numeroConto);
            int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), numeroConto, false);

            if (!movimenti.isEmpty()) {
                if (writeTermic.connection()) {

                    writeTermic.writeText(getString(R.string.prRescontoTavolo), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.writeText(tavolo.getDescrizionePrint() + " - " +
                            sala.getDescrizione() +
                            (tavolo.getConti().size() > 1 ? "  - C : " + numeroConto : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();

                    writeTermic.writeText(getString(oa instanceof Cassiere ? R.string.prOperatore : R.string.prCameriere) + oa.getNominativo());
                    writeTermic.writeText(getString(R.string.numofCoperti) + coperti);

                    writeTermic.writeDividerLine();

                    writeTermic.writeText(String.format(allignStart(19), getString(R.string.scarto29)) +
                            String.format("%10s", getString(R.string.prQta)) +
                            String.format("%9s", DigitUtils.currencyName().toUpperCase()));

                    writeTermic.writeDividerLine();

                    double totale = 0;
                    double qtyTot = 0;
                    Date giorniRiferimento = null;
                    for (RigaVenditaAbstract r : movimenti.toValueList()) {
                        // A bold date heading is printed only for P, ME and PR rows, and only when
                        // the row's insert date differs from the previous heading, so rows must
                        // arrive grouped by date or the same date is printed more than once.
                        if ((r.getTipo().equalsIgnoreCase("P") || r.getTipo().equalsIgnoreCase("ME") || r.getTipo().equalsIgnoreCase("PR")) && (giorniRiferimento == null || !giorniRiferimento.equals(DateController.getInternationalPatternData().parse(r.getDataIns())))) {
                            giorniRiferimento = DateController.getInternationalPatternData().parse(r.getDataIns());
                            writeTermic.newLine();
                            writeTermic.writeText(formatData.format(giorniRiferimento), BOLD_PARAMS);
                        }

                        // C and O rows skip both the line and the total, because continue jumps
                        // past the totale accumulation at the bottom of the loop.
                        if (r.getTipo().equalsIgnoreCase("C") || r.getTipo().equalsIgnoreCase("O")) {
                            continue;
                        } else if (r.getTipo().equalsIgnoreCase("SC") || r.getTipo().equalsIgnoreCase("SCF"))
                            writeTermic.writeText(String.format(allignStart(13), Utils.substring(r.getDescrizioneProdottoEcr(), countSub(13))) +
                                    " " + String.format("%12s", Utils.decimalFormat(r.getTotale())));
                        else {
                            qtyTot += r.getQty();
                            writeTermic.writeText(String.format(allignStart(19), Utils.substring(r.getDescrizioneProdottoEcr(), countSub(19))) +
                                    " " + String.format("%9s", r.getQtyToPrint()) + " " +
                                    String.format("%8s", Utils.decimalFormat(r.getTotale())));
                        }

                        totale += r.getTotale();
                    }

                    writeTermic.writeDividerLine();

                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) +
                            String.format("%12s", Utils.decimalFormat(totale + 0)), D_HEIGHT_PARAMS);

                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                    // The singular or plural word is chosen from the truncated quantity, so 1.5
                    // pieces reads as singular; the number itself is printed whole when integral,
                    // otherwise with three decimals (for example 2.5 prints as "2.500").
                    String pezzi = " " + getString(((int) qtyTot) == 1 ? R.string.pezzoLower : R.string.pezziLower);
                    pezzi = qtyTot % 1 == 0 ? ((int) qtyTot) + pezzi : Utils.threeDecimalFormat(qtyTot) + pezzi;
                    writeTermic.writeText(pezzi);
                    stampaCurrentData(writeTermic, null);
                    writeTermic.writeDividerLine();
                    writeTermic.newLine(spaceEnd);
                    writeTermic.cutPaper(true);

                    return new TermicReplyPacketData(0, "");
                } else {
                    return new TermicReplyPacketData(-3, getString(R.string.p_08));
                }
            } else {
                return new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
            }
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

package it.brasabex.mobipos.printers.escpos;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class TermicPrinter extends AbstractPrinter {

    private final int spaceEnd;
    private final StpComanda stpComanda;
    private final IWriteTermic writeTermic;

    @Override
    public ReplyPacketData stampaTallonTicket(Cassiere c, long risultato) {
        ReplyPacketData reply;

        try {
            if (writeTermic.connection()) {

                writeTermic.newLine(2);
                writeTermic.writeDividerLine();
                writeTermic.writeText(getString(R.string.p_02) + risultato, B_H_CENTER_PARAMS);
                writeTermic.writeDividerLine();
                writeTermic.newLine(2);
                stampaFilialeTermCassiere(pv.getId(), pc.getId(), c.getId());

                writeTermic.newLine(4);
                writeTermic.cutPaper();
                // The drawer opens after the cut, so the ticket has already been separated when
                // the drawer opens.
                writeTermic.openDrawer();

                // Reply codes used here: 0 success, -3 printer not reachable (connection refused
                // or IOException), -2 any other exception, with its message.
                reply = new TermicReplyPacketData(0, "");
            } else reply = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            reply = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            reply = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            // Runs on every path, including a failed connection() and any exception, so the
            // connection is always released after each attempt.
            writeTermic.disableConnection();
        }
        return reply;
    }

    @Override
    public TermicReplyPacketData printTallonCode(ArrayList<EliminaCode> ec) {
        TermicReplyPacketData reply;
        try {
            if (writeTermic.connection()) {
                // If updatePreparazioneCode fails, no code content is printed, but the paper is
                // still fed, cut and the drawer opened, and the reply reports success (0).
                if (EliminaCodeController.getInstace(mContext).updatePreparazioneCode(ec)) {
                    writeTermic.newLine();
                    // The header may be stored as the literal text "null", so that is treated the
                    // same as a missing or empty header.
                    if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                        for (String substring : pc.getHeaderEliminaCode().split("\\n")) {
                            // Header lines are trimmed before truncation, but footer lines on line
                            // 85 are not.
                            writeTermic.writeText(Utils.substring(substring.trim(), dimensionChar()), NO_PARAMS_CENTER);
                        }
                    }
                    // A single order with a single preparation code, when only one preparation
                    // point exists, prints just the bare number. Otherwise each line is
                    // "description : number", with the description cut to 35 chars.
                    if (ec.size() == 1 && ec.get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                        writeTermic.writeText(Utils.substring(String.valueOf(ec.get(0).getPreparazioneCodes().get(0).getNumerazione()), dimensionChar()), NO_PARAMS_CENTER);
                    } else {
                        for (EliminaCode e : ec)
                            for (PreparazioneCode p : e.getPreparazioneCodes())
                                writeTermic.writeText(Utils.substring(p.getDescrizione().trim(), 35) + " : " + p.getNumerazione(), BOLD_PARAMS);
                    }
                    if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                        writeTermic.newLine();
                        for (String substring : pc.getTestoEliminaCode().split("\\n")) {
                            writeTermic.writeText(Utils.substring(substring, dimensionChar()), NO_PARAMS_CENTER);
                        }
                    }
                    writeTermic.newLine();
                }
                writeTermic.newLine(4);
                writeTermic.cutPaper();
                writeTermic.openDrawer();
                reply = new TermicReplyPacketData(0, "");
            } else reply = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            reply = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            reply = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return reply;
    }

    @Override
    public TermicReplyPacketData printAsportoForRider(ArrayList<Asporto> asporti, Cassiere c, FilterAsporto filterAsporti) {
        TermicReplyPacketData reply;
        try {
            if (writeTermic.connection()) {
                writeTermic.writeText("Elenco consegna a domicilio per rider", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                // Both dates equal gives a single "DEL" header; otherwise a "DAL ... AL" range.
                // The comparison ignores case on the raw filter strings before they are formatted.
                if (filterAsporti.getConsegnatoDa().equalsIgnoreCase(filterAsporti.getConsegnatoA()))
                    writeTermic.writeText(" DEL " + DateController.getInstance(mContext).toCurrentPatternData(filterAsporti.getConsegnatoDa()), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                else
                    writeTermic.writeText("DAL " + DateController.getInstance(mContext).toCurrentPatternData(filterAsporti.getConsegnatoDa()) + " AL " + DateController.getInstance(mContext).toCurrentPatternData(filterAsporti.getConsegnatoA()), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                ArrayList<String> rider = asporti.stream().map(Asporto::getDescRider).distinct().collect(Collectors.toCollection(ArrayList::new));
                // three equal-width columns after a 3-char payment type column
                String format = "%" + (dimensionChar() - 3) / 3 + "s";
                writeTermic.writeDividerLine();
                writeTermic.writeText("NUMERO  DESCRIZIONE", BOLD_PARAMS);
                writeTermic.writeText(String.format("%3s", "") + String.format(format, "CONTANTI") + String.format(format, "RESTO") + String.format(format, "TOTAL"), BOLD_PARAMS);
                for (String r : rider) {
                    // Grouping uses equalsIgnoreCase while line 117 uses exact distinct(), so
                    // rider names differing only in case each get their own section, and each
                    // section lists the orders of both.
                    ArrayList<Asporto> asportoByRider = asporti.stream().filter(a -> a.getDescRider().equalsIgnoreCase(r)).collect(Collectors.toCollection(ArrayList::new));
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(r, BOLD_PARAMS);
                    writeTermic.writeDividerLine();
                    double totPagatoCon = 0;
                    double totResto = 0;
                    double totTotale = 0;
                    for (Asporto a : asportoByRider) {
                        totPagatoCon = totPagatoCon + a.getPagatoCon();
                        totResto = totResto + a.getRestoCosegnato();
                        totTotale = totTotale + a.getTotale();
                        writeTermic.writeText(String.format("%-7s", "#" + a.getNumero()) + a.getDescrizionePrint(), NO_PARAMS);
                        // For POS payments the cash-given and change columns are printed blank,
                        // yet line 132 and line 133 still add those amounts into the rider totals
                        // printed on line 139.
                        writeTermic.writeText(String.format("%3s", a.getTipoPagamentoPrint()) + String.format(format, (a.getTipoPagamento().equals(Asporto.TipoPagamento.POS)) ? "" : Utils.decimalFormat(a.getPagatoCon())) + String.format(format, (a.getTipoPagamento().equals(Asporto.TipoPagamento.POS)) ? "" : Utils.decimalFormat(a.getRestoCosegnato())) + String.format(format, Utils.decimalFormat(a.getTotale())), NO_PARAMS);
                    }
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format("%3s", "") + String.format(format, Utils.decimalFormat(totPagatoCon)) + String.format(format, Utils.decimalFormat(totResto)) + String.format(format, Utils.decimalFormat(totTotale)), NO_PARAMS);
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.filTermCash));
                // zero-padded store, register and cashier ids
                writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", c.getId()).replace(' ', '0'));
                // The bottom feed is this printer's own spaceEnd plus the spacing configured in
                // stpComanda.
                writeTermic.newLine(spaceEnd + stpComanda.getSpaceEnd());
                writeTermic.cutPaper(stpComanda.getBeep());
                reply = new TermicReplyPacketData(0, "");
            } else reply = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            reply = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            reply = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return reply;
    }
}

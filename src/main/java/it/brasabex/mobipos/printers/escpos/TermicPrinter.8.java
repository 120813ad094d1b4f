package it.brasabex.mobipos.printers.escpos;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Thermal ESC/POS printer for kitchen order tickets. Each print method opens the connection itself
 * and releases it in a finally block, so callers never hold it open between prints.
 */
public class TermicPrinter extends AbstractPrinter {

    private final StpComanda stpComanda;
    private final IWriteTermic writeTermic;
    private final int spaceEnd;

    // Stampa l'annullo della comanda
    public TermicReplyPacketData stampaAnnulloComanda(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int turno, ArrayList<Long> ruoli) {
        TermicReplyPacketData result;
        try {
            // The rows loaded here are the ones already printed for this table, room and turn. The
            // two empty trees are filled by createRowToPrint below, and the loaded tree is then
            // replaced by the filtered one.
            TreeNode<MovimentoRisto> movimenti = this.dbHandler.getMovimentiRistoByTavoloAndSalaPrinted(tavolo.getId(), sala.getId(), turno), movimentiTMP = new TreeNode<>(), movimentiRiepilogativo = new TreeNode<>();
            int coperti = this.dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), turno, false);
            LinkedList<CategoriaMerceologica> riepilogativo = new LinkedList<>();

            // Filters the loaded rows by the given roles and the table's zone. It fills
            // movimentiTMP with the rows to print and movimentiRiepilogativo/riepilogativo with
            // the data for the summary section.
            createRowToPrint(movimenti, movimentiTMP, movimentiRiepilogativo, riepilogativo, ruoli, false, tavolo.getIdZona());

            // Grouping runs only when the ticket layout asks for it. The summary tree is grouped
            // only when grouping and the summary are both enabled, because otherwise it is never
            // printed.
            movimenti = stpComanda.isRaggruppaPietanze() ? MobiposController.raggruppaMovimentiVariantiETurno(movimentiTMP) : movimentiTMP;
            movimentiRiepilogativo = stpComanda.isRaggruppaPietanze() && stpComanda.isRiepilogativa() ? MobiposController.raggruppaMovimentiVariantiETurno(movimentiRiepilogativo) : movimentiRiepilogativo;

            // When the filter leaves nothing, this returns -4 without opening the printer
            // connection.
            if (!movimenti.isEmpty()) {
                if (writeTermic.connection()) {
                    writeTermic.newLine(stpComanda.getSpaceStart());

                    writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);

                    // Stampa del logo di intestazione
                    writeTermic.printIcon(stpComanda.getKeyLogoIntestazione());

                    writeTermic.setAllignament(WritePrinterParams.Alignment.START);

                    writeTermic.newLine();
                    writeTermic.writeText(Utils.centerString(getString(R.string.prCancelComanda), dimensionChar()), new WritePrinterParams(true, true, false, false, true, WritePrinterParams.Alignment.CENTER));

                    writeTermic.newLine();
                    writeTermic.writeDividerLine();

                    printInfoTavolo(null, tavolo, sala, turno, 0, stpComanda.getWriteParam(LayoutTestoStp.TestoValue.SALAETAV));

                    WritePrinterParams params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
                    if (params != null) {
                        if (operatore instanceof Cameriere) {
                            writeTermic.writeText(getString(R.string.prCameriere) + operatore.getNominativo(), params);
                        } else {
                            writeTermic.writeText(getString(R.string.prCashier) + " : " + operatore.getNominativo(), params);
                        }
                        writeTermic.writeDividerLine();
                    }

                    params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.COPERTO);
                    if (coperti > 0 && params != null) {
                        writeTermic.writeText(getString(R.string.numofCoperti) + coperti, params);
                        writeTermic.writeDividerLine();
                    }

                    WritePrinterParams paramsP = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);
                    WritePrinterParams paramsV = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);

                    // The running total counts every node: dishes, their variants, menu items and
                    // their variants, including modifier rows. For example, a dish at 8.00 with
                    // one variant at 1.50 adds 9.50. It is printed only when isTotalePrezzi is
                    // set.
                    double prezzoTMP = 0;

                    for (TreeNode<MovimentoRisto> movimento : movimenti.getChildren()) {
                        MovimentoRisto pietanza = movimento.getValue();
                        // The amount is added before the type check, so rows that are not P, PR or
                        // ME still count toward the total even though they are never printed.
                        prezzoTMP += pietanza.getTotale();

                        // P and PR rows print as a dish followed by their variants. ME rows print
                        // as a menu followed by its items.
                        if (pietanza.getTipo().equalsIgnoreCase("P") || pietanza.getTipo().equalsIgnoreCase("PR")) {
                            stampaRowWithParams(paramsP, pietanza, stpComanda.isStampaPrezzi());

                            for (TreeNode<MovimentoRisto> variante : movimento.getChildren()) {
                                prezzoTMP += variante.getValue().getTotale();
                                stampaRowWithParams(paramsV, variante.getValue(), stpComanda.isStampaPrezzi(), false);
                            }
                        } else if (pietanza.getTipo().equalsIgnoreCase("ME")) {
                            stampaRowWithParams(paramsP, pietanza, stpComanda.isStampaPrezzi());

                            for (TreeNode<MovimentoRisto> menu : movimento.getChildren()) {
                                prezzoTMP += menu.getValue().getTotale();

                                // A modifier directly under a menu prints in the variant style.
                                // Any other child prints as a dish, and its own variants are
                                // printed with the last argument set to true.
                                if (menu.getValue().isModifierType()) {
                                    stampaRowWithParams(paramsV, menu.getValue(), stpComanda.isStampaPrezzi(), false);
                                } else {
                                    stampaRowWithParams(paramsP, menu.getValue(), stpComanda.isStampaPrezzi());

                                    for (TreeNode<MovimentoRisto> varianteMenu : menu.getChildren()) {
                                        prezzoTMP += varianteMenu.getValue().getTotale();
                                        stampaRowWithParams(paramsV, varianteMenu.getValue(), stpComanda.isStampaPrezzi(), true);
                                    }
                                }
                            }
                        }

                        // The optional blank line goes after each top-level row, not after each
                        // variant.
                        if (stpComanda.isRigaVuota()) {
                            writeTermic.newLine();
                        }
                    }

                    if (stpComanda.isRiepilogativa()) {
                        // Passing -1 means no specific turn is selected for the summary.
                        stampaRiepilogo(movimentiRiepilogativo, riepilogativo, -1);
                    }

                    writeTermic.writeDividerLine();

                    if (stpComanda.isTotalePrezzi()) {
                        writeTermic.writeText(getString(R.string.totalUpper) + " " + String.format(allignEnd(7), Utils.decimalFormat(prezzoTMP)), D_HEIGHT_PARAMS);
                        writeTermic.writeDividerLine();
                    }

                    params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
                    if (params != null) {
                        writeTermic.newLine(1);
                        stampaCurrentData(writeTermic, params);
                    }

                    writeTermic.newLine();
                    writeTermic.writeText(Utils.centerString(getString(R.string.prCancelComanda), dimensionChar()), new WritePrinterParams(true, true, false, false, true, WritePrinterParams.Alignment.CENTER));

                    writeTermic.newLine();

                    writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);

                    // Stampa del logo a piè di pagina
                    writeTermic.printIcon(stpComanda.getKeyLogoPiePagina());

                    writeTermic.setAllignament(WritePrinterParams.Alignment.START);

                    // The final feed adds the printer-level space to the ticket's own trailing
                    // space before the cut.
                    writeTermic.newLine(spaceEnd + stpComanda.getSpaceEnd());
                    writeTermic.cutPaper();

                    // Result codes used here: 0 means printed, -3 means no connection or an I/O
                    // failure, -4 means nothing to print, and -2 means any other exception, with
                    // its message included.
                    result = new TermicReplyPacketData(0, "");
                } else {
                    result = new TermicReplyPacketData(-3, getString(R.string.p_08));
                }
            } else {
                result = new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            // Runs on every path, including the -4 path where no connection was opened.
            writeTermic.disableConnection();
        }
        return result;
    }

    /**
     * Prints a turn-start ticket for the table. flag is passed on to the row filter.
     */
    public TermicReplyPacketData stampaTurno(OperatoreAbstract operatore, Tavolo tavolo, Sala sala, int turnoAttuale, int turnoSuccessivo, ArrayList<Long> ruoli, int flag) {
        TermicReplyPacketData result;
        try {
            // The argument roles are the reverse of the cancellation method: here movimentiTMP
            // holds the raw rows and movimenti receives the filtered ones.
            TreeNode<MovimentoRisto> movimentiTMP, movimenti = new TreeNode<>(), movimentiRiepilogativo = new TreeNode<>();
            LinkedList<CategoriaMerceologica> riepilogativo = new LinkedList<>();

            // Loads the rows using both the current turn and the next turn.
            movimentiTMP = dbHandler.getMovimentiRistoByTavoloAndSalaPrinted(tavolo.getId(), sala.getId(), turnoAttuale, turnoSuccessivo);

            int coperti = this.dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), turnoAttuale, false);

            createRowToPrint(movimentiTMP, movimenti, movimentiRiepilogativo, riepilogativo, ruoli, flag);

            movimenti = stpComanda.isRaggruppaPietanze() ? MobiposController.raggruppaMovimentiVariantiETurno(movimenti) : movimenti;
            movimentiRiepilogativo = stpComanda.isRaggruppaPietanze() && stpComanda.isRiepilogativa() ? MobiposController.raggruppaMovimentiVariantiETurno(movimentiRiepilogativo) : movimentiRiepilogativo;

            if (!movimenti.isEmpty()) {
                if (writeTermic.connection()) {
                    writeTermic.newLine();

                    writeTermic.writeDividerLine();
                    writeTermic.writeText(stpComanda.getDescrizione(), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.writeDividerLine();

                    // A next turn of 0 means immediate service and prints the configured
                    // immediate-turn text. Otherwise it prints the next-turn text followed by the
                    // turn number, for example "… 2".
                    writeTermic.writeText(getString(R.string.prInizio) + " " + (turnoSuccessivo == 0 ? pc.getDescrizioneTurnoImmediato() : pv.getDescrizioneSegueTurnoComanda() + " " + turnoSuccessivo), B_H_CENTER_PARAMS);
                    writeTermic.newLine();

                    writeTermic.writeDividerLine();

                    printInfoTavolo(null, tavolo, sala, turnoAttuale, 0, stpComanda.getWriteParam(LayoutTestoStp.TestoValue.SALAETAV));

                    WritePrinterParams params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
                    // The operator may be null here, in which case the operator line is skipped.
                    if (operatore != null && params != null) {
                        if (operatore instanceof Cameriere) {
                            writeTermic.writeText(getString(R.string.prCameriere) + operatore.getNominativo(), params);
                        } else {
                            writeTermic.writeText(getString(R.string.prCashier) + operatore.getNominativo(), params);
                        }
                    }
                    params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.COPERTO);
                    if (coperti > 0 && params != null) {
                        writeTermic.writeText(getString(R.string.numofCoperti) + coperti, params);
                    }

                    // With this setting enabled, only the header is printed and the row list and
                    // summary are skipped.
                    if (!pv.getStampaTurnoNoContenuto()) { // Se devo stampare anche i dettagli della comanda
                        writeTermic.writeDividerLine();

                        WritePrinterParams paramsP = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);
                        WritePrinterParams paramsV = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);

                        for (TreeNode<MovimentoRisto> movimento : movimenti.getChildren()) {
                            MovimentoRisto pietanza = movimento.getValue();

                            if (pietanza.getTipo().equalsIgnoreCase("P") || pietanza.getTipo().equalsIgnoreCase("PR")) {
                                stampaRowWithParams(paramsP, pietanza, stpComanda.isStampaPrezzi());

                                for (TreeNode<MovimentoRisto> variante : movimento.getChildren()) {
                                    stampaRowWithParams(paramsV, variante.getValue(), stpComanda.isStampaPrezzi(), false);
                                }
                            } else if (pietanza.getTipo().equalsIgnoreCase("ME")) {
                                stampaRowWithParams(paramsP, pietanza, stpComanda.isStampaPrezzi());

                                for (TreeNode<MovimentoRisto> menu : movimento.getChildren()) {
                                    if (menu.getValue().isModifierType()) {
                                        stampaRowWithParams(paramsV, menu.getValue(), stpComanda.isStampaPrezzi(), false);
                                    } else {
                                        stampaRowWithParams(paramsP, menu.getValue(), stpComanda.isStampaPrezzi());

                                        for (TreeNode<MovimentoRisto> varianteMenu : menu.getChildren()) {
                                            stampaRowWithParams(paramsV, varianteMenu.getValue(), stpComanda.isStampaPrezzi(), true);
                                        }
                                    }
                                }
                            }

                            if (stpComanda.isRigaVuota()) {
                                writeTermic.newLine();
                            }
                        }

                        // The summary here depends on the point-of-sale setting and on it having
                        // content. It does not depend on the ticket's isRiepilogativa flag.
                        if (pv.getStpTurnoRiepilogo() && !movimentiRiepilogativo.isEmpty()) {
                            stampaRiepilogo(movimentiRiepilogativo, riepilogativo, -1);
                        }
                    }

                    writeTermic.writeDividerLine();

                    params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
                    if (params != null) {
                        writeTermic.newLine();
                        stampaCurrentData(writeTermic, params);
                    }

                    // Only the printer-level trailing space is used here, not the ticket's own
                    // space setting.
                    writeTermic.newLine(spaceEnd);

                    // The cut also sounds the beep when the ticket is configured for it.
                    writeTermic.cutPaper(stpComanda.isBeep());

                    result = new TermicReplyPacketData(0, "");
                } else {
                    result = new TermicReplyPacketData(-3, getString(R.string.p_08));
                }
            } else {
                result = new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            if (writeTermic != null) {
                writeTermic.disableConnection();
            }
        }
        return result;
    }

    /**
     * Prints a table-move slip. It returns nothing, and any failure is only logged.
     */
    public void spostaTavoloTallon(OperatoreAbstract operatore, Tavolo tavoloDa, Tavolo tavoloA, int conto) {
        try {
            if (!writeTermic.connection()) {
                writeTermic.newLine();
            }

            writeTermic.writeDividerLine();

            writeTermic.writeText(getString(R.string.prComanda), B_H_CENTER_PARAMS);

            writeTermic.writeText(stpComanda.getDescrizione(), B_H_CENTER_PARAMS);

            writeTermic.writeDividerLine();

            writeTermic.writeText(getString(R.string.prSpostaTavolo), NO_PARAMS_CENTER);
            writeTermic.writeDividerLine();
            // A null origin table means the order comes from the counter, so no origin room or
            // table is printed.
            if (tavoloDa == null) {
                writeTermic.writeText(getString(R.string.prFromBanco));
            } else {
                writeTermic.writeText(getString(R.string.prFromSala) + dbHandler.getSalaById(tavoloDa.getIdSala()).getDescrizione());
                writeTermic.writeText(getString(R.string.prFromTable) + tavoloDa.getDescrizionePrint());
            }
            // The account number is printed only for accounts after the first.
            if (conto > 1) {
                writeTermic.writeText(getString(R.string.prFromConto) + conto);
            }

            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.prToSala) + dbHandler.getSalaById(tavoloA.getIdSala()).getDescrizione());
            writeTermic.writeText(getString(R.string.prToTavolo) + tavoloA.getDescrizionePrint());
            writeTermic.writeDividerLine();

            writeTermic.newLine();
            if (operatore instanceof Cameriere) {
                writeTermic.writeText(getString(R.string.prCameriere) + operatore.getNominativo());
            } else {
                writeTermic.writeText(getString(R.string.prCashier) + operatore.getNominativo());
            }

            // With null params, the date line is printed without layout settings.
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper(stpComanda.getBeep());
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
        } finally {
            writeTermic.disableConnection();
        }
    }

    // Stampa la comanda
    public TermicReplyPacketData stampaComanda(OperatoreAbstract operatore, TreeNode<MovimentoRisto> movimenti, Tavolo tavolo, Sala sala, int turno, long codiceOrdine, long idOrdine, CloudOrdini cloudOrdini, boolean prezzi, ArrayList<Long> ruoli) {
        // This overload has no preparation codes and passes an empty list to the full method.
        return stampaComanda(operatore, movimenti, tavolo, sala, turno, codiceOrdine, idOrdine, cloudOrdini, new ArrayList<PreparazioneCode>(), prezzi, ruoli);
    }

}

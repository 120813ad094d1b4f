package it.brasabex.mobipos.printers.escpos;
import android.util.SparseBooleanArray;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.Intestazione;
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
import java.util.Locale;

public class TermicPrinter extends AbstractPrinter {

    private final IWriteTermic writeTermic;
    private final StpComanda stpComanda;

    private final int spaceEnd;

    public TermicReplyPacketData stampaComanda(OperatoreAbstract operatore, TreeNode<MovimentoRisto> albero, Tavolo tavolo, Sala sala, final int giornata, final long progressivo, long numeroComanda, CloudOrdini ordini, ArrayList<PreparazioneCode> preparazioni, final boolean intestazioneSpeciale, ArrayList<Long> idsSelezionati) {
        try {
            boolean haveTurni = dbHandler.haveTurni(tavolo);

            boolean haveTurno0 = dbHandler.haveTurno0(tavolo);

            TreeNode<MovimentoRisto> movimenti = new TreeNode<>();
            TreeNode<MovimentoRisto> riepilogo = new TreeNode<>();
            LinkedList<CategoriaMerceologica> categorieMerceologiche = new LinkedList<>();
            // Splits the source tree into the printable rows, the summary rows and the categories,
            // all filled in place.
            createRowToPrint(albero, movimenti, riepilogo, categorieMerceologiche, idsSelezionati, tavolo.getIdZona());

            int coperti = dbHandler.getCopertiFromTavoloAndSala(tavolo.getId(), sala.getId(), giornata, false);

            /*
            Raggruppa
             */
            movimenti = stpComanda.isRaggruppaPietanze() ? MobiposController.raggruppaMovimentiVariantiETurno(movimenti) : movimenti;
            // The summary tree is grouped only for summary tickets. The movements tree is grouped
            // whenever grouping is on.
            if (stpComanda.isRaggruppaPietanze() && stpComanda.isRiepilogativa()) {
                riepilogo = MobiposController.raggruppaMovimentiVariantiETurno(riepilogo);
            }
            // Counted on the summary tree after it may have been grouped, so it matches what
            // stampaRiepilogo will walk.
            int numTurni = MobiposController.countTurniByTurni(riepilogo);

            // This is checked after grouping and before connecting, so an empty order returns -4
            // without touching the printer.
            if (movimenti.isEmpty())
                return new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
            // Try to connect to the printer
            if (writeTermic.connection()) {

                WritePrinterParams paramTurno = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.TURNO);
                WritePrinterParams paramVarianti = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);
                WritePrinterParams paramPietanze = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);

                for (int copia = 1; copia <= stpComanda.getCopie(); copia++) {
                    // Quantity and total are reset for each copy, because every copy reprints the
                    // same rows.
                    double quantita = 0d;
                    double totale = 0d;

                    writeTermic.newLine(stpComanda.getSpaceStart());

                    writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    writeTermic.printIcon(stpComanda.getKeyLogoIntestazione());
                    writeTermic.setAllignament(WritePrinterParams.Alignment.START);

                    writeTermic.newLine();
                    // The header is read again for each copy. Blank rows are skipped, so a header
                    // with only some rows filled prints no empty lines.
                    Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 0);
                    if (intestazione != null) {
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

                    // This overwrites the parameter, so the number stays hidden for every later
                    // copy as well.
                    if (!stpComanda.isStampaNumeroComanda())
                        numeroComanda = 0;

                    if (intestazioneSpeciale)
                        writeTermic.writeText(getString(R.string.f14).toUpperCase(Locale.ROOT), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));
                    else
                        writeTermic.writeText(getString(R.string.prComanda) + (numeroComanda != 0 ? (" " + numeroComanda) : ""), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));

                    writeTermic.writeText(stpComanda.getDescrizione(), new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER));

                    writeTermic.writeDividerLine();

                    printInfoTavolo(ordini, tavolo, sala, giornata, progressivo, stpComanda.getWriteParam(LayoutTestoStp.TestoValue.SALAETAV));

                    WritePrinterParams paramOperatori = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
                    // Operator and cover blocks print only when their layout parameter is
                    // configured, which allows them to be hidden per ticket.
                    if (operatore != null && paramOperatori != null) {
                        if (operatore instanceof Cameriere)
                            writeTermic.writeText(getString(R.string.prCameriere) + operatore.getNominativo(), paramOperatori);
                        else
                            writeTermic.writeText(getString(R.string.prCashier) + operatore.getNominativo(), paramOperatori);
                        writeTermic.writeDividerLine();
                    }

                    WritePrinterParams paramCoperto = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.COPERTO);
                    if (coperti > 0 && paramCoperto != null) {
                        writeTermic.writeText(getString(R.string.numofCoperti) + coperti, paramCoperto);
                        writeTermic.writeDividerLine();
                    }

                    SparseBooleanArray idStampati = new SparseBooleanArray();
                    SparseBooleanArray turniRiepilogati = new SparseBooleanArray();

                    // Starts at -1 so the first row always differs from it and always prints a
                    // turn header when turns are in use.
                    int turnoPrecedente = -1;
                    for (TreeNode<MovimentoRisto> mrAlbero : movimenti.getChildren()) {
                        MovimentoRisto m = mrAlbero.getValue();

                        if (turnoPrecedente != m.getnTurno() && haveTurni) {

                            // Eseguo il riepilogo rispetto al turno precedente
                            if (stpComanda.isRiepilogativa() && ((stpComanda.getReportTurnoOrdinal() == StpComanda.TypeReportTurno.A_FINE_TURNO.ordinal()) || (stpComanda.getReportTurnoOrdinal() == StpComanda.TypeReportTurno.RIEPILOGATIVO.ordinal()))) {
                                // A turnoPrecedente below zero means this is the first row of the
                                // copy, so there is no previous turn to close. In RIEPILOGATIVO
                                // mode, every earlier turn up to the current one is summarised
                                // instead, starting from 1 when the table has no turn 0.
                                if (turnoPrecedente >= 0) {
                                    stampaRiepilogo(riepilogo, categorieMerceologiche, turnoPrecedente);
                                    // Marks the finished turn as already summarised, so the gap
                                    // loops and the final summary skip it.
                                    turniRiepilogati.put(turnoPrecedente, false);
                                    // When turns are skipped in RIEPILOGATIVO mode, every turn in
                                    // the gap gets its own summary. For example, going from turn 1
                                    // to turn 4 prints summaries for turns 2 and 3. A turn whose
                                    // stored flag is already false is not printed again.
                                    if (Math.abs(turnoPrecedente - m.getnTurno()) != 1 && stpComanda.getReportTurnoOrdinal() == StpComanda.TypeReportTurno.RIEPILOGATIVO.ordinal()) {
                                        for (int i = turnoPrecedente + 1; i < m.getnTurno(); i++)
                                            if (turniRiepilogati.get(i, true))
                                                turniRiepilogati.put(i, stampaRiepilogo(riepilogo, categorieMerceologiche, i, true, turniRiepilogati, numTurni, true));
                                    }
                                } else if (stpComanda.getReportTurnoOrdinal() == StpComanda.TypeReportTurno.RIEPILOGATIVO.ordinal())
                                    for (int i = !haveTurno0 ? 1 : 0; i < m.getnTurno(); i++)
                                        if (turniRiepilogati.get(i, true))
                                            turniRiepilogati.put(i, stampaRiepilogo(riepilogo, categorieMerceologiche, i, true, turniRiepilogati, numTurni, true));
                            }

                            /*
                            Stampo l'intestazione del turno
                            */
                            writeTermic.newLine();
                            // Turn 0 uses the "immediate" description, while every other turn
                            // prints the follow-on label with its number.
                            if (m.getnTurno() == 0)
                                writeTermic.writeText(pc.getDescrizioneTurnoImmediato(), paramTurno);
                            else
                                writeTermic.writeText(pv.getDescrizioneSegueTurnoComanda() + " " + m.getnTurno(), paramTurno);

                            writeTermic.newLine();
                        }


                            /* Stampa il contenuto della comanda */
                        if (m.getTipo().equalsIgnoreCase("PR") || m.getTipo().equalsIgnoreCase("P")) {
                            // Variants under a product add to the total but never to the piece
                            // count.
                            quantita += m.getQty();
                            totale += m.getTotale();
                            /*
                            Stampo la riga DA STAMPARE
                             */
                            stampaRowWithParams(paramPietanze, m, stpComanda.isStampaPrezzi());

                            for (TreeNode<MovimentoRisto> treeNode : mrAlbero.getChildren()) {
                                totale += treeNode.getValue().getTotale();
                                stampaRowWithParams(paramVarianti, treeNode.getValue(), stpComanda.isStampaPrezzi(), false);
                            }
                        } else if (m.getTipo().equalsIgnoreCase("ME")) {
                            // Menu rows can appear more than once under the same id, so the menu's
                            // quantity and price are counted only the first time that id is met.
                            // idStampati is rebuilt for every copy, so each copy counts them again
                            // from zero. The long id is narrowed to int to serve as the key.
                            if (!idStampati.get((int) m.getId(), false)) {
                                quantita += m.getQty();
                                totale += m.getTotale();
                                idStampati.put((int) m.getId(), true);
                            }

                            /*
                            Stampo la riga del menù
                             */
                            stampaRowWithParams(paramPietanze, m, stpComanda.isStampaPrezzi());

                            for (TreeNode<MovimentoRisto> onlyMatch : mrAlbero.getChildren()) {
                                totale += onlyMatch.getValue().getTotale();
                                if (onlyMatch.getValue().isModifierType())
                                    stampaRowWithParams(paramVarianti, onlyMatch.getValue(), stpComanda.isStampaPrezzi(), false);
                                else {
                                    // Mixed rows inside a menu add no pieces. Modifiers add only
                                    // their price.
                                    if (!onlyMatch.getValue().isRowMix())
                                        quantita += onlyMatch.getValue().getQty();
                                    stampaRowWithParams(paramPietanze, onlyMatch.getValue(), stpComanda.isStampaPrezzi());
                                    for (TreeNode<MovimentoRisto> treeNode : onlyMatch.getChildren()) {
                                        totale += treeNode.getValue().getTotale();
                                        stampaRowWithParams(paramVarianti, treeNode.getValue(), stpComanda.isStampaPrezzi(), true);
                                    }
                                }
                            }
                        }

                        if (stpComanda.isRigaVuota())
                            writeTermic.newLine();

                        turnoPrecedente = m.getnTurno();

                    }

                    if (stpComanda.isRiepilogativa()) {
                        if (((stpComanda.getReportTurnoOrdinal() == StpComanda.TypeReportTurno.A_FINE_TURNO.ordinal()) && haveTurni) || (stpComanda.getReportTurnoOrdinal() == StpComanda.TypeReportTurno.RIEPILOGATIVO.ordinal())) {
                            // Closes the last turn of the loop. In A_FINE_TURNO mode this happens
                            // only when turns exist, while RIEPILOGATIVO always does it, even when
                            // turnoPrecedente is still -1.
                            turniRiepilogati.put(turnoPrecedente, stampaRiepilogo(riepilogo, categorieMerceologiche, turnoPrecedente));
                        }

                        // The final summary gets -2 for every mode except A_FINE_COMANDA, which
                        // gets -1. The last argument is false only in RIEPILOGATIVO mode.
                        stampaRiepilogo(riepilogo, categorieMerceologiche, stpComanda.getReportTurnoOrdinal() != StpComanda.TypeReportTurno.A_FINE_COMANDA.ordinal() ? -2 : -1, haveTurni, turniRiepilogati, numTurni, stpComanda.getReportTurnoOrdinal() != StpComanda.TypeReportTurno.RIEPILOGATIVO.ordinal());
                    }


                    writeTermic.writeDividerLine();

                    if (stpComanda.isTotalePrezzi()) {
                        // Label and amount each take a 12-character column.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(totale)), D_HEIGHT_PARAMS);
                        writeTermic.writeDividerLine();
                    }

                    /**
                     * Stampa codici coda
                     */
                    if (preparazioni != null && !preparazioni.isEmpty()) {
                        writeTermic.newLine();
                        writeTermic.writeText("Code", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                        for (PreparazioneCode pc : preparazioni) {
                            // Queue descriptions are cut to 35 characters so the number fits on
                            // the same line.
                            writeTermic.writeText(Utils.substring(pc.getDescrizione().trim(), 35) + " : " + pc.getNumerazione(), BOLD_PARAMS);
                        }
                    }

                    writeTermic.newLine();

                    /*
                    Data e pezzi totali
                     */
                    WritePrinterParams paramDataEPezzi = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
                    if (paramDataEPezzi != null) {
                        // The singular word is chosen whenever the truncated quantity is 1, which
                        // covers any value from 1 up to just below 2.
                        String t = " " + getString((int) quantita == 1 ? R.string.pezzoLower : R.string.pezziLower);
                        // Whole quantities print without decimals, such as "3 pezzi". Fractional
                        // quantities use the three-decimal format.
                        String js = (quantita % 1 == 0) ? (((int) quantita) + t) : (Utils.threeDecimalFormat(quantita) + t);
                        writeTermic.writeText(js, paramDataEPezzi);
                        writeTermic.newLine();
                        stampaCurrentData(writeTermic, paramDataEPezzi);
                    }

                    writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    writeTermic.printIcon(stpComanda.getKeyLogoPiePagina());
                    writeTermic.setAllignament(WritePrinterParams.Alignment.START);

                    // The trailing feed is the printer's own spaceEnd plus the per-ticket setting,
                    // and it comes before the cut.
                    writeTermic.newLine(spaceEnd + stpComanda.getSpaceEnd());
                    writeTermic.cutPaper(stpComanda.getBeep());

                }
                // Return codes are 0 for printed, -4 for nothing to print, -3 for connection
                // failure and -2 for any other exception.
                return new TermicReplyPacketData(0, "");
            } else {
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            // I/O errors are reported like a failed connection, with -3.
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Any other failure returns -2 with the exception message inside the text.
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            // Runs on every path, including the early -4 return made before any connection was
            // opened.
            writeTermic.disableConnection();
        }
    }

    public TermicReplyPacketData stampaComanda(OperatoreAbstract ao, Tavolo tavolo, Sala sala, int giornata, long progressivo, long numeroComanda, boolean soloNonStampati, MovTypeConto sta, CloudOrdini ordini, boolean intestazioneSpeciale, ArrayList<Long> idsSelezionati) {
        // Loads the rows for this table, room and day, optionally limited to those not yet
        // printed, then delegates to the tree-based overload.
        return stampaComanda(ao, dbHandler.getMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), sala.getId(), giornata, soloNonStampati, sta), tavolo, sala, giornata, progressivo, numeroComanda, ordini, intestazioneSpeciale, idsSelezionati);
    }

    public TermicReplyPacketData stampaComanda(OperatoreAbstract ao, Tavolo tavolo, Sala sala, int giornata, long progressivo, long numeroComanda, boolean soloNonStampati, MovTypeConto sta, CloudOrdini ordini, ArrayList<PreparazioneCode> preparazioni, boolean intestazioneSpeciale, ArrayList<Long> idsSelezionati) {
        return stampaComanda(ao, dbHandler.getMovimentiRistoByTavoloAndSalaToPrint(tavolo.getId(), sala.getId(), giornata, soloNonStampati, sta), tavolo, sala, giornata, progressivo, numeroComanda, ordini, preparazioni, intestazioneSpeciale, idsSelezionati);
    }

    private void createRowToPrint(TreeNode<MovimentoRisto> treeMovimenti, TreeNode<MovimentoRisto> treeRiepilogo, TreeNode<MovimentoRisto> treeFiltrato, LinkedList<CategoriaMerceologica> categorieMerceologiche, ArrayList<Long> idsSelezionati, int idZona) {
        // Always passes true for the extra flag of the fuller overload.
        createRowToPrint(treeMovimenti, treeRiepilogo, treeFiltrato, categorieMerceologiche, idsSelezionati, true, idZona);
    }

}

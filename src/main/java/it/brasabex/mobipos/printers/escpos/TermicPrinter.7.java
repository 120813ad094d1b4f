package it.brasabex.mobipos.printers.escpos;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class TermicPrinter extends AbstractPrinter {
    private final IWriteTermic writeTermic;

    private final StpComanda stpComanda;

    private final int spaceEnd;

    /**
     * Prints a slip for a quantity change on dishes already sent, either an order header or a
     * cancel banner. Note that it mutates the quantities of the MovimentoRisto objects loaded for
     * idCenPrinter.
     */
    public TermicReplyPacketData stampaEditPietanza(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int nConto, long idCenPrinter,
                                                    long nComanda, double qtaEdit, ArrayList<Long> idDacompProd, int tipoStampa) {
        TermicReplyPacketData packetData;
        try {
            tavolo.setnConto(nConto);
            WritePrinterParams params;
            TreeNode<MovimentoRisto> nodeMov = new TreeNode<>();
            TreeNode<MovimentoRisto> nModMovimento = dbHandler.getMovimentBy(idCenPrinter);
            boolean useSegueTurno = dbHandler.haveTurni(tavolo);
            createRowToPrint(nModMovimento, nodeMov, null, null, idDacompProd, tipoStampa);
            // An empty result of createRowToPrint returns -4 without ever opening the printer
            // connection.
            if (!nodeMov.isEmpty()) {
                // A failed connection returns -3, the same code used for an IOException during
                // printing.
                if (writeTermic.connection()) {
                    writeTermic.newLine();
                    // A positive qtaEdit prints an order header, and zero or negative prints the
                    // cancel banner. Only a negative value repeats the cancel banner at the
                    // bottom, so a zero edit gets it at the top only.
                    if (qtaEdit > 0) {
                        params = new WritePrinterParams(true, true, true, WritePrinterParams.Alignment.CENTER);
                        // With comanda numbers disabled, nComanda is forced to zero so the header
                        // carries no number at all.
                        if (!stpComanda.isStampaNumeroComanda())
                            nComanda = 0;
                        writeTermic.writeText(getString(R.string.prComanda) + (nComanda != 0 ? " " + nComanda : ""), params);
                    } else {
                        params = new WritePrinterParams(true, true, false, false, true, WritePrinterParams.Alignment.CENTER);
                        writeTermic.writeText(Utils.centerString(getString(R.string.prCancelPietanza), dimensionChar()), params);
                    }
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    printInfoTavolo(null, tavolo, sala, nConto, 0, stpComanda.getWriteParam(LayoutTestoStp.TestoValue.SALAETAV));
                    params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
                    if (params != null && operatoreAbstract != null) {
                        if (operatoreAbstract instanceof Cameriere)
                            writeTermic.writeText(getString(R.string.prCameriere) + operatoreAbstract.getNominativo(), params);
                        else
                            writeTermic.writeText(getString(R.string.prCashier) + operatoreAbstract.getNominativo(), params);
                        writeTermic.writeDividerLine();
                    }
                    WritePrinterParams parM = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);
                    WritePrinterParams parV = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);
                    WritePrinterParams parT = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.TURNO);
                    int nTurno = -1;
                    for (TreeNode<MovimentoRisto> node : nodeMov.getChildren()) {
                        MovimentoRisto mov = node.getValue();
                        // A turn heading is printed only when the turn changes between consecutive
                        // rows, so the rows are expected to arrive grouped by turn. The -1 start
                        // makes the first row always open a heading.
                        if (useSegueTurno && nTurno != mov.getnTurno()) {
                            writeTermic.newLine();
                            // Turn 0 is the immediate turn and gets its own description instead of
                            // a numbered one.
                            if (mov.getnTurno() == 0)
                                writeTermic.writeText(pc.getDescrizioneTurnoImmediato(), parT);
                            else
                                writeTermic.writeText(pv.getDescrizioneSegueTurnoComanda() + " " + mov.getnTurno(), parT);
                            writeTermic.newLine();
                        }
                        // The quantity is captured before updateQty overwrites it, because menu
                        // components below are scaled against this original value.
                        double qtaOrig = mov.getQty();
                        // Only the magnitude of qtaEdit is printed; its sign decides between the
                        // order header and the cancel banners.
                        mov.updateQty(Math.abs(qtaEdit));
                        // Only types P, PR and ME are printed. Rows of any other type still update
                        // nTurno but print nothing.
                        if (mov.getTipo().equalsIgnoreCase("P") || mov.getTipo().equalsIgnoreCase("PR")) {
                            stampaRowWithParams(parM, mov, stpComanda.isStampaPrezzi());
                            for (TreeNode<MovimentoRisto> children : node.getChildren()) {
                                children.getValue().updateQty(Math.abs(qtaEdit));
                                stampaRowWithParams(parV, children.getValue(), stpComanda.isStampaPrezzi(), false);
                            }
                        } else if (mov.getTipo().equalsIgnoreCase("ME")) {
                            stampaRowWithParams(parM, mov, stpComanda.isStampaPrezzi());
                            for (TreeNode<MovimentoRisto> childP : node.getChildren()) {
                                // Modifiers attached to a menu take the edited quantity as is,
                                // while the menu components are scaled in proportion.
                                if (childP.getValue().isModifierType()) {
                                    childP.getValue().updateQty(Math.abs(qtaEdit));
                                    stampaRowWithParams(parV, childP.getValue(), stpComanda.isStampaPrezzi(), false);
                                } else {
                                    // menu components are scaled in proportion to the edited quantity
                                    childP.getValue().updateQty((childP.getValue().getQty() / qtaOrig) * Math.abs(qtaEdit));
                                    stampaRowWithParams(parV, childP.getValue(), stpComanda.isStampaPrezzi(), false);
                                    for (TreeNode<MovimentoRisto> childI : childP.getChildren()) {
                                        childI.getValue().updateQty((childI.getValue().getQty() / qtaOrig) * Math.abs(qtaEdit));
                                        // The true flag marks these rows as the third level under
                                        // a menu, below a component.
                                        stampaRowWithParams(parV, childI.getValue(), stpComanda.isStampaPrezzi(), true);
                                    }
                                }
                            }
                        }
                        nTurno = mov.getnTurno();
                    }
                    writeTermic.writeDividerLine();
                    WritePrinterParams parD = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
                    if (parD != null) {
                        writeTermic.newLine();
                        stampaCurrentData(writeTermic, parD);
                    }
                    writeTermic.newLine();
                    if (qtaEdit < 0) {
                        params = new WritePrinterParams(true, true, false, false, true, WritePrinterParams.Alignment.CENTER);
                        writeTermic.writeText(Utils.centerString(getString(R.string.prCancelPietanza), dimensionChar()), params);
                    }
                    writeTermic.newLine();
                    // The extra spaceEnd lines feed the last printed text past the cutter before
                    // cutPaper.
                    writeTermic.newLine(spaceEnd);
                    writeTermic.cutPaper();
                    // Code 0 means printed. The other codes are -3 for connection or I/O failure,
                    // -4 for nothing to print and -2 for any other exception.
                    packetData = new TermicReplyPacketData(0, "");
                } else
                    packetData = new TermicReplyPacketData(-3, getString(R.string.p_08));
            } else
                packetData = new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            // The connection is released on every path, including the early -4 return where it was
            // never opened.
            if (writeTermic != null)
                writeTermic.disableConnection();
        }
        return packetData;
    }

    /**
     * Prints a cancellation slip for the dishes loaded for idCenPrinter. It prints the stored
     * quantities unchanged and shows the cancel banner at both top and bottom.
     */
    public TermicReplyPacketData stampaAnnulloPietanza(OperatoreAbstract operatoreAbstract, Tavolo tavolo, Sala sala, int nConto, long idCenPrinter,
                                                       ArrayList<Long> idDacompProd, int tipoStampa) {
        TermicReplyPacketData packetData;
        try {
            tavolo.setnConto(nConto);
            WritePrinterParams params;
            TreeNode<MovimentoRisto> nodeMov = new TreeNode<>();
            TreeNode<MovimentoRisto> nModMovimento = dbHandler.getMovimentBy(idCenPrinter);
            boolean useSegueTurno = dbHandler.haveTurni(tavolo);
            createRowToPrint(nModMovimento, nodeMov, null, null, idDacompProd, tipoStampa);
            TreeNode<MovimentoRisto> newInPq = nodeMov;
            // When grouping is enabled, rows are merged by variants and turn before the emptiness
            // check, so the check applies to the grouped tree.
            if (stpComanda.isRaggruppaPietanze())
                newInPq = MobiposController.raggruppaMovimentiVariantiETurno(nodeMov);
            if (!newInPq.isEmpty()) {
                if (writeTermic.connection()) {
                    writeTermic.newLine();
                    params = new WritePrinterParams(true, true, false, false, true, WritePrinterParams.Alignment.CENTER);
                    writeTermic.writeText(Utils.centerString(getString(R.string.prCancelPietanza), dimensionChar()), params);
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    printInfoTavolo(null, tavolo, sala, nConto, 0, stpComanda.getWriteParam(LayoutTestoStp.TestoValue.SALAETAV));
                    params = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
                    if (params != null && operatoreAbstract != null) {
                        if (operatoreAbstract instanceof Cameriere)
                            writeTermic.writeText(getString(R.string.prCameriere) + operatoreAbstract.getNominativo(), params);
                        else
                            writeTermic.writeText(getString(R.string.prCashier) + operatoreAbstract.getNominativo(), params);
                        writeTermic.writeDividerLine();
                    }
                    WritePrinterParams parM = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);
                    WritePrinterParams parV = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);
                    WritePrinterParams parT = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.TURNO);
                    int nTurno = -1;
                    for (TreeNode<MovimentoRisto> node : newInPq.getChildren()) {
                        MovimentoRisto mov = node.getValue();
                        if (nTurno != mov.getnTurno() && useSegueTurno) {
                            writeTermic.newLine();
                            if (mov.getnTurno() == 0)
                                writeTermic.writeText(pc.getDescrizioneTurnoImmediato(), parT);
                            else
                                writeTermic.writeText(pv.getDescrizioneSegueTurnoComanda() + " " + mov.getnTurno(), parT);
                            writeTermic.newLine();
                        }
                        if (mov.getTipo().equalsIgnoreCase("P") || mov.getTipo().equalsIgnoreCase("PR")) {
                            stampaRowWithParams(parM, mov, stpComanda.isStampaPrezzi());
                            for (TreeNode<MovimentoRisto> children : node.getChildren()) {
                                stampaRowWithParams(parV, children.getValue(), stpComanda.isStampaPrezzi(), false);
                            }
                        } else if (mov.getTipo().equalsIgnoreCase("ME")) {
                            stampaRowWithParams(parM, mov, stpComanda.isStampaPrezzi());
                            for (TreeNode<MovimentoRisto> childP : node.getChildren()) {
                                if (childP.getValue().isModifierType()) {
                                    stampaRowWithParams(parV, childP.getValue(), stpComanda.isStampaPrezzi(), false);
                                } else {
                                    // Unlike the edit slip, menu components here use the main dish
                                    // parameters rather than the variant ones.
                                    stampaRowWithParams(parM, childP.getValue(), stpComanda.isStampaPrezzi());
                                    for (TreeNode<MovimentoRisto> childI : childP.getChildren()) {
                                        stampaRowWithParams(parV, childI.getValue(), stpComanda.isStampaPrezzi(), true);
                                    }
                                }
                            }
                        }
                        // The optional blank line separates each top-level item together with all
                        // of its children.
                        if (stpComanda.isRigaVuota())
                            writeTermic.newLine();
                        nTurno = mov.getnTurno();
                    }
                    writeTermic.writeDividerLine();
                    WritePrinterParams parD = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
                    if (parD != null) {
                        writeTermic.newLine();
                        stampaCurrentData(writeTermic, parD);
                    }
                    writeTermic.newLine();
                    params = new WritePrinterParams(true, true, false, false, true, WritePrinterParams.Alignment.CENTER);
                    writeTermic.writeText(Utils.centerString(getString(R.string.prCancelPietanza), dimensionChar()), params);
                    writeTermic.newLine();
                    writeTermic.newLine(spaceEnd);
                    writeTermic.cutPaper();
                    packetData = new TermicReplyPacketData(0, "");
                } else
                    packetData = new TermicReplyPacketData(-3, getString(R.string.p_08));
            } else
                packetData = new TermicReplyPacketData(-4, getString(R.string.noMovToPrint));
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            if (writeTermic != null)
                writeTermic.disableConnection();
        }
        return packetData;
    }

}

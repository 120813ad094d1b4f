package it.brasabex.mobipos.printers.escpos;

import android.util.SparseBooleanArray;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;

public class TermicPrinter extends AbstractPrinter {

    private final StpComanda stpComanda;
    private final IWriteTermic writeTermic;

    private int howManyPrinted(SparseBooleanArray mPrinted) {
        int count = 0;
        for(int i =0; i < mPrinted.size(); i++){
            // A missing key defaults to true, so only turns stored explicitly as false are
            // counted. For example, {0:false, 1:true, 2:false} gives 2.
            if(!mPrinted.get(i, true))
                ++count;
        }
        return count;
    }

    /**Splits the movements of the tree into the rows to print and the rows of the summary,
     * grouping the menu children by turn*/
    private void createRowToPrint(TreeNode<MovimentoRisto> mItems, TreeNode<MovimentoRisto> mItemsToPrint, TreeNode<MovimentoRisto> mItemsRiepToPrint,
                                  LinkedList<CategoriaMerceologica> itemCategories, ArrayList<Long> productIds, boolean idMag, int typePrint) {
        /**Controlla per ogni figlio del nodo di partenza*/
        for(TreeNode<MovimentoRisto> head : (mItems.getValue()!=null)?new TreeNode<>(mItems).getChildren():mItems.getChildren()){
            /**Estraggo dal nodo il suo valore*/
            MovimentoRisto movimentoRisto = head.getValue();
            /**Se è un movimento di tipo prodoto stampo*/
            if(movimentoRisto.getTipo().equalsIgnoreCase("P") || movimentoRisto.getTipo().equalsIgnoreCase("PR")){
                /**Se il prodotto non ha un gruppo di stampa stampante non stampo nulla*/
                if(dbHandler.canPrintProduct(movimentoRisto.getIdProdotto(), stpComanda.getId(), productIds, typePrint)){
                    mItemsToPrint.addChild(head);
                }else{
                    // A product that cannot be printed may still go into the summary, but only
                    // when a summary tree was supplied and the order form is a summary type.
                    if(mItemsRiepToPrint != null && stpComanda.isRiepilogativa()){
                        if(dbHandler.canPrintRiepilogoProduct(movimentoRisto.getIdProdotto(), stpComanda.getId())){
                            mItemsRiepToPrint.addChild(head);
                            // Categories are collected only for summary type 1, and only for
                            // movements with a positive product id.
                            if(itemCategories != null && stpComanda.getTipoRiepilogo() == 1 && movimentoRisto.getIdProdotto() > 0){
                                CategoriaMerceologica movCatMerc = dbHandler.getCategoriaMerceologicaByMov(movimentoRisto);
                                if(movCatMerc != null){
                                    // Categories are merged by id and turn together. The same
                                    // category in two turns stays as two rows, and a repeat in the
                                    // same turn adds its quantity to the first row.
                                    CategoriaMerceologica catC = itemCategories.stream().filter(categoriaMerceologica -> movCatMerc.getId()== categoriaMerceologica.getId() && categoriaMerceologica.getTurno() == movCatMerc.getTurno()).findFirst().orElse(null);
                                    if(catC != null)
                                        catC.increaseQty(movCatMerc.getQty());
                                    else
                                        itemCategories.add(movCatMerc);
                                }
                            }
                        }
                    }
                }
            }else if(movimentoRisto.getTipo().equalsIgnoreCase("ME")){
                boolean splitTurn;
                /**Creo un nuovo nodo e ci aggiungo il movimanto per poi aggiungere che turno ci sono i prodotti*/
                TreeNode<MovimentoRisto> mePrint = new TreeNode<>(new MovimentoRisto(movimentoRisto),null),
                        meRiepPrint = new TreeNode<>(new MovimentoRisto(movimentoRisto),null);
                /**Controllo in modo simile a quello sopra tutti i movimenti figli di un movimento menu*/
                for (TreeNode<MovimentoRisto> movimentoRistoTreeNode : head.getChildren()) {
                    if(movimentoRistoTreeNode.getValue().isModifierType() || dbHandler.canPrintProduct(movimentoRistoTreeNode.getValue().getIdProdotto(), stpComanda.getId(), productIds, typePrint)){
                        splitTurn = false;
                        // A new menu block starts only when idMag is set and the child's turn
                        // differs from the current block's turn. Without idMag, all printable
                        // children stay under the one copy of the menu header.
                        if(idMag && (movimentoRistoTreeNode.getValue().getnTurno() != mePrint.getValue().getnTurno()))
                            splitTurn = true;
                        if(splitTurn){
                            // A block is added only if it holds at least one non-modifier child,
                            // so a block that would print only modifiers is dropped.
                            if(!mePrint.getChildren().isEmpty() && mePrint.getChildren().stream().anyMatch(p -> !p.getValue().isModifierType())){
                                mePrint.getChildren().sort(new MovimentoRisto.TipoTreeComparator());
                                mItemsToPrint.addChild(mePrint);
                            }
                            // Each turn gets its own copy of the menu movement, carrying that
                            // turn's number, so the menu header is repeated once per turn.
                            MovimentoRisto movTurn = new MovimentoRisto(movimentoRisto);
                            movTurn.setnTurno(movimentoRistoTreeNode.getValue().getnTurno());
                            mePrint = new TreeNode<>(movTurn,null);
                        }
                        mePrint.addChild(movimentoRistoTreeNode);
                    }else{
                        if(mItemsRiepToPrint != null && stpComanda.isRiepilogativa()){
                            if(movimentoRistoTreeNode.getValue().isModifierType() || dbHandler.canPrintRiepilogoProduct(movimentoRistoTreeNode.getValue().getIdProdotto(), stpComanda.getId())){
                                splitTurn = false;
                                // The summary tree always splits by turn, whether or not idMag is
                                // set, unlike the print tree above.
                                if(movimentoRistoTreeNode.getValue().getnTurno() != meRiepPrint.getValue().getnTurno())
                                    splitTurn = true;
                                if(splitTurn){
                                    if(!meRiepPrint.getChildren().isEmpty() && meRiepPrint.getChildren().stream().anyMatch(p -> !p.getValue().isModifierType())){
                                        meRiepPrint.getChildren().sort(new MovimentoRisto.TipoTreeComparator());
                                        mItemsRiepToPrint.addChild(meRiepPrint);
                                    }
                                    MovimentoRisto movTurn = new MovimentoRisto(movimentoRisto);
                                    movTurn.setnTurno(movimentoRistoTreeNode.getValue().getnTurno());
                                    meRiepPrint = new TreeNode<>(movTurn,null);
                                }
                                meRiepPrint.addChild(movimentoRistoTreeNode);
                                if(itemCategories != null && stpComanda.getTipoRiepilogo() == 1 && movimentoRistoTreeNode.getValue().getIdProdotto() > 0){
                                    CategoriaMerceologica movCatMerc = dbHandler.getCategoriaMerceologicaByMov(movimentoRistoTreeNode.getValue());
                                    if(movCatMerc != null){
                                        CategoriaMerceologica catC = itemCategories.stream().filter(categoriaMerceologica -> movCatMerc.getId()== categoriaMerceologica.getId() && categoriaMerceologica.getTurno() == movCatMerc.getTurno()).findFirst().orElse(null);
                                        if(catC != null)
                                            catC.increaseQty(movCatMerc.getQty());
                                        else
                                            itemCategories.add(movCatMerc);
                                    }
                                }
                            }
                        }
                    }
                }
                // The last open block is flushed here with the same non-modifier rule, since
                // blocks are otherwise flushed only on a turn change.
                if(!mePrint.getChildren().isEmpty() && mePrint.getChildren().stream().anyMatch(p -> !p.getValue().isModifierType())) {
                    mePrint.getChildren().sort(new MovimentoRisto.TipoTreeComparator());
                    mItemsToPrint.addChild(mePrint);
                }

                // meRiepPrint can only hold children when mItemsRiepToPrint is non-null, so the
                // null check here just avoids adding to a missing tree.
                if(mItemsRiepToPrint != null){
                    if(!meRiepPrint.getChildren().isEmpty() && meRiepPrint.getChildren().stream().anyMatch(p -> !p.getValue().isModifierType())){
                        meRiepPrint.getChildren().sort(new MovimentoRisto.TipoTreeComparator());
                        mItemsRiepToPrint.addChild(meRiepPrint);
                    }
                }
            }
        }
        /**Dopo aver aggiunto tutto, ordino i movimenti secondo il turno*/
        mItemsToPrint.getChildren().sort(new MovimentoRisto.TurnoTreeComparator());

        if(mItemsRiepToPrint != null){
            mItemsRiepToPrint.getChildren().sort(new MovimentoRisto.TurnoTreeComparator());
        }
        if(itemCategories != null)
            itemCategories.sort(new CategoriaMerceologica.TurnoComparator());
    }


    /**
     * Function for printing summary
     *
     * @param mItemsToPrint Root of tree
     * @param itemCategories Lista riepilogo categoria merceologica
     * @return true if nothing has been printed
     * @throws Exception */
    private boolean stampaRiepilogo(TreeNode<MovimentoRisto> mItemsToPrint,LinkedList<CategoriaMerceologica> itemCategories, int turnoNumber) throws Exception {
        // This prints every turn with no per-turn headings. The banner is shown only for
        // turnoNumber -1.
        return stampaRiepilogo(mItemsToPrint,itemCategories,turnoNumber,false,new SparseBooleanArray(),-1, turnoNumber == -1);
    }

    private boolean stampaRiepilogo(TreeNode<MovimentoRisto> mItemsToPrint, LinkedList<CategoriaMerceologica> itemCategories, int turnoNumber, boolean speditoContemporaneo, SparseBooleanArray mPrinted, int maxTurn, boolean showTitle) throws Exception {
        int lastTurn = -1;
        boolean nothingPrinted = true;
        /**Se sono tutti stati stampati non stampo nulla*/
        if(mItemsToPrint == null || itemCategories == null || howManyPrinted(mPrinted) == maxTurn || (mItemsToPrint.isEmpty() && itemCategories.isEmpty()))
            return true;
        // The summary banner needs an empty mPrinted when maxTurn is -1. For example, with maxTurn
        // 3 it prints only while fewer than 3 turns are recorded in mPrinted.
        if(showTitle && turnoNumber < 0 && maxTurn > mPrinted.size()){
            writeTermic.writeDividerLine();
            writeTermic.writeText(getString(R.string.prRiepilogo), B_H_CENTER_PARAMS);//Stampo riepilogo
            writeTermic.writeDividerLine();
        }
        WritePrinterParams speditoCompPr = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.TURNO);
        String prePr = "";
        // Rows printed under a turn, or without the banner, are indented by three spaces.
        // printMovimentoCategoria gets this width through prePr.length().
        if(!showTitle || turnoNumber >= 0)
            prePr += String.format("%3s", "");
        if(stpComanda.getTipoRiepilogo() == 0){
            if(!mItemsToPrint.isEmpty()){
                for(TreeNode<MovimentoRisto> itemP : mItemsToPrint.getChildren()){
                    MovimentoRisto move = itemP.getValue();
                    // Skip rows outside the requested turn: -1 prints every turn, -2 prints any
                    // turn still marked in mPrinted, and a value of 0 or more prints only that
                    // turn if it is still marked. A turn missing from mPrinted counts as marked,
                    // since get defaults to true.
                    if(!(turnoNumber == -1 || (turnoNumber == -2 && mPrinted.get(move.getnTurno(), true)) || (turnoNumber == move.getnTurno() && mPrinted.get(move.getnTurno(), true))))
                        continue;
                    // A turn heading is written each time the turn changes. This relies on the
                    // rows being sorted by turn; otherwise the same heading would repeat.
                    if((turnoNumber == -1 || showTitle || turnoNumber == -2) && speditoContemporaneo && lastTurn != move.getnTurno()) {
                        lastTurn = move.getnTurno();
                        writeTermic.newLine();//print empty line
                        // Turn 0 is shown with the immediate-turn description. Other turns use the
                        // follow-up text plus the turn number.
                        if(lastTurn == 0){
                            writeTermic.writeText(pc.getDescrizioneTurnoImmediato(), speditoCompPr);//Stampo turno
                        }else{
                            writeTermic.writeText(pv.getDescrizioneSegueTurnoComanda() + " " + lastTurn, speditoCompPr);//Stampo turno
                        }
                        writeTermic.newLine();//print empty line
                    }
                    if(move.getTipo().equalsIgnoreCase("P") || move.getTipo().equalsIgnoreCase("PR")) {
                        writeTermic.writeText(prePr + printMovimentoStart(move, true), NO_PARAMS);
                        for (TreeNode<MovimentoRisto> movA : itemP.getChildren()) {
                            writeTermic.writeText(prePr + String.format("%1s", "") + movA.getValue().getDescComanda());
                        }
                    }else if(move.getTipo().equalsIgnoreCase("ME")) {
                        writeTermic.writeText(prePr + printMovimentoStart(move, true), NO_PARAMS);
                        for (TreeNode<MovimentoRisto> movChild : itemP.getChildren()) {
                            if(movChild.getValue().isModifierType()){
                                writeTermic.writeText(prePr + String.format("%1s", "") + movChild.getValue().getDescComanda());
                                continue;
                            }
                            writeTermic.writeText(prePr + String.format("%1s", "") + printMovimentoStart(movChild.getValue(),true), NO_PARAMS);
                            for (TreeNode<MovimentoRisto> movA : movChild.getChildren()) {
                                writeTermic.writeText(prePr + String.format("%3s", "") + movA.getValue().getDescComanda());
                            }
                        }
                    }
                    // Reaching this line means at least one row passed the turn filter.
                    nothingPrinted = false;
                }
            }
        }else{
            if(!itemCategories.isEmpty()){
                /**Stampo il riepilogo*/
                for (CategoriaMerceologica categoriaMerceologica : itemCategories) {
                    // This is the same turn filter as in the product summary, applied to the
                    // category's turn.
                    if(!(turnoNumber == -1 || (turnoNumber == -2 && mPrinted.get(categoriaMerceologica.getTurno(), true)) || (turnoNumber == categoriaMerceologica.getTurno() && mPrinted.get(categoriaMerceologica.getTurno(), true))))
                        continue;
                    if((turnoNumber == -1 || turnoNumber == -2 || showTitle) && speditoContemporaneo && lastTurn != categoriaMerceologica.getTurno()) {
                        lastTurn = categoriaMerceologica.getTurno();
                        writeTermic.newLine();//print empty line
                        if(lastTurn == 0){
                            writeTermic.writeText(pc.getDescrizioneTurnoImmediato(), speditoCompPr);//Stampo turno
                        }else{
                            writeTermic.writeText(pv.getDescrizioneSegueTurnoComanda() + " " + lastTurn, speditoCompPr);//Stampo turno
                        }
                        writeTermic.newLine();//print empty line
                    }
                    writeTermic.writeText(prePr + printMovimentoCategoria(prePr.length(), categoriaMerceologica));
                    nothingPrinted = false;
                }
            }
        }
        return nothingPrinted;
    }

    private void printInfoTavolo(CloudOrdini cloudOrdine, Tavolo tavolo, Sala sala, int cc, long idcomanda, WritePrinterParams WRITE_PARAMS) throws Exception{
        // Delivery orders print only the order header and notes. The table, counter and takeaway
        // blocks in the else branch are then skipped.
        if(cloudOrdine != null && cloudOrdine.hasOrdineDelivery()){
            switch (cloudOrdine.getOrdineTipo()){
                case DELIVERECT:
                    // This call's result is used without a null check, unlike the e-store order
                    // below.
                    OrdineDeliverect ordineDeliverect = dbHandler.getOrdineDeliverectById(cloudOrdine.getIdOrdine());
                    writeTermic.writeText(getString(R.string.prOrdine) + ordineDeliverect.getChannelDeliverect().getChannelName(), B_H_CENTER_PARAMS);
                    writeTermic.writeText(ordineDeliverect.getChannelOrderDisplayId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordineDeliverect.getCreated()), B_H_CENTER_PARAMS);
                    if(!StringUtils.isEmpty(ordineDeliverect.getDeliveryTime()) && ordineDeliverect.getOrderType() == 2){
                        writeTermic.writeText(getString(R.string.dateOrdineConsegna));
                        writeTermic.writeText(DateController.getInstance(mContext).toCurrentPattern(ordineDeliverect.getDeliveryTime()), BOLD_PARAMS);
                    }
                    break;
                case DELIVERY_MOBIPOS:
                    OrdineEstore ordineEstore = dbHandler.getOrdineEstoreById(cloudOrdine.getIdOrdine());
                    if(ordineEstore != null){
                        writeTermic.writeText(getString(R.string.prOrdine) + " #" + ordineEstore.getId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordineEstore.getDataOrdine()), B_H_CENTER_PARAMS);
                    }
                    break;
            }
            writeTermic.writeDividerLine();
            /**Le note dell'ordine*/
            if(!StringUtils.isEmpty(cloudOrdine.getNote())){
                writeTermic.writeText(getString(R.string.prNote));
                String notes = Utils.fixStringAndAccents(cloudOrdine.getNote());
                // Notes are cut into lines of dimensionChar() characters, and each line is trimmed
                // again to that width before printing.
                String[] noteArray = Utils.SplitStringIntoArrayFixedLength(notes,dimensionChar());
                for(String noteLine : noteArray)
                    writeTermic.writeText(Utils.substring(noteLine,dimensionChar()));
            }
            writeTermic.writeDividerLine();
        }else{
            if(cloudOrdine != null && cloudOrdine.hasOrdineMenuDigitale()){
                // Customer number and reference are printed only for digital-menu orders whose
                // source is 20.
                if(cloudOrdine.getSource() == 20){
                    writeTermic.writeText(getString(R.string.prNumberCustomer) + " " + cloudOrdine.getNumero());
                    if (!StringUtils.isEmpty(cloudOrdine.getNominativoOrdine())) {
                        writeTermic.writeText(getString(R.string.prRiferimento));
                        writeTermic.writeText(cloudOrdine.getNominativoOrdine());
                    }
                }
                /**Le note dell'ordine*/
                if(!StringUtils.isEmpty(cloudOrdine.getNote())){
                    writeTermic.writeText(getString(R.string.prNote));
                    String notes = Utils.fixStringAndAccents(cloudOrdine.getNote());
                    String[] noteArray = Utils.SplitStringIntoArrayFixedLength(notes,dimensionChar());
                    for(String noteLine : noteArray)
                        writeTermic.writeText(Utils.substring(noteLine,dimensionChar()));
                }
                writeTermic.writeDividerLine();
            }
            if(idcomanda != 0){
                writeTermic.writeText(getString(R.string.p_02) + idcomanda, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();
            }
            // Counter sales are recognised before takeaway. When WRITE_PARAMS is null, a counter
            // table falls through to the later checks.
            if(tavolo.isBanco() && WRITE_PARAMS != null) {
                writeTermic.writeText(getString(R.string.banco), WRITE_PARAMS);
                // The bill is named only when the table has more than one bill. Here the bill
                // description comes from its id; the table branch prints the number instead.
                if(tavolo.getnConto() > 1){
                    String cnNumbString = String.format(allignStart(0), Utils.substring(getString(R.string.p_03) + dbHandler.getContoById(cc).getDescrizione(), countSub(0)));
                    writeTermic.writeText(cnNumbString, WRITE_PARAMS);
                }
                writeTermic.writeDividerLine();
            }else if(sala.getId() == 0 && tavolo instanceof Asporto){
                String pre = "";
                WritePrinterParams paramAsporto = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.ASPORTO);
                // Headings get a "- " prefix only with start alignment. Values are always indented
                // by two spaces.
                if(paramAsporto.getAlignment().equals(WritePrinterParams.Alignment.START))
                    pre = "- ";
                writeTermic.writeText("  " + getString(R.string.prDatiAsporto) + ((Asporto)tavolo).getNumero(), paramAsporto);
                writeTermic.writeText(pre + getString(R.string.customerUpper), paramAsporto);
                writeTermic.writeText("  " + tavolo.getDescrizionePrint(), paramAsporto);
                writeTermic.writeText(pre + getString(R.string.typeConsegnaUpper), paramAsporto);
                writeTermic.writeText("  " + ((Asporto)tavolo).getTipoDesc(mContext), paramAsporto);
                writeTermic.writeText(pre + getString(R.string.prDataDelivery), paramAsporto);
                writeTermic.writeText("  " + ((Asporto)tavolo).getDataOraConsegnaCurrent(mContext), paramAsporto);
                Cliente cliente = dbHandler.getClienteById(((Asporto)tavolo).getIdClienteAsporto());
                if(cliente != null && !cliente.getPhone().isEmpty()){
                   writeTermic.writeText(pre + getString(R.string.phone), paramAsporto);
                   writeTermic.writeText("  " + cliente.getPhone(), paramAsporto);
                }
                if (!((Asporto)tavolo).getIndirizzo().isEmpty()) {
                    writeTermic.writeText(pre + getString(R.string.adress), paramAsporto);
                    stampaNote("  " + ((Asporto) tavolo).getIndirizzo(),paramAsporto, dimensionChar());
                }
                // Rider, payment and change delivered apply only to home delivery. Change is
                // printed only when it is greater than 0.
                if(((Asporto) tavolo).getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()){
                    if (!((Asporto) tavolo).getDescRider().isEmpty()) {
                        writeTermic.writeText(pre + getString(R.string.rider), paramAsporto);
                        writeTermic.writeText("  " + ((Asporto) tavolo).getDescRider(), paramAsporto);
                    }
                    writeTermic.writeText(pre + getString(R.string.payment), paramAsporto);
                    writeTermic.writeText("  " + ((Asporto) tavolo).getTipoPagamentoPrint(mContext), paramAsporto);
                    if (((Asporto) tavolo).getRestoCosegnato() > 0d) {
                        writeTermic.writeText(pre + getString(R.string.restoConsegnato), paramAsporto);
                        writeTermic.writeText("  " + Utils.decimalFormat(((Asporto) tavolo).getRestoCosegnato()), paramAsporto);
                    }
                }
                if (!((Asporto) tavolo).getNote().isEmpty()) {
                    writeTermic.writeText("- Note", paramAsporto);
                    stampaNote(((Asporto) tavolo).getNote(),paramAsporto,dimensionChar());
                }
                writeTermic.writeDividerLine();
            }else if(tavolo.getId() == -100){
                WritePrinterParams paramAsporto = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.ASPORTO);
                writeTermic.writeText(getString(R.string.prPrintDelivery) + tavolo.getDescrizionePrint(), paramAsporto);
                writeTermic.writeDividerLine();
            }else if(WRITE_PARAMS != null){
                writeTermic.writeText(getString(R.string.table) + " : " + tavolo.getDescrizionePrint(), WRITE_PARAMS);
                writeTermic.writeText(getString(R.string.sala) + " : " + sala.getDescrizione(), WRITE_PARAMS);
                if(tavolo.getnConto() > 1){
                    writeTermic.writeText(getString(R.string.cc) + " : " + cc, WRITE_PARAMS);
                }
                writeTermic.writeDividerLine();
            }
        }
        // Extra order information is printed for every branch, including delivery orders, whenever
        // a reference exists and the option is enabled.
        if(tavolo.getRiferimentoComanda() != null && pc.getInfoComandaAggiuntiva()){
            writeTermic.writeText(getString(R.string.prInfoAggiuntive), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            switch (tavolo.getRiferimentoComanda().getSorgenteTipo()){
                case BANCO:
                    // The source text for counter and table depends on whether the order came from
                    // the digital menu.
                    writeTermic.writeText(getString((cloudOrdine != null && cloudOrdine.hasOrdineMenuDigitale())?R.string.prSorgeSelfBanco:R.string.prSorgenteBanco), BOLD_PARAMS);
                    break;
                case TAVOLO:
                    writeTermic.writeText(getString((cloudOrdine != null && cloudOrdine.hasOrdineMenuDigitale())?R.string.prSorgeSelfTavolo:R.string.prSorgenteTavolo), BOLD_PARAMS);
                    break;
                case ASPORTO:
                    writeTermic.writeText(getString(R.string.prSorgenteAsporto), BOLD_PARAMS);
                    break;
                case KIOSK:
                    writeTermic.writeText(getString(R.string.prSorgenteKiosk), BOLD_PARAMS);
                    break;
            }
            if(!StringUtils.isEmpty(tavolo.getRiferimentoComanda().getRiferimento())){
                switch (tavolo.getRiferimentoComanda().getServizioTipo()){
                    case ASPORTO:
                        writeTermic.writeText(getString(R.string.prAsporto) + tavolo.getRiferimentoComanda().getRiferimento(), BOLD_PARAMS);
                        break;
                    case MANGIAQUI:
                        writeTermic.writeText(getString(R.string.prEatIn) + tavolo.getRiferimentoComanda().getRiferimento(), BOLD_PARAMS);
                        break;
                }
            }
            writeTermic.writeDividerLine();
        }
    }

}

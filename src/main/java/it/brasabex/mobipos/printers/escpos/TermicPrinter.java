package it.brasabex.mobipos.printers.escpos;

import android.content.Context;
import com.google.common.collect.Iterables;
import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.IWriteTermic;
import it.brasabex.library.printerlibrary.escpos.TermicProtocolIP;
import it.brasabex.library.printerlibrary.escpos.TermicReplyPacketData;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.TipoOrdineCloud;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.estore.AbstractOrdine;
import it.brasabex.mobipos.models.estore.deliverect.OrdineDeliverect;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineBodyMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineMenuDigitale;
import it.brasabex.mobipos.models.estore.menudigitale.OrdineRowVariantiMenuDigitale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineNoteEstore;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloBasePrinter;
import it.brasabex.mobipos.models.model.ModelloComanda;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.models.model.ModelloEstore;
import it.brasabex.mobipos.models.model.ModelloFattura;
import it.brasabex.mobipos.models.model.ModelloPreconto;
import it.brasabex.mobipos.models.model.ModelloScarto;
import it.brasabex.mobipos.printers.AbstractPrinter;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints orders from online channels on ESC/POS thermal printers. Results come back as
 * TermicReplyPacketData codes: 0 means printed or nothing to print, -2 means a missing order or an
 * unexpected exception, and -3 means a connection or I/O failure.
 */
public class TermicPrinter extends AbstractPrinter {

    private static final int CHARS_57MM = 32;
    private final IWriteTermic writeTermic;
    private final int spaceEnd;
    private final StpComanda stpComanda;
    private final SimpleDateFormat formatData, formatOre;
    private final ModelBilancia modelBilancia;

    public TermicPrinter(Context context, ModelloBasePrinter stampante, String ip) {
        this(context, new ModelPrinter(stampante, ip));
    }

    public TermicPrinter(Context mContext, ModelPrinter mPrinter) {
        super(mContext, mPrinter);
        // The model's maxSize is passed to the writer as its line width, so every column layout
        // below depends on it.
        this.writeTermic = getTermicByModel(mContext, mPrinter, super.modelPrinter.maxSize());
        this.stpComanda = null;
        // Set once from the writer type: KozenPrinter gets 1 blank line before the cut, every
        // other writer gets 4.
        this.spaceEnd = writeTermic instanceof KozenPrinter ? 1 : 4;
        this.formatData = DateController.getInstance(mContext).getCurrentPatternData();
        this.formatOre = DateController.getInstance(mContext).getCurrentPattern();
        this.modelBilancia = pc.getModelloBilancia();
    }

    public TermicPrinter(Context mContext, StpComanda stampante) {
        // The model and IP come from the comanda printer record; that record is kept in
        // stpComanda, which the other constructors set to null.
        super(mContext, new ModelPrinter(stampante.getModello(), stampante.getIpAddress()));
        this.stpComanda = stampante;
        this.writeTermic = getTermicByModel(mContext, this.modelPrinter, super.modelPrinter.maxSize());
        this.spaceEnd = writeTermic instanceof KozenPrinter ? 1 : 4;
        this.formatData = DateController.getInstance(mContext).getCurrentPatternData();
        this.formatOre = DateController.getInstance(mContext).getCurrentPattern();
        this.modelBilancia = pc.getModelloBilancia();
    }

    /**
     * Each model enum family maps its KOZENPRINTER value to the local KozenPrinter and every other
     * value to a network TermicProtocolIP at the given IP. A model outside these six families
     * returns null.
     */
    private static IWriteTermic getTermicByModel(Context mContext, ModelPrinter mPrinter, int maxSize) {
        if (mPrinter.getModello() instanceof ModelloEcr) {
            switch ((ModelloEcr) mPrinter.getModello()) {
                case KOZENPRINTER:
                    return new KozenPrinter(mContext, maxSize);
                default:
                    return new TermicProtocolIP(mPrinter.getIp(), maxSize);
            }
        } else if (mPrinter.getModello() instanceof ModelloEstore) {
            switch ((ModelloEstore) mPrinter.getModello()) {
                case KOZENPRINTER:
                    return new KozenPrinter(mContext, maxSize);
                default:
                    return new TermicProtocolIP(mPrinter.getIp(), maxSize);
            }
        } else if (mPrinter.getModello() instanceof ModelloComanda) {
            switch ((ModelloComanda) mPrinter.getModello()) {
                case KOZENPRINTER:
                    return new KozenPrinter(mContext, maxSize);
                default:
                    return new TermicProtocolIP(mPrinter.getIp(), maxSize);
            }
        } else if (mPrinter.getModello() instanceof ModelloFattura) {
            switch ((ModelloFattura) mPrinter.getModello()) {
                case KOZENPRINTER:
                    return new KozenPrinter(mContext, maxSize);
                default:
                    return new TermicProtocolIP(mPrinter.getIp(), maxSize);
            }
        } else if (mPrinter.getModello() instanceof ModelloPreconto) {
            switch ((ModelloPreconto) mPrinter.getModello()) {
                case KOZENPRINTER:
                    return new KozenPrinter(mContext, maxSize);
                default:
                    return new TermicProtocolIP(mPrinter.getIp(), maxSize);
            }
        } else if (mPrinter.getModello() instanceof ModelloScarto) {
            switch ((ModelloScarto) mPrinter.getModello()) {
                case KOZENPRINTER:
                    return new KozenPrinter(mContext, maxSize);
                default:
                    return new TermicProtocolIP(mPrinter.getIp(), maxSize);
            }
        }
        return null;
    }

    /**
     * Only DELIVERECT cancellations are printed, as a single copy with cancelRow set. Every other
     * channel returns code 0 without touching the printer.
     */
    public TermicReplyPacketData printOrdineCancellato(long id, TipoOrdineCloud tipoOrdineCloud) {
        switch (tipoOrdineCloud) {
            case DELIVERECT:
                return printOrdineDeliverect(id, 1, true);
            default:
                return new TermicReplyPacketData(0, "");
        }
    }

    /**
     * The cast must match the channel: passing an order of another class for a given type throws
     * ClassCastException here, before the try block of the print method.
     */
    public TermicReplyPacketData printOrdine(AbstractOrdine ordine, int numCoperti, TipoOrdineCloud tipoOrdineCloud, OrdineNoteEstore ordineNoteEstore) {
        switch (tipoOrdineCloud) {
            case DELIVERECT:
                return printOrdineDeliverect((OrdineDeliverect) ordine, numCoperti, false);
            case DELIVERY_MOBIPOS:
                return printOrdineEstore((OrdineEstore) ordine, numCoperti, ordineNoteEstore);
            case MENU_DIGITALE:
                return printOrdineMenuDigitale((OrdineMenuDigitale) ordine, numCoperti);
            default:
                return new TermicReplyPacketData(0, "");
        }
    }

    public TermicReplyPacketData printOrdine(long id, int numCoperti, TipoOrdineCloud tipoOrdineEstore, OrdineNoteEstore note) {
        switch (tipoOrdineEstore) {
            case DELIVERECT:
                return printOrdineDeliverect(id, numCoperti, false);
            case DELIVERY_MOBIPOS:
                return printOrdineEstore(id, numCoperti, note);
            case MENU_DIGITALE:
                return printOrdineMenuDigitale(id, numCoperti);
            default:
                return new TermicReplyPacketData(0, "");
        }
    }

    private TermicReplyPacketData printOrdineMenuDigitale(long id, int numCoperti) {
        return printOrdineMenuDigitale(dbHandler.getOrdineMenuDigitaleById(id), numCoperti);
    }

    private TermicReplyPacketData printOrdineDeliverect(long id, int numCoperti, boolean cancelRow) {
        return printOrdineDeliverect(dbHandler.getOrdineDeliverectById(id), numCoperti, cancelRow);
    }

    /**
     * A null order returns -2 before connecting, but the finally block still calls
     * disableConnection.
     */
    private TermicReplyPacketData printOrdineMenuDigitale(OrdineMenuDigitale ordine, int numCoperti) {
        try {
            if (ordine == null) {
                return new TermicReplyPacketData(-2, getString(R.string.generic_error));
            }
            if (!writeTermic.connection()) {
                return new TermicReplyPacketData(-3, getString(R.string.p_08));
            }

            // The whole ticket, including the cut and the optional nutrition report, repeats once
            // per copy. A numCoperti of 0 or less connects, prints nothing and still returns 0.
            for (int i = 1; i <= numCoperti; i++) {
                writeTermic.writeDividerLine();
                writeTermic.writeText("SELF-ORDER", B_H_CENTER_PARAMS);
                writeTermic.writeText("#" + ordine.getId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordine.getDataOrdine()), B_H_CENTER_PARAMS);
                writeTermic.newLine(2);

                // Source 20 marks a counter order. Its block with the customer number and
                // reference prints only when a reference is present; otherwise no source block
                // appears. Every other source prints table and room.
                if (ordine.getSource() == 20) { //banco
                    if (!StringUtils.isEmpty(ordine.getRiferimento())) {
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.prSorgeSelfBanco), BOLD_PARAMS);
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.prClienteNum), B_H_CENTER_PARAMS);
                        writeTermic.writeText(String.valueOf(ordine.getNumero()), B_H_CENTER_PARAMS);
                        writeTermic.newLine();
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.riferimento), BOLD_PARAMS);
                        writeTermic.writeText(ordine.getRiferimento(), BOLD_PARAMS);
                        writeTermic.writeDividerLine();
                    }
                } else {
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(getString(R.string.prSorgeSelfTavolo), BOLD_PARAMS);
                    writeTermic.writeText(getString(R.string.table) + " : " + ordine.getTavolo().getDescrizionePrint());
                    writeTermic.writeText(getString(R.string.sala) + " : " + ordine.getSala().getDescrizione());
                    writeTermic.writeDividerLine();
                }

                writeTermic.writeText(getString(R.string.orderPagato));
                // Payment types 10, 11 and 12 print as not paid; every other type prints as paid.
                writeTermic.writeText(getString((ordine.getTipoPagamento() == 10 || ordine.getTipoPagamento() == 11 || ordine.getTipoPagamento() == 12) ? R.string.no : R.string.yes), BOLD_PARAMS);
                writeTermic.writeText(getString(R.string.methodOfPaymet));
                writeTermic.writeText(OrdineMenuDigitale.getDescrizionePagamento(mContext, ordine.getTipoPagamento()), BOLD_PARAMS);

                // Either a language or notes triggers this section, so the language line is
                // printed even when only notes exist, and then it shows just the label.
                if (!StringUtils.isEmpty(ordine.getLingua()) || !StringUtils.isEmpty(ordine.getNote())) {
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(getString(R.string.infoaddCustomer));
                    writeTermic.writeText(getString(R.string.language) + " " + ordine.getLingua());
                    if (!StringUtils.isEmpty(ordine.getNote())) {
                        writeTermic.writeText(getString(R.string.note));
                        String note = Utils.fixStringAndAccents(ordine.getNote());
                        // Notes are accent-normalised first, then wrapped to the printer's
                        // character width and printed bold, one chunk per line.
                        for (String substring : Utils.SplitStringIntoArrayFixedLength(note, dimensionChar())) {
                            writeTermic.writeText(substring, BOLD_PARAMS);
                        }
                    }
                    writeTermic.writeDividerLine();
                }

                writeTermic.writeText(getString(R.string.prRiepOrdine), BOLD_PARAMS);
                for (OrdineBodyMenuDigitale body : ordine.getProdotti()) {
                    double prezzoTotale = body.getTotale();
                    // With variants, the product line shows only unit price times quantity, and
                    // each variant follows on its own line with its own total. For example, qty 2
                    // at 5.00 prints 10.00 on the product line.
                    if (!body.getVarianti().isEmpty()) {
                        // the variants are printed on their own lines with their own totals
                        double quantity = body.getQty();
                        prezzoTotale = body.getPrezzoSingolo() * quantity;
                    }
                    // The quantity is left-padded into 3 columns. Items belonging to a section get
                    // an extra "   * " indent so they read as menu components.
                    String prodotto = String.format("%-3s", body.getQty()) + " x " + (body.getIdSezione() != 0 ? "   * " : "") + body.getDescrizioneProdotto();
                    // A product line too long to sit beside the 13-column price is wrapped to the
                    // full width. Only the last chunk carries the price, and that chunk is cut to
                    // countSub(13) so the price stays aligned; the earlier chunks print trimmed
                    // with no price.
                    if (prodotto.length() > countSub(13)) {
                        Iterable<String> lines = Utils.SplitStringIntoArrayFixedLength(prodotto, dimensionChar());
                        int index = 1;
                        for (String temp : lines) {
                            // The chunk count is recomputed on every pass; it decides which chunk
                            // is the last.
                            if (index == Iterables.size(lines)) {
                                writeTermic.writeText(String.format(allignStart(13) + "%13s", Utils.substring(Utils.trimEnd(temp), countSub(13)), Utils.decimalFormat(prezzoTotale)));
                            } else {
                                writeTermic.writeText(temp.trim());
                            }
                            index++;
                        }
                    } else {
                        writeTermic.writeText(String.format(allignStart(13) + "%13s", Utils.substring(Utils.trimEnd(prodotto), countSub(13)), Utils.decimalFormat(prezzoTotale)));
                    }
                    if (!body.getVarianti().isEmpty()) {
                        for (OrdineRowVariantiMenuDigitale mineRowVarianti : body.getVarianti()) {
                            // Variants of section or menu items get a 5-space indent. Each variant
                            // total is rounded half-up to 2 decimals and right-aligned in 12
                            // columns after a single space, which adds up to the same 13 columns
                            // as the product price.
                            writeTermic.writeText(String.format(allignStart(13), Utils.substring(Utils.trimEnd((body.getIdSezione() != 0 || body.getIdMenu() != 0 ? "     " : "") + mineRowVarianti.getDescrizioneMov()), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(mineRowVarianti.getTotale(), 2, BigDecimal.ROUND_HALF_UP))));
                        }
                    }
                    if (!StringUtils.isEmpty(body.getCottura())) {
                        writeTermic.writeText(body.getCottura());
                    }
                }

                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(12) + "%12s", getString(R.string.subtotalLower), Utils.decimalFormat(ordine.getTotaleNetto())), BOLD_PARAMS);
                // Discount and service lines appear only when their amount is non-zero; the
                // subtotal and total always print.
                if (ordine.getTotaleSconti() != 0) {
                    writeTermic.writeText(String.format(allignStart(12) + "%12s", getString(R.string.sconto), Utils.decimalFormat(ordine.getTotaleSconti())), BOLD_PARAMS);
                }
                if (ordine.getTotaleServizio() != 0) {
                    writeTermic.writeText(String.format(allignStart(12) + "%12s", getString(R.string.servizioLower), Utils.decimalFormat(ordine.getTotaleServizio())), BOLD_PARAMS);
                }
                // The total line is written with both flags of WritePrinterParams set to true,
                // unlike the BOLD_PARAMS used on the lines above it.
                writeTermic.writeText(String.format(allignStart(12) + "%12s", getString(R.string.prTotalOrdine), Utils.decimalFormat(ordine.getTotale())), new WritePrinterParams(true, true));

                writeTermic.newLine(2);

                stampaCurrentData(writeTermic, null);

                // The writer-specific feed must come before the cut so the last printed line
                // clears the cutter.
                writeTermic.newLine(spaceEnd);

                writeTermic.cutPaper(true);

                // The nutrition report prints after the cut, so it comes out as a separate slip,
                // once per copy, and only when both the module and the channel report setting are
                // enabled.
                if (ao.isModuloValoriNutrizionali() && pc.isReportValoriNutrizionaliChannels()) {
                    stampaValoriNutrizionaliMenuDigitale(ordine.getProdotti(), ordine.getId());
                }
            }
            return new TermicReplyPacketData(0, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-3, getString(R.string.p_08));
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog(e.getMessage());
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(-2, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            // Runs on every exit path, including the early null and connection returns, so the
            // printer link is always released.
            writeTermic.disableConnection();
        }
    }

}

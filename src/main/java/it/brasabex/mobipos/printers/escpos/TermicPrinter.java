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
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyDeliverect;
import it.brasabex.mobipos.models.estore.deliverect.OrdineBodyVarianteDeliverect;
import com.google.common.base.Splitter;
import it.brasabex.mobipos.models.estore.OrdineValoreNutrizionale;
import it.brasabex.mobipos.models.estore.mobipos.OrdineBodyEstore;
import it.brasabex.mobipos.models.estore.mobipos.OrdineRowVarianteEstore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.models.Intestazione;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.magazzino.MovMagProdotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.utils.TreeNode;
import java.net.SocketTimeoutException;
import java.util.Date;
import org.json.JSONArray;
import org.json.JSONObject;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.mobipos.models.ResocontoIva;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanPayment;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import java.util.HashMap;
import java.util.Map;
import it.brasabex.mobipos.models.ItemResocontoUm;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.mobipos.models.configurazione.printers.LayoutTestoStp;
import it.brasabex.mobipos.models.CategoriaMerceologica;
import it.brasabex.mobipos.models.CloudOrdini;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import java.util.LinkedList;
import android.util.SparseBooleanArray;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.controllers.EliminaCodeController;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import java.util.stream.Collectors;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.vendite.VenbanExtraPrint;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.doc.ProdottoDoc;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentItem;
import it.brasabex.mobipos.models.epayment.ElectronicPaymentStructure;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.vendite.VenbanGenerazioneCoupon;
import java.util.GregorianCalendar;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.utilslibrary.StringAlignUtils;
import it.brasabex.library.printerlibrary.axon.AxonMicrelecProtocolException;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import java.text.ParseException;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoGrouped;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFAliquoteIva;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFCategorie;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFFormePagamento;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFProdotti;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCameriere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaCassiere;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaExtra;
import it.brasabex.mobipos.models.rapportofinanziario.ItemRFVenditaMance;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import java.util.Calendar;

/*
 * Class Used to print everything in Escpos Commands.
 */
/**
 * Prints orders from online channels on ESC/POS thermal printers. Results come back as
 * TermicReplyPacketData codes: 0 means printed or nothing to print, -2 means a missing order or an
 * unexpected exception, and -3 means a connection or I/O failure.
 * <p>
 * Thermal (ESC/POS) printer that renders reports and receipts through an IWriteTermic writer.
 * stampaGDFE prints either a compact list of sales in a period or a full receipt per sale,
 * depending on the stampa argument.
 * Thermal ESC/POS printer for kitchen order tickets. Each print method opens the connection itself
 * and releases it in a finally block, so callers never hold it open between prints.
 * Thermal (ESC/POS) printer that lays out the pre-bill through IWriteTermic, using the layout and
 * logo settings of stpComanda and the scale configuration of modelBilancia.
 * ESC/POS thermal printer backend; each document is written through writeTermic and the connection
 * is released in a finally block after every job.
 * Thermal receipt printer built on AbstractPrinter; every output goes through writeTermic, which
 * is opened per print and released in the finally block of the print method.
 * Thermal (ESC/POS) printer implementation of AbstractPrinter; every print goes through
 * writeTermic and ends by cutting the paper.
 */
@SuppressWarnings("UnstableApiUsage")
public class TermicPrinter extends AbstractPrinter {

    private static final int CHARS_57MM = 32;
    private final IWriteTermic writeTermic;
    /**
     * Number of blank lines fed after the last report line and before the paper is cut.
     */
    private final int spaceEnd;
    private final StpComanda stpComanda;
    //Date
    private final SimpleDateFormat formatData;
    private final SimpleDateFormat formatOre;
    /**
     * Used only to decide whether weighed products print with a "kg x price" line instead of the
     * normal quantity line.
     */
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

    /**
     * Renders the documents of this class through another device's writer (the fiscal printers
     * print their non-fiscal documents this way).
     */
    public TermicPrinter(Context mContext, ModelPrinter mPrinter, IWriteTermic writeTermic) {
        super(mContext, mPrinter);
        this.writeTermic = writeTermic;
        // the pre-bill printed through the fiscal printer takes the stored pre-bill layout, as factoryPrinter's does
        this.stpComanda = dbHandler.getLayoutStampanteByTipo(StpComanda.TypeComanda.PRECONTO);
        this.spaceEnd = 1;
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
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
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog(e.getMessage());
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            // Runs on every exit path, including the early null and connection returns, so the
            // printer link is always released.
            writeTermic.disableConnection();
        }
    }


    /**
     * Prints numCopie full copies of a delivery-platform order receipt and returns a reply packet:
     * 0 on success, -2 for a null order or an unexpected exception, -3 when the printer cannot be
     * reached or an I/O error occurs. With numCopie of zero or less the loop body never runs, yet
     * the method still connects and reports success.
     */
    private TermicReplyPacketData printOrdineDeliverect(OrdineDeliverect ordine, int numCopie, boolean prCancellato) {
        TermicReplyPacketData ris;
        try {
            if (ordine == null) {
                ris = new TermicReplyPacketData(-2, getString(R.string.generic_error));
            } else {
                // The connection is opened once for all copies; the finally block below always
                // closes it, including on the null-order and failed-connection paths.
                if (!writeTermic.connection()) {
                    ris = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                } else {
                    // Each pass prints one complete receipt ending with its own paper cut, so
                    // every copy comes out as a separate slip.
                    for (int i = 1; i <= numCopie; i++) {
                        writeTermic.writeDividerLine();
                        // A cancelled order is framed by a banner at the top and repeated at the
                        // bottom, so the state is visible whichever end of the slip is read first.
                        if (prCancellato) {
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText(getString(R.string.prCancellato), B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                        }
                        writeTermic.writeText(getString(R.string.prOrdine) + ordine.getChannelDeliverect().getChannelName(), B_H_CENTER_PARAMS);
                        writeTermic.writeText(ordine.getChannelOrderDisplayId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordine.getCreated()), B_H_CENTER_PARAMS);
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.orderPagato));
                        writeTermic.writeText(getString(ordine.isAlreadyPaid() ? R.string.yes : R.string.no), BOLD_PARAMS);
                        writeTermic.writeText(getString(R.string.methodOfPaymet));
                        writeTermic.writeText(ordine.getPaymentDeliverect().getPaymentDescription(), BOLD_PARAMS);
                        writeTermic.writeText(getString(R.string.methodOfDelivery));
                        writeTermic.writeText(OrdineDeliverect.getLiteralOrderType(mContext, ordine.getOrderType()), BOLD_PARAMS);
                        // The delivery time is printed only for order type 2, while the pickup
                        // time below is printed only for any other type, so at most one of the two
                        // times appears.
                        if (!StringUtils.isEmpty(ordine.getDeliveryTime()) && ordine.getOrderType() == 2) {
                            writeTermic.writeText(getString(R.string.dateOrdineConsegna));
                            writeTermic.writeText(DateController.getInstance(mContext).toCurrentPattern(ordine.getDeliveryTime()), BOLD_PARAMS);
                        }
                        writeTermic.writeDividerLine();
                        if (!StringUtils.isEmpty(ordine.getPickupTime()) && ordine.getOrderType() != 2) {
                            writeTermic.writeText(getString(R.string.dateOrdineConsegna));
                            writeTermic.writeText(DateController.getInstance(mContext).toCurrentPattern(ordine.getPickupTime()), BOLD_PARAMS);
                        }
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(getString(R.string.prDatiClienti), BOLD_PARAMS);
                        writeTermic.writeText(getString(R.string.prNomeSur));
                        writeTermic.writeText(ordine.getCustomerDeliverect().getName(), BOLD_PARAMS);
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getPhone())) {
                            writeTermic.writeText(getString(R.string.phone));
                            writeTermic.writeText(ordine.getCustomerDeliverect().getPhone(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getEmail())) {
                            writeTermic.writeText("Email");
                            writeTermic.writeText(ordine.getCustomerDeliverect().getEmail(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getNote())) {
                            writeTermic.writeText(getString(R.string.noteCustomer));
                            // Customer notes have accents normalised first, then are wrapped to
                            // the printer's line width; each piece is also cut to that width as a
                            // guard against pieces longer than a line.
                            for (String s : Utils.SplitStringIntoArrayFixedLength(Utils.fixStringAndAccents(ordine.getCustomerDeliverect().getNote()), dimensionChar())) {
                                writeTermic.writeText(Utils.substring(s, dimensionChar()));
                            }
                        }
                        if (ordine.getOrderType() == 2 && ordine.getDeliveryInfoDeliverect() != null) {
                            // The joined street and number always contain a space, so this check
                            // is never true for an empty address; the heading prints whenever
                            // delivery info is present.
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressStreet() + " " + ordine.getDeliveryInfoDeliverect().getAddressStreetNumber())) {
                                writeTermic.writeText(getString(R.string.adressDelivery));
                                for (String s : Utils.SplitStringIntoArrayFixedLength(ordine.getDeliveryInfoDeliverect().getAddressStreet() + " " + ordine.getDeliveryInfoDeliverect().getAddressStreetNumber(), dimensionChar())) {
                                    writeTermic.writeText(s);
                                }
                            }
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressCity())) {
                                writeTermic.writeText(getString(R.string.prCitta));
                                writeTermic.writeText(ordine.getDeliveryInfoDeliverect().getAddressCity());
                            }
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressPostalCode())) {
                                writeTermic.writeText("Cap");
                                writeTermic.writeText(ordine.getDeliveryInfoDeliverect().getAddressPostalCode());
                            }
                            if (!StringUtils.isEmpty(ordine.getDeliveryInfoDeliverect().getAddressExtra())) {
                                writeTermic.writeText(getString(R.string.infoaddCustomer));
                                for (String s : Utils.SplitStringIntoArrayFixedLength(ordine.getDeliveryInfoDeliverect().getAddressExtra(), dimensionChar())) {
                                    writeTermic.writeText(s);
                                }
                            }
                        }
                        // The invoice block, with its own dividers, is printed only when at least
                        // a company name or a VAT number is present.
                        if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getCompanyName()) || !StringUtils.isEmpty(ordine.getCustomerDeliverect().getVat())) {
                            writeTermic.writeDividerLine();
                            writeTermic.writeText(getString(R.string.prDatiFattura), BOLD_PARAMS);
                            if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getCompanyName())) {
                                writeTermic.writeText(getString(R.string.ragSociale));
                                writeTermic.writeText(ordine.getCustomerDeliverect().getCompanyName(), BOLD_PARAMS);
                            }
                            if (!StringUtils.isEmpty(ordine.getCustomerDeliverect().getVat())) {
                                writeTermic.writeText(getString(R.string.piva));
                                writeTermic.writeText(ordine.getCustomerDeliverect().getVat(), BOLD_PARAMS);
                            }
                            writeTermic.writeDividerLine();
                        }
                        // The rider heading is always printed, even when every courier field is
                        // empty; the courier object is read without a null check.
                        writeTermic.writeText(getString(R.string.prInfoRider), BOLD_PARAMS);
                        if (!StringUtils.isEmpty(ordine.getCourier().getCourierName()) || !StringUtils.isEmpty(ordine.getCourier().getCourierSurname())) {
                            writeTermic.writeText(getString(R.string.nominativo));
                            // Printed when either part is present, so a missing part shows up as
                            // the text "null" or an empty string around the space.
                            writeTermic.writeText(ordine.getCourier().getCourierName() + " " + ordine.getCourier().getCourierSurname(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCourier().getCourierPhone())) {
                            writeTermic.writeText(getString(R.string.phone));
                            writeTermic.writeText(ordine.getCourier().getCourierPhone(), BOLD_PARAMS);
                        }
                        if (!StringUtils.isEmpty(ordine.getCourier().getCourierDeliveryBy())) {
                            writeTermic.writeText(getString(R.string.deliveryFrom));
                            writeTermic.writeText(ordine.getCourier().getCourierDeliveryBy(), BOLD_PARAMS);
                        }
                        writeTermic.writeDividerLine();
                        if (ordine.isIncludeCutlery()) {
                            writeTermic.writeText(getString(R.string.prCustomerFlatware), BOLD_PARAMS);
                            writeTermic.writeDividerLine();
                        }
                        if (ordine.getNote() != null && !ordine.getNote().isEmpty()) {
                            writeTermic.writeText(getString(R.string.note), BOLD_PARAMS);
                            for (String s : Utils.SplitStringIntoArrayFixedLength(Utils.fixStringAndAccents(ordine.getNote()), dimensionChar())) {
                                writeTermic.writeText(s);
                            }
                            writeTermic.writeDividerLine();
                        }
                        writeTermic.writeText(getString(R.string.prRiepOrdine), BOLD_PARAMS);
                        for (OrdineBodyDeliverect product : ordine.getProdotti()) {
                            double tot = product.getTotale();
                            // Type 3 rows are printed as bold wrapped text only, with no quantity,
                            // variants, remarks or price line, and their total is not shown.
                            if (product.getProductType() == 3) {
                                Iterable<String> splitted = Utils.SplitStringIntoArrayFixedLength(product.getDescrizioneProdotto(), dimensionChar());
                                if (splitted != null) {
                                    for (String s : splitted) {
                                        writeTermic.writeText(s, BOLD_PARAMS);
                                    }
                                }
                            } else {
                                // The quantity is left-aligned in a 3-character field, so for
                                // example 2 becomes "2   x Pizza" and descriptions line up for
                                // quantities below 1000.
                                String prodotto = String.format("%-3s", product.getQty()) + " x " + product.getDescrizioneProdotto();
                                // Long lines are wrapped to the full width, and each piece has
                                // trailing spaces trimmed; shorter lines are printed as a single
                                // trimmed line.
                                if (prodotto.length() > countSub(13)) {
                                    for (String s : Utils.SplitStringIntoArrayFixedLength(prodotto, dimensionChar())) {
                                        writeTermic.writeText(Utils.substring(Utils.trimEnd(s), dimensionChar()), new WritePrinterParams(true));
                                    }
                                } else {
                                    writeTermic.writeText(Utils.substring(Utils.trimEnd(prodotto), dimensionChar()), new WritePrinterParams(true));
                                }
                                for (OrdineBodyVarianteDeliverect variante : product.getVarianti()) {
                                    // Variants are indented by four spaces and cut, not wrapped,
                                    // to the line width, so long variant text is truncated.
                                    String variation =  variante.getQty() + " x " + variante.getDescrizioneRow();
                                    writeTermic.writeText(Utils.substring("    " + variation, dimensionChar()));
                                    // The printed product price is the product total plus the
                                    // totals of all its variants, e.g. 8.00 + 1.50 + 0.50 = 10.00.
                                    tot += variante.getTotale();
                                }
                                if (!StringUtils.isEmpty(product.getRemark())) {
                                    Iterable<String> remarks = Utils.SplitStringIntoArrayFixedLength(product.getRemark(), dimensionChar());
                                    if (remarks != null) {
                                        for (String remark : remarks) {
                                            writeTermic.writeText(remark);
                                        }
                                    }
                                }
                                // The line total is right-aligned on its own line under the
                                // product, its variants and its remarks.
                                writeTermic.writeText(String.format(allignEnd(0), Utils.decimalFormat(tot)), BOLD_PARAMS);
                            }
                        }
                        writeTermic.writeDividerLine();
                        // Summary rows use a label padded to the line width minus 12, then the
                        // amount right-aligned in a 12-character field, so amounts line up in one
                        // column.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.subtotalLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getTotalOrder())), BOLD_PARAMS);
                        // Each optional charge or deduction is printed only when it is non-zero;
                        // the subtotal and the final total are always printed.
                        if (ordine.getPaymentDeliverect().getDiscountTotal() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.sconto)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getDiscountTotal())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getServiceCharge() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.costiService)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getServiceCharge())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getDeliveryCost() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.speseDelivery)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getDeliveryCost())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getTip() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.manciaLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getTip())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getDriverTip() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.manciaRiderLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getDriverTip())), BOLD_PARAMS);
                        }
                        if (ordine.getPaymentDeliverect().getBagFee() != 0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.costiTrasnfer)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getBagFee())), BOLD_PARAMS);
                        }

                        if (ordine.getPaymentDeliverect().getTaxTotal() != 0.0) {
                            writeTermic.writeText(String.format(allignStart(12), getString(R.string.impostaLower)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getTaxTotal())), BOLD_PARAMS);
                        }
                        // Only the final total uses this parameter pair, setting it apart from the
                        // bold summary rows above.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.prTotalOrdine)) + String.format("%12s", Utils.decimalFormat(ordine.getPaymentDeliverect().getPaymentAmount())), new WritePrinterParams(true, true));
                        writeTermic.newLine(2);
                        // Prints the current date below the total, before the trailing
                        // cancellation banner and feed.
                        stampaCurrentData(writeTermic, null);
                        writeTermic.newLine(2);
                        if (prCancellato) {
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText(getString(R.string.prCancellato), B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText("******************************************************", B_H_CENTER_PARAMS);
                            writeTermic.writeText(getString(R.string.prOrdine) + ordine.getChannelDeliverect().getChannelName(), B_H_CENTER_PARAMS);
                            // This repeated header uses a fixed " del " where the top header uses
                            // the R.string.del resource, so the two can differ in a translated
                            // build.
                            writeTermic.writeText(ordine.getChannelOrderDisplayId() + " del " + DateController.getInstance(mContext).toCurrentPatternData(ordine.getCreated()), B_H_CENTER_PARAMS);
                            writeTermic.writeDividerLine();
                        }
                        // The blank-line feed of spaceEnd lines before the cut lets the last
                        // printed lines clear the cutter.
                        writeTermic.newLine(spaceEnd);
                        writeTermic.cutPaper(true);
                        // The pause after each cut comes before the next copy is sent; an
                        // interruption here falls into the generic exception branch and returns
                        // -2.
                        Thread.sleep(200);
                    }
                    ris = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                }
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            ris = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            MainLogger.getInstance(mContext).writeLog(e.getMessage());
            DebugLogger.getInstance().writeException(e);
            ris = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return ris;
    }

    /**
     * Loads the e-store order by id and delegates to the overload that takes the loaded order,
     * passing the copy count and the kitchen notes through.
     */
    public TermicReplyPacketData printOrdineEstore(long id, int countPrint, OrdineNoteEstore notecucina) {
        return printOrdineEstore(dbHandler.getOrdineEstoreById(id), countPrint, notecucina);
    }

    public TermicReplyPacketData printOrdineEstore(OrdineEstore ordineEstore, int num_copie, OrdineNoteEstore nota) {
        try {
            if (!writeTermic.connection()) {
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            }

            if (ordineEstore == null) {
                // Order is checked only after the connection is opened; the finally block still
                // closes it, so returning early here never leaves the printer connected.
                return new TermicReplyPacketData(-2, getString(R.string.generic_error));
            }

            // con una nota si stampa una sola copia
            if (nota != null)
                num_copie = 1;

            // Each copy is a full receipt, cut separately; when nutritional values are enabled
            // their sheet is printed after every copy, not once.
            for (int i = 1; i <= num_copie; i++) {
                writeTermic.writeText(getString(R.string.prOrdine) + " #" + ordineEstore.getId() + getString(R.string.del) + DateController.getInstance(mContext).toCurrentPatternData(ordineEstore.getDataOrdine()), B_H_CENTER_PARAMS);
                writeTermic.writeDividerLine();

                // The pickup-at-car block prints only for a note reprint; without a note the
                // car-pickup details are printed further down in the customer section instead, so
                // the two never both appear.
                if (nota != null && ordineEstore.getAlvolante() == 1) {
                    writeTermic.writeText(getString(R.string.prCustomerTakeWheel), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.prDatiInd), BOLD_PARAMS);
                    // Multi-line text is split on line breaks first, then each line is chunked to
                    // the paper width; a stray carriage return becomes a space so it never resets
                    // the print head mid-line.
                    if (ordineEstore.getAlvolanteNote().trim().contains("\n")) {
                        for (String notaStr : ordineEstore.getAlvolanteNote().trim().split("\n")) {
                            for (String notaSplit : Splitter.fixedLength(dimensionChar()).split(notaStr.replace("\r", " "))) {
                                // Chunks made of spaces only are dropped, so blank lines in the
                                // note print nothing.
                                if (notaSplit.trim().isEmpty())
                                    continue;

                                writeTermic.writeText(notaSplit);
                            }
                        }
                    } else {
                        for (String notaStr : Splitter.fixedLength(dimensionChar()).split(ordineEstore.getAlvolanteNote().replace("\r", " "))) {
                            if (notaStr.trim().isEmpty())
                                continue;

                            writeTermic.writeText(notaStr);
                        }
                    }
                    writeTermic.newLine();

                    writeTermic.writeText(getString(R.string.prNoteTakeWheel), BOLD_PARAMS);

                    if (nota.getNota().trim().contains("\n")) {
                        for (String notaStr : nota.getNota().trim().split("\n")) {
                            for (String notaSplit : Splitter.fixedLength(dimensionChar()).split(notaStr.replace("\r", " "))) {
                                if (notaSplit.trim().isEmpty())
                                    continue;

                                writeTermic.writeText(notaSplit);
                            }
                        }
                    } else {
                        for (String notaStr : Splitter.fixedLength(dimensionChar()).split(nota.getNota().replace("\r", " "))) {
                            if (notaStr.trim().isEmpty())
                                continue;

                            writeTermic.writeText(notaStr);
                        }
                    }

                    writeTermic.writeDividerLine();
                }

                String tipo = getString(R.string.delivery);

                // Delivery type 1 means collection, shown as take-away or car pickup by the car
                // flag; any other value prints as delivery.
                if (ordineEstore.getTipoConsegna() == 1) {
                    tipo = ordineEstore.getAlvolante() == 0 ? getString(R.string.takeAway) : getString(R.string.prAlVolante);
                }

                writeTermic.writeText(tipo, B_H_CENTER_PARAMS);

                writeTermic.newLine();
                // Only the first five characters of the time are kept, e.g. "19:30:00" prints as
                // "19:30".
                writeTermic.writeText(DateController.getInstance(mContext).toCurrentPatternData(ordineEstore.getDataConsegna()) + " " + Utils.substring(ordineEstore.getOraConsegna(), 5), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();

                if (ordineEstore.getTipoConsegna() == 0 && !StringUtils.isEmpty(ordineEstore.getOraRitiroRider())) {
                    if (!OrdineEstore.getTipoRiderLiteral(ordineEstore.getTipoRider()).isEmpty())
                        writeTermic.writeText(OrdineEstore.getTipoRiderLiteral(ordineEstore.getTipoRider()), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));

                    // A failure here is logged and swallowed so a bad pickup time does not abort
                    // the whole receipt.
                    try {
                        writeTermic.newLine();
                        writeTermic.writeText(getString(R.string.prRitiroOre) + (ordineEstore.getOraRitiroRider().length() > 5 ? ordineEstore.getOraRitiroRider().substring(0, 5) : ordineEstore.getOraRitiroRider()), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                        writeTermic.newLine();
                    } catch (Exception e) {
                        DebugLogger.getInstance().writeException(e);
                    }
                }

                if (ordineEstore.getTipoConsegna() == 0 && !StringUtils.isEmpty(ordineEstore.getIndirizzoConsegna())) {
                    writeTermic.writeText(getString(R.string.adressDelivery));
                    for (String ind : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getIndirizzoConsegna(), dimensionChar()))
                        if (!StringUtils.isEmpty(ind))
                            writeTermic.writeText(ind);
                    writeTermic.newLine();
                }

                // The delivery name prints only when both first and last name are present.
                if (ordineEstore.getTipoConsegna() == 0 && (!StringUtils.isEmpty(ordineEstore.getNomeConsegna()) && !StringUtils.isEmpty(ordineEstore.getCognomeConsegna()))) {
                    writeTermic.writeText(getString(R.string.nameDelivery));
                    writeTermic.writeText(ordineEstore.getNomeConsegna() + " " + ordineEstore.getCognomeConsegna());
                    writeTermic.newLine();
                }

                if (ordineEstore.getTipoConsegna() == 0 && !StringUtils.isEmpty(ordineEstore.getIndirizzoTwoConsegna())) {
                    writeTermic.writeText(getString(R.string.prUlterioriInformazioni));
                    for (String ind : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getIndirizzoTwoConsegna(), dimensionChar()))
                        if (!StringUtils.isEmpty(ind))
                            writeTermic.writeText(ind);

                    writeTermic.newLine();
                }

                writeTermic.writeText(getString(R.string.pagato));
                // Payment type 1 is printed as not paid; every other type counts as paid.
                writeTermic.writeText((ordineEstore.getTipoPagamento() == 1) ? getString(R.string.no) : getString(R.string.yes), BOLD_PARAMS);
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.methodOfPaymet));
                writeTermic.writeText(OrdineEstore.getPaymentLiteral(mContext, ordineEstore.getTipoPagamento()), BOLD_PARAMS);
                writeTermic.writeDividerLine();

                writeTermic.writeText(getString(R.string.prDatiClienti), BOLD_PARAMS);
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.prNomeSur));
                writeTermic.writeText(ordineEstore.getNome() + " " + ordineEstore.getCognome(), BOLD_PARAMS);
                writeTermic.newLine();

                // Unlike the delivery-address block above, this prints the address even when
                // empty, and blank chunks are not skipped.
                if (ordineEstore.getTipoConsegna() == 0) {
                    writeTermic.writeText(getString(R.string.adress));
                    for (String ind : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getIndirizzoConsegna(), dimensionChar()))
                        writeTermic.writeText(ind);
                    writeTermic.newLine();
                }

                writeTermic.writeText("Email");
                writeTermic.writeText((ordineEstore.getEmail()), BOLD_PARAMS);

                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.phone));
                writeTermic.writeText((ordineEstore.getTelefono()), BOLD_PARAMS);

                if (!StringUtils.isEmpty(ordineEstore.getNote())) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.note));
                    for (String prodNota : Utils.SplitStringIntoArrayFixedLength(Utils.fixStringAndAccents(ordineEstore.getNote()), dimensionChar()))
                        writeTermic.writeText(prodNota, BOLD_PARAMS);
                }

                if (!StringUtils.isEmpty(ordineEstore.getAlvolanteNote()) && (ordineEstore.getAlvolante() == 1 && nota == null)) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.prDatiInd));
                    for (String prodNota : Utils.SplitStringIntoArrayFixedLength(ordineEstore.getAlvolanteNote(), dimensionChar()))
                        writeTermic.writeText(prodNota, BOLD_PARAMS);
                }

                writeTermic.writeDividerLine();
                writeTermic.writeText(getString(R.string.prRiepOrdine), BOLD_PARAMS);
                for (OrdineBodyEstore row : ordineEstore.getProdotti()) {
                    // With variants the line total is recomputed as quantity times unit price,
                    // because the variants are listed below with their own amounts; otherwise the
                    // stored row total is used.
                    double tot = row.getTotale();
                    if (!row.getVarianti().isEmpty())
                        tot = row.getQty() * row.getPrezzoSingolo();

                    // Quantity is left-padded to three columns, e.g. "2  " then " x ", so product
                    // names line up; menu-section items get an extra "   * " marker.
                    String prod = String.format("%-3s", row.getQty()) + " x " + (row.getIdSezioneMenu() != 0 ? "   * " : "") + row.getDescrizioneProdotto();

                    // Names that do not fit beside a 13-column price are wrapped to full width,
                    // and only the last wrapped line carries the price.
                    if (prod.length() > countSub(13)) {
                        Iterable<String> prodArray = Utils.SplitStringIntoArrayFixedLength(prod, dimensionChar());

                        Iterator<String> prodIte = prodArray.iterator();
                        int riga = 1;
                        while (prodIte.hasNext()) {
                            String prodName = prodIte.next();
                            // Iterables.size walks the whole split result on every line; it is how
                            // the last line is found, since the iterator gives no index.
                            if (riga == Iterables.size(prodArray)) {
                                // The last line is cut to the width left beside the price column
                                // so name and price fit on one row.
                                writeTermic.writeText(String.format(allignStart(13) + "%13s", Utils.substring(Utils.trimEnd(prodName), countSub(13)), Utils.decimalFormat(tot)));
                            } else {
                                writeTermic.writeText(prodName.trim());
                            }
                            riga++;
                        }
                    } else {
                        writeTermic.writeText(String.format(allignStart(13) + "%13s", Utils.substring(Utils.trimEnd(prod), countSub(13)), Utils.decimalFormat(tot)));
                    }

                    if (!row.getVarianti().isEmpty())
                        for (OrdineRowVarianteEstore coper : row.getVarianti())
                            writeTermic.writeText(String.format(allignStart(13), Utils.substring((row.getIdSezioneMenu() != 0 || row.getIdMenu() != 0 ? "     " : "") + coper.getDescrizioneMov(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(coper.getTotale(), 2, BigDecimal.ROUND_HALF_UP))));
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.subtotalLower)) + String.format("%12s", Utils.decimalFormat(ordineEstore.getTotaleNetto())), BOLD_PARAMS);

                // Discounts are printed with a leading minus sign; each line appears only when its
                // amount is non-zero.
                if (ordineEstore.getScontoFidelity() != 0)
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.scoFidelitymatured)) + String.format("%12s", "-" + Utils.decimalFormat(ordineEstore.getScontoFidelity())), BOLD_PARAMS);

                // The coupon label with its upper-cased code is cut to fit beside the 12-column
                // amount.
                if (ordineEstore.getImportoScontoCoupon() != 0 && !StringUtils.isEmpty(ordineEstore.getCodiceCoupon()))
                    writeTermic.writeText(String.format(allignStart(12), Utils.substring(getString(R.string.scoCoupon) + " " + ordineEstore.getCodiceCoupon().toUpperCase(Locale.getDefault()), countSub(12))) + String.format("%12s", "-" + Utils.decimalFormat(ordineEstore.getImportoScontoCoupon())), BOLD_PARAMS);

                if (ordineEstore.getScontoPercentualeServizio() != 0)
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.sconto) + Utils.decimalFormat(ordineEstore.getScontoPercentualeServizio()) + " %") + String.format("%12s", "-" + Utils.decimalFormat(ordineEstore.getImportoScontoServizio())), BOLD_PARAMS);


                // The delivery charge prints only for delivery orders with a positive charge.
                if (ordineEstore.getTipoConsegna() == 0 && ordineEstore.getImportoConsegna() > 0)
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.delivery)) + String.format("%12s", Utils.decimalFormat(ordineEstore.getImportoConsegna())), BOLD_PARAMS);

                writeTermic.writeText(String.format(allignStart(12), getString(R.string.prTotalOrdine)) + String.format("%12s", Utils.decimalFormat(ordineEstore.getTotale())), new WritePrinterParams(true, true));

                writeTermic.newLine(2);
                stampaCurrentData(writeTermic, null);
                // Feeds the configured blank lines so the last text clears the cutter before the
                // cut.
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper(true);

                if (ao.isModuloValoriNutrizionali() && pc.isReportValoriNutrizionaliChannels())
                    stampaValoriNutrizionaliEstore(ordineEstore.getProdotti(), ordineEstore.getId());
            }
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

    //AMBITO DI STAMPA MENU DIGITALE
    public void stampaValoriNutrizionaliMenuDigitale(ArrayList<OrdineBodyMenuDigitale> body, long idOrdine) {
        try {
            // The nutritional sheet prints only when at least one row has values; rows without
            // values are skipped below. This check reads the list without a null test, while the
            // loop below does test for null.
            if (body.stream().anyMatch(b -> !b.getValoriNutrizionali().isEmpty())) {
                writeTermic.writeDividerLine();
                writeTermic.writeText("ORDINE NUM. #" + idOrdine, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();

                for (OrdineBodyMenuDigitale row : body) {
                    if (row.getValoriNutrizionali() != null && !row.getValoriNutrizionali().isEmpty()) {
                        // The fixed width of 42 here matches the 29 + 1 + 12 columns of the value
                        // lines below, not the configured paper width.
                        writeTermic.writeText(Utils.substring(row.getQty() + " x " + (row.getIdSezione() != 0 || row.getIdMenu() != 0 ? "    *" : "") + row.getDescrizioneProdotto(), 42), new WritePrinterParams());
                        if (!row.getVarianti().isEmpty())
                            for (OrdineRowVariantiMenuDigitale coper : row.getVarianti())
                                writeTermic.writeText(Utils.substring((row.getIdSezione() != 0 || row.getIdMenu() != 0 ? "     " : "") + coper.getDescrizioneMov(), 42), new WritePrinterParams());

                        for (OrdineValoreNutrizionale valNutri : row.getValoriNutrizionali()) {
                            // The description with its unit fills 29 left-aligned columns and the
                            // value fills 12 right-aligned columns, with the value formatted to
                            // that value's own number of decimals.
                            writeTermic.writeText(String.format("%-29s", valNutri.getDescrizione() + " (" + valNutri.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(valNutri.getTotale(), valNutri.getDecimali())), new WritePrinterParams());
                        }

                        writeTermic.newLine(2);
                    }
                }

                writeTermic.newLine(5);
                writeTermic.cutPaper();
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR STAMPA TALLON TERMICA - " + e.getMessage() + " - " + Arrays.toString(e.getStackTrace()));
        }
    }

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

                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else {
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            }
        } catch (SocketTimeoutException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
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

                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else {
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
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

                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                } else {
                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                }
            } else {
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

    /**
     * Prints the sales between dataInizio and dataFine, which must parse with DateController's
     * international date pattern. With stampa == 0 it prints one line per sale plus a grand total.
     * Any other value prints one full receipt per sale. The layout of those receipts depends on
     * pc.getReportEcrTermica(): 2 gives the English VAT layout, 1 the Spanish simplified invoice,
     * and anything else the default layout. The method returns code 0 on success, -3 when the
     * printer cannot be reached or an IOException occurs, and -2 with the exception message for
     * any other failure. The connection is always released in the finally block.
     */
    public TermicReplyPacketData stampaGDFE(String dataInizio, String dataFine, Cassiere cassiere, int stampa) {
        TermicReplyPacketData tcrp;
        try {
            // A true result from connection() is treated as failure here: nothing is printed and
            // -3 is returned without reaching the cut.
            if (this.writeTermic.connection()) {
                tcrp = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            } else {
                this.writeTermic.writeText(getString(R.string.printGdfe), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                this.writeTermic.newLine();
                // Both bounds are parsed and printed before any query runs. A bad date string
                // therefore raises a ParseException after the title is already sent, and the
                // method returns -2.
                this.writeTermic.writeText(formatData.format(DateController.getInternationalPatternData().parse(dataInizio)) + " - " + formatData.format(DateController.getInternationalPatternData().parse(dataFine)), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                this.writeTermic.newLine(2);
                ArrayList<Venban> venbans = this.dbHandler.getAllVenbansInPeriod(dataInizio, dataFine);
                // Header type 2 is used for both layouts. A null header skips the header rows but
                // still prints the body.
                Intestazione intestazione = this.dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
                if (stampa == 0) {
                    if (intestazione != null) {
                        // Blank header rows are skipped so that no empty centred lines appear.
                        // Each row is fitted to the printer width by dimensionChar().
                        if (!intestazione.getRow1().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow2().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow3().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow4().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!intestazione.getRow5().trim().isEmpty()) {
                            this.writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                        }
                    }
                    this.writeTermic.newLine(2);
                    // The total is summed as raw doubles and rounded to two decimals only when
                    // printed.
                    double tot = 0;
                    for (Venban v : venbans) {
                        // The columns are 16, 30 and 14 characters wide. With no sales the loop
                        // prints nothing and the total shows zero.
                        this.writeTermic.writeText(String.format("%16s", formatOre.format(DateController.getInternationalPattern().parse(v.getData()))) + String.format(allignEnd(30), Utils.substring("N." + v.getNumero(), countSub(30))) + String.format("%14s", DigitUtils.currencyName().toUpperCase() + " " + Utils.addComma(v.getTotale())));
                        this.writeTermic.newLine();
                        tot += v.getTotale();
                    }
                    this.writeTermic.writeDividerLine();
                    // Precision.round(tot, 2, BigDecimal.ROUND_HALF_UP) rounds to two decimals half up, for
                    // example 12.345 becomes 12.35.
                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.prIncassiTotale)) + String.format("%12s", Utils.addComma(Precision.round(tot, 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                } else {
                    // Each sale prints as a separate receipt: header, body, payments, footer and
                    // date. Only one paper cut is made, after the last receipt.
                    for (Venban venban : venbans) {
                        TreeNode<VenbanRow> rows = this.dbHandler.getVenbanRowsBy(venban.getId());
                        if (intestazione != null) {
                            if (!intestazione.getRow1().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow2().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow3().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow4().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            if (!intestazione.getRow5().trim().isEmpty()) {
                                this.writeTermic.writeText(intestazione.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                            }
                            // The fixed "EXO 3860" line prints only when a header exists and the
                            // English layout is selected.
                            if (pc.getReportEcrTermica() == 2) {
                                this.writeTermic.writeText(Utils.centerString("EXO 3860", dimensionChar()));
                            }
                        }
                        this.writeTermic.newLine();
                        // The tobacco amount is taken off the receipt total and off one payment
                        // line, so the printed amounts exclude it.
                        double totalePag = this.dbHandler.getTotaleTabacchiPagamento(venban);
                        if (pc.getReportEcrTermica() == 2) {
                            this.writeTermic.writeText(Utils.centerString("Sale No: " + venban.getNumero(), dimensionChar()));
                            this.writeTermic.writeText(Utils.centerString("Cashier: " + cassiere.getId(), dimensionChar()));
                            this.writeTermic.writeText(Utils.centerString(venban.getData(), dimensionChar()));
                            this.writeTermic.newLine();
                            this.writeTermic.writeDividerLine();
                            // These column headers are sized to match the row format below: 29 + 1
                            // + 7 + 6 + 8 + 4 + 3 characters.
                            this.writeTermic.writeText(String.format(allignStart(29), "ITEM") + "    QTY  UNIT   TOTAL     VAT");
                            this.writeTermic.writeText(String.format(allignEnd(16), DigitUtils.currencyName()) + "    " + String.format("%-12s", DigitUtils.currencyName()));
                            this.writeTermic.writeDividerLine();
                            Map<Integer, ResocontoIva> resocontoIva = new HashMap<>();
                            double totali = 0;
                            // Rows are printed in tree order. Every row with a known VAT rate is
                            // added to the VAT summary, including rows excluded from printing.
                            for (TreeNode<VenbanRow> row : rows.toTreeList()) {
                                VenbanRow vr = row.getValue();
                                long id = MobiposController.getIdProductByRowOnList(row);
                                AliquotaIva iva = this.dbHandler.getAliquotaIvaById(vr.getIdIva());
                                Prodotto prodotto = this.dbHandler.getProductById(id, pv.getCountryId());
                                // A row is printed only if its VAT rate exists and the product is
                                // not flagged as excluded. A refund line needs the product to
                                // exist, because the product code is printed.
                                if (iva != null && !this.dbHandler.getEscludiByProductId(id, 0)) {
                                    if (vr.getTipo().equalsIgnoreCase("RE") && prodotto != null) {
                                        this.writeTermic.writeText(Utils.centerString("REFOUND", dimensionChar()));
                                        this.writeTermic.writeText(Utils.substring(vr.getDescrizioneProdottoEcr(), dimensionChar()));
                                        // Casting the rate to int drops decimals, so a rate of 5.5
                                        // prints as "5%".
                                        this.writeTermic.writeText(String.format(allignStart(29), prodotto.getCodice()) + " " + String.format("%7s", vr.getQtyToPrint()) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                    } else {
                                        if (vr.getTipo().equalsIgnoreCase("SC") || vr.getTipo().equalsIgnoreCase("SCC") || vr.getTipo().equalsIgnoreCase("SCF"))
                                            this.writeTermic.writeText(String.format(allignStart(29), getString(R.string.p_04)) + " " + String.format("%7s", vr.getQtyToPrint()) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                        else {
                                            // Only plain sale rows add to the item count. Refunds
                                            // and discount rows do not.
                                            totali += vr.getQty();
                                            if (vr.isRowVendita() && prodotto != null) {
                                                this.writeTermic.writeText(Utils.substring(vr.getDescrizioneProdottoEcr(), dimensionChar()));
                                                this.writeTermic.writeText(String.format(allignStart(29), prodotto.getCodice()) + " " + String.format("%7s", vr.getQtyToPrint(7)) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                                // A separate discount line is printed whenever the
                                                // discounted price differs from the list price. It
                                                // repeats the row's discounted total and does not
                                                // show the amount of the discount.
                                                if (vr.getPrezzo() != vr.getPrezzoScontato()) {
                                                    this.writeTermic.writeText(String.format(allignStart(29), getString(R.string.p_04)) + " " + String.format("%7s", vr.getQtyToPrint(7)) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                                }
                                            } else
                                                this.writeTermic.writeText(String.format(allignStart(29), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(29))) + " " + String.format("%7s", vr.getQtyToPrint(7)) + String.format("%6s", Utils.decimalFormat(vr.getPrezzoScontato())) + String.format("%8s", Utils.decimalFormat(vr.getTotale())) + String.format("%4s", ((int) iva.getAliquota()) + "%") + String.format("%3s", iva.getCodiceAlpha()));
                                        }
                                    }
                                }
                                if (iva != null) {
                                    if (!resocontoIva.containsKey(vr.getIdIva())) {
                                        // The taxable base is taken out of a VAT-inclusive total.
                                        // For example, 122 at 22% gives 122 / 122 * 100 = 100 as
                                        // the base, leaving 22 as the VAT.
                                        double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                        double valIva = Precision.round(vr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                        resocontoIva.put(vr.getIdIva(), new ResocontoIva(imponibile, valIva, iva.getDescrizione()));
                                    } else {
                                        // This adds to the existing entry for the same rate id, so
                                        // each rate prints one combined line.
                                        ResocontoIva r = resocontoIva.get(vr.getIdIva());
                                        if (r != null) {
                                            double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                            double valIva = Precision.round(vr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                            r.setImponibile(r.getImponibile() + imponibile);
                                            r.setIva(r.getIva() + valIva);
                                            resocontoIva.put(vr.getIdIva(), r);
                                        }
                                    }
                                }
                            }
                            this.writeTermic.writeDividerLine();
                            // The item count prints with three decimals so that fractional
                            // quantities, such as weights, show correctly.
                            this.writeTermic.writeText(Utils.substring("Item(s) " + String.format("%.3f", totali), dimensionChar()));
                            this.writeTermic.newLine();
                            // The VAT lines come out in HashMap order, not sorted by rate.
                            Iterator iterator = resocontoIva.entrySet().iterator();
                            double totaleIva = 0;
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, ResocontoIva> pair = (Map.Entry<Integer, ResocontoIva>) iterator.next();
                                ResocontoIva ris = pair.getValue();
                                totaleIva += ris.getIva();
                                // This looks up the rate again by id. The id was added to the map
                                // only when a rate was found for it, so the lookup is expected to
                                // succeed.
                                AliquotaIva ai = this.dbHandler.getAliquotaIvaById(pair.getKey());
                                this.writeTermic.writeText(String.format(allignStart(12), "Vat " + String.format("%2s", (int) ai.getAliquota()) + " % :") + String.format("%-12s", Utils.decimalFormat(ris.getIva())));
                            }
                            this.writeTermic.writeText(String.format(allignStart(12), "Total Vat Paid : ") + String.format("%-12s", Utils.decimalFormat(totaleIva)));
                            this.writeTermic.newLine();
                            // The printed total excludes the tobacco amount. For example, 50.00
                            // minus 10.00 prints as 40.00.
                            this.writeTermic.writeText(String.format(allignStart(12), "RECEIPT TOTAL") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totalePag), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                            // the tobacco amount is deducted only from the first payment that exceeds it
                            boolean isStampato = false;
                            if (venban.getPaga1() != 0) {
                                // paga1 is checked first, so cash takes the deduction ahead of the
                                // other methods. Zero-value payments are skipped and never
                                // printed.
                                if (venban.getPaga1() > totalePag && totalePag != 0) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga1(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga1(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPaga2() != 0) {
                                if (venban.getPaga2() > totalePag && totalePag != 0 && !isStampato) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga2(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga2(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPaga3() != 0) {
                                if (venban.getPaga3() > totalePag && totalePag != 0 && !isStampato) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga3(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga3(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPaga4() != 0) {
                                if (venban.getPaga4() > totalePag && totalePag != 0 && !isStampato) {
                                    isStampato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga4(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    // Custom payments are printed even when the amount is zero,
                                    // and only when no earlier payment has already taken the
                                    // deduction.
                                    if (vp.getImporto() > totalePag && totalePag != 0 && !isStampato) {
                                        isStampato = true;
                                        this.writeTermic.writeText(String.format(allignStart(12), vp.getFormaPagamento()) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(vp.getImporto(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                    } else
                                        this.writeTermic.writeText(String.format(allignStart(12), vp.getFormaPagamento()) + String.format("%12s", Utils.decimalFormat(Precision.round(vp.getImporto(), 2, BigDecimal.ROUND_HALF_UP))));
                                }
                            }
                            this.writeTermic.newLine();
                        } else {
                            // Report type 1 prints the Spanish simplified invoice, with its own
                            // VAT breakdown table.
                            if (pc.getReportEcrTermica() == 1) {
                                this.writeTermic.writeText("FACTURA SIMPLIFICADA", B_H_CENTER_PARAMS);
                                this.writeTermic.newLine();
                                this.writeTermic.writeDividerLine();
                                Date data = DateController.getInternationalPatternData().parse(venban.getData());
                                this.writeTermic.writeText(getString(R.string.numDel, venban.getNumero(), formatData.format(data)));
                                this.writeTermic.writeDividerLine();
                                if (venban.getNumeroTicket() != 0) {
                                    this.writeTermic.writeText("TICKET : " + venban.getNumeroTicket(), new WritePrinterParams(true, true));
                                    this.writeTermic.newLine();
                                }
                                // The customer tax code is printed upper-cased only when it is not
                                // blank.
                                if (!venban.getScontrinoParlante().trim().isEmpty()) {
                                    this.writeTermic.writeText("NIF-CIF: " + venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault()));
                                    this.writeTermic.newLine();
                                }
                                Map<Integer, ResocontoIva> resocontoIva = new HashMap<>();
                                for (TreeNode<VenbanRow> row : rows.toTreeList()) {
                                    VenbanRow vr = row.getValue();
                                    long id = MobiposController.getIdProductByRowOnList(row);
                                    if (!this.dbHandler.getEscludiByProductId(id, 0)) {
                                        if (vr.getTipo().equalsIgnoreCase("RE")) {
                                            this.writeTermic.writeText("RETORNO", NO_PARAMS_CENTER);
                                            this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                        } else {
                                            if (vr.getTipo().equalsIgnoreCase("SC") || vr.getTipo().equalsIgnoreCase("SCC") || vr.getTipo().equalsIgnoreCase("SCF"))
                                                this.writeTermic.writeText(String.format(allignStart(13), "DESCUENTO ") + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                            else {
                                                Prodotto prodotto = this.dbHandler.getProductById(id, pv.getCountryId());
                                                // Weighed products print the line total followed by
                                                // a "kg x unit price" line. This applies only when a
                                                // scale is configured.
                                                if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso()) {
                                                    this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, BigDecimal.ROUND_HALF_UP))));
                                                    this.writeTermic.writeText(Utils.substring(vr.getQtyToPrint() + " kg x " + String.format("%.2f", vr.getPrezzo()), 30));
                                                } else {
                                                    // A separate "qty x price" line appears only when
                                                    // the quantity is not 1. The line amount is the list
                                                    // price times quantity, before any discount.
                                                    if (vr.getQty() != 1)
                                                        this.writeTermic.writeText(vr.getQtyToPrint() + " x " + Utils.decimalFormat(vr.getPrezzo()));
                                                    this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, BigDecimal.ROUND_HALF_UP))));
                                                }
                                                if (vr.getPrezzo() != vr.getPrezzoScontato()) {
                                                    // The discount amount is the quantity times the
                                                    // price difference. For example, 2 × (5.00 − 4.00)
                                                    // prints as -2.00.
                                                    this.writeTermic.writeText(String.format(allignStart(13), "DESCUENTO " + Utils.decimalFormat(vr.getSconto()) + " %") + " " + String.format("%12s", "-" + Utils.decimalFormat(Precision.round(vr.getQty() * Utils.substract(vr.getPrezzo(), vr.getPrezzoScontato()), 2, BigDecimal.ROUND_HALF_UP))));
                                                }
                                            }
                                        }
                                    }
                                    // VAT is collected for every row, whether or not the row was
                                    // printed.
                                    AliquotaIva iva = this.dbHandler.getAliquotaIvaById(vr.getIdIva());
                                    if (iva != null) {
                                        if (!resocontoIva.containsKey(vr.getIdIva())) {
                                            double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                            double valIva = Precision.round(vr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                            resocontoIva.put(vr.getIdIva(), new ResocontoIva(imponibile, valIva, iva.getDescrizione()));
                                        } else {
                                            ResocontoIva r = resocontoIva.get(vr.getIdIva());
                                            if (r != null) {
                                                double imponibile = Precision.round((vr.getTotale() / (iva.getAliquota() + 100) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                                double valIva = Precision.round(vr.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                                r.setImponibile(r.getImponibile() + imponibile);
                                                r.setIva(r.getIva() + valIva);
                                                resocontoIva.put(vr.getIdIva(), r);
                                            }
                                        }
                                    }
                                }
                                //Creo Lista di Iva e stampo
                                this.writeTermic.writeDividerLine();
                                this.writeTermic.writeText("IVA  " + String.format(allignStart(24), "DESCRIPCION") + "      BASE    CUOTA");
                                this.writeTermic.writeDividerLine();
                                Iterator iterator = resocontoIva.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, ResocontoIva> pair = (Map.Entry<Integer, ResocontoIva>) iterator.next();
                                    ResocontoIva ris = pair.getValue();
                                    double imponibile = ris.getImponibile();
                                    double iva = ris.getIva();
                                    // This column prints the VAT rate id as the key, not the
                                    // percentage.
                                    this.writeTermic.writeText(String.format("%3s  ", pair.getKey()) + String.format(allignStart(24), Utils.substring(ris.getDescrizioneIva(), countSub(24))) + String.format("%10s", Utils.decimalFormat(ris.getImponibile())) + String.format("%9s", Utils.decimalFormat(ris.getIva())));
                                }
                                this.writeTermic.writeDividerLine();
                                // In this layout, the payment lines are printed by the code shared
                                // with the default layout after this block.
                                this.writeTermic.writeText(String.format(allignStart(12), "TOTAL (Impuestos Incl.)") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totalePag), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                            } else {
                                if (venban.getNumeroTicket() != 0) {
                                    this.writeTermic.writeText(getString(R.string.p_02) + venban.getNumeroTicket(), new WritePrinterParams(true, true));
                                    this.writeTermic.newLine();
                                }
                                if (!venban.getScontrinoParlante().trim().isEmpty()) {
                                    this.writeTermic.writeText("CF-PIVA: " + venban.getScontrinoParlante().trim().toUpperCase(Locale.getDefault()));
                                    this.writeTermic.newLine();
                                }
                                Date data = DateController.getInternationalPatternData().parse(venban.getData());
                                this.writeTermic.writeText(getString(R.string.numDel, venban.getNumero(), formatData.format(data)));
                                this.writeTermic.writeDividerLine();
                                for (TreeNode<VenbanRow> row : rows.toTreeList()) {
                                    VenbanRow vr = row.getValue();
                                    long id = MobiposController.getIdProductByRowOnList(row);
                                    if (!this.dbHandler.getEscludiByProductId(id, 0)) {
                                        if (vr.getTipo().equalsIgnoreCase("RE")) {
                                            this.writeTermic.writeText(getString(R.string.reso), NO_PARAMS_CENTER);
                                            // The description is cut to 29 characters here, not to
                                            // countSub(13), so a long refund text can run past its
                                            // column.
                                            this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), 29)) + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                        } else if (vr.getTipo().equalsIgnoreCase("SC") || vr.getTipo().equalsIgnoreCase("SCC") || vr.getTipo().equalsIgnoreCase("SCF"))
                                            this.writeTermic.writeText(String.format(allignStart(13), getString(R.string.p_04)) + " " + String.format("%12s", Utils.decimalFormat(vr.getTotale())));
                                        else {
                                            Prodotto prodotto = this.dbHandler.getProductById(id, pv.getCountryId());
                                            if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso()) {
                                                this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, BigDecimal.ROUND_HALF_UP))));
                                                this.writeTermic.writeText(vr.getQtyToPrint(7) + " kg x " + String.format("%.2f", vr.getPrezzo()));
                                            } else {
                                                if (vr.getQty() != 1)
                                                    this.writeTermic.writeText(vr.getQtyToPrint() + " x " + Utils.decimalFormat(vr.getPrezzo()));
                                                this.writeTermic.writeText(String.format(allignStart(13), Utils.substring(vr.getDescrizioneProdottoEcr(), countSub(13))) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vr.getPrezzo() * vr.getQty(), 2, BigDecimal.ROUND_HALF_UP))));
                                            }
                                            if (vr.getPrezzo() != vr.getPrezzoScontato()) {
                                                this.writeTermic.writeText(String.format(allignStart(13), getString(R.string.p_04) + Utils.decimalFormat(vr.getSconto()) + " %") + " " + String.format("%12s", "-" + Utils.decimalFormat(Precision.round(Utils.substract(vr.getPrezzo(), vr.getPrezzoScontato()) * vr.getQty(), 2, BigDecimal.ROUND_HALF_UP))));
                                            }
                                        }
                                    }
                                }
                                this.writeTermic.writeDividerLine();
                                this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totalePag), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                            }
                            // the tobacco amount is deducted only from the first payment that exceeds it
                            boolean isPagato = false;
                            if (venban.getPaga1() != 0) {
                                if (venban.getPaga1() > totalePag && totalePag != 0) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga1(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.contanti)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga1(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPaga2() != 0) {
                                if (venban.getPaga2() > totalePag && totalePag != 0 && !isPagato) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga2(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.carte)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga2(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPaga3() != 0) {
                                if (venban.getPaga3() > totalePag && totalePag != 0 && !isPagato) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga3(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.assegni)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga3(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPaga4() != 0) {
                                if (venban.getPaga4() > totalePag && totalePag != 0 && !isPagato) {
                                    isPagato = true;
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getPaga4(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                } else
                                    this.writeTermic.writeText(String.format(allignStart(12), getString(R.string.credito)) + String.format("%12s", Utils.decimalFormat(Precision.round(venban.getPaga4(), 2, BigDecimal.ROUND_HALF_UP))));
                            }
                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    if (vp.getImporto() > totalePag && totalePag != 0 && !isPagato) {
                                        isPagato = true;
                                        this.writeTermic.writeText(String.format(allignStart(13), vp.getFormaPagamento()) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(vp.getImporto(), totalePag), 2, BigDecimal.ROUND_HALF_UP))));
                                    } else
                                        this.writeTermic.writeText(String.format(allignStart(13), vp.getFormaPagamento()) + " " + String.format("%12s", Utils.decimalFormat(Precision.round(vp.getImporto(), 2, BigDecimal.ROUND_HALF_UP))));
                                }
                            }
                            this.writeTermic.writeDividerLine();
                            this.writeTermic.newLine();
                            this.writeTermic.writeText(getString(R.string.filTermCash));
                            // Point of sale, till and cashier ids are zero-padded to widths 4, 4
                            // and 8. For example, 7, 2 and 15 print as 0007-0002-00000015.
                            this.writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
                            this.writeTermic.newLine();
                            this.writeTermic.writeText(Utils.centerString(getString(R.string.greetings), dimensionChar()));
                        }
                        this.writeTermic.newLine();
                        // The footer uses the same header record and is called even when that
                        // record is null.
                        stampaPiePagina(intestazione);
                        this.writeTermic.newLine();
                        stampaCurrentData(this.writeTermic, null);
                    }
                }
                // The final feed and cut run once for both modes, after the last receipt.
                this.writeTermic.newLine(this.spaceEnd);
                this.writeTermic.cutPaper();
                tcrp = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            }
        } catch (
                IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            // An I/O failure gives the same code and message as an unreachable printer.
            tcrp = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (
                Exception e) {
            DebugLogger.getInstance().writeException(e);
            // This returns directly, but the finally block still releases the connection first.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            this.writeTermic.disableConnection();
        }
        return tcrp;
    }

    /**
     * Stampa contabile termica
     *
     * @param headers lista header movimento di scarto
     * @param cassiere cassiere che ha generato il movimento
     * @param filterItemMovimentiScarto filtro effettuato
     * @return risposta della stampa
     */
    @Override
    public TermicReplyPacketData printReportScartiInPeriod(ArrayList<HeaderScarto> headers, Cassiere cassiere, FilterItemMovimentiScarto filterItemMovimentiScarto) {
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine(2);
                // Dates are compared as strings; an equal start and end prints a single-day title,
                // otherwise a "from ... to ..." line.
                if (filterItemMovimentiScarto.getDal().equalsIgnoreCase(filterItemMovimentiScarto.getAl()))
                    writeTermic.writeText(getString(R.string.scarto23) + getString(R.string.delUPP) + DateController.getInstance(mContext).toCurrentPatternData(filterItemMovimentiScarto.getDal()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                else {
                    writeTermic.writeText(getString(R.string.scarto23), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                    writeTermic.writeText(getString(R.string.dal) + " " + DateController.getInstance(mContext).toCurrentPatternData(filterItemMovimentiScarto.getDal()) + " " + getString(R.string.al) + " " + DateController.getInstance(mContext).toCurrentPatternData(filterItemMovimentiScarto.getAl()), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                }
                writeTermic.newLine(2);
                for (HeaderScarto header : headers) {
                    writeTermic.writeText(getString(R.string.scarto24) + " : " + String.valueOf(header.getId()));
                    // The stored date must follow DateController's international pattern; a parse
                    // failure aborts the whole print through the catch below.
                    writeTermic.writeText(getString(R.string.scarto25) + " : " + formatOre.format(DateController.getInternationalPattern().parse(header.getData())));
                    writeTermic.writeText(getString(R.string.casher) + " : " + header.getNominativoCassiere());
                    writeTermic.writeText(getString(R.string.scarto27) + " : " + pv.getDescrizione());
                    writeTermic.writeText(getString(R.string.scarto28) + " : " + pc.getDescrizione());
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format(allignStart(20), getString(R.string.scarto29)) + String.format("%-4s", getString(R.string.scarto30)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.totalUpper)));
                    writeTermic.writeDividerLine();
                    // totals grouped by unit of measure
                    HashMap<String, ItemResocontoUm> resocontoUmHashMap = new HashMap<>();
                    for (ScartoRow row : header.getRigheScarto()) {
                        // Each row is 20 + 4 + 7 + 9 = 40 columns, matching the header above. Rows
                        // of type "MR" (any case) get a "* " prefix, and the description is cut to
                        // countSub(20) characters so the prefix never pushes the unit column
                        // right.
                        writeTermic.writeText(String.format(allignStart(20), Utils.substring((row.getTipo().equalsIgnoreCase("MR") ? "* " : "") + row.getDescrizioneProdotto(), countSub(20))) +
                                String.format("%-4s", row.getUom()) +
                                Utils.replaceChar(String.format("%7s", Precision.round(row.getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Utils.decimalFormat(Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP))));
                        // The unit map is rebuilt for each header, so per-unit totals are per
                        // movement, not summed across the whole period. A new ItemResocontoUm
                        // replaces the entry instead of mutating it; a null unit is a valid
                        // HashMap key and forms its own group.
                        if (!resocontoUmHashMap.containsKey(row.getUom()) || resocontoUmHashMap.get(row.getUom()) == null)
                            resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(row.getQty(), row.getTotale()));
                        else
                            resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(resocontoUmHashMap.get(row.getUom()).getQty() + row.getQty(), resocontoUmHashMap.get(row.getUom()).getTotale() + row.getTotale()));
                    }
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format(allignStart(16), getString(R.string.scarto32)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.totalUpper)));
                    writeTermic.writeDividerLine();
                    // HashMap iteration order is unspecified, so the order of unit lines can
                    // differ between prints of the same data.
                    for (Map.Entry<String, ItemResocontoUm> entry : resocontoUmHashMap.entrySet()) {
                        // The totals column here is printed straight from Precision.round without
                        // Utils.decimalFormat, unlike the single-movement report, so its number
                        // formatting can differ.
                        writeTermic.writeText(String.format(allignStart(16), entry.getKey()) +
                                Utils.replaceChar(String.format("%7s", Precision.round(entry.getValue().getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Precision.round(entry.getValue().getTotale(), 2, BigDecimal.ROUND_HALF_UP)));
                    }
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                }
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.filTermCash));
                // Footer code: store, till and cashier ids left-padded with zeros to 4, 4 and 8
                // digits, e.g. store 7, till 12, cashier 35 prints "0007-0012-00000035". Ids
                // longer than the width are printed whole, widening the line.
                writeTermic.writeText(String.format("%4s", pv.getId()).replace(' ', '0') + "-" + String.format("%4s", pc.getId()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            }
            // A failed connection and any exception in this report both return -3 with the same
            // message, so callers cannot tell them apart.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MOVIMENTI SCARTO ACTIVITY - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } finally {
            // Runs on every path, including the early return when no connection was made.
            writeTermic.disableConnection();
        }
    }

    /**
     * Stampa del movimento di scarto termico
     *
     * @param header  header dello scarto
     * @param cassiere cassiere che ha generato lo scarto
     */
    @Override
    public TermicReplyPacketData printReportScarto(HeaderScarto header, Cassiere cassiere) {
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine(2);
                writeTermic.writeText(getString(R.string.scarto23), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine(2);
                // An id of 0 marks a movement not yet saved, so the next id from the database is
                // printed as a preview; the stored id may still differ if another movement is
                // saved first.
                writeTermic.writeText(getString(R.string.scarto24) + " : " + (header.getId() == 0 ? dbHandler.getNextIdScarto() : header.getId()));
                writeTermic.writeText(getString(R.string.scarto25) + " : " + formatOre.format(DateController.getInternationalPattern().parse(header.getData())));
                writeTermic.writeText(getString(R.string.casher) + " : " + header.getNominativoCassiere());
                writeTermic.writeText(getString(R.string.scarto27) + " : " + pv.getDescrizione());
                writeTermic.writeText(getString(R.string.scarto28) + " : " + pc.getDescrizione());
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(20), getString(R.string.scarto29)) + String.format("%-4s", getString(R.string.scarto30)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.totalUpper)));
                writeTermic.writeDividerLine();
                // totals grouped by unit of measure
                HashMap<String, ItemResocontoUm> resocontoUmHashMap = new HashMap<>();
                for (ScartoRow row : header.getRigheScarto()) {
                    writeTermic.writeText(String.format(allignStart(20), Utils.substring((row.getTipo().equalsIgnoreCase("MR") ? "* " : "") + row.getDescrizioneProdotto(), countSub(20))) +
                            String.format("%-4s", row.getUom()) +
                            Utils.replaceChar(String.format("%7s", Precision.round(row.getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Utils.decimalFormat(Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP))));
                    if (!resocontoUmHashMap.containsKey(row.getUom()) || resocontoUmHashMap.get(row.getUom()) == null)
                        resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(row.getQty(), row.getTotale()));
                    else
                        resocontoUmHashMap.put(row.getUom(), new ItemResocontoUm(resocontoUmHashMap.get(row.getUom()).getQty() + row.getQty(), resocontoUmHashMap.get(row.getUom()).getTotale() + row.getTotale()));
                }
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                // This summary header uses R.string.total while the period report uses totalUpper.
                writeTermic.writeText(String.format(allignStart(16), getString(R.string.scarto32)) + String.format("%7s", getString(R.string.prQta)) + String.format("%9s", getString(R.string.total)));
                writeTermic.writeDividerLine();
                for (Map.Entry<String, ItemResocontoUm> entry : resocontoUmHashMap.entrySet()) {
                    writeTermic.writeText(String.format(allignStart(16), entry.getKey()) +
                            Utils.replaceChar(String.format("%7s", Precision.round(entry.getValue().getQty(), 3, BigDecimal.ROUND_HALF_UP)), ".", DigitUtils.getDecimalSeparator()) + String.format("%9s", Utils.decimalFormat(Precision.round(entry.getValue().getTotale(), 2, BigDecimal.ROUND_HALF_UP))));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine(1);
                writeTermic.writeText(getString(R.string.filTermCash));
                writeTermic.writeText(String.format("%4s", pv.getId()).replace(' ', '0') + "-" + String.format("%4s", pc.getId()).replace(' ', '0') + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            }
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("MOVIMENTI SCARTO - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            // Unlike the period report, an exception here returns -2 with the exception message,
            // keeping it separate from the -3 connection failure.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

    /**
     * Prints a waiter's message: optional receipt header, waiter name, optional room and table,
     * the message, an optional image, then the current date. Returns 0 on success, -3 when the
     * printer can't be reached or I/O fails, -2 on any other error.
     */
    public TermicReplyPacketData stampaMessaggio(String message, Tavolo tavolo, Sala sala, Cameriere cameriere, byte[] bytes) {
        try {
            if (!writeTermic.connection()) {
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            } else {
                // Header rows come from the till's header record; blank rows are skipped, so a
                // missing header prints nothing here.
                final Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 0);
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

                writeTermic.newLine(2);
                writeTermic.writeText(getString(R.string.prMessageCameriere), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                // cameriere must not be null; a null here ends up in the generic -2 branch.
                writeTermic.writeText(cameriere.getNominativo(), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();

                // The room/table block is printed only when at least one is given; a missing one
                // prints as an empty line.
                if (sala != null || tavolo != null) {
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                    writeTermic.writeText(sala != null ? "Sala : " + sala.getDescrizione() + " " : "", new WritePrinterParams());
                    writeTermic.writeText(tavolo != null ? "Tavolo : " + tavolo.getDescrizionePrint() : "", new WritePrinterParams());
                    writeTermic.newLine();
                }

                writeTermic.writeDividerLine();
                writeTermic.writeText(message, new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();

                // The image block is optional; null bytes skip it entirely together with its
                // divider.
                if (bytes != null) {
                    writeTermic.newLine();
                    writeTermic.stampaImage(bytes);
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                }

                writeTermic.newLine(2);
                this.stampaCurrentData(writeTermic, null);
                // spaceEnd blank lines feed the paper past the cutter before cutting, so the last
                // printed lines are not sliced.
                writeTermic.newLine(spaceEnd);

                writeTermic.cutPaper();
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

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
                    packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                } else
                    packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            } else
                packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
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
                    packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                } else
                    packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            } else
                packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            packetData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            if (writeTermic != null)
                writeTermic.disableConnection();
        }
        return packetData;
    }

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
                    result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                } else {
                    result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                }
            } else {
                result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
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

                    result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                } else {
                    result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                }
            } else {
                result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            result = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else {
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            }
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            // I/O errors are reported like a failed connection, with -3.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            // Any other failure returns -2 with the exception message inside the text.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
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
                String[] noteArray = Utils.SplitStringIntoArrayFixedLength(notes,dimensionChar()).toArray(new String[0]);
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
                    String[] noteArray = Utils.SplitStringIntoArrayFixedLength(notes,dimensionChar()).toArray(new String[0]);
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
                reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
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
                reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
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
                reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            reply = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return reply;
    }

    /**
     * Prints the pre-bill. Reply codes: 0 printed, -4 nothing printable, -3 connection or I/O
     * failure, -2 any other exception. The connection is released in finally whatever the outcome,
     * including the -4 return taken before connecting.
     */
    @Override
    public TermicReplyPacketData stampaPreconto(ItemPrecontoStampa stampa) {
        try {
            //Se non ci sono da stampare articoli non va
            if (!dbHandler.contaisNotEsclusi(new ArrayList<>(stampa.getVenbanRows().toValueList().stream().filter(RigaVenditaAbstract::isRowVendita).mapToLong(RigaVenditaAbstract::getIdProdotto).distinct().boxed().collect(Collectors.toList())), 1))
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_NOT_FOUND, getString(R.string.noMovToPrint));
            // If the connection fails nothing is printed, and the reply is the same -3 used for
            // I/O errors.
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            writeTermic.newLine(stpComanda.getSpaceStart());
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 3);
            writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            writeTermic.printIcon(stpComanda.getKeyLogoIntestazione());
            writeTermic.setAllignament(WritePrinterParams.Alignment.START);
            WritePrinterParams writePintestazione = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.INTESTAZIONE);
            if (intestazione != null && writePintestazione != null) {
                // The extra line is added only when a header logo has been set.
                if (stpComanda.getKeyLogoIntestazione() > 0)
                    writeTermic.newLine();
                if (intestazione.isSetInte1())
                    writeTermic.writeText(intestazione.getInte1(dimensionChar()), writePintestazione);
                if (intestazione.isSetInte2())
                    writeTermic.writeText(intestazione.getInte2(dimensionChar()), writePintestazione);
                writeTermic.newLine();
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
            WritePrinterParams paramTavolo = stpComanda.getWriteParam(stampa.getTavolo() instanceof Asporto ? LayoutTestoStp.TestoValue.ASPORTO : LayoutTestoStp.TestoValue.SALAETAV);
            if (stampa.getTavolo() != null && stampa.getSala() != null && paramTavolo != null) {
                writeTermic.writeDividerLine();
                if (stampa.getTavolo().isBanco()) {
                    writeTermic.writeText(getString(R.string.banco), paramTavolo);
                } else if (stampa.getSala().getId() == 0 && (stampa.getTavolo() instanceof Asporto)) {
                    paramTavolo = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.ASPORTO);
                    String inizo = paramTavolo.getAlignment().equals(WritePrinterParams.Alignment.START) ? "- " : "";
                    writeTermic.writeText("  " + getString(R.string.prDatiAsporto) + ((Asporto) stampa.getTavolo()).getNumero(), paramTavolo);
                    writeTermic.writeText(inizo + getString(R.string.customerUpper), paramTavolo);
                    writeTermic.writeText("  " + stampa.getTavolo().getDescrizionePrint(), paramTavolo);
                    writeTermic.writeText(inizo + getString(R.string.typeConsegnaUpper), paramTavolo);
                    writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getTipoDesc(mContext), paramTavolo);
                    writeTermic.writeText(inizo + getString(R.string.prDataDelivery), paramTavolo);
                    writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getDataOraConsegnaCurrent(mContext), paramTavolo);
                    Cliente cliente = dbHandler.getClienteById(((Asporto) stampa.getTavolo()).getIdClienteAsporto());
                    if (cliente != null && !cliente.getPhone().isEmpty()) {
                        writeTermic.writeText(inizo + getString(R.string.phone), paramTavolo);
                        writeTermic.writeText("  " + cliente.getPhone(), paramTavolo);
                    }
                    if (!((Asporto) stampa.getTavolo()).getIndirizzo().isEmpty()) {
                        writeTermic.writeText(inizo + getString(R.string.adress), paramTavolo);
                        stampaNote(((Asporto) stampa.getTavolo()).getIndirizzo(), paramTavolo, dimensionChar());
                    }
                    // Rider, payment and change are printed only for home delivery.
                    if (((Asporto) stampa.getTavolo()).getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
                        if (!((Asporto) stampa.getTavolo()).getDescRider().isEmpty()) {
                            writeTermic.writeText(inizo + getString(R.string.rider), paramTavolo);
                            writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getDescRider(), paramTavolo);
                        }
                        writeTermic.writeText(inizo + getString(R.string.payment), paramTavolo);
                        writeTermic.writeText("  " + ((Asporto) stampa.getTavolo()).getTipoPagamentoPrint(mContext), paramTavolo);
                        if (((Asporto) stampa.getTavolo()).getRestoCosegnato() > 0) {
                            writeTermic.writeText(inizo + getString(R.string.restoConsegnato), paramTavolo);
                            writeTermic.writeText("  " + Utils.decimalFormat(((Asporto) stampa.getTavolo()).getRestoCosegnato()), paramTavolo);
                        }
                    }
                    if (!((Asporto) stampa.getTavolo()).getNote().isEmpty()) {
                        writeTermic.writeText(inizo.concat("Note"), paramTavolo);
                        stampaNote(((Asporto) stampa.getTavolo()).getNote(), paramTavolo, dimensionChar());
                    }
                } else if (stampa.getTavolo().getId() == -100) {
                    paramTavolo = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.ASPORTO);
                    writeTermic.writeText(getString(R.string.prPrintDelivery) + stampa.getTavolo().getDescrizionePrint(), paramTavolo);
                } else {
                    writeTermic.writeText(getString(R.string.table) + " : " + stampa.getTavolo().getDescrizionePrint(), paramTavolo);
                    writeTermic.writeText(getString(R.string.sala) + " : " + stampa.getSala().getDescrizione(), paramTavolo);
                    // The bill name is shown only when the table has more than one bill.
                    if (stampa.getTavolo().getnConto() > 1)
                        writeTermic.writeText(getString(R.string.cc) + " : " + stampa.getTavolo().getDescrizioneConto(), paramTavolo);
                }
                writeTermic.writeDividerLine();
            }
            writeTermic.newLine();
            // The bill line is tied to the table layout. If paramTavolo is null it is skipped.
            if (stampa.havePrintConto() && paramTavolo != null)
                writeTermic.writeText(String.format(allignStart(0), Utils.substring(getString(R.string.p_03) + dbHandler.getContoById(stampa.getnConto()).getDescrizione(), countSub(0))), paramTavolo);
            WritePrinterParams paramOperatore = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.OPERATORI);
            if (stampa.getOperatore() != null && paramOperatore != null) {
                if (stampa.getOperatore() instanceof Cameriere)
                    writeTermic.writeText(getString(R.string.prCameriere) + stampa.getOperatore().getNominativo(), paramOperatore);
                else
                    writeTermic.writeText(getString(R.string.prCashier) + stampa.getOperatore().getNominativo(), paramOperatore);
            }
            writeTermic.writeDividerLine();
            //Recupero i parametri di stampa delle righe
            WritePrinterParams paramPietanze = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.PIETANZE);
            WritePrinterParams paramVerdure = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.VARECOM);
            //Variabile totale servizio
            double totServizio = 0d, qtyTotal = 0d, total = 0d, totalForMancia = 0d, pietanze = 0d;
            int nCopert = 0;
            for (TreeNode treeNode : stampa.getVenbanRows().toTreeList()) {
                RigaVenditaAbstract riga = (RigaVenditaAbstract) treeNode.getValue();
                //Non considero le righe PVP e C
                if (riga.getTipo().equalsIgnoreCase("PVP") || riga.getTipo().equalsIgnoreCase("C"))
                    continue;
                long idProdotto = MobiposController.getIdProductByRowOnList(treeNode);
                //Non stampo i prodotti esclusi, ma li considero nel totale
                if (dbHandler.getEscludiByProductId(idProdotto, 1)) {
                    // Same addition as at the end of the loop, done here because the continue
                    // skips it.
                    totalForMancia += riga.getTotale();
                    continue;
                }
                if (riga.getTipo().equalsIgnoreCase("O")) {
                    // The cast truncates a fractional quantity, so 2.5 covers counts as 2.
                    nCopert += (int) riga.getQty();
                    pietanze += riga.getTotale();
                } else if (riga.getTipo().equalsIgnoreCase("SRV")) {
                    totServizio += riga.getTotale();
                } else if (riga.getTipo().equalsIgnoreCase("SC") || riga.getTipo().equalsIgnoreCase("SCC") || riga.getTipo().equalsIgnoreCase("SCF")) {
                    // Discount rows print without a layout, so they show even when paramPietanze
                    // or paramVerdure is missing.
                    writeTermic.writeText(formatFiscaleRigo(riga.getDescrizioneProdottoEcr(), Precision.round(riga.getPrezzo() * riga.getQty(), 2, BigDecimal.ROUND_HALF_UP), NO_PARAMS), NO_PARAMS);
                } else if (printRowPreconto(riga)) {
                    WritePrinterParams params = riga.getTipo().equalsIgnoreCase("V") ? paramVerdure : paramPietanze;
                    Prodotto prodotto = dbHandler.getProductById(idProdotto, pv.getCountryId());
                    // Weighed products print their quantity in kg only when a scale is configured.
                    // Otherwise a line is added only when the quantity is not 1.
                    if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso())//Se a peso stampo la quantita in kg
                        writeTermic.writeText(riga.getQtyToPrint() + " kg x " + Utils.decimalFormat(riga.getPrezzo()), params);
                    else if (riga.getQty() != 1d) //Se porzioni multiple stampo una riga in più
                        writeTermic.writeText(riga.getQtyToPrint() + " x " + Utils.decimalFormat(riga.getPrezzo()), params);
                    //Stampo la pietanza
                    writeTermic.writeText(formatFiscaleRigo(riga.getDescrizioneProdottoEcr(), Precision.round(riga.getPrezzo() * riga.getQty(), 2, BigDecimal.ROUND_HALF_UP), params), params);
                    //Se ho lo sconto lo stampo
                    if (riga.getPrezzo() != riga.getPrezzoScontato()) {
                        // The per-unit difference times quantity gives the discount amount.
                        // Example: price 10.00, discounted price 8.00, qty 3 gives 6.00.
                        double scontato = riga.getQty() * Utils.substract(riga.getPrezzo(), riga.getPrezzoScontato());
                        writeTermic.writeText(formatFiscaleRigo(getString(R.string.p_04) + Utils.decimalFormat(riga.getSconto()) + " %", Precision.round(scontato, 2, BigDecimal.ROUND_HALF_UP), params), params);
                    }
                }
                // Only sales rows count as pieces. Cover, service and discount rows still go into
                // total.
                if (riga.isRowVendita())
                    qtyTotal += riga.getQty();
                total += riga.getTotale();
                // The blank line after each row is also written for O and SRV rows, which print
                // nothing.
                if (stpComanda.isRigaVuota())
                    writeTermic.newLine();
                //Devo consierare anche gli eccludi per il prezzo da utilizzare nella mancia
                totalForMancia += riga.getTotale();
            }
            // Tips and deposits are added only for a completed sale, and they raise total before
            // it is printed.
            if (stampa.getVenban() != null && stampa.getVenban().getCompleted()) {
                for (VenbanExtraPrint venbanMancia : dbHandler.getExtraManceByVenbanId(stampa.getVenban().getId())) {
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.mancia), Precision.round(venbanMancia.getTotale(), 2, BigDecimal.ROUND_HALF_UP), paramPietanze), paramPietanze);
                    //Aggiungo la mancia ai totali
                    total += venbanMancia.getTotale();
                    totalForMancia += venbanMancia.getTotale();
                }
                for (VenbanExtraPrint venbanaAcconto : dbHandler.getExtraAccontoByVenbanId(stampa.getVenban().getId())) {
                    // Deposits are written with the default parameters, while tips use
                    // paramPietanze.
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.acconto), venbanaAcconto.getTotale()));
                    //Aggiungo l'acconto ai totali
                    total += venbanaAcconto.getTotale();
                    totalForMancia += venbanaAcconto.getTotale();
                }
            }
            WritePrinterParams paramCoperto = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.COPERTO);
            if (paramCoperto != null) {
                // The cover line shows even for a zero count as long as pietanze is non-zero. The
                // per-person breakdown needs more than one cover. Example: 3 covers totalling 6.00
                // print "3 x 2.00".
                if (pietanze != 0 || nCopert > 0) {//Stampo il coperto se presente
                    if (nCopert > 1)
                        writeTermic.writeText(nCopert + " x " + Utils.decimalFormat(Precision.round(pietanze / nCopert, 2, BigDecimal.ROUND_HALF_UP)), paramCoperto);
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.coperto), Precision.round(pietanze, 2, BigDecimal.ROUND_HALF_UP), paramCoperto));
                }
                //Se ho il servizio automatico e non ho inserito il prodotto lo calcolo sulla percentuale della sala
                if (totServizio == 0 && stampa.getSala() != null && stampa.getSala().isServizioAutomatico()) {
                    // Automatic service is a percentage of totalForMancia, which also counts
                    // excluded products, tips and deposits, while total does not count excluded
                    // products. Example: 10% on 45.00 gives 4.50, added to total. It runs only
                    // when no SRV row set a service amount and only when a COPERTO layout exists.
                    totServizio = Precision.round((stampa.getSala().getServizioPerc() * totalForMancia) / 100, 2, BigDecimal.ROUND_HALF_UP);
                    //Aggiungo il servizio al totale
                    total += totServizio;
                }
                //Stampo il servizio se ho qualcosa diverso da 0
                if (totServizio != 0)
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.totServizio), totServizio, paramCoperto));
            }
            // Per-person split of total. Example: 60.00 across 4 bills gives 15.00.
            if (pc.getContoRomana() && stampa.getNumeroContiRomana() > 1)
                writeTermic.writeText(getString(R.string.totAPersona) + " : " + Utils.decimalFormat(total / stampa.getNumeroContiRomana()) + " " + DigitUtils.currencyName());
            writeTermic.writeDividerLine();
            //Stampo il totale se impostato
            if (stpComanda.isTotalePrezzi()) {
                writeTermic.writeText(formatFiscaleRigo(getString(R.string.totalUpper), total), D_HEIGHT_PARAMS);
                if (stampa.getPagamento() > 0) {
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.pagato), stampa.getPagamento()), NO_PARAMS);
                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), stampa.getResto()), NO_PARAMS);
                }
                writeTermic.writeDividerLine();
            }
            // The footer reuses the header and its layout read at the start.
            stampaPiePagina(intestazione, writePintestazione);
            //Stampo i pezzi e la data
            WritePrinterParams paramData = stpComanda.getWriteParam(LayoutTestoStp.TestoValue.DATAEPEZZI);
            if (paramData != null) {
                // The cast truncates, so the singular or plural word follows the integer part.
                // Whole quantities print without decimals, fractional ones with three. Example:
                // 2.5 prints "2.500" with the plural word.
                int pezzi = (int) qtyTotal;
                String suffisso = " " + getString(pezzi == 1 ? R.string.pezzoLower : R.string.pezziLower);
                String quantita = qtyTotal % 1 == 0 ? pezzi + suffisso : Utils.threeDecimalFormat(qtyTotal) + suffisso;
                writeTermic.writeText(quantita, paramData);
                stampaCurrentData(writeTermic, paramData);
            }
            //Se ho ordini self order li stampo
            if (stampa.hasOrdini() && stampa.getCloudOrdini().stream().anyMatch(t -> t.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && t.getSource() == 20)) {
                // The same filter as the anyMatch test just above: digital-menu orders with source
                // 20 only.
                for (CloudOrdini selfOrdine : stampa.getCloudOrdini().stream().filter(t -> t.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && t.getSource() == 20).collect(Collectors.toList())) {
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText("SELF-ORDER " + getString(R.string.numberUpper) + " " + selfOrdine.getNumero(), B_H_CENTER_PARAMS);
                    if (!StringUtils.isEmpty(selfOrdine.getNominativoOrdine())) {
                        writeTermic.writeText(getString(R.string.riferimento), new WritePrinterParams(true, true));
                        writeTermic.writeText(selfOrdine.getNominativoOrdine(), new WritePrinterParams(true, true));
                    }
                    if (!StringUtils.isEmpty(selfOrdine.getNote())) {
                        writeTermic.writeText(getString(R.string.prNote), BOLD_PARAMS);
                        writeTermic.writeText(Utils.fixStringAndAccents(selfOrdine.getNote()), BOLD_PARAMS);
                    }
                    writeTermic.newLine();
                }
            }
            //Se richiesto stampo il numero ticket
            if (stampa.printTicket(pc)) {
                writeTermic.newLine();
                writeTermic.writeText(getString(R.string.p_02) + stampa.getNumeroTicket(), D_HEIGHT_PARAMS);
                writeTermic.newLine();
            }
            //Se ci sono elimina code aggiornati stampo i numeri
            if (stampa.getEliminaCodes() != null && !stampa.getEliminaCodes().isEmpty() && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(stampa.getEliminaCodes())) {
                writeTermic.newLine();
                //Stampo l'header
                if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null"))
                    for (String h : pc.getHeaderEliminaCode().split("\\n"))
                        writeTermic.writeText(Utils.substring(h.trim(), dimensionChar()), NO_PARAMS_CENTER);
                //Se e' singolo stampo solo il numero elimina code altrimenti la descrizione del punto di preparazione completa
                if (stampa.getEliminaCodes().size() == 1 && stampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                    writeTermic.writeText(Utils.substring(String.valueOf(stampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), dimensionChar()), NO_PARAMS_CENTER);
                } else {
                    // The loop variable pc hides the field pc inside this loop. The footer check
                    // after the loop uses the field again.
                    for (EliminaCode eliminaCode : stampa.getEliminaCodes())
                        for (PreparazioneCode pc : eliminaCode.getPreparazioneCodes())
                            writeTermic.writeText(Utils.substring(pc.getDescrizione().trim(), 35) + " : " + pc.getNumerazione(), BOLD_PARAMS);
                }
                //Imposto il footer
                if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                    writeTermic.newLine();
                    for (String f : pc.getTestoEliminaCode().split("\\n"))
                        writeTermic.writeText(Utils.substring(f, dimensionChar()), NO_PARAMS_CENTER);
                }
                writeTermic.newLine();
            }
            //Senza tavolo e con funzione preconto 2 stampo il QR del preconto
            if ((stampa.getTavolo() == null || (stampa.getTavolo().getIdSala() == 0 && stampa.getTavolo().getId() == 0)) && pc.getFunzionePreconto() == 2) {
                writeTermic.newLine();
                writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                writeTermic.stampaQr(MobiposController.generateBarcodeByPreconto(stampa.getnConto(), stampa.getVenbanRows().getSize(), totalForMancia));
                writeTermic.setAllignament(WritePrinterParams.Alignment.START);
                writeTermic.newLine();
            }
            if (stampa.getOperatore() instanceof Cassiere)
                writeTermic.writeText(getString(R.string.filTermCash));
            else
                writeTermic.writeText(getString(R.string.filTermCamerire));
            // Zero-padded identifier: point of sale and till to 4 digits, operator to 8. Example:
            // 12, 3, 45 gives 0012-0003-00000045. If the operator is null, getId throws and the
            // method returns -2.
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" +
                    String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" +
                    String.format("%8s", stampa.getOperatore().getId()).replace(' ', '0'));

            writeTermic.newLine();
            writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
            writeTermic.printIcon(stpComanda.getKeyLogoPiePagina()); //Stampa logo footer
            writeTermic.setAllignament(WritePrinterParams.Alignment.START);
            //Taglio la carta
            writeTermic.newLine(spaceEnd + stpComanda.getSpaceEnd());
            writeTermic.cutPaper(stpComanda.getBeep()); //Beep da parametri
            // The drawer is opened on every successful pre-bill print.
            writeTermic.openDrawer();//Apro il cassetto
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaListVenban(ArrayList<Venban> list, Cassiere currentCashier) {
        TermicReplyPacketData replyPacket;
        double total;
        try {
            if (writeTermic.connection()) {
                writeTermic.newLine();
                writeTermic.writeText("Lista scontrini", new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                writeTermic.newLine();
                writeTermic.writeDividerLine();
                // Column widths 16+7+1+4+14 add up to a 42-character line, and each receipt row
                // below uses the same format so the columns line up.
                writeTermic.writeText(String.format("%-16s%7s %4s%14s", "Data", "Numero", "Tipo", "Total"), BOLD_PARAMS);
                if (ao.isModuloRistorazione()) {
                    // On restaurant installs each receipt takes a second line with its room and
                    // table, right-aligned under the header.
                    writeTermic.writeText(String.format(formatRow2Invert(11), "", "Sala-Tavolo"), BOLD_PARAMS);
                }
                writeTermic.writeDividerLine();
                // An empty list prints just the headers and a total of zero.
                total = 0.0;
                for (Venban v : list) {
                    writeTermic.writeText(String.format("%-16s%7s %4s%14s", v.getDataNoSec(mContext).replace("/", "-"), v.getNumero(), v.getTipoMovimento(), Utils.decimalFormat(v.getTotale())), NO_PARAMS);
                    if (ao.isModuloRistorazione()) {
                        writeTermic.writeText(String.format(formatRow2Invert(11), "", v.getDescSalaTavolo(mContext)), NO_PARAMS);
                    }
                    // Summed from the unrounded totals, so the printed grand total may differ by a
                    // cent from the sum of the printed rows.
                    total += v.getTotale();
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(formatRow2(14), "Total", Utils.decimalFormat(total)), new WritePrinterParams(false, true));
                writeTermic.writeDividerLine();
                // Store, till and cashier footer, printed before the final feed and cut.
                stampaFilialeTermCassiere(pv.getId(), pc.getId(), currentCashier.getId());
                /* AD ESEGUIRE SEMPRE ALLA FINE DI TUTTO */
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();

                replyPacket = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else {
                // A failed connection returns -3 without writing anything. The finally block still
                // disables the connection.
                replyPacket = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, this.getString(R.string.p_08));
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            replyPacket = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }

        return replyPacket;
    }

    @Override
    public TermicReplyPacketData stampaFatturaRiepilogativa(ItemInvoicePrintable fatturaPrintable, JSONArray array, Cassiere currentCashier) {
        TermicReplyPacketData replyPacket;
        try {
            if (writeTermic.connection()) {
                Intestazione intestazioneFiscale = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 1);
                Cliente cliente = fatturaPrintable.getClienteFattura();
                // Prints two copies of the invoice. Everything from the customer block down to the
                // paper cut sits inside the `cliente != null` check. Without a customer, each pass
                // prints only the header and title, with no cut between copies.
                for (int i = 0; i < 2; i++) {
                    if (intestazioneFiscale != null) {
                        if (!intestazioneFiscale.getRow1().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow2().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow3().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow4().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        if (!intestazioneFiscale.getRow5().trim().isEmpty())
                            writeTermic.writeText(intestazioneFiscale.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                    }
                    writeTermic.newLine();
                    writeTermic.writeText(this.getString(R.string.mcf2), B_H_CENTER_PARAMS);
                    writeTermic.newLine();
                    if (cliente != null) {
                        writeTermic.writeText(this.getString(R.string.dear));
                        for (String sub : Utils.SplitStringIntoArrayFixedLength(cliente.getDescrizione(), dimensionChar()))
                            writeTermic.writeText(sub);
                        for (String sub : cliente.getIndirizzoInfoToPrintArray(dimensionChar()))
                            writeTermic.writeText(sub);
                        if (!cliente.getCf().trim().isEmpty())
                            writeTermic.writeText("CF: " + cliente.getCf());
                        if (!cliente.getPiva().trim().isEmpty())
                            writeTermic.writeText("PIVA: " + cliente.getPiva());
                        if (fatturaPrintable.getDestinazione() != null && fatturaPrintable.getDestinazione().getId() != 0) {
                            writeTermic.writeText(getString(R.string.destinazione), BOLD_PARAMS);
                            writeTermic.writeTextMultiline(fatturaPrintable.getDestinazione().toPrint(true), NO_PARAMS);
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            writeTermic.writeText(getString(R.string.rifAmministrativo), NO_PARAMS);
                            writeTermic.writeText(fatturaPrintable.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }

                        writeTermic.newLine();
                        if (fatturaPrintable.isNotaCredito())
                            writeTermic.writeText("Nota di credito num.  " + fatturaPrintable.getNumeroFattura() + "/" + fatturaPrintable.getSerieFattura() + this.getString(R.string.del) + fatturaPrintable.getDataFattura());
                        else if (fatturaPrintable.isProforma())
                            writeTermic.writeText(getString(R.string.ft13) + " " + fatturaPrintable.getNumeroFattura() + "/" + fatturaPrintable.getSerieFattura() + this.getString(R.string.del) + fatturaPrintable.getDataFattura());
                        else
                            writeTermic.writeText(this.getString(R.string.ft12) + " " + fatturaPrintable.getNumeroFattura() + "/" + fatturaPrintable.getSerieFattura() + this.getString(R.string.del) + fatturaPrintable.getDataFattura());

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                            // The contract type code is matched case-insensitively against
                            // `Fattura.TYPE_CONTRATTO`. The position found indexes the
                            // `tipoContratto` resource array, so both lists must stay in the same
                            // order.
                            int index = Utils.findItem(Fattura.TYPE_CONTRATTO, item -> item.equalsIgnoreCase(fatturaPrintable.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                            String toStr = mContext.getResources().getStringArray(R.array.tipoContratto)[index];
                            if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getDataContratto()))
                                toStr += getString(R.string.del) + formatData.format(DateController.getInternationalPatternData().parse(fatturaPrintable.getFtPaData().getRiferimentoContratto().getDataContratto()));
                            writeTermic.writeText(toStr, NO_PARAMS);
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                            writeTermic.writeText(this.getString(R.string.identificativo) + " : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getIdentificativoContratto());
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                            writeTermic.writeText(this.getString(R.string.commConv) + " : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getCup())) {
                            writeTermic.writeText("CUP : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getCup());
                        }

                        if (!StringUtils.isEmpty(fatturaPrintable.getFtPaData().getRiferimentoContratto().getCig())) {
                            writeTermic.writeText("CIG : " + fatturaPrintable.getFtPaData().getRiferimentoContratto().getCig());
                        }

                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(16), this.getString(R.string.descrizioneUpper)) + String.format("%-6s", this.getString(R.string.prQta)) + String.format("%10s", this.getString(R.string.totalUpper)));
                        writeTermic.writeDividerLine();
                        /* FINE INTESTAZIONE */

                        HashMap<Integer, ResocontoIva> reduce = new HashMap<>();
                        for (int j = 0; j < array.length(); j++) {
                            // Only the second copy gets a blank line before each receipt
                            // reference. The first copy prints its references back to back.
                            if (i != 0)
                                writeTermic.newLine();

                            //VENBAN
                            Venban venban = dbHandler.getVenbanByIdVenban(array.getLong(j));
                            // Same parse as above. An unparsable receipt date aborts the print
                            // with code -2.
                            Date date = DateController.getInternationalPatternData().parse(venban.getData());
                            writeTermic.writeText(String.format(allignStart(0), this.getString(R.string.prRifNum) + " " + venban.getNumero() + this.getString(R.string.del) + formatData.format(date)));

                            //TREE
                            for (TreeNode<VenbanRow> node : dbHandler.getVenbanRowsBy(venban.getId()).toTreeList()) {
                                VenbanRow row = node.getValue();
                                // PVP rows are skipped entirely. Their children in the tree list
                                // are still visited on their own.
                                if (row.getTipo().equalsIgnoreCase("PVP")) continue;
                                // Resolved before the type checks because the exclusion lookup
                                // below needs it.
                                long idProduct = MobiposController.getIdProductByRowOnList(node);
                                //STAMPO RIGA, SE RIGA VALIDA
                                if (!row.getTipo().equalsIgnoreCase("RE") && !dbHandler.getEscludiByProductId(idProduct, 0)) {
                                    // Prices are rounded to 2 decimals for display only. The VAT
                                    // summary works from the unrounded row total.
                                    writeTermic.writeText(String.format(allignStart(16), row.getDescrizioneProdottoEcr(countSub(16))) + String.format("%6s", row.getQtyToPrint()) + String.format("%10s", Precision.round(row.getTotale(), 2, BigDecimal.ROUND_HALF_UP)));

                                    //Calcolo Totali
                                    if (!reduce.containsKey(row.getIdIva())) {
                                        // If no rate is found for the row's VAT id, the row is
                                        // still printed but left out of every total. Later rows
                                        // with that id try the lookup again.
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                        if (aliquotaIva != null) {
                                            // Takes the net amount out of a VAT-inclusive row
                                            // total as total * 100 / (100 + rate), rounded to 6
                                            // decimals so the per-rate sums keep precision. For
                                            // example, 12.20 at 22 gives 10.00 net and 2.20 VAT.
                                            // The VAT is the remainder, so net plus VAT always
                                            // equals the row total.
                                            double imponibileRiga = Precision.round(100 * (row.getTotale() / (100 + aliquotaIva.getAliquota())), 6, BigDecimal.ROUND_HALF_UP);
                                            double ivaRiga = Precision.round(row.getTotale() - imponibileRiga, 6, BigDecimal.ROUND_HALF_UP);
                                            reduce.put(row.getIdIva(), new ResocontoIva(imponibileRiga, ivaRiga, aliquotaIva.getDescrizione()));
                                        }
                                    } else {
                                        ResocontoIva resocontoIva = reduce.get(row.getIdIva());
                                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                                        if (aliquotaIva != null && resocontoIva != null) {
                                            // Same split as for the first row of a rate, written
                                            // in a different order. Any change to the rounding
                                            // must be made in both branches.
                                            double imponibileRiga = Precision.round(row.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                            double ivaRiga = Precision.round(row.getTotale() - imponibileRiga, 6, BigDecimal.ROUND_HALF_UP);
                                            resocontoIva.setImponibile(resocontoIva.getImponibile() + imponibileRiga);
                                            resocontoIva.setIva(resocontoIva.getIva() + ivaRiga);
                                            reduce.put(row.getIdIva(), resocontoIva);
                                        }
                                    }
                                }
                            }
                        }

                        writeTermic.writeDividerLine();
                        // The rate description column is 19 wide, and the net amount label is
                        // truncated to 10 characters so its column never overflows.
                        writeTermic.writeText(String.format(allignStart(19), this.getString(R.string.descrizioneUpper)) + String.format("%10s", Utils.substring(this.getString(R.string.rps112), 10)) + String.format("%9s", this.getString(R.string.dmd5)));
                        writeTermic.writeDividerLine();

                        double totalImponibile = 0;
                        double totalIva = 0;
                        // HashMap iteration order is unspecified, so VAT rates may come out in any
                        // order. The grand totals do not depend on that order.
                        for (Map.Entry<Integer, ResocontoIva> entry : reduce.entrySet()) {
                            ResocontoIva resocontoIva = entry.getValue();
                            totalImponibile += resocontoIva.getImponibile();
                            totalIva += resocontoIva.getIva();
                            writeTermic.writeText(String.format(allignStart(19), Utils.substring(resocontoIva.getDescrizioneIva(), countSub(19))) + String.format("%10s", Utils.decimalFormat(resocontoIva.getImponibile())) + String.format("%9s", Utils.decimalFormat(resocontoIva.getIva())));
                        }
                        writeTermic.writeDividerLine();

                        if (fatturaPrintable.isSplitPayment()) {
                            writeTermic.writeText(getString(R.string.dmd18), NO_PARAMS_CENTER);
                            writeTermic.writeText(getString(R.string.dmd19), NO_PARAMS_CENTER);
                            writeTermic.writeDividerLine();
                        }

                        // The totals are sums of the 6-decimal values and are rounded only for
                        // display. They can therefore differ by a cent from the sum of the printed
                        // per-rate lines.
                        writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd12) + " : ") + String.format("%12s", Utils.decimalFormat(totalImponibile)), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd13) + " : ") + String.format("%12s", Utils.decimalFormat(totalIva)), BOLD_PARAMS);
                        // The second flag is off under split payment, because the split-payment
                        // lines below then close the totals section.
                        writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd14) + " : ") + String.format("%12s", Utils.decimalFormat(totalImponibile + totalIva)), new WritePrinterParams(true, !fatturaPrintable.isSplitPayment()));

                        // Under split payment the VAT and the net amount are printed as separate
                        // final lines after the grand total.
                        if (fatturaPrintable.isSplitPayment()) {
                            writeTermic.writeDividerLine();
                            writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd17) + " : ") + String.format("%12s", Utils.decimalFormat(totalIva)), BOLD_PARAMS);
                            writeTermic.writeText(String.format(allignStart(12), this.getString(R.string.dmd16) + " : ") + String.format("%12s", Utils.decimalFormat(totalImponibile)), new WritePrinterParams(true, true));
                        }
                        writeTermic.writeDividerLine();
                        /* MODALITA PAGAMENTO */
                        if (fatturaPrintable.getPagamentoFTPA() != null) {
                            // Fixed to 42 columns, the same width as the list layout, regardless
                            // of `dimensionChar()`.
                            writeTermic.writeText(String.format("%-42s", Utils.substring(this.getString(R.string.paymentUpper), 42)));
                            writeTermic.writeText(String.format("%-42s", Utils.substring(fatturaPrintable.getPagamentoFTPA().getDescrizione(), 42)));
                        }
                        writeTermic.writeDividerLine();

                        if (fatturaPrintable.getNote() != null && !fatturaPrintable.getNote().isEmpty()) {
                            writeTermic.writeText(getString(R.string.noteFattura), NO_PARAMS_CENTER);
                            // Notes are normalised, split on line breaks and stray carriage
                            // returns turned into spaces. Each line is then cut into chunks of the
                            // printer width, so no chunk wraps on paper.
                            for (String noteNotFix : Utils.fixStringAndAccents(fatturaPrintable.getNote()).trim().split("\n")) {
                                for (String note : Splitter.fixedLength(dimensionChar()).split(noteNotFix.replace("\r", " "))) {
                                    writeTermic.writeText(note, NO_PARAMS);
                                }
                            }
                            writeTermic.writeDividerLine();
                        }

                        // A pro-forma till prints the note that an electronic invoice will follow.
                        // Otherwise it prints the paper-copy notices.
                        if (pc.getFatturaProforma()) {
                            writeTermic.writeText(this.getString(R.string.prSegueFatturaElettronica), NO_PARAMS_CENTER);
                        } else {
                            writeTermic.writeTextMultiline(this.getString(R.string.prCopiaCartaceaElletr1), NO_PARAMS_CENTER);
                            writeTermic.writeDividerLine();
                            writeTermic.writeTextMultiline(this.getString(R.string.prCopiaCartacea1), NO_PARAMS_CENTER);
                        }
                        writeTermic.writeDividerLine();

                        writeTermic.newLine();
                        writeTermic.writeText(this.getString(R.string.filTermCash));
                        // Zero-pads the ids into a fixed 4-4-8 code. Store 3, till 12 and cashier
                        // 57 print as 0003-0012-00000057.
                        writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" + String.format("%8s", currentCashier.getId()).replace(' ', '0'));
                        writeTermic.newLine();
                        writeTermic.writeText(this.getString(R.string.greetings), NO_PARAMS_CENTER);

                        /* AD ESEGUIRE SEMPRE ALLA FINE DI TUTTO */
                        writeTermic.newLine(spaceEnd);
                        writeTermic.cutPaper();
                    }
                }
                // Reports success once both passes are done, even if no customer was set and
                // nothing was cut.
                replyPacket = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } else {
                replyPacket = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, this.getString(R.string.p_08));
            }
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            replyPacket = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacket;
    }

    @Override
    public TermicReplyPacketData stampaDocumento(HeaderDocumento documento, int copies) {
        try {
            try {
                if (this.writeTermic.connection()) {
                    this.writeTermic.newLine();
                    // Each pass prints a complete document and ends with a paper cut, so every
                    // copy comes out as a separate slip.
                    for (int i = 0; i < copies; i++) {
                        if (documento.getIntestazione() != null) {
                            // Header rows are tested untrimmed but printed through the width-aware
                            // getter, so a row of only spaces is skipped entirely.
                            if (!documento.getIntestazione().getRow1().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow1(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow2().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow2(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow3().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow3(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow4().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow4(dimensionChar()), NO_PARAMS_CENTER);
                            if (!documento.getIntestazione().getRow5().trim().isEmpty())
                                this.writeTermic.writeText(documento.getIntestazione().getRow5(dimensionChar()), NO_PARAMS_CENTER);
                            this.writeTermic.newLine();
                        }

                        if (documento.getCliente() != null) {
                            this.writeTermic.writeText(getString(R.string.dear), BOLD_PARAMS);
                            this.writeTermic.writeTextMultiline(documento.getCliente().getDescrizione().toUpperCase(), NO_PARAMS);
                            this.writeTermic.writeTextMultiline(documento.getCliente().getIndirizzoInfo(true), NO_PARAMS);
                            if (!documento.getCliente().getCf().trim().isEmpty())
                                this.writeTermic.writeText("CF: " + documento.getCliente().getCf().toUpperCase(Locale.getDefault()));
                            if (!documento.getCliente().getPiva().trim().isEmpty())
                                this.writeTermic.writeText("PIVA: " + documento.getCliente().getPiva());
                            // The administrative reference is printed only when the document names
                            // one and the customer has a matching entry. A missing match leaves
                            // the row out without raising an error.
                            if (documento.getFtPaData() != null && !StringUtils.isEmpty(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione())) {
                                RiferimentoAmministrativo riferimentoAmministrativo = documento.getCliente().getRiferimentoAmministrativo(documento.getFtPaData().getRiferimentoAmministrativo().getDescrizione());
                                if (riferimentoAmministrativo != null) {
                                    this.writeTermic.writeText(getString(R.string.rifAmministrativo), NO_PARAMS);
                                    this.writeTermic.writeText(riferimentoAmministrativo.getRiferimento(), BOLD_PARAMS);
                                }
                            }
                            this.writeTermic.newLine();

                            // An id of 0 counts as no destination, so no destination block is
                            // printed.
                            if (documento.getAccompagnatoriData() != null && documento.getAccompagnatoriData().getDestinazione() != null && documento.getAccompagnatoriData().getDestinazione().getId() != 0) {
                                this.writeTermic.writeText(getString(R.string.destinazione), BOLD_PARAMS);
                                this.writeTermic.writeTextMultiline(documento.getAccompagnatoriData().getDestinazione().toPrint(true), NO_PARAMS);
                            }
                        }

                        if (documento.getCausale().isStampaSerie()) {
                            // The type column gets the whole width minus 20, leaving 10 for the
                            // date and 9 plus a space for series/number. On a 48-character roll
                            // that is 28+10+1+9 = 48.
                            String stringa = "%-" + ((this.dimensionChar() - 20) + "s") + "%-10s %-9s";
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.tipo), getString(R.string.data), getString(R.string.num)));
                            // The description is cut to the column width so the date and number
                            // stay aligned.
                            this.writeTermic.writeText(String.format(stringa, Utils.substring(documento.getCausale().getDescrizione(), this.dimensionChar() - 20), documento.getDataDocumentoPrint(this.mContext), documento.getSerieDocumento() + "/" + documento.getNumeroDocumento()), BOLD_PARAMS);
                        } else {
                            // Without series printing, the date takes the last 14 characters. On
                            // 48 characters the type column is 34.
                            String stringa = "%-" + ((this.dimensionChar() - 14) + "s") + "%-14s";
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.tipo), getString(R.string.data)));
                            this.writeTermic.writeText(String.format(stringa, Utils.substring(documento.getCausale().getDescrizione(), this.dimensionChar() - 14), documento.getDataDocumentoPrint(this.mContext)), BOLD_PARAMS);
                        }

                        if (documento.getPagamento() != null) {
                            this.writeTermic.writeText(getString(R.string.payment));
                            this.writeTermic.writeText(documento.getPagamento().getDescrizione(), BOLD_PARAMS);
                        }
                        this.writeTermic.writeDividerLine();

                        if (documento.getCausale().printWithPrezzi()) {
                            // The columns are qty 10, uom 3, a space, price 10, and a
                            // right-aligned total of width minus 24. On 48 characters the total
                            // gets 24.
                            String stringa = "%-10s%-3s %-10s%" + (this.dimensionChar() - 24) + "s";
                            this.writeTermic.writeText(String.format("%s", getString(R.string.descrizione)));
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.price), getString(R.string.total)));
                            this.writeTermic.writeDividerLine();
                            // Prices default to 2 decimals unless the price list sets its own
                            // count. Totals always use the standard decimal format.
                            int decimali = 2;

                            if (documento.getListino() != null)
                                decimali = documento.getListino().getDecimali();

                            for (ProdottoDoc prodotto : documento.getProdotti()) {
                                this.writeTermic.writeText(String.format("%s", prodotto.getDescrizione()));
                                // Rows of type "D" print their description only, with no quantity
                                // or amount line.
                                if (!prodotto.getTipoRow().equals("D"))
                                    this.writeTermic.writeText(String.format(stringa, prodotto.getQtyToPrint(), prodotto.getUom(), Utils.customDecimalFormat(prodotto.getPrezzoScontato(), decimali), Utils.decimalFormat(prodotto.getTotale())));
                            }
                            this.writeTermic.writeDividerLine();

                            // The label is padded by allignStart(14) so the total ends in the last
                            // 14 columns.
                            this.writeTermic.writeText(String.format(allignStart(14) + "%14s", getString(R.string.totDocumento), Utils.decimalFormat(documento.getTotale())), NO_PARAMS);
                        } else {
                            // The column widths are 9+3+1 = 13, so the description fills the
                            // remaining width minus 13.
                            String stringa = "%-9s%3s %-" + (this.dimensionChar() - 13) + "s";
                            this.writeTermic.writeText(String.format(stringa, getString(R.string.prQta), getString(R.string.scarto30), getString(R.string.descrizione)));
                            this.writeTermic.writeDividerLine();

                            for (ProdottoDoc prodotto : documento.getProdotti()) {
                                this.writeTermic.writeText(String.format(stringa, prodotto.getQtyToPrint(), prodotto.getUomPrint(), prodotto.getDescrizione(this.dimensionChar() - 13)));
                                // A description longer than its column spills onto exactly one
                                // extra line with the qty and uom columns left blank. Any text
                                // beyond the second line is not printed.
                                if (prodotto.getDescrizione().length() > this.dimensionChar() - 13)
                                    this.writeTermic.writeText(String.format(stringa, "", "", prodotto.getDescrizione(this.dimensionChar() - 12, this.dimensionChar() - 13)));
                            }
                        }
                        this.writeTermic.writeDividerLine();

                        this.writeTermic.writeText(getString(R.string.causaleTrasporto), BOLD_PARAMS);
                        // From this point the transport fields are read without null checks. A
                        // document with no accompagnatori data, means of transport or warehouse
                        // causale throws here, which gives the -2 result part-way through the
                        // printout.
                        this.writeTermic.writeTextMultiline(documento.getCausale().getCausaleMagazzino().getDescrizione(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.mezzoTrasporto), BOLD_PARAMS);
                        this.writeTermic.writeText(documento.getAccompagnatoriData().getMezzoTrasporto().getDescrizione(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.aspettoBeni), BOLD_PARAMS);
                        this.writeTermic.writeText(documento.getAccompagnatoriData().getAspettoBeni(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.tipoPorto), BOLD_PARAMS);
                        this.writeTermic.writeText(documento.getAccompagnatoriData().getTipoPorto(), NO_PARAMS);

                        // A parcel count of zero or less prints the label with an empty value.
                        this.writeTermic.writeText(getString(R.string.colli) + " : " + (documento.getAccompagnatoriData().getNumColli() > 0 ? documento.getAccompagnatoriData().getNumColli() : ""), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.dataTrasporto), BOLD_PARAMS);
                        // Trimming removes the leftover space when either the date or the time is
                        // empty.
                        this.writeTermic.writeText((documento.getAccompagnatoriData().getDataTrasportoPrint(this.mContext) + " " + documento.getAccompagnatoriData().getOraAsporto()).trim(), NO_PARAMS);

                        this.writeTermic.writeText(getString(R.string.vettore), BOLD_PARAMS);
                        this.writeTermic.writeTextMultiline(documento.getAccompagnatoriData().getVettore() != null ? documento.getAccompagnatoriData().getVettore().getVettoreString() : "", NO_PARAMS);
                        this.writeTermic.writeDividerLine();

                        // Each signature area is a label, two blank lines to write in, then a
                        // rule.
                        this.writeTermic.writeText(getString(R.string.assignRider));
                        this.writeTermic.newLine(2);
                        this.writeTermic.writeDividerLine();
                        this.writeTermic.newLine(1);
                        this.writeTermic.writeText(getString(R.string.assignRecipient));
                        this.writeTermic.newLine(2);
                        this.writeTermic.writeDividerLine();
                        this.writeTermic.newLine(1);

                        if (documento.getNote() != null && !documento.getNote().isEmpty()) {
                            this.writeTermic.writeText(getString(R.string.note), NO_PARAMS_CENTER);
                            this.writeTermic.writeTextMultiline(documento.getNote(), NO_PARAMS);
                            this.writeTermic.writeDividerLine();
                        }

                        // The extra feed moves the printed text past the cutter before the cut.
                        this.writeTermic.newLine(spaceEnd);
                        this.writeTermic.cutPaper();
                    }
                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
                } else {
                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                }
            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
            } finally {
                // This runs on every path, including the returns inside the try, so no exit leaves
                // the connection open.
                this.writeTermic.disableConnection();
            }
        } catch (Throwable thrown) {
            // Anything thrown past the inner catches, such as an Error or a failure inside
            // disableConnection, is rethrown without being wrapped.
            throw rethrow$(thrown);
        }
    }

    @Override
    public TermicReplyPacketData stampaFattura(ItemInvoicePrintable data, Venban venban, Cassiere cassiere) {
        TermicReplyPacketData wb;
        try {
            TreeNode<?> venbanRow = dbHandler.getVenbanRowsBy(venban.getId());
            // When this check is false, nothing is printed but the method still reports success
            // with code 0.
            if (dbHandler.getNoEscludiFiscale(venban.getId())) {
                // When the printer cannot be reached, the method returns before anything is
                // printed; the finally block still calls disableConnection.
                if (!writeTermic.connection()) {
                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                }
                Intestazione i = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 1);
                // Each copy is printed in full, from the header to the paper cut. The VAT summary
                // is rebuilt for every copy.
                for (int numC = 1; numC <= data.getNumeroCopieFattura(); numC++) {
                    if (i != null) {
                        if (!i.getRow1().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow2().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow3().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow4().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        if (!i.getRow5().trim().isEmpty()) {
                            writeTermic.writeText(i.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                        }
                        writeTermic.newLine();
                    }
                    if (numC > 0) {
                        writeTermic.writeText(getString(R.string.prCopiaCliente));
                        writeTermic.newLine();
                    }
                    if (data.getClienteFattura() != null) {
                        writeTermic.newLine();
                        writeTermic.writeText(getString(R.string.dear));
                        for (String row : Utils.SplitStringIntoArrayFixedLength(data.getClienteFattura().getDescrizione().toUpperCase(Locale.getDefault()), dimensionChar())) {
                            writeTermic.writeText(row);
                        }

                        for (String row : data.getClienteFattura().getIndirizzoInfoToPrintArray(dimensionChar())) {
                            writeTermic.writeText(row);
                        }

                        if (!data.getClienteFattura().getCf().trim().isEmpty()) {
                            writeTermic.writeText("CF: " + data.getClienteFattura().getCf().toUpperCase(Locale.getDefault()));
                        }
                        if (!data.getClienteFattura().getPiva().trim().isEmpty()) {
                            writeTermic.writeText("PIVA: " + data.getClienteFattura().getPiva());
                        }

                        if (data.getDestinazione() != null && data.getDestinazione().getId() != 0) {
                            writeTermic.writeText(getString(R.string.destinazione), BOLD_PARAMS);
                            writeTermic.writeTextMultiline(data.getDestinazione().toPrint(true), NO_PARAMS);
                        }

                        if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoAmministrativo().getRiferimento())) {
                            writeTermic.writeText(getString(R.string.rifAmministrativo), NO_PARAMS);
                            writeTermic.writeText(data.getFtPaData().getRiferimentoAmministrativo().getRiferimento(), NO_PARAMS);
                        }

                        writeTermic.newLine();
                    }

                    if (data.isNotaCredito()) {
                        writeTermic.writeText("Nota di credito num.  " + data.getNumeroFattura() + "/" + data.getSerieFattura() +
                                getString(R.string.del) + data.getDataFattura());
                    } else if (data.isProforma()) {
                        writeTermic.writeText(getString(R.string.ft13) +
                                " " + data.getNumeroFattura() + "/" + data.getSerieFattura() + getString(R.string.del) + data.getDataFattura());
                    } else {
                        writeTermic.writeText(getString(R.string.ft12) +
                                " " + data.getNumeroFattura() + "/" + data.getSerieFattura() + getString(R.string.del) + data.getDataFattura());
                    }

                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getTipoContratto())) {
                        // The position found in Fattura.TYPE_CONTRATTO is used as an index into
                        // R.array.tipoContratto, so the two lists must stay in the same order.
                        int pos = Utils.findItem(Fattura.TYPE_CONTRATTO, tipoContratto -> tipoContratto.equalsIgnoreCase(data.getFtPaData().getRiferimentoContratto().getTipoContratto()));
                        String contratto = mContext.getResources().getStringArray(R.array.tipoContratto)[pos];
                        if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getDataContratto())) {
                            // The contract date is stored in the international pattern and
                            // reprinted with formatData. A parse failure ends up in the generic
                            // catch and returns -2.
                            contratto += getString(R.string.del) + formatData.format(DateController.getInternationalPatternData().parse(data.getFtPaData().getRiferimentoContratto().getDataContratto()));
                        }
                        writeTermic.writeText(contratto, NO_PARAMS);
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getIdentificativoContratto())) {
                        writeTermic.writeText(getString(R.string.identificativo) + " : " + data.getFtPaData().getRiferimentoContratto().getIdentificativoContratto());
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione())) {
                        writeTermic.writeText(getString(R.string.commConv) + " : " + data.getFtPaData().getRiferimentoContratto().getCodiceCommessaConvenzione());
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getCup())) {
                        writeTermic.writeText("CUP : " + data.getFtPaData().getRiferimentoContratto().getCup());
                    }
                    if (!StringUtils.isEmpty(data.getFtPaData().getRiferimentoContratto().getCig())) {
                        writeTermic.writeText("CIG : " + data.getFtPaData().getRiferimentoContratto().getCig());
                    }

                    // A sale date that cannot be parsed also aborts the job with -2, after any
                    // earlier copies have already been printed.
                    final Date date = DateController.getInternationalPattern().parse(venban.getData());
                    HashMap<Integer, ResocontoIva> aliquooteAndValue = new HashMap<>();
                    writeTermic.writeDividerLine();
                    // The column widths 6, 20 and 9, plus the VAT id, match the widths used by the
                    // row lines below, so the columns line up.
                    writeTermic.writeText(String.format("%6s", getString(R.string.prQta)) + " " + String.format(allignStart(20), getString(R.string.descrizioneUpper)) + " " + String.format("%9s", getString(R.string.totalUpper)) + " CI", NO_PARAMS);
                    writeTermic.writeDividerLine();

                    if (!data.isDiretta()) {
                        writeTermic.writeText(getString(R.string.rifScontrinoFiscal, venban.getNumero(), formatData.format(date)));
                    }

                    // Rows of type PVP or RE are skipped, as are rows whose product is marked
                    // excluded. Skipped rows contribute neither a printed line nor a VAT amount.
                    for (TreeNode treeNode : venbanRow.toTreeList()) {
                        VenbanRow row = (VenbanRow) treeNode.getValue();
                        if (row.getTipo().equalsIgnoreCase("PVP")) {
                            continue;
                        }
                        long idProdotto = MobiposController.getIdProductByRowOnList(treeNode);
                        if (row.getTipo().equalsIgnoreCase("RE") || dbHandler.getEscludiByProductId(idProdotto, 0)) {
                            continue;
                        }
                        // Discount rows of type SC, SCF or SCC print only the description and the
                        // amount, with no quantity. Their signed total still goes into the VAT
                        // summary below.
                        if (row.getTipo().equalsIgnoreCase("SC")) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), getString(R.string.p_04)) + " " +
                                    String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                    String.format("%4s", row.getIdIva()));
                        } else if (row.getTipo().equalsIgnoreCase("SCF")) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), row.getDescrizioneProdottoEcr()) + " " +
                                    String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                    String.format("%4s", row.getIdIva()));
                        } else if (row.getTipo().equalsIgnoreCase("SCC")) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), getString(R.string.scoCouponUpper)) + " " +
                                    String.format("%8s", Utils.decimalFormat(row.getTotale())) +
                                    String.format("%4s", row.getIdIva()));
                        } else {
                            //prodotti effettivi
                            Prodotto prodotto = dbHandler.getProductById(idProdotto, pv.getCountryId());
                            // Weighed products are printed on two lines only when a scale is
                            // configured. The first line holds the description and the price times
                            // weight, rounded to 2 decimals. The second holds the weight and the
                            // unit price.
                            if (modelBilancia.isConfigured() && prodotto != null && prodotto.getaPeso()) {
                                writeTermic.writeText(String.format(allignStart(13), Utils.substring(row.getDescrizioneProdottoEcr(), countSub(13))) + " " +
                                        String.format("%12s", Utils.decimalFormat(Precision.round(row.getPrezzo() * row.getQty(), 2, BigDecimal.ROUND_HALF_UP))));
                                writeTermic.writeText(row.getQtyToPrint() + " kg x " + Utils.decimalFormat(row.getPrezzo()));
                            } else {
                                writeTermic.writeText(String.format("%6s", row.getQtyToPrint()) + " " +
                                        String.format(allignStart(20), Utils.substring(row.getDescrizioneProdottoEcr(), countSub(20))) +
                                        String.format("%9s", Utils.decimalFormat(row.getQty() * row.getPrezzo())) +
                                        String.format("%4s", row.getIdIva()));
                            }
                            // A line discount is printed as the unit price difference times the
                            // quantity. For example, a price of 10.00 discounted to 8.00 with
                            // quantity 3 prints -6.00.
                            if (row.getPrezzo() != row.getPrezzoScontato()) {
                                writeTermic.writeText(String.format("%6s", " ") + " " +
                                        String.format(allignStart(20), getString(R.string.p_04) + Utils.decimalFormat(row.getSconto()) + " %") + " " +
                                        String.format("%8s", "-" + Utils.decimalFormat(Precision.round((Utils.substract(row.getPrezzo(), row.getPrezzoScontato())) * row.getQty(), 2, BigDecimal.ROUND_HALF_UP))) +
                                        String.format("%4s", " "));
                            }
                        }
                        // The VAT summary is keyed by VAT id. The first row for a rate creates the
                        // entry, and later rows add their own split to it. A rate that is not
                        // found in the database adds nothing, so its rows are printed but left out
                        // of the totals.
                        if (!aliquooteAndValue.containsKey(row.getIdIva())) {
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null) {
                                // Splits a VAT-inclusive total into its taxable part. For example,
                                // a total of 122.00 at 22 gives 122 / 122 * 100 = 100.00 taxable
                                // and 22.00 VAT. Both parts are rounded to 6 decimals so the
                                // per-rate sums keep their precision until they are formatted for
                                // printing.
                                double imponibile = Precision.round(row.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(row.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                aliquooteAndValue.put(row.getIdIva(), new ResocontoIva(imponibile, iva, aliquotaIva.getDescrizione()));
                            }
                        } else {
                            // Each row is split on its own and then added, so the summed taxable
                            // amount can differ by a few thousandths from splitting the rate total
                            // once.
                            ResocontoIva resoconto = aliquooteAndValue.get(row.getIdIva());
                            //ricalcola
                            AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(row.getIdIva());
                            if (aliquotaIva != null && resoconto != null) {
                                double imponibile = Precision.round((row.getTotale() / (100 + aliquotaIva.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(row.getTotale() - imponibile, 6, BigDecimal.ROUND_HALF_UP);
                                resoconto.setImponibile(resoconto.getImponibile() + imponibile);
                                resoconto.setIva(resoconto.getIva() + iva);
                                aliquooteAndValue.put(row.getIdIva(), resoconto);
                            }
                        }
                    }

                    //stampa mance
                    for (VenbanExtraPrint extraVenban : dbHandler.getExtraManceByVenbanId(venban.getId())) {
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(extraVenban.getIdIva());
                        // Tips are always printed with quantity 1, and their VAT is added to the
                        // same per-rate summary.
                        writeTermic.writeText(String.format("%6s", 1) + " " +
                                String.format(allignStart(20), Utils.substring(getString(R.string.mancia), countSub(20))) +
                                String.format("%9s", Utils.decimalFormat(extraVenban.getTotale())) +
                                String.format("%4s", extraVenban.getIdIva()));
                        if (!aliquooteAndValue.containsKey(aliquotaIva.getId())) {
                            double imponibileExtra = Precision.round(extraVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, BigDecimal.ROUND_HALF_UP);
                            double ivaExtra = Precision.round(extraVenban.getTotale() - imponibileExtra, 6, BigDecimal.ROUND_HALF_UP);
                            aliquooteAndValue.put(extraVenban.getIdIva(), new ResocontoIva(imponibileExtra, ivaExtra, aliquotaIva.getDescrizione()));
                        } else {
                            ResocontoIva resoconto = aliquooteAndValue.get(extraVenban.getIdIva());
                            //ricalcola
                            if (aliquotaIva != null && resoconto != null) {
                                double imponibileExtra = Precision.round((extraVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                double ivaExtra = Precision.round(extraVenban.getTotale() - imponibileExtra, 6, BigDecimal.ROUND_HALF_UP);
                                resoconto.setImponibile(resoconto.getImponibile() + imponibileExtra);
                                resoconto.setIva(resoconto.getIva() + ivaExtra);
                                aliquooteAndValue.put(extraVenban.getIdIva(), resoconto);
                            }
                        }
                    }

                    // Deposits are printed and added to the summary only when their VAT rate is
                    // found.
                    for (VenbanExtraPrint accontoVenban : dbHandler.getExtraAccontoByVenbanId(venban.getId())) {
                        AliquotaIva aliquotaIva = dbHandler.getAliquotaIvaById(accontoVenban.getIdIva());
                        if (aliquotaIva != null) {
                            writeTermic.writeText(String.format("%6s", " ") + " " +
                                    String.format(allignStart(20), getString(R.string.acconto)) + " " +
                                    String.format("%8s", Utils.decimalFormat(accontoVenban.getTotale())) +
                                    String.format("%4s", aliquotaIva.getId()));
                            if (!aliquooteAndValue.containsKey(aliquotaIva.getId())) {
                                double imponibileAcconto = Precision.round(accontoVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100, 6, BigDecimal.ROUND_HALF_UP);
                                double ivaAcconto = Precision.round(accontoVenban.getTotale() - imponibileAcconto, 6, BigDecimal.ROUND_HALF_UP);
                                aliquooteAndValue.put(accontoVenban.getIdIva(), new ResocontoIva(imponibileAcconto, ivaAcconto, aliquotaIva.getDescrizione()));
                            } else {
                                ResocontoIva resoconto = aliquooteAndValue.get(accontoVenban.getIdIva());
                                //ricalcola
                                if (resoconto != null) {
                                    double imponibileAcconto = Precision.round((accontoVenban.getTotale() / (100 + aliquotaIva.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double ivaAcconto = Precision.round(accontoVenban.getTotale() - imponibileAcconto, 6, BigDecimal.ROUND_HALF_UP);
                                    resoconto.setImponibile(resoconto.getImponibile() + imponibileAcconto);
                                    resoconto.setIva(resoconto.getIva() + ivaAcconto);
                                    aliquooteAndValue.put(accontoVenban.getIdIva(), resoconto);
                                }
                            }
                        }
                    }

                    writeTermic.writeDividerLine();
                    // Header for the per-rate summary. Its widths 3+2, 22, 10 and 7 match the
                    // lines printed in the loop below.
                    writeTermic.writeText(" CI  " + String.format(allignStart(22), getString(R.string.descrizioneUpper)) + String.format("%10s", Utils.substring(getString(R.string.rps112), 10)) + String.format("%7s", getString(R.string.dmd5)));
                    writeTermic.writeDividerLine();

                    double totImp = 0;
                    double totIva = 0;
                    // The HashMap gives no fixed iteration order, so the VAT summary lines may
                    // come out in any order. The grand totals are accumulated here from the
                    // per-rate values and not from the row totals.
                    for (Map.Entry<Integer, ResocontoIva> pair : aliquooteAndValue.entrySet()) {
                        ResocontoIva value = pair.getValue();
                        totImp += value.getImponibile();
                        totIva += value.getIva();
                        writeTermic.writeText(String.format("%3s", pair.getKey()) + "  " +
                                String.format(allignStart(22), Utils.substring(value.getDescrizioneIva(), countSub(22))) +
                                String.format("%10s", Utils.decimalFormat(value.getImponibile())) +
                                String.format("%7s", Utils.decimalFormat(value.getIva())));
                    }
                    writeTermic.writeDividerLine();

                    // The split-payment notice goes before the totals so that it sits above the
                    // amounts it refers to.
                    if (data.isSplitPayment()) {
                        writeTermic.writeText(getString(R.string.dmd18), NO_PARAMS_CENTER);
                        writeTermic.writeText(getString(R.string.dmd19), NO_PARAMS_CENTER);
                        writeTermic.writeDividerLine();
                    }
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd12) + " : ") + String.format("%12s", Utils.decimalFormat(totImp)), BOLD_PARAMS);
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd13) + " : ") + String.format("%12s", Utils.decimalFormat(totIva)), BOLD_PARAMS);
                    // The grand total is taxable plus VAT. With split payment it is followed by
                    // separate lines for the VAT part and the taxable part.
                    writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd14) + " : ") + String.format("%12s", Utils.decimalFormat(totImp + totIva)), new WritePrinterParams(true, !data.isSplitPayment()));
                    if (data.isSplitPayment()) {
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd17) + " : ") + String.format("%12s", Utils.decimalFormat(totIva)), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd16) + " : ") + String.format("%12s", Utils.decimalFormat(totImp)), new WritePrinterParams(true, true));
                    }
                    writeTermic.writeDividerLine();
                    if (data.getPagamentoFTPA() != null) {
                        // Payment lines are padded and cut to 42 characters.
                        writeTermic.writeText(String.format("%-42s", Utils.substring(getString(R.string.paymentUpper), 42)));
                        writeTermic.writeText(String.format("%-42s", Utils.substring(data.getPagamentoFTPA().getDescrizione(), 42)));
                    }
                    writeTermic.writeDividerLine();
                    if (data.getNote() != null && !data.getNote().isEmpty()) {
                        writeTermic.writeText(getString(R.string.noteFattura), NO_PARAMS_CENTER);
                        String fattNoteLayout = Utils.fixStringAndAccents(data.getNote()).trim();
                        // Notes are split on line breaks, carriage returns are turned into spaces,
                        // and each line is then wrapped to the printer width.
                        for (String s : fattNoteLayout.split("\n")) {
                            for (String singleRow : Splitter.fixedLength(dimensionChar()).split(s.replace("\r", " "))) {
                                writeTermic.writeText(singleRow, NO_PARAMS);
                            }
                        }
                        writeTermic.writeDividerLine();
                    }
                    if (pc.getFatturaProforma()) {
                        writeTermic.writeText(getString(R.string.prSegueFatturaElettronica), NO_PARAMS_CENTER);
                    } else {
                        writeTermic.writeTextMultiline(getString(R.string.prCopiaCartaceaElletr1), NO_PARAMS_CENTER);
                        writeTermic.writeDividerLine();
                        writeTermic.writeTextMultiline(getString(R.string.prCopiaCartacea1), NO_PARAMS_CENTER);
                    }
                    writeTermic.writeDividerLine();

                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.filTermCash));
                    // The terminal code is zero-padded. For example, store 7, register 2 and
                    // cashier 15 print as 0007-0002-00000015.
                    writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-" +
                            String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-" +
                            String.format("%8s", cassiere.getId()).replace(' ', '0'));
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.greetings), NO_PARAMS_CENTER);
                    // The footer is printed last, then spaceEnd blank lines are fed so that the
                    // text clears the cutter before the cut.
                    stampaPiePagina(i);
                    writeTermic.newLine(spaceEnd);
                    writeTermic.cutPaper();
                }
                // POS receipts are printed once after all invoice copies, and only for payment
                // items that are paid and ask for a receipt.
                if (ao.isModuloPagamentiElettronici() && pc.havePos()) {
                    if (data.getElectronicPaymentsPaid() != null) {
                        for (Map.Entry<String, ElectronicPaymentStructure> entry : data.getElectronicPaymentsPaid().entrySet()) {
                            ElectronicPaymentStructure paymentStructure = entry.getValue();
                            for (ElectronicPaymentItem item : paymentStructure.getElectronicPaymentItems()) {
                                if (item.isPayed() && item.getPaymentPosResult().printRicevuta()) {
                                    stampaRicevutaPos(item.getPaymentPosResult());
                                }
                            }
                        }
                    }
                }
            }
            wb = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            wb = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            // Any other exception returns -2 with its message, and the finally block still
            // releases the connection.
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }

        return wb;
    }

    /**
     * Throwing wrapper around the two-argument overload. It passes false, so it neither opens nor
     * closes the printer connection, and it turns any non-zero reply into an Exception that
     * carries the reply's message.
     */
    public void stampaRicevutaPos(PaymentPosResult paymentPosResult) throws Exception {
        TermicReplyPacketData replyPacketData = stampaRicevutaPos(paymentPosResult, false);
        if (!replyPacketData.isSuccess())
            throw new Exception(replyPacketData.getErrorMessage());
    }

    @Override
    public TermicReplyPacketData stampaRicevutaPos(PaymentPosResult paymentPosResult, boolean isConnected) {
        TermicReplyPacketData replyPacketData;
        try {
            // The connection is opened only when isConnected is true. The finally block uses the
            // same flag, so a caller passing false must already hold an open connection and stays
            // responsible for closing it.
            if (isConnected && !writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            // Splitting on three newlines drops the two blank lines between pieces. Splitting
            // again on single newlines prints every remaining line centred, so "A\n\n\nB" prints
            // just "A" and "B".
            String[] receiptCopies = paymentPosResult.getRicevuta().split("\\n\\n\\n");
            // The whole receipt is printed once per copy, and each copy gets its own feed and cut.
            // A copy count of zero or less prints nothing but still returns success.
            for (int i = 0; i < paymentPosResult.getCopie(); i++) {
                for (String s : receiptCopies)
                    for (String row : s.split("\\n"))
                        writeTermic.writeText(row, NO_PARAMS_CENTER);
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
            }
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            if (isConnected)
                writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData stampaChiusuraPagamico(double total1, double total2, Cassiere cassiere) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            // Header rows whose trimmed text is blank are skipped, so an empty header row uses no
            // paper. If there is no header record at all, printing starts straight at the title.
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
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
            writeTermic.newLine();
            writeTermic.writeText("Chiusura Pagamico", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
            writeTermic.writeDividerLine();
            writeTermic.writeText("Totale Contatore 1 : " + Utils.decimalFormat(total1), new WritePrinterParams(false, true));
            writeTermic.writeText("Totale Contatore 2 : " + Utils.decimalFormat(total2), new WritePrinterParams(false, true));
            writeTermic.writeDividerLine();
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash));
            // Each id is left-padded with zeros, so shop 7, till 2 and cashier 15 print as
            // "0007-0002-00000015". Ids longer than the width are printed whole, not cut.
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-"
                    + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-"
                    + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            writeTermic.newLine();
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            replyPacketData =  new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData stampaScontrinoCortesia(Venban venban, Cassiere cassiere) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsBy(venban.getId());
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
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
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.mcl12), new WritePrinterParams(false, true, WritePrinterParams.Alignment.CENTER));
            writeTermic.newLine();
            // The sale date is read in the international pattern and reprinted with formatData. A
            // date that can't be parsed ends up in the generic catch and yields -2.
            Date data = DateController.getInternationalPatternData().parse(venban.getData());
            writeTermic.writeText(getString(R.string.rifScontrinoFiscal, venban.getNumero(), formatData.format(data)));
            writeTermic.writeDividerLine();
            // Rows are grouped before printing, and pv.isRaggruppaVarianti() decides whether
            // variants are merged into their parent line.
            ArrayList<VenbanRow> rowsStampaGruppi = MobiposController.raggruppaMovimenti(rows, pv.isRaggruppaVarianti(), 2).toValueList();
            for (VenbanRow row : rowsStampaGruppi) {
                // PVP and RE rows are left off the courtesy receipt. Of the rest, only sale rows
                // are printed, each cut to the printer's line width.
                if (row.getTipo().equalsIgnoreCase("PVP") || row.getTipo().equalsIgnoreCase("RE"))
                    continue;
                if (row.isRowVendita()) {
                    writeTermic.writeText(Utils.substring(row.getQtyToPrint() + " x " + row.getDescrizioneProdottoEcr(), dimensionChar()));
                }
            }
            writeTermic.writeDividerLine();
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash));
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-"
                    + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-"
                    + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.greetings), NO_PARAMS_CENTER);
            writeTermic.newLine();
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData printChiusuraPos(ArrayList<ChiusuraPOSResult> results) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            // Each POS closing result is printed as its own receipt, starting with two blank
            // lines. The same triple-newline split as the payment receipt drops the blank
            // separators.
            for (ChiusuraPOSResult result : results) {
                writeTermic.newLine(2);
                String[] receiptCopies = result.getReceipt().split("\\n\\n\\n");
                for (String s : receiptCopies)
                    for (String row : s.split("\\n"))
                        writeTermic.writeText(row, NO_PARAMS_CENTER);
                writeTermic.newLine(spaceEnd);
                writeTermic.cutPaper();
                // Pauses 200 ms after every cut before the next result is sent. The interrupt this
                // can throw is handled by the generic catch like any other failure.
                Thread.sleep(200);
            }
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("PRINT CHIUSURA POS ACTIVITY - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            replyPacketData =  new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public TermicReplyPacketData stampaErrorePos(String log, Cassiere cassiere, double totale) {
        TermicReplyPacketData replyPacketData;
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            writeTermic.newLine(2);
            writeTermic.writeText(getString(R.string.prPosBancario), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            writeTermic.writeText(getString(R.string.prPaymentNotComplete), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
            // Splitting on double then single newlines prints each non-blank log line centred to
            // dimensionChar(). Paragraph breaks in the log are not reproduced.
            for (String s : log.split("\\n\\n"))
                for (String row : s.split("\\n"))
                    writeTermic.writeText(Utils.centerString(row, dimensionChar()));
            writeTermic.newLine();
            // The label is padded through allignStart(12) and the amount is right-aligned in 12
            // columns, so totals stay in one column across receipts.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper) + " : ") + String.format("%12s", Utils.decimalFormat(totale)));
            writeTermic.newLine();
            writeTermic.writeText(getString(R.string.filTermCash));
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0') + "-"
                    + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0') + "-"
                    + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            replyPacketData = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA ERRORE POS - PRINT WASTE MOVEMENT - STAMPANTE TERMICA - ERROR " + e.getMessage());
            replyPacketData =  new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return replyPacketData;
    }

    @Override
    public ReplyPacketData stampaDifferenceFondoCassetto(ArrayList<ItemDenominationStampa> arrayList) {
        //TODO: da implementare
        return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
    }

    @Override
    public ReplyPacketData stampaOperationDrawer(double importo, int causale, TypeOperationStampaDrawer type) {
        //TODO: da implementare
        return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
    }

    @Override
    public ReplyPacketData stampaInventarioDrawer(Cassiere cassiere, ArrayList<ItemDenominationStampa> arrayList, ArrayList<ItemDenominationStampa> arrayList1, ArrayList<ItemDenominationStampa> arrayList2, boolean apertura, double importoMovimenti) {
        //TODO: da implementare
        return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
    }

    public void stampaValoriNutrizionali(ArrayList<VenbanRow> vnbNutrizionali, long numero, String data) {
        try {
            // Because of short-circuit evaluation the printer connection is opened only if at
            // least one row has nutritional values. With an empty list or no values, nothing is
            // printed and nothing is connected.
            if (
                    vnbNutrizionali.stream().anyMatch(row -> row.getValoriNutrizionali() != null && !row.getValoriNutrizionali().isEmpty()) &&
                            writeTermic.connection()
            ) {
                writeTermic.writeDividerLine();
                writeTermic.writeText("VALORI NUTRIZIONALI", new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeText("SC. NUM. " + numero + " DEL " + data, new WritePrinterParams(true, true, WritePrinterParams.Alignment.CENTER));
                writeTermic.writeDividerLine();
                writeTermic.newLine(2);
                for (VenbanRow row : vnbNutrizionali) {
                    // Rows with a null or empty value list are skipped, so only products that
                    // carry data get a block.
                    if (row.getValoriNutrizionali() == null || row.getValoriNutrizionali().isEmpty())
                        continue;
                    String descrizione;
                    // Rows belonging to a menu section (id not 0) are indented with "   * " so
                    // they read as components under their menu line.
                    if (row.getIdSezioneMenu() != 0)
                        descrizione = "   * " + row.getQtyToPrint() + " x " + Utils.fixStringSf20(row.getDescrizioneProdottoEcr());
                    else
                        descrizione = row.getQtyToPrint() + " x " + Utils.fixStringSf20(row.getDescrizioneProdottoEcr());
                    // The description line is cut to a fixed 42 characters, not to
                    // dimensionChar().
                    writeTermic.writeText(Utils.substring(descrizione, 42));
                    for (OrdineValoreNutrizionale valoreNutrizionale : row.getValoriNutrizionali())
                        writeTermic.writeText(String.format("%-23s", valoreNutrizionale.getDescrizione()  + " (" + valoreNutrizionale.getUom() + ")") + " " + String.format("%12s", Utils.fixedCustomDecimalFormat(valoreNutrizionale.getTotale(), valoreNutrizionale.getDecimali())));
                    writeTermic.newLine(2);
                }
                // A five-line feed before the cut is used here in place of spaceEnd.
                writeTermic.newLine(5);
                writeTermic.cutPaper();
            }

        } catch (Exception e) {
            // Failures are only logged. This method returns nothing, so the caller cannot tell
            // whether the nutrition slip was printed.
            DebugLogger.getInstance().writeException(e);
        }
    }

    public TermicReplyPacketData stampaScontrinoFiscale(ItemFiscaleStampa item) {
        // Convenience overload that calls the two-argument version with false.
        return stampaScontrinoFiscale(item, false);
    }

    /**
     * Stampa la ricevuta fiscale
     *
     * @param stampa  dati dello scontrino da stampare
     * @param reprint se è una ristampa
     * @return esito della stampa
     */
    public TermicReplyPacketData stampaScontrinoFiscale(ItemFiscaleStampa stampa, boolean reprint) {
        TermicReplyPacketData data;
        try {
            Venban venban = stampa.getVenban();
            int numero = venban.getNumero();
            // The whole body runs only when this check passes. Otherwise the method skips straight
            // to the success reply without opening a connection.
            if (dbHandler.getNoEscludiFiscale(venban.getId())) {
                // The tobacco amount is read before printing because it is subtracted from the
                // receipt total and from one payment line further down.
                double totaleTabacchi = dbHandler.getTotaleTabacchiPagamento(venban);
                // An early return here still passes through the finally block, so
                // disableConnection runs even when the connection was never opened.
                if (!writeTermic.connection()) {
                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
                }
                // Footer record of type 2; it is used for the top text block and is passed again
                // to stampaPiePagina at the end.
                Intestazione pieP = dbHandler.getIntestazione(pc.getId(), 2);

                // Kozen devices print the "not a fiscal document" banner at both the top and the
                // bottom of the receipt.
                if (writeTermic instanceof KozenPrinter) {
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(getString(R.string.notFiscalDocument), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                }

                // The tax QR comes before the logo and header, so it sits at the very top of the
                // receipt.
                if (ao.getProviderFat().equals(ProviderFat.FAC_HELLO)) {
                    writeTermic.newLine();
                    writeTermic.writeText("QR tributario", NO_PARAMS_CENTER);
                    writeTermic.stampaQr(FiscalController.getEndPointFacturHelloForVenban(stampa.getVenban(), stampa.getPc(), ao, reprint));
                    writeTermic.writeTextMultiline("Factura verificable en la sede eletronica de la AEAT", NO_PARAMS_CENTER);
                }

                writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                writeTermic.printIcon(1);
                // Alignment is reset to START so that the lines after the icon are not left
                // centered.
                writeTermic.setAllignament(WritePrinterParams.Alignment.START);
                // Only non-blank rows are printed; each row is trimmed to the printer width
                // through dimensionChar().
                if (pieP != null && !pieP.isRowEmpty()) {
                    writeTermic.newLine();
                    if (!pieP.getRow1().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow1(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow2().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow2(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow3().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow3(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow4().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow4(dimensionChar()), NO_PARAMS_CENTER);
                    if (!pieP.getRow5().trim().isEmpty())
                        writeTermic.writeText(pieP.getRow5(dimensionChar()), NO_PARAMS_CENTER);
                }

                if (pc.getReportEcrTermica() == 2) {
                    writeTermic.writeText("EXO 3860", NO_PARAMS_CENTER);
                }

                // Nutritional data is collected up front, before the rows are printed; it is
                // printed as a separate report only at the end and only when this is not a
                // reprint.
                ArrayList valoriNutr = null;
                if (MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali()) {
                    valoriNutr = MobiposController
                            .venbanRowsValoriNutrizionali(dbHandler, stampa.getVenbanRows().toValueList());
                }

                int tipoEcr = pc.getReportEcrTermica();
                // Professional layout: columns are ITEM padded to 29, then QTY 7, UNIT 6, TOTAL 8,
                // VAT percentage 4 and VAT code 3.
                if (tipoEcr == 2) {
                    //Formato professionale
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.date, formatOre.format(GregorianCalendar.getInstance().getTime())));
                    writeTermic.newLine();
                    writeTermic.writeText("Sale No: " + numero, NO_PARAMS);
                    writeTermic.writeText("Cashier: " + stampa.getCassiere().getId(), NO_PARAMS);
                    writeTermic.writeText(StringUtils.isEmpty(venban.getData()) ? DateController.internToday() : venban.getData(), NO_PARAMS);
                    writeTermic.newLine();
                    writeTermic.writeDividerLine();
                    writeTermic.writeText(String.format(allignStart(29), "ITEM") + "    QTY  UNIT   TOTAL     VAT");
                    String cur = String.format(allignEnd(16), DigitUtils.currencyName());
                    // Second header line holding the currency name under the money columns.
                    writeTermic.writeText(cur + "    " + String.format("%-12s", DigitUtils.currencyName().toUpperCase()));
                    writeTermic.writeDividerLine();
                    HashMap<Integer, ResocontoIva> ivaDoc = new HashMap<>();
                    double totQty = 0;
                    double totPrice = 0;
                    // aliq is declared outside the loop, so after the loop it keeps the rate of
                    // the last processed row. The deposit loop below reuses that value.
                    AliquotaIva aliq = null;
                    for (TreeNode node : stampa.getVenbanRows().toTreeList()) {
                        VenbanRow vRow = (VenbanRow) node.getValue();
                        // PVP rows are skipped entirely: they are neither printed nor counted in
                        // the VAT summary.
                        if (!vRow.getTipo().equalsIgnoreCase("PVP")) {
                            long id = MobiposController.getIdProductByRowOnList(node);
                            aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                            Prodotto prodotto = dbHandler.getProductById(id, pv.getCountryId());

                            // The row is printed and added to totPrice only when its rate exists,
                            // printRowFiscal accepts it and the product is not excluded. The VAT
                            // summary below is still updated even for rows that fail this check.
                            if (aliq != null && printRowFiscal(vRow) && !dbHandler.getEscludiByProductId(id, 0)) {
                                // A refund row needs the product, because its code goes in the
                                // first column. A refund without a product falls through to the
                                // generic branch.
                                if (vRow.getTipo().equalsIgnoreCase("RE") && prodotto != null) {
                                    writeTermic.writeText(Utils.centerString("REFOUND", dimensionChar()));
                                    writeTermic.writeText(Utils.substring(vRow.getDescrizioneProdottoEcr(),
                                            dimensionChar()));
                                    writeTermic.writeText(
                                            String.format(allignStart(29), prodotto.getCodice())
                                                    + " "
                                                    + String.format("%7s", vRow.getQtyToPrint(7))
                                                    + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                    + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                    + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                    + String.format("%3s", aliq.getCodiceAlpha())
                                    );
                                } else {
                                    // Discount rows (SC, SCC, SCF) print their description in
                                    // place of a product code and are left out of totQty.
                                    if (vRow.getTipo().equalsIgnoreCase("SC") || vRow.getTipo().equalsIgnoreCase("SCC") || vRow.getTipo().equalsIgnoreCase("SCF")) {
                                        writeTermic.writeText(
                                                String.format(allignStart(29), Utils.substring(vRow.getDescrizioneProdottoEcr(), countSub(29)))
                                                        + " "
                                                        + String.format("%7s", vRow.getQtyToPrint(7))
                                                        + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                        + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                        + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                        + String.format("%3s", aliq.getCodiceAlpha())
                                        );
                                    } else {
                                        // Only non-discount, non-refund rows count toward the item
                                        // quantity shown in the "Item(s)" line.
                                        totQty += vRow.getQty();
                                        if (vRow.isRowVendita() && prodotto != null) {
                                            writeTermic.writeText(Utils.substring(vRow.getDescrizioneProdottoEcr(),
                                                    dimensionChar()));

                                            writeTermic.writeText(
                                                    String.format(allignStart(29), prodotto.getCodice())
                                                            + " "
                                                            + String.format("%7s", vRow.getQtyToPrint())
                                                            + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                            + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                            + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                            + String.format("%3s", aliq.getCodiceAlpha())
                                            );
                                            // A second line is printed when the row was
                                            // discounted. Prices are compared as exact doubles.
                                            if (vRow.getPrezzo() != vRow.getPrezzoScontato()) {
                                                writeTermic.writeText(
                                                        String.format(allignStart(29), getString(R.string.p_04))
                                                                + " "
                                                                + String.format("%7s", vRow.getQtyToPrint(7))
                                                                + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                                + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                                + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                                + String.format("%3s", aliq.getCodiceAlpha())
                                                );
                                            }

                                        } else {
                                            writeTermic.writeText(
                                                    String.format(allignStart(29), Utils.substring(vRow.getDescrizioneProdottoEcr(), countSub(29)))
                                                            + " "
                                                            + String.format("%7s", vRow.getQtyToPrint(7))
                                                            + String.format("%6s", Utils.decimalFormat(vRow.getPrezzoScontato()))
                                                            + String.format("%8s", Utils.decimalFormat(vRow.getTotale()))
                                                            + String.format("%4s", ((int) aliq.getAliquota()) + "%")
                                                            + String.format("%3s", aliq.getCodiceAlpha())
                                            );
                                        }
                                    }
                                }
                                totPrice += vRow.getTotale();
                            }

                            // Per-rate VAT accumulation, keyed by VAT id. The base is taken out of
                            // a gross amount, e.g. 122 at 22% gives imp = 122/122*100 = 100 and
                            // iva = 22. Each row is rounded to 6 decimals before it is added.
                            if (!ivaDoc.containsKey(vRow.getIdIva())) {
                                if (aliq != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ivaDoc.put(vRow.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                                }
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(vRow.getIdIva());
                                if (aliq != null && ressInt != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(vRow.getIdIva(), ressInt);
                                }
                            }
                        }
                    }

                    // Tips print as quantity 1.000, with unit price and total both equal to the
                    // tip amount, under the rate of the tip itself.
                    for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)) {
                        aliq = dbHandler.getAliquotaIvaById(print.getIdIva());
                        if (aliq != null) {
                            writeTermic.writeText(String.format(allignStart(29), Utils.substring(print.getDescrizione(), countSub(29))) + " " +
                                    String.format("%7s", String.format("%.3f", 1.0)) +
                                    String.format("%6s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%8s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%4s", ((int) aliq.getAliquota()) + "%") +
                                    String.format("%3s", aliq.getCodiceAlpha()));
                            // The lookup uses aliq.getId() but the store uses print.getIdIva().
                            // These match only when the rate id and the VAT id are the same value.
                            if (!ivaDoc.containsKey(aliq.getId())) {
                                double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(print.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                ivaDoc.put(print.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(print.getIdIva());
                                if (ressInt != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(print.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(print.getIdIva(), ressInt);
                                }
                            }
                        }
                    }

                    // Deposit lines have no rate of their own. They use aliq as left by the item
                    // loop or the tip loop, and they are skipped if that value is null.
                    for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)) {
                        if (aliq != null) {
                            writeTermic.writeText(String.format(allignStart(29), Utils.substring(print.getDescrizione(), countSub(29))) + " " +
                                    String.format("%7s", String.format("%.3f", 1.0)) +
                                    String.format("%6s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%8s", Utils.decimalFormat(print.getTotale())) +
                                    String.format("%4s", ((int) aliq.getAliquota()) + "%") +
                                    String.format("%3s", aliq.getCodiceAlpha()));
                            if (!ivaDoc.containsKey(aliq.getId())) {
                                double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                double iva = Precision.round(print.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                ivaDoc.put(print.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(print.getIdIva());
                                if (ressInt != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(print.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(print.getIdIva(), ressInt);
                                }
                            }
                        }
                    }

                    writeTermic.writeDividerLine();
                    writeTermic.writeText(Utils.substring("Item(s) " + String.format("%.3f", totQty), dimensionChar()));
                    writeTermic.newLine();
                    double tAlIva = 0D;
                    for (Map.Entry<Integer, ResocontoIva> res : ivaDoc.entrySet()) {
                        ResocontoIva resocontoIva = res.getValue();
                        double iva = resocontoIva.getIva();
                        tAlIva += iva;
                        AliquotaIva aliqIva = dbHandler.getAliquotaIvaById(res.getKey());
                        // aliqIva is looked up again by key. Every key was stored only after a
                        // non-null lookup on the same id.
                        writeTermic.writeText(String.format(allignStart(12), "Vat " + String.format("%2s", (int) aliqIva.getAliquota()) + " % :") + String.format("%-12s", Utils.decimalFormat(iva)));
                    }
                    writeTermic.writeText(String.format(allignStart(12), "Total Vat Paid : ") + String.format("%-12s", Utils.decimalFormat(tAlIva)));
                    writeTermic.newLine();
                    // The receipt total is the sale total minus tobacco, rounded to 2 decimals.
                    writeTermic.writeText(String.format(allignStart(12), "RECEIPT TOTAL") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                    // Single-method payments print the printed item total less tobacco. The
                    // default case handles mixed payments.
                    switch (venban.getTipoPagamento()) {
                        case 1:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        case 2:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        case 3:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        case 4:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(totPrice, totaleTabacchi)));
                            break;
                        default:
                            // Tobacco is taken off only one payment line: the first, in the order
                            // cards, credit, cheques, cash, custom, whose amount is greater than
                            // the tobacco total. Every other line prints its full amount.
                            boolean doneTobacco = false;
                            // Unlike the other methods, cards do not check doneTobacco, because
                            // they are checked first.
                            if (stampa.getCarte() != 0.0) {
                                if (stampa.getCarte() > totaleTabacchi && totaleTabacchi != 0) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(stampa.getCarte(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), stampa.getCarte()));
                            }

                            if (stampa.getCredito() != 0.0) {
                                if (stampa.getCredito() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(stampa.getCredito(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), stampa.getCredito()));
                            }

                            if (stampa.getAssegni() != 0.0) {
                                if (stampa.getAssegni() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(stampa.getAssegni(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), stampa.getAssegni()));
                            }

                            if (stampa.getContanti() != 0.0) {
                                if (stampa.getContanti() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(stampa.getContanti(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), stampa.getContanti()));
                            }

                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    if (vp.getImportoStampa() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                        doneTobacco = true;
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), Precision.round(Utils.substract(vp.getImportoStampa(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP)));
                                    } else
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), vp.getImportoStampa()));
                                }
                            }
                            break;
                    }
                    writeTermic.newLine();
                    if (stampa.getResto() != 0)
                        writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), stampa.getResto()));
                } else {
                    // totRes holds the total that the single-method payment lines below are based
                    // on.
                    double totRes = 0;
                    // Spanish simplified invoice. On a reprint the title is printed as cancelled.
                    if (pc.getReportEcrTermica() == 1) {
                        //Formato spagnolo
                        if (reprint)
                            writeTermic.writeText("FACTURA SIMPLIFICADA CANCELADA", B_H_CENTER_PARAMS);
                        else
                            writeTermic.writeText("FACTURA SIMPLIFICADA", B_H_CENTER_PARAMS);
                        writeTermic.writeDividerLine();

                        writeTermic.newLine();

                        if (!stampa.getCfScontrinoParlante().trim().isEmpty()) {
                            writeTermic.writeText("NIF-CIF: " + stampa.getCfScontrinoParlante().trim().toUpperCase(Locale.getDefault()));
                            writeTermic.newLine();
                        }

                        // With no series set, the number and the current time are printed. With a
                        // series, "series/number" and the sale date are printed.
                        if (pc.getSerieScontrino().isEmpty())
                            writeTermic.writeText("Num. " + numero + " " + formatData.format(GregorianCalendar.getInstance().getTime()));
                        else
                            writeTermic.writeText(String.format(formatRow2(18), pc.getSerieScontrino() + "/" + numero, venban.getDataNoSec(mContext)));
                        writeTermic.writeDividerLine();

                        writeTermic.writeText(String.format(allignStart(12), "PRODUCTO") + "     IMPORTE");
                        writeTermic.writeDividerLine();

                        double totPvp = 0;
                        HashMap<Integer, ResocontoIva> ivaDoc = new HashMap<>();
                        for (TreeNode node : stampa.getVenbanRows().toTreeList()) {
                            VenbanRow vRow = (VenbanRow) node.getValue();
                            long id = MobiposController.getIdProductByRowOnList(node);
                            // In this layout every row feeds the VAT summary, even one whose
                            // product is excluded from printing.
                            if (!dbHandler.getEscludiByProductId(id, 0)) {
                                if (vRow.getTipo().equalsIgnoreCase("RE")) {
                                    writeTermic.writeText(Utils.centerString("RETORNO", dimensionChar()));
                                    writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                } else if (vRow.getTipo().equalsIgnoreCase("SC") || vRow.getTipo().equalsIgnoreCase("SCC") || vRow.getTipo().equalsIgnoreCase("SCF")) {
                                    writeTermic.writeText(formatFiscaleRigo("DESCUENTO ", vRow.getTotale()));
                                } else {
                                    Prodotto prodotto = dbHandler.getProductById(id, pv.getCountryId());
                                    // Weighed products print their line amount as qty times list
                                    // price, followed by a "kg x price" line. The same applies to
                                    // single units, and a discount line follows when the price
                                    // changed.
                                    if (modelBilancia.isConfigured() && (prodotto != null && prodotto.getaPeso())) {
                                        writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getQty() * vRow.getPrezzo()), 2, BigDecimal.ROUND_HALF_UP)));
                                        writeTermic.writeText(vRow.getQtyToPrint() + " kg x " + Utils.decimalFormat(vRow.getPrezzo()));
                                    } else {
                                        if (vRow.getQty() == 1D) {
                                            writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getQty() * vRow.getPrezzo()), 2, BigDecimal.ROUND_HALF_UP)));
                                        } else {
                                            writeTermic.writeText(vRow.getQtyToPrint() + " x " + Utils.decimalFormat(vRow.getPrezzoScontato()));
                                            writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                        }
                                    }
                                    if (vRow.getPrezzo() != vRow.getPrezzoScontato()) {
                                        // The discount amount is qty times (list price minus
                                        // discounted price), rounded to 2 decimals.
                                        writeTermic.writeText(formatFiscaleRigo("DESCUENTO " + Utils.decimalFormat(vRow.getSconto()) + " %", Precision.round((vRow.getQty() * Utils.substract(vRow.getPrezzo(), vRow.getPrezzoScontato())), 2, BigDecimal.ROUND_HALF_UP)));
                                    }
                                }
                                totPvp += vRow.getTotale();
                            }

                            if (!ivaDoc.containsKey(vRow.getIdIva())) {
                                AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                if (aliq != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ivaDoc.put(vRow.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                                }
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(vRow.getIdIva());
                                AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                if (aliq != null && ressInt != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(vRow.getIdIva(), ressInt);
                                }
                            }
                        }

                        // Tips are added to the Spanish VAT table and printed. Deposits are
                        // printed only, with no VAT entry.
                        for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.MANCE)) {
                            AliquotaIva aliq = dbHandler.getAliquotaIvaById(print.getIdIva());
                            if (!ivaDoc.containsKey(print.getIdIva())) {
                                if (aliq != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(print.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ivaDoc.put(print.getIdIva(), new ResocontoIva(imp, iva, aliq.getDescrizione()));
                                }
                            } else {
                                ResocontoIva ressInt = ivaDoc.get(print.getIdIva());
                                if (aliq != null && ressInt != null) {
                                    double imp = Precision.round((print.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(print.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    ressInt.setImponibile(ressInt.getImponibile() + imp);
                                    ressInt.setIva(ressInt.getIva() + iva);
                                    ivaDoc.put(print.getIdIva(), ressInt);
                                }
                            }
                            writeTermic.writeText(formatFiscaleRigo(print.getDescrizione(), print.getTotale()));
                        }

                        for (VenbanExtraPrint print : stampa.getExtraPrints(VenbanExtraPrint.TypeExtra.ACCONTO)) {
                            writeTermic.writeText(formatFiscaleRigo(print.getDescrizione(), print.getTotale()));
                        }

                        writeTermic.writeDividerLine();

                        writeTermic.writeText("IVA  " + String.format(allignStart(24), "DESCRIPCION") + "      BASE    CUOTA");
                        writeTermic.writeDividerLine();
                        for (Map.Entry<Integer, ResocontoIva> res : ivaDoc.entrySet()) {
                            ResocontoIva resocontoIva = res.getValue();
                            double bas = resocontoIva.getImponibile();
                            double iva = resocontoIva.getIva();
                            // The first column shows the VAT id key, not the rate percentage.
                            writeTermic.writeText(String.format("%4s", res.getKey()) + " " + String.format(allignStart(24), Utils.substring(resocontoIva.getDescrizioneIva(), countSub(24))) + String.format("%10s", Utils.decimalFormat(bas)) + String.format("%9s", Utils.decimalFormat(iva)));
                        }

                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(12), "TOTAL (Impuestos Incl.)") + String.format("%12s", Utils.decimalFormat(Precision.round(Utils.substract(venban.getTotale(), totaleTabacchi), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
                        // Payment lines are based on totPvp, the sum of rows that were not
                        // excluded.
                        totRes = totPvp;
                    } else {
                        // Default layout: rows are grouped first, according to the variant
                        // grouping setting of the point of sale and the last price list of the
                        // sale.
                        if (!stampa.getCfScontrinoParlante().trim().isEmpty()) {
                            writeTermic.writeText(Utils.substring("CF-PIVA: " + stampa.getCfScontrinoParlante().trim().toUpperCase(Locale.getDefault()), dimensionChar()));
                            writeTermic.newLine();
                        }

                        // The euro symbol is printed as "EUR"; any other symbol is printed as it
                        // is.
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.descrizioneUpper)) + String.format("%12s", getString(R.string.prPrezzoRow, (DigitUtils.currencySymbol().equalsIgnoreCase("€") ? "EUR" : DigitUtils.currencySymbol()))), BOLD_PARAMS);
                        writeTermic.writeDividerLine();

                        double totIva = 0;
                        for (TreeNode node : MobiposController.raggruppaMovimenti(stampa.getVenbanRows(), pv.isRaggruppaVarianti(), dbHandler.getLastListinoByVenban(venban.getId())).toTreeList()) {
                            VenbanRow vRow = (VenbanRow) node.getValue();
                            long id = MobiposController.getIdProductByRowOnList(node);
                            if (!dbHandler.getEscludiByProductId(id, 0)) {
                                if (vRow.getTipo().equalsIgnoreCase("RE")) {
                                    writeTermic.writeText(Utils.centerString(getString(R.string.reso), dimensionChar()));
                                    writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                } else if (vRow.getTipo().equalsIgnoreCase("SC") || vRow.getTipo().equalsIgnoreCase("SCC") || vRow.getTipo().equalsIgnoreCase("SCF")) {
                                    writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), vRow.getTotale()));
                                    totRes += vRow.getTotale();
                                    AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                    if (aliq != null) {
                                        double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                        double iva = Precision.round(vRow.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                        totIva += iva;
                                    }
                                    continue; //Forzo a passare al prossimo perché qui non ci vuole la gestione quantità e sconto perché sono incluse nel prezzo
                                } else {
                                    Prodotto prodotto = dbHandler.getProductById(id, pv.getCountryId());
                                    if (modelBilancia.isConfigured() && (prodotto != null && prodotto.getaPeso())) {
                                        writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getPrezzo() * vRow.getQty()), 2, BigDecimal.ROUND_HALF_UP)));
                                        // The unit price uses the decimal count of the row's price
                                        // list.
                                        writeTermic.writeText(vRow.getQtyToPrint() + " kg x " + Utils.customDecimalFormat(vRow.getPrezzo(), MobiPOSApplication.getListino(mContext, vRow.getIdListino()).getDecimali()));
                                    } else {
                                        if (vRow.getQty() != 1D)
                                            writeTermic.writeText(vRow.getQtyToPrint() + " x " + Utils.customDecimalFormat(vRow.getPrezzo(), MobiPOSApplication.getListino(mContext, vRow.getIdListino()).getDecimali()));

                                        writeTermic.writeText(formatFiscaleRigo(vRow.getDescrizioneProdottoEcr(), Precision.round((vRow.getQty() * vRow.getPrezzo()), 2, BigDecimal.ROUND_HALF_UP)));
                                        if (vRow.getPrezzo() != vRow.getPrezzoScontato())
                                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.p_04) + Utils.decimalFormat(vRow.getSconto()) + " %", -Precision.round((Utils.substract(vRow.getPrezzo(), vRow.getPrezzoScontato()) * vRow.getQty()), 2, BigDecimal.ROUND_HALF_UP)));
                                    }
                                }
                                // VAT is worked out per row from the gross total. The net line
                                // printed below is totRes minus totIva.
                                totRes += vRow.getTotale();

                                AliquotaIva aliq = dbHandler.getAliquotaIvaById(vRow.getIdIva());
                                if (aliq != null) {
                                    double imp = Precision.round((vRow.getTotale() / (100 + aliq.getAliquota()) * 100), 6, BigDecimal.ROUND_HALF_UP);
                                    double iva = Precision.round(vRow.getTotale() - imp, 6, BigDecimal.ROUND_HALF_UP);
                                    totIva += iva;
                                }
                            }
                        }
                        writeTermic.writeDividerLine();
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd12)) + String.format("%12s", Utils.decimalFormat(Utils.substract(totRes, totIva))), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.dmd13)) + String.format("%12s", Utils.decimalFormat(totIva)), BOLD_PARAMS);
                        writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(totRes)), BOLD_PARAMS);
                        writeTermic.writeDividerLine();
                    }
                    // In this switch case 1 uses the cash amount tendered rather than totRes; the
                    // other single methods use totRes.
                    switch (venban.getTipoPagamento()) {
                        case 1:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(stampa.getContanti() + stampa.getResto(), totaleTabacchi)));
                            break;
                        case 2:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(totRes, totaleTabacchi)));
                            break;
                        case 3:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(totRes, totaleTabacchi)));
                            break;
                        case 4:
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(totRes, totaleTabacchi)));
                            break;
                        default:
                            boolean doneTobacco = false;
                            if (stampa.getCarte() != 0.0) {
                                if (stampa.getCarte() > totaleTabacchi && totaleTabacchi != 0) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), Utils.substract(stampa.getCarte(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.carte), stampa.getCarte()));
                            }

                            if (stampa.getCredito() != 0.0) {
                                if (stampa.getCredito() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), Utils.substract(stampa.getCredito(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.credito), stampa.getCredito()));
                            }

                            if (stampa.getAssegni() != 0.0) {
                                if (stampa.getAssegni() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), Utils.substract(stampa.getAssegni(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.assegni), stampa.getAssegni()));
                            }

                            if (stampa.getContanti() != 0.0) {
                                if (stampa.getContanti() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                    doneTobacco = true;
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), Utils.substract(stampa.getContanti() + stampa.getResto(), totaleTabacchi)));
                                } else
                                    writeTermic.writeText(formatFiscaleRigo(getString(R.string.contanti), stampa.getContanti() + stampa.getResto()));
                            }

                            if (venban.getPagamentiPersonalizzati() != null) {
                                for (VenbanPayment vp : venban.getPagamentiPersonalizzati()) {
                                    if (vp.getImportoStampa() > totaleTabacchi && totaleTabacchi != 0 && !doneTobacco) {
                                        doneTobacco = true;
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), Utils.substract(vp.getImportoStampa(), totaleTabacchi)));
                                    } else
                                        writeTermic.writeText(formatFiscaleRigo(vp.getFormaPagamento(), vp.getImportoStampa()));
                                }
                            }
                            break;
                    }
                    // Change is printed when the sale has a change amount and a first payment.
                    // Otherwise it is derived as cash minus total whenever cash exceeds the total.
                    if (stampa.getResto() != 0 && venban.getPaga1() > 0) {
                        if (pc.getReportEcrTermica() == 0) {
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), stampa.getResto()));
                        } else
                            writeTermic.writeText(formatFiscaleRigo(getString(R.string.change), stampa.getResto()));
                    } else if (stampa.getContanti() > stampa.getVenban().getTotale()) {
                        writeTermic.writeText(formatFiscaleRigo(getString(R.string.resto), Utils.substract(stampa.getContanti(), stampa.getVenban().getTotale())));

                    }

                    // Per-person split: 100 with 4 covers prints 25.00.
                    if (pc.getContoRomana() && stampa.getNumOfCoperti() > 1) {
                        writeTermic.newLine();
                        writeTermic.writeText(getString(R.string.totAPersona) + " : " + Utils.decimalFormat(venban.getTotale() / stampa.getNumOfCoperti()) + " " + DigitUtils.currencyName());
                    }

                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                    if (ao.isModuloRistorazione() && stampa.getSala() != null && stampa.getTavolo() != null) {
                        writeTermic.writeText(getString(R.string.filTermCashTavSala));
                        // The identifier is zero-padded as point of sale (4), register (4),
                        // cashier (8), then table and room cut to 14 characters.
                        writeTermic.writeText(String.format("%4s", String.valueOf(ao.getIdPuntoVendita())).replace(' ', '0') + "-" +
                                String.format("%4s", String.valueOf(ao.getIdPuntoCassa())).replace(' ', '0') + "-" + String.format("%8s", String.valueOf(stampa.getCassiere().getId())).replace(' ', '0') + "-" + Utils.substring(stampa.getTavolo().getDescrizionePrint(), 14) + "-" + Utils.substring(stampa.getSala().getDescrizione(), 14));
                    } else {
                        writeTermic.writeText(getString(R.string.filTermCash));
                        writeTermic.writeText(String.format("%4s", String.valueOf(ao.getIdPuntoVendita())).replace(' ', '0') + "-" + String.format("%4s", String.valueOf(ao.getIdPuntoCassa())).replace(' ', '0') + "-" + String.format("%8s", String.valueOf(stampa.getCassiere().getId())).replace(' ', '0'));
                    }
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.greetings), NO_PARAMS_CENTER);
                }

                // A takeaway table with no room gets its own separate print.
                if (stampa.getTavolo() != null && stampa.getTavolo() instanceof Asporto && stampa.getTavolo().getId() > 0 && stampa.getTavolo().getIdSala() == 0)
                    stampaAsportoTavolo((Asporto) stampa.getTavolo());

                // Self orders are only those of type MENU_DIGITALE with source 20.
                if (stampa.hasOrdini() && stampa.getCloudOrdini().stream().anyMatch(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && ordini.getSource() == 20)) {
                    for (CloudOrdini selfOrder : stampa.getCloudOrdini().stream().filter(ordini -> ordini.getOrdineTipo() == TipoOrdineCloud.MENU_DIGITALE && ordini.getSource() == 20).collect(Collectors.toList())) {

                        writeTermic.newLine();
                        writeTermic.writeDividerLine();
                        writeTermic.writeText("SELF-ORDER " + getString(R.string.numberUpper) + " " + selfOrder.getNumero(), B_H_CENTER_PARAMS);

                        if (!StringUtils.isEmpty(selfOrder.getNominativoOrdine())) {
                            writeTermic.writeText(getString(R.string.riferimento), new WritePrinterParams(true, true));
                            writeTermic.writeText(selfOrder.getNominativoOrdine(), new WritePrinterParams(true, true));
                        }

                        if (!StringUtils.isEmpty(selfOrder.getNote())) {
                            writeTermic.writeText(getString(R.string.prNote), BOLD_PARAMS);
                            writeTermic.writeText(Utils.fixStringAndAccents(selfOrder.getNote()), BOLD_PARAMS);
                        }
                        writeTermic.newLine();
                    }
                }

                if (stampa.printTicket()) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.p_02) + venban.getNumeroTicket(), new WritePrinterParams(true, true));
                    writeTermic.newLine();
                }

                // The queue section prints only when updatePreparazioneCode succeeds; that call is
                // made even before anything is printed.
                if (stampa.getEliminaCodes() != null && EliminaCodeController.getInstace(mContext).updatePreparazioneCode(stampa.getEliminaCodes())) {
                    writeTermic.newLine();
                    if (pc.getHeaderEliminaCode() != null && !pc.getHeaderEliminaCode().isEmpty() && !pc.getHeaderEliminaCode().equalsIgnoreCase("null")) {
                        // Each configured header line is trimmed and cut to the printer width.
                        for (String str : pc.getHeaderEliminaCode().split("\\n"))
                            writeTermic.writeText(Utils.substring(str.trim(), dimensionChar()), NO_PARAMS_CENTER);
                    }
                    // With a single queue, a single preparation code and a single preparation
                    // point, only the bare number is printed.
                    if (stampa.getEliminaCodes().size() == 1 && stampa.getEliminaCodes().get(0).getPreparazioneCodes().size() == 1 && dbHandler.haveOnlyOnePuntoPreparazione()) {
                        writeTermic.writeText(Utils.substring(String.valueOf(stampa.getEliminaCodes().get(0).getPreparazioneCodes().get(0).getNumerazione()), dimensionChar()), NO_PARAMS_CENTER);
                    } else {
                        for (EliminaCode ec : stampa.getEliminaCodes()) {
                            for (PreparazioneCode preparazioneCode : ec.getPreparazioneCodes()) {
                                writeTermic.writeText(Utils.substring(preparazioneCode.getDescrizione().trim(), 35) + " : " + preparazioneCode.getNumerazione(), BOLD_PARAMS);
                            }
                        }
                    }
                    if (pc.getTestoEliminaCode() != null && !pc.getTestoEliminaCode().isEmpty() && !pc.getTestoEliminaCode().equalsIgnoreCase("null")) {
                        writeTermic.newLine();
                        for (String str : pc.getTestoEliminaCode().split("\\n"))
                            writeTermic.writeText(Utils.substring(str, dimensionChar()), NO_PARAMS_CENTER);
                    }
                    writeTermic.newLine();
                }

                if (pc.getStampaSituazionePunti() && stampa.getFidelity() != null)
                    stampaSituazioniPunti(stampa.getFirstCloudOrdini(), venban, stampa.getFidelity());

                if (!stampa.getNote().isEmpty()) {
                    writeTermic.writeText(getString(R.string.note), NO_PARAMS_CENTER);
                    // Note lines are split on newlines, then wrapped into pieces the width of the
                    // printer.
                    for (String str : Utils.fixStringAndAccents(stampa.getNote()).trim().split("\n")) {
                        str = str.replace("\r", " ");
                        for (String v : Splitter.fixedLength(dimensionChar()).split(str)) {
                            writeTermic.writeText(v, NO_PARAMS);
                        }
                    }
                    writeTermic.newLine();
                }

                stampaPiePagina(pieP);
                writeTermic.newLine();

                if (!reprint && pc.getStampaBarcodeDocumentoCommerciale()) {
                    // The barcode is point of sale padded to 3, register padded to 4, and sale id
                    // padded to 9 digits: 16 digits in total.
                    String barcode = String.format("%3s", String.valueOf(ao.getIdPuntoVendita())).replace(" ", "0") + String.format("%4s", String.valueOf(ao.getIdPuntoCassa())).replace(" ", "0") + StringUtils.leftPad(String.valueOf(venban.getId()), 9, "0");
                    writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
                    writeTermic.stampaBarcode(barcode, 73);
                    writeTermic.setAllignament(WritePrinterParams.Alignment.START);
                }

                if (writeTermic instanceof KozenPrinter) {
                    writeTermic.newLine();
                    writeTermic.writeText(getString(R.string.notFiscalDocument), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
                }
                // Feed, drawer, then cut, so the cut comes after the full receipt. Card slips,
                // coupons and cards below print after this cut.
                writeTermic.newLine(spaceEnd);
                writeTermic.openDrawer();

                writeTermic.cutPaper();

                if (ao.isModuloPagamentiElettronici() && pc.havePos() && stampa.getElectronicPaymentsPaid() != null) {
                    for (Map.Entry<String, ElectronicPaymentStructure> item : stampa.getElectronicPaymentsPaid().entrySet()) {
                        for (ElectronicPaymentItem payment : item.getValue().getElectronicPaymentItems()) {
                            if (payment.isPayed() && payment.getPaymentPosResult().printRicevuta())
                                stampaRicevutaPos(payment.getPaymentPosResult());
                        }
                    }
                }

                // Coupons are generated only on the first print. The issued coupon is recorded on
                // the sale and then removed, so a reprint cannot issue it again.
                if (!reprint) {
                    CouponRegolaGenerazione coupon = CouponsController.getNextCouponCodeByType(mContext, stampa.getVenban().getTotale(), stampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN, ao);
                    if (coupon != null) {
                        stampaCoupon(coupon);
                        stampa.getVenban().setVenbanGenerazioneCoupon(new VenbanGenerazioneCoupon(stampa.getVenban().getId(), coupon.getCodice()));
                        CouponsController.removeCoupon(mContext, coupon, stampa.getVenban().getVenbanFidelity().getIdFidelity() != 0 ? CouponsController.CouponUsers.FIDELITY : CouponsController.CouponUsers.UNKNOWN);
                    }
                }

                // A released card's slip is printed unless it is a wallet profile that has an
                // email address.
                if (stampa.getReleasePayCard() != null && (!stampa.getReleasePayCard().getProfilo().isWallet() || stampa.getReleasePayCard().getEmail().isEmpty())) {
                    stampaTallonsPayedCard(stampa.getReleasePayCard(), false);
                }

                if (stampa.getUsedPayedCard() != null && !stampa.getUsedPayedCard().isEmpty()) {
                    for (PayedCardBasic card : stampa.getUsedPayedCard()) {
                        if (card.getProfilo().isStampaRiepilogo())
                            stampaTallonsPayedCard(card, false);
                    }
                }

                if (!reprint && MobiPOSApplication.getAo(mContext).isModuloValoriNutrizionali() && valoriNutr != null && !valoriNutr.isEmpty() && MobiPOSApplication.getPc(mContext).getTempReportValoriNutrizionaliCassa() == 1) {
                    stampaValoriNutrizionali(valoriNutr, stampa.getVenban().getNumero(), stampa.getVenban().getData());
                }
            }
            // Success is reported here even when the fiscal check skipped all printing.
            data = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            data = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            // This returns straight from the catch block; finally still runs and releases the
            // connection.
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
        return data;
    }

    /**
     * Prints the coupon on its own (the fiscal printers print it after their receipt).
     */
    public TermicReplyPacketData printCoupon(CouponRegolaGenerazione coupon) {
        try {
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            stampaCoupon(coupon);
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException io) {
            DebugLogger.getInstance().writeException(io);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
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

            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("STAMPA RICEVUTA - STAMPANTE TERMICA - ERROR " + e.getMessage());
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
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
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
        } finally {
            writeTermic.disableConnection();
        }
    }

    @Override
    public TermicReplyPacketData stampaTraferimentoCard(PayedCardBasic orig, PayedCardBasic dest, Cassiere cas) {
            try {
                if (!writeTermic.connection())
                    return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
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
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
            } catch (IOException e) {
                DebugLogger.getInstance().writeException(e);

                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
            } catch (Exception e) {
                DebugLogger.getInstance().writeException(e);
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
            } finally {
                writeTermic.disableConnection();
            }
    }

	@Override
	public TermicReplyPacketData stampaTallonsPayedCard(PayedCardBasic payedCard, boolean close) throws AxonMicrelecProtocolException, java.io.IOException, InterruptedException, ParseException {
		try {
			// With close false, the caller must already hold an open connection; no check is made
			// here.
			if (close && !this.writeTermic.connection()) {
				return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
			}
			this.writeTermic.newLine(2);
			String giftCardLabel = "GIFT CARD";
			switch (payedCard.getTypeOperazione()) {
				case RICARICA:
					String ricarica = getString(R.string.ricarica, (!(payedCard instanceof GiftCard)) ? getString(R.string.prepagata) : giftCardLabel);
					this.writeTermic.writeText(ricarica.toUpperCase(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					break;
				case EMISSIONE:
					writeTermic.writeText(getString(R.string.rilascio) + " " + ((!(payedCard instanceof GiftCard)) ? getString(R.string.prepagata).toUpperCase() : giftCardLabel), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					break;
				case PAGAMENTO:
					writeTermic.writeText(getString(R.string.prRiepilogo) + " " + ((!(payedCard instanceof GiftCard)) ? getString(R.string.prepagata).toUpperCase() : giftCardLabel), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
					break;
			}
			writeTermic.writeDividerLine();
			writeTermic.newLine();
			writeTermic.writeText(getString(R.string.nominativo).toUpperCase() + " : ");
			writeTermic.writeText(payedCard.getNome() + " " + payedCard.getCognome());
			writeTermic.newLine();
			if (payedCard.haveScadenza()) {
				writeTermic.writeText(String.format("%-17s", getString(R.string.validitaFino)));
				writeTermic.writeText(payedCard.getDataScadenzaStr(mContext).replace("/", "-"));
				writeTermic.newLine();
			}

			switch (payedCard.getTypeOperazione()) {
				case RICARICA:
				case EMISSIONE:
					// Label padded left to 16 and value right-aligned to 16, giving a 32-column
					// line with the amount at the right edge.
					writeTermic.writeText(String.format("%-16s", getString(R.string.importo).toUpperCase() + " : ") + String.format("%16s", Utils.decimalFormat(payedCard.getSaldo())));
					break;
				case PAGAMENTO:
					// For a payment the residual balance is saldo minus saldoInConto, e.g. 50,00 -
					// 12,50 prints 37,50.
					writeTermic.writeText(String.format("%-16s", getString(R.string.saldoResiduo) + " : ") + String.format("%16s", Utils.decimalFormat(Utils.substract(payedCard.getSaldo(), payedCard.getSaldoInConto()))));
					break;
			}
			writeTermic.newLine(1);

			// The barcode is always printed for a top-up or a payment; on issue it is printed only
			// if the card profile asks for the card number.
			if (!payedCard.getTypeOperazione().equals(CardOperazioneType.EMISSIONE) || payedCard.getProfilo().isStampaNumCard()) {
				writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
				// Alignment is reset to START after the barcode so later text is not centred.
				writeTermic.stampaBarcode(payedCard.getNumCard(), 73);
				writeTermic.setAllignament(WritePrinterParams.Alignment.START);
				writeTermic.newLine(1);
			}

			// Trailing feed of spaceEnd lines before the cut, so the last printed line clears the
			// cutter instead of being sliced.
			writeTermic.newLine(this.spaceEnd);
			writeTermic.cutPaper();
			return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
		} catch (java.io.IOException ioe) {
			DebugLogger.getInstance().writeException(ioe);
			return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
		} catch (Exception e) {
			DebugLogger.getInstance().writeException(e);
			return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, e.getMessage()));
		} finally {
			if (close) {
				this.writeTermic.disableConnection();
			}
		}
	}

	private void stampaPiePagina(Intestazione header) throws Exception {
		stampaPiePagina(header, NO_PARAMS_CENTER);
	}

	/**
	 * A null params prints only a barcode or QR footer from pie1; pie1 text and pie2 to pie5 are
	 * then skipped. The trailing newline is still written.
	 */
	private void stampaPiePagina(Intestazione header, WritePrinterParams params) throws Exception {
		if (header == null)
			return;
		// Footer lines that are null or empty are skipped.
		if (header.getPie1() != null && !StringUtils.isEmpty(header.getPie1().getPie())) {
			// behaviour: 1 = QR code, 2 = barcode, otherwise plain text
			switch (header.getPie1().getBehaviour()) {
				case 2:
					writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
					writeTermic.stampaBarcode(header.getPie1().getPie(), 73);
					writeTermic.setAllignament(WritePrinterParams.Alignment.START);
					break;
				case 1:
					writeTermic.setAllignament(WritePrinterParams.Alignment.CENTER);
					writeTermic.stampaQr(header.getPie1().getPie());
					writeTermic.setAllignament(WritePrinterParams.Alignment.START);
					break;
				default:
					if (params != null)
						writeTermic.writeText(header.getPie1().getPie(), params);
					break;
			}
		}
		if (params != null) {
			if (header.getPie2() != null && !StringUtils.isEmpty(header.getPie2().getPie()))
				writeTermic.writeText(header.getPie2().getPie(), params);
			if (header.getPie3() != null && !StringUtils.isEmpty(header.getPie3().getPie()))
				writeTermic.writeText(header.getPie3().getPie(), params);
			if (header.getPie4() != null && !StringUtils.isEmpty(header.getPie4().getPie()))
				writeTermic.writeText(header.getPie4().getPie(), params);
			if (header.getPie5() != null && !StringUtils.isEmpty(header.getPie5().getPie()))
				writeTermic.writeText(header.getPie5().getPie(), params);
		}
		writeTermic.newLine();
	}

    @Override
    public TermicReplyPacketData stampaRapportoFinanziario(Cassiere cassiere, FilterRapportoFinanziario filterRapportoFinanziario, ItemCompleteRapportoFinanziario rapporto) {
        TermicReplyPacketData toReturn;
        try {
            // Nothing is written when the connection fails; the finally block still runs
            // disableConnection on this early return.
            if (!writeTermic.connection())
                return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));

            // Only header rows whose trimmed text is non-empty are printed, so blank configured
            // rows take no paper; a null header skips the block and its trailing blank line.
            Intestazione intestazione = dbHandler.getIntestazione(ao.getIdPuntoCassa(), 2);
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

                writeTermic.newLine();

            }
            writeTermic.writeText(getString(R.string.rps1), B_H_CENTER_PARAMS);
            writeTermic.newLine(2);
            // Type 0 prints the start and end of the report period; any other type prints the
            // current time instead and, only when the filter's date was edited, the hour range.
            if (filterRapportoFinanziario.getTypeOfRapporto() == 0) {
                writeTermic.writeText(getString(R.string.rps2) + filterRapportoFinanziario.getTmpInizio(formatData));
                writeTermic.writeText(getString(R.string.rps3) + filterRapportoFinanziario.getTmpFine(formatData));
            } else {
                writeTermic.writeText(getString(R.string.rapportoFinaziarioAl) + formatOre.format(GregorianCalendar.getInstance().getTime()));
                if (filterRapportoFinanziario.dateIsEdit()) {
                    writeTermic.writeText(getString(R.string.prDalOraAlOre, filterRapportoFinanziario.getOraInizio(), filterRapportoFinanziario.getOraFine()));
                }
            }
            // An id of 0 means all cashiers; any other id is looked up and its name printed.
            writeTermic.writeText(getString(R.string.prCashier) + (filterRapportoFinanziario.getIdCassiere() == 0 ? getString(R.string.all) : dbHandler.getCassiereSync(filterRapportoFinanziario.getIdCassiere(), null, false).getNominativo()));
            if (filterRapportoFinanziario.getIdSala() != 0) {
                writeTermic.writeText(getString(R.string.sala) + " : " + filterRapportoFinanziario.getNomeSala(mContext, dbHandler),
                        NO_PARAMS);
            }

            writeTermic.writeDividerLine();
            writeTermic.newLine(2);
            /////////////////// SCONTRINI ////////////////////////////
            writeTermic.writeText(getString(R.string.scontrini), BOLD_PARAMS);
            // Most rows pair a label left-aligned to 12 columns with a value right-aligned to 12
            // columns, so labels longer than 12 push the value further right.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFScontrini().getTotaleEuroScontrini())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.scontrini)) + String.format("%12s", rapporto.getItemRFScontrini().getTotaleNumeroScontrini()));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", Utils.threeDecimalFormat(rapporto.getItemRFScontrini().getTotalePezzi())));
            writeTermic.newLine();
            /////////////////// ANNULLI ////////////////////////////
            writeTermic.writeText(getString(R.string.receiptCanceledUpper), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFAnnulli().getTotale())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.scontrini)) + String.format("%12s", rapporto.getItemRFAnnulli().getNumero()));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", Utils.threeDecimalFormat(rapporto.getItemRFAnnulli().getTotalePezzi())));
            writeTermic.newLine();
            /////////////////// SCONTI TOTALI ////////////////////////////
            writeTermic.writeText(getString(R.string.rps9), BOLD_PARAMS);
            // The discount count is printed raw, without threeDecimalFormat, unlike the piece
            // counts of the two sections above.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFScontrini().getTotaleEuroSconti())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFScontrini().getTotaleMovimentiSconti()));
            writeTermic.newLine();
            /////////////////// RESI ////////////////////////////
            writeTermic.writeText(getString(R.string.rps10), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFResi().getTotaleEuro())));
            // Returns print their movement count through decimalFormat, so it shows two decimals,
            // unlike the other counts.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFResi().getTotaleMovimenti())));
            writeTermic.writeDividerLine();
            /////////////////// COPERTI ////////////////////////////
            if (ao.isModuloRistorazione()) {
                writeTermic.writeText(getString(R.string.prCoperti), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFCoperti().getTotaleEuro())));
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFCoperti().getTotaleNumero()));
                writeTermic.newLine();

                /////////////////// SERVIZIO ////////////////////////////
                writeTermic.writeText(getString(R.string.servizio), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFServizio().getTotaleEuro())));
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFServizio().getTotaleNumero()));
                writeTermic.newLine();
            }
            /////////////////// TOTALI STATICI ////////////////////////////
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps102)) + String.format("%12s", Utils.decimalFormat(Precision.round(rapporto.getTotaleCorrispettiviIncassati(), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps103)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleCorrispettiviNonRiscossi())), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps104)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleFattureDirette())), BOLD_PARAMS);
            writeTermic.writeDividerLine();
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps105)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleInCassa())), BOLD_PARAMS);
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps106)) + String.format("%12s", Utils.decimalFormat(Precision.round(rapporto.getTotaleFattureScontrino(), 2, BigDecimal.ROUND_HALF_UP))), BOLD_PARAMS);
            writeTermic.newLine();
            /////////////////// TOTALI DINAMICI SCONTRINI ////////////////////////////
            if (rapporto.getFormePagamento() != null && !rapporto.getFormePagamento().isEmpty()) {
                // The same payment list is scanned twice: the first pass prints payments with
                // getCorrispettivoNonPagato() == 0 (collected), the second those equal to 1 (not
                // collected). Other values appear in neither pass.
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps107)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleCorrispettiviIncassati())), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFFormePagamento rfFormePagamento : rapporto.getFormePagamento()) {
                    if (rfFormePagamento.getCorrispettivoNonPagato() == 0) {
                        if (rfFormePagamento.isOneLevelPayment()) {
                            writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())), BOLD_PARAMS);
                        } else {
                            // Multi-level payment names other than the four strings p1 to p4 are
                            // indented 4 spaces with a 16-column label; those four stay flush left
                            // at 12 columns.
                            if (!rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p1)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p2)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p3)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p4))) {
                                writeTermic.writeText("    " + String.format(allignStart(16), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            } else {
                                writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            }
                        }
                    }
                }

                writeTermic.newLine();
                // Here the right-aligned amount is appended inside the allignStart(12) argument,
                // so the label and amount are padded together as one string rather than in two
                // columns.
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps108) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleCorrispettiviNonRiscossi()))), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFFormePagamento rfFormePagamento : rapporto.getFormePagamento()) {
                    if (rfFormePagamento.getCorrispettivoNonPagato() == 1) {
                        if (rfFormePagamento.isOneLevelPayment()) {
                            writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())), BOLD_PARAMS);
                        } else {
                            if (!rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p1)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p2)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p3)) && !rfFormePagamento.getTipoPagamento().equalsIgnoreCase(getString(R.string.p4))) {
                                writeTermic.writeText("    " + String.format(allignStart(16), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            } else {
                                writeTermic.writeText(String.format(allignStart(12), rfFormePagamento.getTipoPagamento()) + String.format("%12s", Utils.decimalFormat(rfFormePagamento.getValore())));
                            }
                        }
                    }
                }
                writeTermic.newLine();
            }

            /////////////////// FATTURE ////////////////////////////
            writeTermic.writeText(getString(R.string.rps101), BOLD_PARAMS);
            // The invoice total is printed without decimalFormat, so its look depends on the
            // value's own toString.
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps6)) + String.format("%12s", rapporto.getItemRFFatture().getTotaleEuro()));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.numPezzi)) + String.format("%12s", rapporto.getItemRFFatture().getNumero()));
            writeTermic.newLine();
            /////////////////// TOTALI DINAMICI FATTURE ////////////////////////
            if (rapporto.getFormePagamentoFatture() != null && !rapporto.getFormePagamentoFatture().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps109), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                for (ItemRFFormePagamento rfFormePagamento : rapporto.getFormePagamentoFatture()) {
                    // Invoice payments use a 19/5/14 layout, with the name, the receipt count and
                    // the amount.
                    writeTermic.writeText(String.format(allignStart(19), rfFormePagamento.getTipoPagamento())
                            + String.format("%5s", rfFormePagamento.getNumScontrini())
                            + String.format("%14s", Utils.decimalFormat(rfFormePagamento.getValore())));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            ////////////////////////// MOVIMENTI DI CASSA //////////////////////////
            if (rapporto.getMovimentiCassa() != null && !rapporto.getMovimentiCassa().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps13), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.descrizione)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                // The total adds only non-zero movements, the same ones printed, so it matches the
                // printed rows.
                double tot = 0;
                for (MovimentiCassa movimentiCassa : rapporto.getMovimentiCassa()) {
                    if (movimentiCassa.getValore() != 0) {
                        writeTermic.writeText(String.format(allignStart(12), movimentiCassa.getOperazione()) + String.format("%12s", Utils.decimalFormat(movimentiCassa.getValore())));
                        tot += movimentiCassa.getValore();
                    }
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.totalUpper)) + String.format("%12s", Utils.decimalFormat(tot)));
                writeTermic.newLine();
            }
            /////////////////// RIEPILOGO INCASSI ////////////////////////////
            if (rapporto.getRiepilogoIncassi() != null && !rapporto.getRiepilogoIncassi().isEmpty()) {
                writeTermic.newLine();
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps111)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleInCassa())), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(12), getString(R.string.payment)) + String.format("%12s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();

                // stringMapToCalc adds up each income key into its group description
                // (case-insensitive match), or keeps the key itself when no group lists it. A key
                // found in two groups counts in both. The map is never printed: the loop below
                // prints the ungrouped entries.
                ArrayList<FormaPagamentoGrouped> formaPagamentoGrouped = dbHandler.getFormePagamentoGrouped();

                HashMap<String, Float> stringMapToCalc = new HashMap<>();
                for (Map.Entry<String, Float> movimentiCassa : rapporto.getRiepilogoIncassi().entrySet()) {
                    boolean inGrouped = false;
                    for (FormaPagamentoGrouped formePagamento : formaPagamentoGrouped) {
                        for (int i = 0; i < formePagamento.getFormePagamentoGrouped().length(); i++) {
                            if (movimentiCassa.getKey().equalsIgnoreCase(formePagamento.getFormePagamentoGrouped().getString(i))) {

                                if (stringMapToCalc.containsKey(formePagamento.getDescrizione()))
                                    stringMapToCalc.put(formePagamento.getDescrizione(), Float.parseFloat(String.valueOf(stringMapToCalc.get(formePagamento.getDescrizione()))) + Float.parseFloat(String.valueOf(movimentiCassa.getValue())));
                                else
                                    stringMapToCalc.put(formePagamento.getDescrizione(), Float.parseFloat(String.valueOf(movimentiCassa.getValue())));
                                inGrouped = true;
                            }
                        }
                    }
                    if (!inGrouped)
                        stringMapToCalc.put(movimentiCassa.getKey(), Float.parseFloat(String.valueOf(movimentiCassa.getValue())));
                }

                for (Map.Entry<String, Float> movimentiCassa : rapporto.getRiepilogoIncassi().entrySet()) {
                    // The value is widened from Float via its string form, so the printed double
                    // matches the float's decimal text and not its exact binary value.
                    writeTermic.writeText(String.format(allignStart(12), movimentiCassa.getKey()) + String.format("%12s", Utils.decimalFormat(Precision.round(Double.parseDouble(String.valueOf(movimentiCassa.getValue())), 2, BigDecimal.ROUND_HALF_UP))));
                }
                writeTermic.writeDividerLine();
            }

            /////////////////// RIEPILOGO ALIQUOTE IVA ////////////////////////////
            if (pc.getStampaReportAliquoteIvaRF() && rapporto.getAliquoteIva() != null && !rapporto.getAliquoteIva().isEmpty()) {
                writeTermic.writeText(getString(R.string.tabAliquote), BOLD_PARAMS);
                writeTermic.writeDividerLine();
                double totImpo = 0;
                double totIva = 0;
                double tot = 0;
                for (ItemRFAliquoteIva puntoIva : rapporto.getAliquoteIva()) {
                    // allignStart(0) gives a width of zero here; countSub(0) is used the same way
                    // further down for full-width text.
                    writeTermic.writeText(String.format(allignStart(0), puntoIva.getDescrizioneAliquota()));
                    writeTermic.writeText(String.format(allignStart(28), getString(R.string.rps112)) + String.format("%14s", getString(R.string.rps113)) + String.format("%14s", getString(R.string.totalUpper)));
                    writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(puntoIva.getTotaleImponibile()))
                            + String.format("%14s", Utils.decimalFormat(puntoIva.getTotaleIva()))
                            + String.format("%14s", Utils.decimalFormat(puntoIva.getTotale())));
                    tot += puntoIva.getTotale();
                    totImpo += puntoIva.getTotaleImponibile();
                    totIva += puntoIva.getTotaleIva();
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(Precision.round(totImpo, 2, BigDecimal.ROUND_HALF_UP)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(totIva, 2, BigDecimal.ROUND_HALF_UP)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(tot, 2, BigDecimal.ROUND_HALF_UP))));
                writeTermic.newLine();
            }
            /////////////////// CORRISPETTIVI RF ////////////////////////////
            if (pc.getStampaReportCorrispettiviRF() && rapporto.getCorrispettivi() != null && !rapporto.getCorrispettivi().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps115), BOLD_PARAMS);
                writeTermic.writeDividerLine();
                double totImpo = 0;
                double totIva = 0;
                double tot = 0;
                for (Map.Entry<Double, ItemRFAliquoteIva> puntoIva : rapporto.getCorrispettivi().entrySet()) {
                    ItemRFAliquoteIva item = puntoIva.getValue();
                    writeTermic.writeText(String.format(allignStart(0), item.getDescrizioneAliquota()));
                    writeTermic.writeText(String.format(allignStart(28), getString(R.string.rps112)) + String.format("%14s", getString(R.string.rps113)) + String.format("%14s", getString(R.string.totalUpper)));
                    writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(item.getTotaleImponibile()))
                            + String.format("%14s", Utils.decimalFormat(item.getTotaleIva()))
                            + String.format("%14s", Utils.decimalFormat(item.getTotale())));
                    tot += item.getTotale();
                    totImpo += item.getTotaleImponibile();
                    totIva += item.getTotaleIva();
                }
                writeTermic.writeDividerLine();
                writeTermic.writeText(String.format(allignStart(28), Utils.decimalFormat(Precision.round(totImpo, 2, BigDecimal.ROUND_HALF_UP)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(totIva, 2, BigDecimal.ROUND_HALF_UP)))
                        + String.format("%14s", Utils.decimalFormat(Precision.round(tot, 2, BigDecimal.ROUND_HALF_UP))));
                writeTermic.newLine();
            }
            /////////////////// VENDITA CASSIERI ////////////////////////////
            if (pc.getStampaReportCassiereRF() && rapporto.getVenditaCassieri() != null && !rapporto.getVenditaCassieri().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps17), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " " + String.format("%9s", getString(R.string.scontrinilower)) + String.format("%14s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFVenditaCassiere rfVenditaCassiere : rapporto.getVenditaCassieri())
                    if (rfVenditaCassiere.getValoreEuro() != 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfVenditaCassiere.getNominativo(), countSub(23))) + " "
                                + String.format("%9s", rfVenditaCassiere.getNumeroScontrini()) +
                                String.format("%14s", Utils.decimalFormat(rfVenditaCassiere.getValoreEuro())));
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            /////////////////// VENDITA CAMERIERI ////////////////////////////
            if (!rapporto.getVenditaCamerieri().isEmpty() && pc.getStampaReportCamerieriRF() && ao.isModuloRistorazione()) {
                writeTermic.writeText(getString(R.string.rps18), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " " + String.format("%8s", getString(R.string.coperto)) + String.format("%15s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFVenditaCameriere rfVenditaCameriere : rapporto.getVenditaCamerieri())
                    if (rfVenditaCameriere.getValoreEuro() != 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfVenditaCameriere.getNominativo(), countSub(24))) + " "
                                + String.format("%8s", rfVenditaCameriere.getPzCoperto()) +
                                String.format("%15s", Utils.decimalFormat(rfVenditaCameriere.getValoreEuro())));
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            /////////////////// CAT MERC ////////////////////////////
            if (pc.getStampaReportCategorieMerceologicheRF() && rapporto.getItemRFCategorie() != null && !rapporto.getItemRFCategorie().isEmpty()) {
                writeTermic.newLine(2);
                writeTermic.writeText(getString(R.string.rps117), BOLD_PARAMS);
                double tPz = 0;
                double tEu = 0;
                for (ItemListExpadable<ItemRFCategorie, ItemRFCategorie> itemWithSubItems : rapporto.getItemRFCategorie()) {
                    // Piece counts that are whole numbers print as an int; fractional ones, such
                    // as weighed goods, print with three decimals. 2.0 prints "2" and 1.5 prints
                    // "1.500".
                    if (itemWithSubItems.getMainItem().getPezzi() % 1 == 0)
                        writeTermic.writeText(String.format("%-22s%8s%12s", itemWithSubItems.getMainItem().getDescrizione(22), (int) itemWithSubItems.getMainItem().getPezzi(), Utils.decimalFormat(itemWithSubItems.getMainItem().getTotale())), NO_PARAMS);
                    else
                        writeTermic.writeText(String.format("%-22s%8s%12s", itemWithSubItems.getMainItem().getDescrizione(22), Utils.threeDecimalFormat(itemWithSubItems.getMainItem().getPezzi()), Utils.decimalFormat(itemWithSubItems.getMainItem().getTotale())), NO_PARAMS);
                    // Subcategories are indented 4 spaces and their description is cut to 18, so
                    // the rows stay 42 wide like the main rows.
                    for (ItemRFCategorie itemRFCategorie : itemWithSubItems.getListOfItem()) {
                        if (itemRFCategorie.getPezzi() % 1 == 0)
                            writeTermic.writeText(String.format("%4s%-18s%8s%12s", "", itemRFCategorie.getDescrizioneSottoCat(18), (int) itemRFCategorie.getPezzi(), Utils.decimalFormat(itemRFCategorie.getTotale())), NO_PARAMS);
                        else
                            writeTermic.writeText(String.format("%4s%-18s%8s%12s", "", itemRFCategorie.getDescrizioneSottoCat(18), Utils.threeDecimalFormat(itemRFCategorie.getPezzi()), Utils.decimalFormat(itemRFCategorie.getTotale())), NO_PARAMS);
                    }
                    // The totals add only the main category rows, not the subcategories below
                    // them.
                    tPz += itemWithSubItems.getMainItem().getPezzi();
                    tEu += itemWithSubItems.getMainItem().getTotale();
                }

                writeTermic.writeDividerLine();
                if (tPz % 1 == 0)
                    writeTermic.writeText(String.format(allignStart(24), Utils.substring(getString(R.string.rps119), countSub(24))) + " " + String.format("%9s", (int) tPz) + String.format("%14s", Utils.decimalFormat(tEu)));
                else
                    writeTermic.writeText(String.format(allignStart(24), Utils.substring(getString(R.string.rps119), countSub(24))) + " " + String.format("%9s", Utils.threeDecimalFormat(tPz)) + String.format("%14s", Utils.decimalFormat(tEu)));

                writeTermic.writeDividerLine();
            }
            /////////////////// VENDITA PER PRODOTTI ////////////////////////////
            if (pc.getStampaReportProdottiRF() && rapporto.getItemsRFProdotti() != null && !rapporto.getItemsRFProdotti().isEmpty()) {
                writeTermic.writeText(getString(R.string.rps19), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.codice)) + " "
                        + String.format("%9s", getString(R.string.pezziLower)) +
                        String.format("%14s", DigitUtils.currencyName()));
                writeTermic.writeText(getString(R.string.descrizione));
                writeTermic.writeDividerLine();
                for (ItemRFProdotti rfProdottiVenduti : rapporto.getItemsRFProdotti()) {
                    // Each product takes two lines: the code, pieces and amount, then the
                    // description on its own line cut by countSub(0).
                    if (rfProdottiVenduti.getPezzi() % 1 == 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfProdottiVenduti.getCodice(), countSub(24))) + " "
                                + String.format("%9s", (int) rfProdottiVenduti.getPezzi()) +
                                String.format("%14s", Utils.decimalFormat(rfProdottiVenduti.getTotale())));
                    else
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(rfProdottiVenduti.getCodice(), countSub(24))) + " "
                                + String.format("%9s", Utils.threeDecimalFormat(rfProdottiVenduti.getPezzi())) +
                                String.format("%14s", Utils.decimalFormat(rfProdottiVenduti.getTotale())));

                    writeTermic.writeText(Utils.substring(rfProdottiVenduti.getDescrizione(), countSub(0)));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            /////////////////// VENDITA EXTRA ////////////////////////////
            if (!rapporto.getVenditaExtra().isEmpty()) {
                if (ao.isModuloRistorazione()) {
                    writeTermic.writeText(getString(R.string.tabVendExtra), BOLD_PARAMS);
                    writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " "
                            + String.format("%8s", getString(R.string.qta)) +
                            String.format("%15s", DigitUtils.currencyName()));
                    writeTermic.writeDividerLine();
                    for (ItemRFVenditaExtra extra : rapporto.getVenditaExtra()) {
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(extra.getDescrizione(), countSub(24))) + " "
                                + String.format("%8s", extra.getPezziVenduti()) +
                                String.format("%15s", Utils.decimalFormat(extra.getValoreEuro())));
                    }
                    writeTermic.writeDividerLine();
                    writeTermic.newLine();
                }
            }
            /////////////////// VENDITA MANCE ////////////////////////////
            if (rapporto.getVenditaMance() != null && !rapporto.getVenditaMance().isEmpty()) {
                writeTermic.writeText(getString(R.string.venditaMance), BOLD_PARAMS);
                writeTermic.writeText(String.format(allignStart(24), getString(R.string.descrizione)) + " "
                        + String.format("%9s", getString(R.string.pezziLower)) +
                        String.format("%14s", DigitUtils.currencyName()));
                writeTermic.writeDividerLine();
                for (ItemRFVenditaMance mance : rapporto.getVenditaMance()) {
                    // Tip rows with a zero total are left out; the description is cut to
                    // countSub(23), like the cashier rows.
                    if (mance.getTotale() != 0)
                        writeTermic.writeText(String.format(allignStart(24), Utils.substring(mance.getDescrizione(), countSub(23))) + " "
                                + String.format("%9s", mance.getBattute())
                                + String.format("%14s", Utils.decimalFormat(mance.getTotale())));
                }
                writeTermic.writeDividerLine();
                writeTermic.newLine();
            }
            // The final summary repeats receipts, cash movements and invoices, then the cash
            // total; it is always printed, even when sections above were skipped.
            writeTermic.writeText(getString(R.string.rps20) + " " + DigitUtils.currencyName(), BOLD_PARAMS);
            writeTermic.writeDividerLine();
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.scontrinilower)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFScontrini().getTotaleEuroScontrini())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.movCassa)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleMovimentiCassa())));
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.d_11)) + String.format("%12s", Utils.decimalFormat(rapporto.getItemRFFatture().getTotaleEuro())));
            writeTermic.writeDividerLine();
            writeTermic.writeText(String.format(allignStart(12), getString(R.string.rps23)) + String.format("%12s", Utils.decimalFormat(rapporto.getTotaleInCassa())));

            writeTermic.newLine(2);
            writeTermic.writeText(getString(R.string.rps120));
            writeTermic.writeText(getString(R.string.rps121));
            writeTermic.newLine(2);
            stampaCurrentData(writeTermic, null);
            writeTermic.newLine(2);
            writeTermic.writeText(getString(R.string.filTermCash));
            // The ids are zero-padded by replacing the padding spaces: ids 3, 12 and 45 give
            // "0003-0012-00000045". A negative id would keep its sign inside the zeros.
            writeTermic.writeText(String.format("%4s", ao.getIdPuntoVendita()).replace(' ', '0')
                    + "-" + String.format("%4s", ao.getIdPuntoCassa()).replace(' ', '0')
                    + "-" + String.format("%8s", cassiere.getId()).replace(' ', '0'));
            // spaceEnd feeds enough blank lines for the paper to clear the cutter before cutPaper.
            writeTermic.newLine(spaceEnd);
            writeTermic.cutPaper();
            // The cloud logging upload runs only after a successful cut; an exception thrown by it
            // turns the result into -2 even though the report has already printed.
            MobiposController.SendToCloudEreasedRowsLoggingFile(mContext, ao.getClId(), ao.getIdPuntoVendita(), ao.getIdPuntoCassa(), cassiere, ao.getWSEndpoint());
            toReturn = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
        } catch (IOException ex) {
            DebugLogger.getInstance().writeException(ex);
            toReturn = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_CONNECTION_ERROR, getString(R.string.p_08));
        } catch (Exception ex) {
            DebugLogger.getInstance().writeException(ex);
            toReturn = new TermicReplyPacketData(TermicReplyPacketData.TERMIC_EXCEPTION, getString(R.string.errorExceptionMsg, ex.getMessage()));
        } finally {
            // The connection is always released, whether the method returns early, succeeds or
            // fails.
            writeTermic.disableConnection();
        }
        return toReturn;
    }

    private void stampaRowWithParams(WritePrinterParams wp, MovimentoRisto ris, boolean stampaPrezzo) throws Exception {
        stampaRowWithParams(wp, ris, stampaPrezzo, false);
    }

    // Prints an order row: quantity column, description and optional price, wrapping long descriptions.
    private void stampaRowWithParams(WritePrinterParams wp, MovimentoRisto ris, boolean stampaPrezzo, boolean modificatore) throws Exception {
        if (ris != null) {
            String sPrezzo = "";
            if (stampaPrezzo) {
                if (ris.getTotale() != 0)
                    sPrezzo = " " + Utils.decimalFormat(ris.getTotale());
            }
            int maxDimensionChar;
            if (wp.isDoubleWidth()) {
                // Double-width characters take two columns, so half as many fit on a line.
                maxDimensionChar = dimensionChar() / 2;
            } else {
                maxDimensionChar = dimensionChar();
            }
            int dimDescComanda = ris.getDescComanda().length() + 1;

            // Reserved width before the description: none for update-reference rows, 6 for
            // modifier rows, 3 otherwise, halved on double-width paper. It then grows by the
            // quantity text plus one separating space.
            int space = (ris.isRowUpdateRif() ? 0 : modificatore ? 6 : 3) / (wp.isDoubleWidth() ? 2 : 1);
            int dimSPrezzo = sPrezzo.length();
            String sQtyToPrint = "";
            // Quantity is skipped for modifier rows, and for an "MR" row of quantity 1 with no
            // price and an empty mix fraction, so a plain single item prints only its description.
            if (!ris.isModifierType() && !(ris.getTipo().equalsIgnoreCase("MR") && ris.getQty() == 1 && !stampaPrezzo && ris.getFrazioneMix().isEmpty())) {
                sQtyToPrint = ris.getQtyToPrint();
                space += sQtyToPrint.length() + 1;
            }
            if (wp.getAlignment().equals(WritePrinterParams.Alignment.START)) {
                String sFormat;
                // For a multi-unit update-reference row with a nonzero price, a separate "qty x
                // unit price" line comes first, and the reserved width is recomputed without the
                // quantity.
                if (!sQtyToPrint.isEmpty() && ris.isRowUpdateRif() && ris.getQty() > 1 && stampaPrezzo && ris.getTotale() != 0) {
                    writeTermic.writeText(String.format("%s x %s", sQtyToPrint, Utils.decimalFormat(Math.abs(ris.getPrezzoScontato()))), wp);
                    space = (ris.isRowUpdateRif() ? 0 : modificatore ? 3 : 6) / (wp.isDoubleWidth() ? 2 : 1);
                    sQtyToPrint = "";
                }
                if (ris.isRowUpdateRif()) {
                    if (space == 0)
                        sFormat = "%s";
                    else
                        sFormat = "%-" + space + "s";
                } else {
                    if (space == 0)
                        sFormat = " %s";
                    else
                        sFormat = " %-" + space + "s";
                }
                // The description length already counts one extra character, so a row of exactly
                // full width still goes through the wrapping branch.
                if (dimDescComanda + space + dimSPrezzo < maxDimensionChar) {
                    // The extra 1 matches the leading space that the non-update formats put before
                    // the quantity column, so the padded line fills exactly maxDimensionChar.
                    int spaceDesc = maxDimensionChar - (space + dimSPrezzo + (!ris.isRowUpdateRif() ? 1 : 0));
                    writeTermic.writeText(String.format(sFormat + "%-" + spaceDesc + "s%s", sQtyToPrint, ris.getDescComanda(spaceDesc), sPrezzo), wp);
                } else {
                    String sDescrizioneRiga = Utils.trimEnd(String.format(sFormat + "%s", sQtyToPrint, ris.getDescComanda()));
                    ArrayList<String> righe = Utils.splitRowBySizeAndWord(sDescrizioneRiga, maxDimensionChar);
                    // Wrapping may still give a single line. It is then reformatted with the
                    // description cut to the free width so the price stays at the right edge.
                    if (righe.size() <= 1) {
                        int spaceDesc = maxDimensionChar - (space + dimSPrezzo);
                        writeTermic.writeText(String.format(sFormat + "%-" + spaceDesc + "s%s", sQtyToPrint, ris.getDescComanda(spaceDesc), sPrezzo), wp);
                    } else {
                        // The first wrapped line already holds the quantity from sDescrizioneRiga.
                        // Following lines pass "" to keep the column indentation.
                        writeTermic.writeText(righe.get(0).trim(), wp);
                        for (int i = 1; i < righe.size() - 1; i++) {
                            // Only the second line's content is tested here, not line i, so an
                            // empty middle line is written whenever the second line is non-empty.
                            if (!righe.get(1).trim().isEmpty())
                                writeTermic.writeText(String.format(sFormat + "%s", "", righe.get(i).trim()), wp);
                        }
                        // The last line carries the price, if any
                        int spaceDesc = maxDimensionChar - (space + dimSPrezzo);
                        if (!righe.get(righe.size() - 1).trim().isEmpty())
                            writeTermic.writeText(String.format(sFormat + "%-" + spaceDesc + "s%s", "", Utils.substring(righe.get(righe.size() - 1).trim(), spaceDesc), sPrezzo), wp);
                    }
                }
            } else {
                // Centered and end-aligned rows skip the column layout and let the printer library
                // wrap the joined text.
                writeTermic.writeTextMultiline(sQtyToPrint + ris.getDescComanda().trim() + sPrezzo, wp);
            }
        }
    }

    public void stampaAsportoTavolo(Asporto asp) throws Exception {
        writeTermic.newLine();
        writeTermic.writeText(getString(R.string.takeAway1).toUpperCase(), B_H_CENTER_PARAMS);
        writeTermic.writeText("NUM #" + asp.getNumero(), new WritePrinterParams(true, WritePrinterParams.Alignment.CENTER));
        writeTermic.writeText("-" + getString(R.string.customerUpper), NO_PARAMS);
        writeTermic.writeText(asp.getDescrizionePrint(), BOLD_PARAMS);
        writeTermic.writeText("-" + getString(R.string.typeConsegnaUpper), NO_PARAMS);
        writeTermic.writeText(asp.getTipoDesc(mContext), BOLD_PARAMS);
        writeTermic.writeText("-" + getString(R.string.prDataDelivery), NO_PARAMS);
        writeTermic.writeText("  " + asp.getDataOraConsegnaCurrent(mContext), BOLD_PARAMS);
        // The customer phone is printed only if a customer record exists for the take-away and its
        // phone is not empty.
        Cliente cli = dbHandler.getClienteById(asp.getIdClienteAsporto());
        if (cli != null && !cli.getPhone().isEmpty()) {
            writeTermic.writeText("- " + getString(R.string.phone), NO_PARAMS);
            writeTermic.writeText("  " + cli.getPhone(), BOLD_PARAMS);
        }
        if (asp.getIndirizzo() != null && !asp.getIndirizzo().isEmpty()) {
            writeTermic.writeText("- " + getString(R.string.adress), NO_PARAMS);
            stampaNote("  " + asp.getIndirizzo(), BOLD_PARAMS, dimensionChar());
        }
        // Rider, payment and change details apply only to home-delivery orders.
        if (asp.getTipo().ordinal() == Asporto.Tipo.DOMICILIO.ordinal()) {
            if (!asp.getDescRider().isEmpty()) {
                writeTermic.writeText("- " + getString(R.string.rider), NO_PARAMS);
                writeTermic.writeText("  " + asp.getDescRider(), BOLD_PARAMS);
            }
            writeTermic.writeText("- " + getString(R.string.payment), NO_PARAMS);
            writeTermic.writeText("  " + asp.getTipoPagamentoPrint(mContext), BOLD_PARAMS);
            // Change is shown only when positive, followed by the currency symbol.
            if (asp.getRestoCosegnato() > 0) {
                writeTermic.writeText("- " + getString(R.string.restoConsegnato), NO_PARAMS);
                writeTermic.writeText("  " + Utils.decimalFormat(asp.getRestoCosegnato()) + " " + DigitUtils.currencySymbol(), BOLD_PARAMS);
            }
        }
        if (asp.getNote() != null && !asp.getNote().isEmpty()) {
            writeTermic.writeText("- " + getString(R.string.note), NO_PARAMS);
            stampaNote(asp.getNote(), BOLD_PARAMS, dimensionChar());
        }
        writeTermic.newLine();
    }

    @Override
    public ReplyPacketData voidFiscalDocument(Venban venban) {
        // Only the FAC_HELLO provider prints a void document. It reprints the sale rows through
        // the fiscal receipt path with the void flag set.
        if (ao.getProviderFat().equals(ProviderFat.FAC_HELLO)) {
            Cassiere cas = dbHandler.getCassiere(venban.getIdCassiere(), null, false);
            ItemFiscaleStampa itemFiscaleStampa = new ItemFiscaleStampa(
                    cas,
                    pc,
                    pv,
                    venban,
                    dbHandler.getVenbanRowsBy(venban.getId()),
                    "",
                    null,
                    venban.getPaga1(),
                    venban.getPaga2(),
                    venban.getPaga3(),
                    venban.getPaga4(),
                    venban.getPaga9(),
                    null,
                    null,
                    null,
                    "",
                    null
            );
            return stampaScontrinoFiscale(itemFiscaleStampa, true);
        }
        // Other providers get a reply with code 0 and an empty message, and nothing is printed.
        return new TermicReplyPacketData(TermicReplyPacketData.TERMIC_SUCCESS, "");
    }

    private String printMovimentoCategoria(int initialPadding, CategoriaMerceologica cat) {
        String qty = cat.getQtyPrint();
        // The description is cut to what countSub allows after the padding, the quantity and one
        // space.
        return String.format("%-" + qty.length() + "s %s", qty, cat.getDescrizione(countSub(qty.length() + initialPadding + 1)));
    }

    private String printMovimentoStart(MovimentoRisto mov, boolean shiftLeft) {
        int maxLen = 0;
        // "MR" rows get 3 extra columns of indentation, and the quantity joins them only when
        // shifting left.
        if (mov.getTipo().equalsIgnoreCase("MR")) maxLen = 3;
        String qtyToPrint = "";
        if (shiftLeft) {
            qtyToPrint = mov.getQtyToPrint();
            maxLen += qtyToPrint.length();
        }
        return String.format("%-" + maxLen + "s %s", qtyToPrint, mov.getDescComanda());
    }

    private String formatFiscaleRigo(String description, double value) {
        return formatFiscaleRigo(description, value, null);
    }

    public void stampaFilialeTermCassiere(long filiale, long term, long cassa) throws Exception {
        writeTermic.writeText(getString(R.string.filTermCash), NO_PARAMS);
        // Branch, terminal and cash are zero-padded to 4, 4 and 8 digits, for example 7, 2 and 15
        // become 0007-0002-00000015. Longer values are not cut.
        writeTermic.writeText(String.format("%4s", filiale).replace(' ', '0') + "-" + String.format("%4s", term).replace(' ', '0') + "-" + String.format("%8s", cassa).replace(' ', '0'), NO_PARAMS);
    }

    public void stampaFilialeTermCassiere(long filiale, long term, long cassa, Tavolo tavolo, Sala sala) throws Exception {
        writeTermic.writeText(getString(R.string.filTermCash), NO_PARAMS);
        // The table and room descriptions are cut to 14 characters each so the line stays short.
        String ter = String.format("%4s", filiale).replace(' ', '0') + "-" + String.format("%4s", term).replace(' ', '0') + "-" + String.format("%8s", cassa).replace(' ', '0') + "-" + Utils.substring(tavolo.getDescrizionePrint(), 14) + "-" + Utils.substring(sala.getDescrizione(), 14);
        writeTermic.writeText(ter, NO_PARAMS);
    }

    // Left-aligned rows pad the description and right-align the amount in a fixed column.
    private String formatFiscaleRigo(String description, double value, WritePrinterParams wp) {
        // The amount column is 10 characters wide on 32-column paper and 12 otherwise. Non-left
        // rows have no fixed column and just append the amount after a space.
        int spazioIntestazione = (wp == null || wp.getAlignment().equals(WritePrinterParams.Alignment.START) ? (dimensionChar() == 32 ? 10 : 12) : 0);
        // One column is kept for the space between description and amount. For example, 48 columns
        // minus (12 + 1) gives 35 for the description.
        int spazioDescrizione = dimensionChar() - (spazioIntestazione + 1);
        if (wp == null || wp.getAlignment().equals(WritePrinterParams.Alignment.START))
            description = String.format("%-" + spazioDescrizione + "s", Utils.substring(description, spazioDescrizione));
        else {
            if (description.length() > spazioDescrizione) {
                description = Utils.substring(description, spazioDescrizione);
            }
        }
        return description +
                " " +
                (spazioIntestazione > 0 ? String.format("%" + spazioIntestazione + "s", Utils.decimalFormat(value)) : Utils.decimalFormat(value));
    }

    public void stampaNote(String note, WritePrinterParams wp, int maxDimensionChar) throws Exception {
        // Halving happens here, so callers pass the normal paper width.
        if (wp.isDoubleWidth()) maxDimensionChar = maxDimensionChar / 2;
        // Two columns are held back for the two-space indent added to each line. Blank pieces are
        // not printed.
        ArrayList<String> righe = Utils.splitRowBySizeAndWord(note, maxDimensionChar - 2);
        for (String riga : righe) {
            if (!riga.trim().isEmpty())
                writeTermic.writeText("  " + riga, wp);
        }
    }

    private void stampaCurrentData(IWriteTermic writeTermic, WritePrinterParams wp) throws Exception {
        if (wp == null)
            wp = NO_PARAMS;
        Date d = Calendar.getInstance().getTime();
        String sData = getString(R.string.date, formatData.format(d));
        String sHour = getString(R.string.hour) + " : " + DateController.getInstance(mContext).getCurrentPatternHourNoSec().format(d);
        if (wp.isDoubleWidth()) {
            writeTermic.writeText(sData, wp);
            writeTermic.writeText(sHour, wp);
        } else {
            // Single width puts date and hour on one line with the hour pushed to the end; double
            // width needs two lines.
            writeTermic.writeText(sData + String.format(allignEnd(sData.length()), sHour), wp);
        }
    }

    @Override
    public ReplyPacketData writeOnDisplay(ItemMonitorFiscale itemDisplay) {
        // The thermal printer has no customer display, so this returns null.
        return null;
    }

    /**
     * Rethrows any throwable without wrapping it (the form of lombok's SneakyThrows, which the
     * methods that catch Throwable use).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

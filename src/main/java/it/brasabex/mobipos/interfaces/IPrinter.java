/*
 * Abstraction over the print device. Each method takes one domain object or a set of values and
 * turns it into a print or display job. Examples are drawer denominations, a Venban, invoices,
 * HeaderMovMag, HeaderScarto, a Tavolo, Asporto lists, EliminaCode, card and POS results, and
 * financial reports. Every method returns the device's ReplyPacketData, so the caller reads the
 * outcome from that packet. Methods that take a Cassiere or OperatoreAbstract receive the operator
 * to put on the printout. Of all the methods, only stampaTallonsPayedCard declares a checked
 * exception.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.evalue.TypeOperationStampaDrawer;
import it.brasabex.mobipos.gui.distinta.TagliView;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.ItemInvoicePrintable;
import it.brasabex.mobipos.models.ItemMonitorFiscale;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.PayedCardBasic;
import it.brasabex.mobipos.models.configurazione.drawer.ItemDenominationStampa;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.epayment.ChiusuraPOSResult;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;
import it.brasabex.mobipos.models.gestmag.magazzino.HeaderMovMag;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.users.OperatoreAbstract;
import it.brasabex.mobipos.models.vendite.Venban;

import java.util.ArrayList;

import org.json.JSONArray;

public interface IPrinter {
    ReplyPacketData stampaDifferenceFondoCassetto(final ArrayList<ItemDenominationStampa> denominations);

    /**
     * Takes three separate ItemDenominationStampa lists along with the cashier, an includeDate
     * switch and a real_fondo amount, so one call covers all three drawers.
     */
    ReplyPacketData stampaInventarioDrawer(Cassiere cas, final ArrayList<ItemDenominationStampa> draw1, final ArrayList<ItemDenominationStampa> draw2,
                                               final ArrayList<ItemDenominationStampa> draw3, boolean includeDate, double real_fondo);

    ReplyPacketData stampaSaldoPuntiFidelity(final Fidelity fidelity);

    /**
     * Sends an ItemMonitorFiscale to the display instead of to paper, yet it replies with the same
     * ReplyPacketData type as the print methods.
     */
    ReplyPacketData writeOnDisplay(final ItemMonitorFiscale itemMonitorFiscale);

    ReplyPacketData stampaScontrinoCortesia(final Venban venban, final Cassiere operatore);

    /**
     * The JSONArray goes in alongside the invoice object, so its layout must match what the
     * implementation reads.
     */
    ReplyPacketData stampaFatturaRiepilogativa(final ItemInvoicePrintable fattura, JSONArray json, final Cassiere curr);

    ReplyPacketData printMovimentoMagazzino(final HeaderMovMag header, final Cassiere cass);

    ReplyPacketData stampaDocumento(final HeaderDocumento documento, int row);

    /**
     * Takes a whole list of HeaderScarto plus the FilterItemMovimentiScarto that selected them,
     * while printReportScarto below handles a single one.
     */
    ReplyPacketData printReportScartiInPeriod(final ArrayList<HeaderScarto> list, final Cassiere curr, FilterItemMovimentiScarto filterInternal);

    ReplyPacketData printReportScarto(final HeaderScarto scarto, final Cassiere curr);

    ReplyPacketData stampaRescontoTavolo(OperatoreAbstract operatore, final Tavolo tavolo, Sala sala, int numero_resconti);

    ReplyPacketData printAsportoForRider(final ArrayList<Asporto> list, final Cassiere cas, FilterAsporto fAsporto);

    /**
     * Receives only the listNew entries of EliminaCode to print.
     */
    ReplyPacketData printTallonCode(final ArrayList<EliminaCode> listNew);

    ReplyPacketData voidFiscalDocument(final Venban venban);

    ReplyPacketData stampaFattura(final ItemInvoicePrintable fattura, final Venban venban, final Cassiere curr);

    ReplyPacketData stampaListVenban(final ArrayList<Venban> list, final Cassiere curr);

    ReplyPacketData printChiusuraPos(final ArrayList<ChiusuraPOSResult> results);

    /**
     * This is the only method here that declares throws Exception, so every caller must catch or
     * propagate it.
     */
    ReplyPacketData stampaTallonsPayedCard(final PayedCardBasic card, boolean dup) throws Exception;

    ReplyPacketData stampaTallonTicket(final Cassiere cass, final long dataSale);

    ReplyPacketData stampaErrorePos(final String msg, final Cassiere cassiere, double amount);

    ReplyPacketData stampaRicevutaPos(PaymentPosResult reportPayment, boolean isDuplicate);

    /**
     * Apart from the cashier, tags and casuali, all the arguments are plain doubles (real_inc,
     * real_out, fondo, fCasual, fondo1 to fondo3). Because the compiler cannot catch a swapped
     * pair of doubles, the arguments must follow the declared order exactly.
     */
    ReplyPacketData stampaDistintaCassa(final Cassiere curr, final ArrayList<TagliView> tags, JSONArray casuali, double real_inc, double real_out, double fondo, double fCasual, double fondo1, double fondo2, double fondo3);

    ReplyPacketData stampaChiusuraPagamico(double stampaPagamico, double stampaStock, Cassiere curr);

    ReplyPacketData stampaRapportoFinanziario(final Cassiere operatore, final FilterRapportoFinanziario filter, final ItemCompleteRapportoFinanziario rapporto);

    ReplyPacketData stampaTraferimentoCard(PayedCardBasic cardOrigine, PayedCardBasic cardDest, Cassiere operatore);

    ReplyPacketData stampaPreconto(final ItemPrecontoStampa item);

    /**
     * The importo goes with an int lastDrawerEnabled and a TypeOperationStampaDrawer. Both are
     * passed to the implementation unchanged.
     */
    ReplyPacketData stampaOperationDrawer(double importo, int lastDrawerEnabled, final TypeOperationStampaDrawer type);
}

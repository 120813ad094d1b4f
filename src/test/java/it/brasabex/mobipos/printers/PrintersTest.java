package it.brasabex.mobipos.printers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import it.brasabex.library.printerlibrary.WritePrinterParams;
import it.brasabex.library.printerlibrary.escpos.TermicProtocolIP;
import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FiscalController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.models.ItemFiscaleStampa;
import it.brasabex.mobipos.models.ItemPrecontoStampa;
import it.brasabex.mobipos.models.ItemResponseFiscale;
import it.brasabex.mobipos.models.comanda.StpComanda;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.printers.axon.AxonMicrelecProtocol;
import it.brasabex.mobipos.printers.axon.SF20Printer;
import it.brasabex.mobipos.printers.epson.EpsonFP81IIPrinter;
import it.brasabex.mobipos.printers.escpos.TermicPrinter;
import it.brasabex.mobipos.printers.rch.RCHPrinter;
import it.brasabex.mobipos.workers.banco.fiscal.StampaScontrinoRCH;
import it.brasabex.mobipos.workers.printer.PrintRicevutaPosWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A small sale (2 x CAFFE at 2.50, 1 x PANINO at 7.50) printed by each printer class that the till's ECR setting
 * selects (AbstractPrinter.factoryPrinter with the till's model and address), on the printer's stand-in
 * (stubs/devices, run as a subprocess on 127.0.0.1): its lines as the stand-in printed them.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintersTest {

    private Context context;
    private final Cassiere cassiere = new Cassiere(3, "MARIO");
    private Venban venban;
    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // each test has a fresh data dir: drop what the singletons kept of the last one
        Till.reset();
        clear(RCHPrinter.class, "RchPrinterInstance");
        clear(EpsonFP81IIPrinter.class, "instance");
        clear(SF20Printer.class, "intestazioneFiscal");
        AxonMicrelecProtocol.destroyIstance();

        // the state a finished activation and first sync leave, and a saved sale of the till
        Till.activate();
        long id = Till.row("tb_venban", "punto_vendita", Till.PV, "punto_cassa", Till.PC, "numero", 7, "id_cassiere", 3,
                "data", "2026-12-14 10:30:00", "totale", 12.5, "paga1", 12.5, "scontrino_parlante", "");
        Till.row("tb_venbanrow", "id_venban", id, "id_prodotto", Till.CAFFE, "tipo", "VE", "qty", 2, "prezzo", 2.5, "prezzo_scontato", 2.5,
                "totale", 5.0, "desc_prodotto", "CAFFE", "desc_prodotto_ecr", "CAFFE");
        Till.row("tb_venbanrow", "id_venban", id, "tipo", "VE", "qty", 1, "prezzo", 7.5, "prezzo_scontato", 7.5,
                "totale", 7.5, "desc_prodotto", "PANINO", "desc_prodotto_ecr", "PANINO");
        venban = DBHandler.getInstance(context).getVenbanByIdVenban(id);
    }

    @After
    public void tearDown() throws Exception {
        if (standIn != null) standIn.stop();
    }

    @Test
    public void termicPrinterPrintsTheCourtesyReceiptOnPort9100() throws Exception {
        standIn = StandIn.start("devices/EscPosPrinter.java", 9100);
        AbstractPrinter printer = tillPrinter(10, "127.0.0.1");
        assertTrue(printer instanceof TermicPrinter);

        ReplyPacketData reply = printer.stampaScontrinoCortesia(venban, cassiere);

        // ESC/POS is one way: the reply is the printer class's own, after the bytes were sent
        assertEquals(0, reply.getStatus());
        String paper = Till.await(() -> out().contains("== end of document 1") ? out() : null, "nothing printed");
        assertTrue(paper, paper.matches("(?s).*SCONTRINO DI CORTESIA.*2 x CAFFE\\s+1 x PANINO.*0001-0001-00000003.*"));
    }

    @Test
    public void rchPrinterPrintsTheCourtesyReceipt() throws Exception {
        standIn = StandIn.start("devices/RchPrinter.java", StandIn.freePort());
        AbstractPrinter printer = tillPrinter(14, "127.0.0.1:" + standIn.port);
        assertTrue(printer instanceof RCHPrinter);

        ReplyPacketData reply = printer.stampaScontrinoCortesia(venban, cassiere);

        assertTrue(reply.getErrorMessage(), reply.isSuccess());
        assertTrue(out(), out().matches("(?s).*SCONTRINO CORTESIA.*2   X CAFFE\\s+1   X PANINO.*0001-0001-00000003.*"));
    }

    /** The sale's receipt on the RCH (StampaScontrinoRCH): its response carries the printer's closure number, which the sale keeps. */
    @Test
    public void rchReceiptCarriesThePrintersClosureNumber() throws Exception {
        standIn = StandIn.start("devices/RchPrinter.java", StandIn.freePort());
        tillPrinter(14, "127.0.0.1:" + standIn.port);
        AtomicReference<ItemResponseFiscale> response = new AtomicReference<>();

        new StampaScontrinoRCH(context, MobiPOSApplication.getPc(context).getModelloEcr(), new ItemFiscaleStampa(cassiere, MobiPOSApplication.getPc(context),
                MobiPOSApplication.getPv(context), venban, DBHandler.getInstance(context).getVenbanRowsBy(venban.getId()), null, 12.5, 0, null, null),
                new FiscalController.IBaseFiscale() {
                    public void SuccessOperation(ItemResponseFiscale r) { response.set(r); }
                    public void RetryOperation(int i, String m) { }
                    public void ErrorOperation(int i, String m) { }
                }).execute();

        Till.await(response::get, "no response");
        assertTrue(out(), out().contains("COMMERCIAL DOCUMENT N. 0001-0001"));
        assertEquals(1, response.get().getzReport());
    }

    @Test
    public void epsonPrinterPrintsTheReceiptCopyAndThePreBill() throws Exception {
        standIn = StandIn.start("devices/EpsonPrinter.java", StandIn.freePort());
        Till.row("tb_stp_comande", "_id", StpComanda.TypeComanda.PRECONTO.getTipo(), "descrizione", "Preconto", "id_punto_cassa", Till.PC);
        Till.row("tb_conti_shop", "_id", 1, "descrizione", "Conto 1");
        AbstractPrinter printer = tillPrinter(12, "127.0.0.1:" + standIn.port);
        assertTrue(printer instanceof EpsonFP81IIPrinter);

        ReplyPacketData reply = ((EpsonFP81IIPrinter) printer).stampaCopiaScontrino(cassiere, venban);

        assertTrue(reply.getErrorMessage(), reply.isSuccess());
        assertTrue(out(), out().matches("(?s).*COPIA SCONTRINO.*2 X 2.50\\s+CAFFE +5\\.00\\s+PANINO +7\\.50.*TOT\\. EURO +12\\.50\\s+CONTANTI +12\\.50\\s+MARIO.*"));

        // the pre-bill, with the till's stored pre-bill layout
        reply = printer.stampaPreconto(new ItemPrecontoStampa(venban,
                DBHandler.getInstance(context).getVenbanRowsBy(venban.getId()), 7, 1, cassiere, new Tavolo(context), null, null, 0, false));
        assertTrue(reply.getErrorMessage(), reply.isSuccess());
        assertTrue(out(), out().matches("(?s).*COPIA SCONTRINO.*end of non-fiscal document --\\s+-- non-fiscal document --\\s+Conto: Conto 1\\s+CassiereMARIO.*CAFFE +5\\.00\\s+PANINO +7\\.50.*"));
    }

    /** A zero-amount row on the receipt's copy: left out when the till prints no zero-amount fiscal rows, though its pre-bills do. */
    @Test
    public void receiptCopyLeavesOutTheZeroRowWhenTheTillPrintsNone() throws Exception {
        Till.row("tb_venbanrow", "id_venban", venban.getId(), "tipo", "VE", "qty", 1, "prezzo", 0, "prezzo_scontato", 0,
                "totale", 0.0, "desc_prodotto", "OMAGGIO", "desc_prodotto_ecr", "OMAGGIO");
        DBHandler.getInstance(context).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET print_fiscal_zero = 0, print_preconto_zero = 1");
        standIn = StandIn.start("devices/EpsonPrinter.java", StandIn.freePort());
        AbstractPrinter printer = tillPrinter(12, "127.0.0.1:" + standIn.port);

        ReplyPacketData reply = ((EpsonFP81IIPrinter) printer).stampaCopiaScontrino(cassiere, venban);

        assertTrue(reply.getErrorMessage(), reply.isSuccess());
        assertTrue(out(), out().contains("PANINO"));
        assertFalse(out(), out().contains("OMAGGIO"));
    }

    /** SF20: the card payment's receipt (PrintRicevutaPosWorker), the printer class opening its own connection. */
    @Test
    public void sf20PrinterPrintsTheCardReceiptOnPort9101() throws Exception {
        standIn = StandIn.start("devices/AxonPrinter.java", 9101);
        AbstractPrinter printer = tillPrinter(13, "127.0.0.1");
        assertTrue(printer instanceof SF20Printer);

        ReplyPacketData reply = printer.stampaRicevutaPos(new PaymentPosResult("OK", "OK", "PAGAMENTO CARTA\nIMPORTO EUR 12,50", 0, 1, 12.5), true);

        assertTrue(reply.getErrorMessage() + "\n" + standIn.console(), reply.isSuccess());
        assertTrue(out(), out().matches("(?s).*PAGAMENTO CARTA\\s+IMPORTO EUR 12,50.*"));
    }

    /** The card receipt's reprint (PrintRicevutaPosWorker) on a till whose ECR id names no printer the app has: reported as not printed. */
    @Test
    public void cardReceiptWithNoPrinterForTheModelIsNotReportedPrinted() throws Exception {
        assertNull(tillPrinter(11, "127.0.0.1"));
        AtomicInteger code = new AtomicInteger(-100);

        new PrintRicevutaPosWorker(context, MobiPOSApplication.getPc(context).getModelloEcr(), "PAGAMENTO CARTA", (c, m) -> code.set(c)).execute();

        Till.await(() -> code.get() != -100, "no result");
        assertEquals(-3, code.get());
    }

    /** ESC/POS text printed in reverse only: reverse (GS 1) goes on before the text and off (GS 0) after it. */
    @Test
    public void termicPrinterTurnsReverseOnForReverseOnlyText() throws Exception {
        TermicProtocolIP printer = new TermicProtocolIP("127.0.0.1", 48);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        set(TermicProtocolIP.class.getSuperclass(), printer, "outputStream", sent);
        set(TermicProtocolIP.class.getSuperclass(), printer, "socketConnection", new Socket());

        printer.writeText("TOTALE", new WritePrinterParams(false, false, false, false, true, WritePrinterParams.Alignment.START));

        // the alignment, then reverse on and off, as this class writes them; the text itself needs a connected socket
        assertEquals("[27, 0, 29, 1, 29, 0]", Arrays.toString(sent.toByteArray()));
    }

    private String out() {
        try {
            return standIn.out();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The till's printer: its ECR model and address set on its row, and the printer the app builds for it. */
    private AbstractPrinter tillPrinter(int idModelloEcr, String ip) {
        ContentValues ecr = new ContentValues();
        ecr.put("id_modello_ecr", idModelloEcr);
        ecr.put("ip_address", ip);
        DBHandler.getInstance(context).getWritableDatabase().update("tb_punti_cassa", ecr, "_id = ?", new String[]{String.valueOf(Till.PC)});
        return AbstractPrinter.factoryPrinter(context, MobiPOSApplication.resetPc(context).getModelloEcr());
    }

    private static void clear(Class<?> type, String field) throws Exception {
        set(type, null, field, null);
    }

    /** Sets a field of the given declaring type on target (null for a static one). */
    private static void set(Class<?> type, Object target, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}

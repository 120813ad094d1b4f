package it.brasabex.mobipos.devices;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import it.brasabex.library.printerlibrary.interfaces.ReplyPacketData;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelPrinter;
import it.brasabex.mobipos.models.model.ModelloEcr;
import it.brasabex.mobipos.printers.AbstractPrinter;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card payment receipt that the till prints after a POS payment, printed by each printer class (the one
 * AbstractPrinter.factoryPrinter picks for the till's printer model) on the printer's stand-in (stubs/devices,
 * run as a subprocess on 127.0.0.1): the receipt reaches the stand-in and the printer class reads its reply.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterStandInTest {

    private static final String RECEIPT = "ESERCENTE DI PROVA\nPAGAMENTO CARTA\nIMPORTO EUR 12,50";

    private StandIn standIn;

    /** The till's cash point as the login leaves it cached (the printer classes read it at construction). */
    private static void cashPoint(PuntoCassa pc) throws Exception {
        Field field = MobiPOSApplication.class.getDeclaredField("pc");
        field.setAccessible(true);
        field.set(null, pc);
    }

    @Before
    public void setUp() throws Exception {
        cashPoint(new PuntoCassa(1, 1, "Cassa 1"));
    }

    @After
    public void tearDown() throws Exception {
        cashPoint(null);
        if (standIn != null) {
            standIn.stop();
        }
    }

    private ReplyPacketData printReceipt(ModelloEcr model, String address) {
        AbstractPrinter printer = AbstractPrinter.factoryPrinter(RuntimeEnvironment.getApplication(), new ModelPrinter(model, address));
        assertNotNull(printer);
        // as PrintRicevutaPosWorker: true, the printer class opens and closes its own connection
        return printer.stampaRicevutaPos(new PaymentPosResult("OK", "OK", RECEIPT, 0, 1, 12.5), true);
    }

    @Test
    public void rchPrintsTheReceipt() throws Exception {
        standIn = StandIn.start("devices/RchPrinter.java", StandIn.freePort());

        ReplyPacketData reply = printReceipt(ModelloEcr.RCHPRINTF, "127.0.0.1:" + standIn.port);

        assertTrue(reply.getErrorMessage() + "\n" + standIn.console(), reply.isSuccess());
        assertTrue(standIn.out(), standIn.out().contains("IMPORTO EUR 12,50"));
    }

    @Test
    public void epsonPrintsTheReceipt() throws Exception {
        standIn = StandIn.start("devices/EpsonPrinter.java", StandIn.freePort());

        ReplyPacketData reply = printReceipt(ModelloEcr.EPSONFP81, "127.0.0.1:" + standIn.port);

        assertTrue(reply.getErrorMessage() + "\n" + standIn.console(), reply.isSuccess());
        assertTrue(standIn.out(), standIn.out().contains("IMPORTO EUR 12,50"));
    }

    @Test
    public void axonPrintsTheReceiptOnItsFixedPort() throws Exception {
        standIn = StandIn.start("devices/AxonPrinter.java", 9101);

        ReplyPacketData reply = printReceipt(ModelloEcr.AXONSF20, "127.0.0.1");

        assertTrue(reply.getErrorMessage() + "\n" + standIn.console(), reply.isSuccess());
        assertTrue(standIn.out(), standIn.out().contains("IMPORTO EUR 12,50"));
    }

    @Test
    public void escPosPrintsTheReceiptOnItsFixedPort() throws Exception {
        standIn = StandIn.start("devices/EscPosPrinter.java", 9100);

        ReplyPacketData reply = printReceipt(ModelloEcr.TERMICA80, "127.0.0.1");

        // ESC/POS is one way: the reply is the printer class's own, after the bytes were sent
        assertTrue(reply.getErrorMessage() + "\n" + standIn.console(), reply.isSuccess());
        Thread.sleep(500);
        assertTrue(standIn.out(), standIn.out().contains("IMPORTO EUR 12,50"));
    }
}

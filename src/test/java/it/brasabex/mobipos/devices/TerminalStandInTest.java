package it.brasabex.mobipos.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;

import it.brasabex.eletronicpayment.apollogp.models.ApolloGPBodyPaymentRequest;
import it.brasabex.eletronicpayment.apollogp.models.ApolloGPPaymentResponse;
import it.brasabex.eletronicpayment.apollogp.protocol.ApolloGlobalPayments;
import it.brasabex.eletronicpayment.sumup.controllers.SumupController;
import it.brasabex.eletronicpayment.sumup.models.SumupCheckout;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.models.configurazione.pos.ApolloCf;
import it.brasabex.mobipos.models.configurazione.pos.EPay17;
import it.brasabex.mobipos.models.configurazione.pos.PayTef;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.workers.epayments.library17.Pagamento17PosWorker;
import it.brasabex.mobipos.workers.epayments.paytef.PaymentPayTefWorker;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A card payment of 12.50 on each payment terminal's stand-in (stubs/terminals, run as a subprocess on
 * 127.0.0.1), with the till's POS configuration pointing at it: through the app's payment worker where it needs
 * no printer or till row (protocol 17, PayTef), else through the library call the worker makes (Apollo, SumUp).
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalStandInTest {

    private StandIn standIn;
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        System.clearProperty("mobipos.sumup_endpoint");
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** What the worker hands to the till's payment listener. */
    private static final class Outcome implements PosController.PagamentoListner {
        final AtomicReference<String> result = new AtomicReference<>();
        double total;
        PaymentPosResult response;

        @Override
        public void ErrorPagamento(String messageException, String errorDescription, boolean online) {
            result.set("error " + messageException + " " + errorDescription);
        }

        @Override
        public void CancelPagamento(String messageException) {
            result.set("cancel " + messageException);
        }

        @Override
        public void CompletePagamento(double totale, PaymentPosResult response) {
            this.total = totale;
            this.response = response;
            result.set("complete");
        }
    }

    /** Runs the worker as the app does and waits (bounded) for its result on the main looper. */
    private static String run(AsyncTask<Void, ?, ?> worker, Outcome outcome) throws Exception {
        worker.execute();
        long end = System.currentTimeMillis() + 30000;
        while (outcome.result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result from the worker", outcome.result.get());
        return outcome.result.get();
    }

    @Test
    public void protocol17PaymentThroughTheWorker() throws Exception {
        // as on the device: the worker formats the amount in the default locale, the terminal takes "12,50"
        Locale.setDefault(Locale.ITALY);
        standIn = StandIn.start("terminals/Protocol17.java", StandIn.freePort(), "9.99");
        EPay17 ePay17 = new EPay17(1, ModelloPos.PROTOCOLLO_17, "POS", "127.0.0.1", standIn.port, 0, "7", "00001234");
        Outcome outcome = new Outcome();

        String result = run(new Pagamento17PosWorker(RuntimeEnvironment.getApplication(), ePay17, null, null, 12.5, outcome), outcome);

        assertEquals(standIn.out(), "complete", result);
        assertEquals(12.5, outcome.total, 0);
        assertTrue(standIn.out(), standIn.out().contains("12.50"));
    }

    @Test
    public void payTefPaymentThroughTheWorker() throws Exception {
        standIn = StandIn.start("terminals/PayTef.java", StandIn.freePort(), "9.99");
        PayTef payTef = new PayTef(1, ModelloPos.PAYTEF, "PayTef", "127.0.0.1", standIn.port, 0);
        Outcome outcome = new Outcome();

        String result = run(new PaymentPayTefWorker(RuntimeEnvironment.getApplication(), payTef, null, null, 12.5, "REF-1", outcome), outcome);

        assertEquals(standIn.out(), "complete", result);
        assertEquals(12.5, outcome.total, 0);
        assertTrue(standIn.out(), standIn.out().contains("PAYMENT 12.50 APPROVED"));
    }

    @Test
    public void apolloCardPaymentIsApproved() throws Exception {
        standIn = StandIn.start("terminals/Apollo.java", StandIn.freePort(), "9.99");
        ApolloCf apolloCf = new ApolloCf(1, ModelloPos.APOLLO, "Apollo", "127.0.0.1", standIn.port, 0, "", "");

        // the request PagamentoApolloPosWorker builds for a card payment
        ApolloGPPaymentResponse response = new ApolloGlobalPayments(apolloCf).payment(
                new ApolloGPBodyPaymentRequest("20240105143000_42", "1", "SALE", 12.5, "HKD", "CARD", null));

        assertEquals(200, response.getHttpCode());
        assertEquals(response.getRawJsonResponse(), "0000", response.getResponseCode());
        assertTrue(standIn.out(), standIn.out().contains("20240105143000_42"));
    }

    @Test
    public void sumupCheckoutOnAPairedReader() throws Exception {
        standIn = StandIn.start("terminals/SumUp.java", StandIn.freePort(), "9.99");
        System.setProperty("mobipos.sumup_endpoint", "http://127.0.0.1:" + standIn.port + "/v0.1/");
        SumUpCf sumUpCf = new SumUpCf(1, ModelloPos.SUMUP, "SumUp", Base64.encodeToString("7key|MC123".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), 7, 0);
        SumupController controller = new SumupController(sumUpCf, message -> { });

        assertEquals(201, controller.pairDevice(new SumupDevice("PAIR01", "Cassa 1")).getHttpCode());
        HttpResponse readers = controller.getDevicesList();
        SumupDevice reader = new SumupDevice(readers.getJsonObject().getJSONArray("items").getJSONObject(0));
        // as SumupPagamentoPosWorker: checkout on the reader, then the transaction's status
        assertEquals(201, controller.checkout(reader, new SumupCheckout("cli-42", 12.5, "EUR", "")).getHttpCode());
        HttpResponse status = controller.getTransactionStatus("cli-42");

        assertEquals(200, status.getHttpCode());
        assertEquals("SUCCESSFUL", status.getJsonObject().getString("status"));
        assertTrue(standIn.out(), standIn.out().contains("cli-42"));
    }
}

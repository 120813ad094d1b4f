package it.brasabex.mobipos.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;

import it.brasabex.eletronicpayment.sumup.interfaces.SumupDeviceActionHandler;
import it.brasabex.eletronicpayment.sumup.models.SumupDevice;
import it.brasabex.eletronicpayment.sumup.workers.SumupPairUnpairDeviceWorker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.PosController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;
import it.brasabex.mobipos.models.epayment.PaymentPosResult;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.workers.epayments.satispay.PaymentSatispayStatusWorker;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A card payment of 12.50 on each payment terminal's stand-in (stubs/terminals, run as a subprocess on 127.0.0.1),
 * the till's terminal (tb_conf_pos) pointing at it, started as the payments dialog starts it
 * (PosController.posPayment with the till's first terminal) and ending in the dialog's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminalStandInTest {

    private StandIn standIn, ssa;
    private File made;
    private HttpServer cloud;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        System.clearProperty("mobipos.sumup_endpoint");
        if (standIn != null) {
            standIn.stop();
        }
        if (ssa != null) {
            ssa.stop();
        }
        if (cloud != null) {
            cloud.stop(0);
        }
        if (made != null) {
            try (Stream<Path> tree = Files.walk(made.toPath())) {
                tree.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }

    /** What the terminal's worker hands to the payments dialog's listener. */
    private static final class Outcome implements PosController.PagamentoListner {
        final AtomicReference<String> result = new AtomicReference<>();
        double total;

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
            result.set("complete");
        }
    }

    /** The till's terminal of the given model at the stand-in, then 12.50 paid on it as PaymentsDialog pays. */
    private Outcome pay(ModelloPos modello, JSONObject conf) {
        return pay(modello, standIn.port, conf);
    }

    private Outcome pay(ModelloPos modello, int port, JSONObject conf) {
        Till.row("tb_conf_pos", "modello", modello.getId(), "descrizione", "POS", "ip", "127.0.0.1", "porta", port,
                "configurazioni_aggiuntive", conf);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PuntoCassa pc = MobiPOSApplication.resetPc(activity);
        CustomProgressDialog progress = new CustomProgressDialog(activity, R.string.waiting, R.string.loadingOperation);
        progress.show();
        Outcome outcome = new Outcome();
        PosController.posPayment("CARTE", activity, pc, pc.getPosPayments().get(0), progress, 12.5, outcome, 0, MobiPOSApplication.getAo(activity));
        Till.await(outcome.result::get, "no result from the terminal");
        return outcome;
    }

    @Test
    public void protocol17Payment() throws Exception {
        Locale.setDefault(Locale.ITALY); // as on the device: the terminal takes "12,50"
        standIn = StandIn.start("terminals/Protocol17.java", StandIn.freePort(), "9.99");

        Outcome outcome = pay(ModelloPos.PROTOCOLLO_17, new JSONObject().put("ingenico17_cassa", "7").put("ingenico17_device", "00001234"));

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(12.5, outcome.total, 0);
        assertTrue(standIn.out(), standIn.out().contains("12.50"));
    }

    /** A device whose locale writes "12.50" with a point: the terminal still gets the amount it reads. */
    @Test
    public void protocol17PaymentInAnEnglishLocale() throws Exception {
        Locale.setDefault(Locale.US);
        standIn = StandIn.start("terminals/Protocol17.java", StandIn.freePort(), "9.99");

        Outcome outcome = pay(ModelloPos.PROTOCOLLO_17, new JSONObject().put("ingenico17_cassa", "7").put("ingenico17_device", "00001234"));

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertTrue(standIn.out(), standIn.out().contains("PAYMENT 12.50 APPROVED"));
    }

    /**
     * Protocol 17: the terminal takes the payment command and closes the connection without an answer. The payment
     * ends in an error instead of the worker spinning on the closed stream.
     */
    @Test
    public void protocol17TerminalClosesTheConnection() throws Exception {
        Locale.setDefault(Locale.ITALY);
        try (ServerSocket terminal = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            terminal.setSoTimeout(30000);
            Thread thread = new Thread(() -> {
                try (Socket socket = terminal.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    StringBuilder frame = new StringBuilder();
                    for (int c; (c = in.read()) != -1; ) {
                        if (c != 3) {
                            frame.append((char) c);
                            continue;
                        }
                        in.read(); // LRC
                        if (!frame.toString().startsWith("0E", 9)) {
                            return; // the command: closed unanswered
                        }
                        out.write(new byte[]{6, 3, 0x7f ^ 6 ^ 3}); // the receipt request's ACK
                        frame.setLength(0);
                    }
                } catch (Exception ignored) {
                    // the test's assertions report what is missing
                }
            });
            thread.start();

            Outcome outcome = pay(ModelloPos.PROTOCOLLO_17, terminal.getLocalPort(),
                    new JSONObject().put("ingenico17_cassa", "7").put("ingenico17_device", "00001234"));

            assertTrue(outcome.result.get(), outcome.result.get().startsWith("error"));
            thread.join(10000);
        }
    }

    /**
     * The POS operations of a Protocol 17 terminal (OperationPosDialog, as the cash register functions open it) on a
     * till without meal vouchers (no BPE e-value): neither the BPE closure nor the realignment of its progressive.
     */
    @Test
    public void posOperationsWithoutMealVouchersOfferNoRealignment() throws Exception {
        Till.row("tb_conf_pos", "modello", ModelloPos.PROTOCOLLO_17.getId(), "descrizione", "POS", "ip", "127.0.0.1", "porta", StandIn.freePort(),
                "configurazioni_aggiuntive", new JSONObject().put("ingenico17_cassa", "7").put("ingenico17_device", "00001234"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PuntoCassa pc = MobiPOSApplication.resetPc(activity);
        Constructor<?> dialog = Class.forName("it.brasabex.mobipos.dialogs.fiscal.OperationPosDialog") // its package's own
                .getDeclaredConstructor(Context.class, PuntoCassa.class, AbstractPosCF.class, Cassiere.class);
        dialog.setAccessible(true);
        Dialog operations = (Dialog) dialog.newInstance(activity, pc, pc.getPosChiusura().get(0), Till.cassiere());
        operations.show();

        assertEquals(View.GONE, operations.findViewById(R.id.btChiusuraBpe).getVisibility());
        assertEquals(View.GONE, operations.findViewById(R.id.resetProgressivoArgentea).getVisibility());
    }

    @Test
    public void payTefPayment() throws Exception {
        standIn = StandIn.start("terminals/PayTef.java", StandIn.freePort(), "9.99");

        Outcome outcome = pay(ModelloPos.PAYTEF, new JSONObject());

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(12.5, outcome.total, 0);
        assertTrue(standIn.out(), standIn.out().contains("PAYMENT 12.50 APPROVED"));
    }

    @Test
    public void apolloCardPayment() throws Exception {
        standIn = StandIn.start("terminals/Apollo.java", StandIn.freePort(), "9.99");

        Outcome outcome = pay(ModelloPos.APOLLO, new JSONObject());

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(12.5, outcome.total, 0);
        assertTrue(standIn.out(), standIn.out().matches("(?s).*SALE 12.50 messageId .* APPROVED.*"));
    }

    /**
     * SumUp: a reader paired (as the SumUp settings dialog pairs it), then the payment finds it among the merchant's
     * readers and checks out on it. Each call first looks up google.it (SumupController.hasInternet): under Maven
     * that name is this machine (src/test/resources/hosts).
     */
    @Test
    public void sumupCheckoutOnAPairedReader() throws Exception {
        standIn = StandIn.start("terminals/SumUp.java", StandIn.freePort(), "9.99");
        System.setProperty("mobipos.sumup_endpoint", "http://127.0.0.1:" + standIn.port + "/v0.1/");
        String config = Base64.encodeToString("0sup_sk_test|MC123".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        SumUpCf sumUpCf = new SumUpCf(1, ModelloPos.SUMUP, "SumUp", config, 0, 0);
        AtomicReference<HttpResponse> paired = new AtomicReference<>();
        new SumupPairUnpairDeviceWorker(new SumupDeviceActionHandler() {
            @Override
            public void complete(HttpResponse httpResponse) {
                paired.set(httpResponse);
            }

            @Override
            public void error(HttpResponse httpResponse) {
                paired.set(httpResponse);
            }
        }, sumUpCf, new SumupDevice("PAIR01", "Cassa 1"), SumupDeviceActionHandler.ActionPair, MainLogger.getInstance(Till.context())).execute();
        assertEquals(201, Till.await(paired::get, "no answer to the pairing").getHttpCode());

        Outcome outcome = pay(ModelloPos.SUMUP, new JSONObject().put("sumup_config", config));

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(12.5, outcome.total, 0);
        assertTrue(standIn.out(), standIn.out().contains("CHECKOUT 12.50 EUR reader rdr_1"));
    }

    /** The shop's cloud on this machine, its Satispay service answering every status read with the given payment. */
    private int satispayCloud(String status, boolean expired) throws Exception {
        byte[] payment = ("{\"payment\":{\"id\":\"pay1\",\"type\":\"TO_BUSINESS\",\"amount_unit\":1250,\"currency\":\"EUR\",\"status\":\"" + status
                + "\",\"expired\":" + expired + ",\"insert_date\":\"2024-05-02T10:00:00.000Z\",\"expire_date\":\"2024-05-02T10:02:00.000Z\"}}").getBytes(StandardCharsets.UTF_8);
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.createContext("/ws/punto-cassa-api.php/satispay/payment/get", exchange -> {
            exchange.sendResponseHeaders(200, payment.length);
            exchange.getResponseBody().write(payment);
            exchange.close();
        });
        cloud.start();
        return cloud.getAddress().getPort();
    }

    /** A Satispay payment's status read once, without polling: the payment the cloud answers is reported. */
    @Test
    public void satispayStatusReadOnce() throws Exception {
        Till.cloud(satispayCloud("ACCEPTED", false));
        Outcome outcome = new Outcome();
        new PaymentSatispayStatusWorker(Till.context(), "pay1", false, 12.5, outcome).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Till.await(outcome.result::get, "no status read");

        assertEquals("complete", outcome.result.get());
        assertEquals(12.5, outcome.total, 0);
    }

    /** A Satispay payment the customer leaves pending until it expires: the polling ends and reports it expired. */
    @Test
    public void satispayPaymentExpiredWhilePending() throws Exception {
        Till.cloud(satispayCloud("PENDING", true));
        Outcome outcome = new Outcome();
        new PaymentSatispayStatusWorker(Till.context(), "pay1", true, 12.5, outcome).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Till.await(outcome.result::get, "the polling goes on");

        assertEquals("error " + Till.context().getString(R.string.satispayExpired) + " ", outcome.result.get());
    }

    /**
     * Meal vouchers and Satispay on the till's Argentea terminal, started as the payments dialog starts them
     * (PosController.posPaymentBpe, posPaymentSatispay): the login writes MONETICA.INI from the terminal's row into the
     * device's storage, where the library reads it (/storage/emulated/0/EPP2); the meal vouchers go to the POS stand-in
     * at PORTA_BPE, Satispay to the SSA server stand-in at IP1/PORTA1.
     */
    @Test
    public void argenteaMealVouchersAndSatispay() throws Exception {
        Locale.setDefault(Locale.ITALY); // as on the device: the workers take the cents from "12,50"
        argenteaPays();
    }

    /** The same on a device whose locale writes "12.50" with a point: the same cents reach the terminals. */
    @Test
    public void argenteaMealVouchersAndSatispayInAnEnglishLocale() throws Exception {
        Locale.setDefault(Locale.US);
        argenteaPays();
    }

    private void argenteaPays() throws Exception {
        standIn = StandIn.start("terminals/Argentea.java", StandIn.freePort(), "9.99");
        ssa = StandIn.start("terminals/ArgenteaSSA.java", StandIn.freePort(), "9.99");
        Till.row("tb_conf_pos", "modello", ModelloPos.VERIFONE_VX.getId(), "descrizione", "POS", "ip", "127.0.0.1", "porta", standIn.port,
                "configurazioni_aggiuntive", new JSONObject().put("argentea_porta_bpe", standIn.port).put("argentea_satispay", 1)
                        .put("argentea_satispay_ip", "127.0.0.1").put("argentea_satispay_porta", ssa.port).put("argentea_satispay_rupp", "0000000012345678"));
        File storage = new File("/storage/emulated/0");
        for (File f = new File(storage, "EPP2"); !f.exists(); f = f.getParentFile())
            made = f;
        assertTrue("cannot make " + storage, storage.isDirectory() || storage.mkdirs());
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        Activity counter = Till.login();
        PuntoCassa pc = MobiPOSApplication.getPc(counter);
        AbstractPosCF argentea = pc.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).get(0);

        CustomProgressDialog progress = new CustomProgressDialog(counter, R.string.waiting, R.string.loadingOperation);
        Outcome vouchers = new Outcome();
        PosController.posPaymentBpe(counter, pc, argentea, progress, 12.5, vouchers);
        Till.await(vouchers.result::get, "no result from the meal vouchers");
        Outcome satispay = new Outcome();
        PosController.posPaymentSatispay(counter, pc, argentea, progress, 12.5, satispay);
        Till.await(satispay.result::get, "no result from Satispay");

        assertEquals(standIn.out(), "complete", vouchers.result.get());
        assertTrue(standIn.out(), standIn.out().contains("MEAL VOUCHERS 12.50 APPROVED"));
        assertEquals(ssa.out(), "complete", satispay.result.get());
        assertTrue(ssa.out(), ssa.out().contains("SATISPAY 12.50 APPROVED"));
    }
}

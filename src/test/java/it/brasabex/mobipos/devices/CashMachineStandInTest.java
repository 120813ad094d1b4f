package it.brasabex.mobipos.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import it.brasabex.eventbus.RefreshUIEvent;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.evalue.PrelievoType;
import it.brasabex.mobipos.fragments.cashdrawer.DITabPagAmico;
import it.brasabex.mobipos.interfaces.drawer.IDrawerInventory;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.services.drawers.GloryService;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A cash payment of 12.50 on each cash machine's stand-in (stubs/cashmachines, run as a subprocess on 127.0.0.1),
 * the till's drawer (its row of tb_punti_cassa) pointing at it, started as the payments dialog starts it
 * (CassettoController.payment): the customer inserts 20.00, the stand-in gives change from its counts, and the
 * drawer's worker tells the dialog's listener. Glory and Cima are left out: their libraries' transport,
 * SSLCertificateSocketFactory.getInsecure, fails on this JVM host.
 */
@RunWith(RobolectricTestRunner.class)
public class CashMachineStandInTest {

    private StandIn standIn;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
    }

    @After
    public void tearDown() throws Exception {
        if (standIn != null) {
            standIn.stop();
        }
    }

    /** What the drawer's worker hands to the payments dialog's listener. */
    private static final class Outcome implements CassettoController.PagamentoListner {
        final AtomicReference<String> result = new AtomicReference<>();
        double importo;

        @Override
        public void CompletePagamento(double importo, double resto) {
            this.importo = importo;
            result.set("complete");
        }

        @Override
        public void ErrorPagamento(String errore, DialogType tipo, boolean resto) {
            result.set("error " + errore);
        }

        @Override
        public void RimuovereMonete() {
            result.set("remove coins");
        }

        @Override
        public void CancelPagamento() {
            result.set("cancel");
        }

        @Override
        public void ResetCassetto(boolean operazioneRiuscita) {
        }

        @Override
        public void CassettoNonPronto() {
            result.set("not ready");
        }

        @Override
        public void ShowPopUpMessage(String messaggio, View.OnClickListener listener) {
        }
    }

    /** A screen of the till whose drawer is of the given model and settings (columns of tb_punti_cassa). */
    private FragmentActivity till(ModelloCassetto modello, Object... columnsAndValues) {
        ContentValues drawer = new ContentValues();
        drawer.put("id_modello_cassetto", modello.getId());
        for (int i = 0; i < columnsAndValues.length; i += 2)
            drawer.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DBHandler.getInstance(Till.context()).getWritableDatabase().update("tb_punti_cassa", drawer, "_id = ?", new String[]{String.valueOf(Till.PC)});
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MobiPOSApplication.resetPc(activity);
        return activity;
    }

    /** The till's drawer of the given model and settings, then 12.50 paid on it. */
    private Outcome pay(ModelloCassetto modello, Object... columnsAndValues) {
        FragmentActivity activity = till(modello, columnsAndValues);
        Outcome outcome = new Outcome();
        // as PaymentsDialog.pagamentoCassetto
        ProgressCustomDialogCassetto progress = new ProgressCustomDialogCassetto(activity, 12.5, 0.0, true);
        CassettoController.payment(activity, Till.cassiere(), progress, 12.5, 12.5, outcome, false);
        Till.await(outcome.result::get, "no result from the drawer");
        return outcome;
    }

    @Test
    public void cashlogyPayment() throws Exception {
        standIn = StandIn.start("cashmachines/Cashlogy.java", StandIn.freePort());

        Outcome outcome = pay(ModelloCassetto.LOGY, "ip_modello_cassetto", "127.0.0.1", "porta_modello_cassetto", standIn.port);

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertTrue(standIn.out(), standIn.out().contains("amount 12.5 operator Operatore"));
        // the customer inserts a 20.00 note for 12.50: 7.50 back
        assertEquals(20.0, outcome.importo, 0.001);
    }

    @Test
    public void cashMaticPaymentOnItsFixedPort() throws Exception {
        standIn = StandIn.start("cashmachines/CashMatic.java", 50100);

        Outcome outcome = pay(ModelloCassetto.CASHMATIC, "ip_modello_cassetto", "127.0.0.1", "password_cassetto", "password_di_24_caratteri");

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(20.0, outcome.importo, 0.001);
        assertTrue(standIn.out(), standIn.out().contains("payment done: inserted"));
    }

    @Test
    public void pagAmicoPayment() throws Exception {
        standIn = StandIn.start("cashmachines/PagAmico.java", StandIn.freePort());

        Outcome outcome = pay(ModelloCassetto.PAGAMICO, "ip_modello_cassetto", "127.0.0.1", "porta_modello_cassetto", standIn.port);

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(20.0, outcome.importo, 0.001);
        assertTrue(standIn.out(), standIn.out().contains("received IN001250"));
    }

    /** A listener of the drawer tab that keeps each call by its name, with its first argument. */
    private static <T> T calls(Class<T> type, Map<String, Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> calls.put(method.getName(), args[0])));
    }

    /**
     * The drawer inventory's bag transfer on PagAmico with every piece selected (as its "select all" does): only the
     * notes go to the box, and the amount it reports (which the dialog records as the bag's movement) is theirs.
     */
    @Test
    public void pagAmicoBagTransferReportsTheNotesMoved() throws Exception {
        standIn = StandIn.start("cashmachines/PagAmico.java", StandIn.freePort());
        FragmentActivity activity = till(ModelloCassetto.PAGAMICO, "ip_modello_cassetto", "127.0.0.1", "porta_modello_cassetto", standIn.port);
        // as DrawerInventoryDialog: its tab, the inventory read, all selected, the bag transfer
        DITabPagAmico tab = new DITabPagAmico(activity, (PagamicoConfiguration) MobiPOSApplication.getPc(activity).getDrawerConfiguration());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Map<String, Object> calls = new HashMap<>();
        tab.AggiornaInventario(null, calls(IDrawerInventory.InventoryDrawerListner.class, calls), true);
        Till.await(() -> calls.containsKey("UpdateTotali"), "no inventory: " + calls);
        tab.PredisponePrelievo(PrelievoType.TUTTO);
        tab.TrasferisciValigia(calls(IDrawerInventory.InventoryDrawerOperation.class, calls));
        Till.await(() -> calls.containsKey("CompleteComunicatoin"), "no transfer: " + calls);

        // the stand-in's ten notes in each cassette, 5.00 to 200.00; its coins stay in the drawer
        assertTrue(standIn.out(), standIn.out().contains("moved to the box 3850.00 of 3850.00"));
        assertEquals(3850.0, (Double) calls.get("CompleteComunicatoin"), 0.001);
    }

    @Test
    public void safeMoneyPaymentOnItsFixedPort() throws Exception {
        standIn = StandIn.start("cashmachines/SafeMoney.java", 7409);

        Outcome outcome = pay(ModelloCassetto.SAFE_MONEY, "ip_modello_cassetto", "127.0.0.1", "password_cassetto", "1234");

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(20.0, outcome.importo, 0.001);
        assertTrue(standIn.out(), standIn.out().contains("payment 12.50"));
    }

    @Test
    public void automaticCashPaymentOverHttps() throws Exception {
        standIn = StandIn.start("cashmachines/AutomaticCash.java", StandIn.freePort());

        Outcome outcome = pay(ModelloCassetto.VNE, "ip_modello_cassetto", "127.0.0.1:" + standIn.port);

        assertEquals(standIn.out(), "complete", outcome.result.get());
        assertEquals(20.0, outcome.importo, 0.001);
    }

    /** The actions GloryService posts to the screens. */
    public static final class Screens {
        final List<Integer> actions = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(RefreshUIEvent event) throws Exception {
            actions.add(new JSONObject(event.getMessage()).getInt("Action"));
        }
    }

    @Test
    public void gloryChangeCancelledIsNotReportedAsCompleted() throws Exception {
        int eventPort = StandIn.freePort();
        ContentValues drawer = new ContentValues();
        drawer.put("id_modello_cassetto", ModelloCassetto.GLORY_CI5.getId());
        // the device's address as its settings hold it (host:port), and the port its events come to
        drawer.put("ip_modello_cassetto", "127.0.0.1:" + StandIn.freePort());
        drawer.put("porta_modello_cassetto", eventPort);
        drawer.put("glory_heartbeat", 60);
        DBHandler.getInstance(Till.context()).getWritableDatabase().update("tb_punti_cassa", drawer, "_id = ?", new String[]{String.valueOf(Till.PC)});
        MobiPOSApplication.resetPc(Till.context());
        Screens screens = new Screens();
        EventBus.getDefault().register(screens);
        ServiceController<GloryService> service = Robolectric.buildService(GloryService.class).create();
        try {
            // the device's status events, as the Glory stand-in sends them: a change waits for cash, is cancelled,
            // gives the money back and goes idle; then the next change waits for cash
            StringBuilder events = new StringBuilder();
            for (int status : new int[]{3, 9, 5, 1, 3})
                events.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BbxEventRequest><StatusChangeEvent><Status>").append(status)
                        .append("</Status><Amount>1250</Amount><Error>0</Error><User></User><SeqNo></SeqNo></StatusChangeEvent></BbxEventRequest>");
            Till.await(() -> {
                try (Socket socket = new Socket("127.0.0.1", eventPort)) {
                    OutputStream out = socket.getOutputStream();
                    out.write(events.toString().getBytes(StandardCharsets.UTF_8));
                    return true;
                } catch (Exception notListeningYet) {
                    return false;
                }
            }, "the service does not listen for the device's events");
            Till.await(() -> screens.actions.size() >= 5, "events not posted: " + screens.actions);

            // waiting (9, 17), cancelled (10), waiting (9, 17): no "sale completed" (8) after the cancel
            assertEquals(List.of(9, 17, 10, 9, 17), screens.actions);
        } finally {
            service.destroy();
            EventBus.getDefault().unregister(screens);
        }
    }
}

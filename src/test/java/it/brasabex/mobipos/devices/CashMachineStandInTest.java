package it.brasabex.mobipos.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.CassettoController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.drawer.ProgressCustomDialogCassetto;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.model.ModelloCassetto;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    /** The till's drawer of the given model and settings (columns of tb_punti_cassa), then 12.50 paid on it. */
    private Outcome pay(ModelloCassetto modello, Object... columnsAndValues) {
        ContentValues drawer = new ContentValues();
        drawer.put("id_modello_cassetto", modello.getId());
        for (int i = 0; i < columnsAndValues.length; i += 2)
            drawer.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DBHandler.getInstance(Till.context()).getWritableDatabase().update("tb_punti_cassa", drawer, "_id = ?", new String[]{String.valueOf(Till.PC)});
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MobiPOSApplication.resetPc(activity);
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
}

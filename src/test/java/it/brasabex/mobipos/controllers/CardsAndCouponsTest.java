package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.cards.fidelity.CheckEditPuntiFidelityDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.gui.PaymentButton;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Gift cards at the counter, with the shop's cloud (stubs/cloud, a subprocess on a free port, the activation's
 * ws_endpoint at it) and the Epson printer stand-in as the till's printer: a gift card sold and then paid with by its
 * number. (The receipt coupons from the cloud: CloudCallsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class CardsAndCouponsTest {

    private static final int PROFILO_GIFT = 5, PROFILO_VALORE = 6;
    private static StandIn cloud;
    private StandIn epson;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandIn.cloud("{\"tb_fidelity_profili\":[{\"_id\":" + PROFILO_GIFT + ",\"descrizione\":\"Gift\",\"tipo_raccolta\":6,\"prefix\":\"GC\"}]}");
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    /** The till behind its login, its ws_endpoint at the cloud, its printer (Epson, model 12) at the stand-in, its subtotal key shown. */
    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        epson = StandIn.start("devices/EpsonPrinter.java", StandIn.freePort());
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET id_modello_ecr = 12, ip_address = ?, visualizza_tasto_subtotale = 1",
                new Object[]{"127.0.0.1:" + epson.port});
        MobiPOSApplication.resetPc(Till.context());
        Till.cloud(cloud.port);
    }

    @After
    public void tearDown() throws Exception {
        epson.stop();
    }

    /**
     * A gift card of 25.00 sold at the counter: paying the sale has the cloud issue it, its number on the slip. The next
     * sale is paid with it: its number typed in the payments dialog's gift card search finds the card of its holder,
     * the receipt takes the payment and the till records it on the card.
     */
    @Test
    public void giftCardSoldThenPaidWithByItsNumber() throws Exception {
        Till.row("tb_fidelity_profili", "_id", PROFILO_GIFT, "descrizione", "Gift", "tipo_raccolta", 6, "prefix", "GC", "id_iva", Till.IVA,
                "stampa_numero_card", 1);
        Activity counter = Till.login();

        giftCardFunctions(counter).findViewById(R.id.btRilascia).performClick();
        Dialog card = Till.dialogWith(R.id.edtSaldoCaricato);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the dialog loads the profiles after 150 ms
        Till.await(() -> ((TextView) card.findViewById(R.id.title)).getText().length() > 0, "no gift profile loaded");
        ((EditText) card.findViewById(R.id.name)).setText("Anna");
        ((EditText) card.findViewById(R.id.surname)).setText("Bianchi");
        ((EditText) card.findViewById(R.id.email)).setText("anna@example.com");
        ((EditText) card.findViewById(R.id.edtSaldoCaricato)).setText("25");
        card.findViewById(R.id.btSalva).performClick();
        Till.settle();
        counter.findViewById(R.id.scontrinoContanti).performClick();
        Matcher number = Till.await(() -> {
            Matcher m = Pattern.compile("GC\\d{8}").matcher(out(epson));
            return m.find() ? m : null;
        }, "the card was not issued: " + out(epson));
        awaitClosed(counter);
        assertTrue(out(epson), out(epson).contains("ANNA BIANCHI"));

        scan(counter, Till.BARCODE_ACQUA);
        counter.findViewById(R.id.subtotal).performClick();
        PaymentsDialog payments = Till.await(() -> {
            PaymentsDialog d = (PaymentsDialog) ((FragmentActivity) counter).getSupportFragmentManager().findFragmentByTag(PaymentsDialog.TAG);
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        }, "no payments dialog");
        Till.find(payments.getDialog().getWindow().getDecorView(), v -> v instanceof PaymentButton && v.getId() == PaymentButton.ID_GIFT_CARD).performClick();
        Dialog pay = Till.dialogWith(R.id.txtSaldato);
        ((EditText) pay.findViewById(R.id.edtSearch)).setText(number.group());
        pay.findViewById(R.id.btsearch).performClick();
        Dialog amount = Till.dialogWith(R.id.gift_conferma);
        assertEquals("ANNA BIANCHI", ((TextView) amount.findViewById(R.id.txtNominativo)).getText().toString());
        assertEquals("the balance issued, not sent yet", "25.00", ((TextView) amount.findViewById(R.id.txtSaldoDisponibile)).getText().toString());
        assertEquals("1.00", ((TextView) amount.findViewById(R.id.txtImportoDigitato)).getText().toString());
        amount.findViewById(R.id.gift_conferma).performClick();
        Till.settle();
        pay.findViewById(R.id.btClose).performClick();
        awaitClosed(counter);

        String receipt = out(epson).substring(out(epson).lastIndexOf("== COMMERCIAL DOCUMENT =="));
        assertTrue(receipt, receipt.contains("ACQUA  1.00"));
        assertTrue(receipt, receipt.matches("(?s).*PAYMENT SCONTO A PAGARE .* 1\\.00.*"));
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery("SELECT operazione FROM tb_venban_storico_card"
                + " WHERE id_venban = 2 AND id_card = 1", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(CardOperazioneType.PAGAMENTO.getValue(), c.getInt(0));
        }
    }

    /**
     * A value card (profile ACCUMULO_VALORE_QTA, scores in hundredths) with 0.00 taken: the operator edits its scores
     * to 1.15 taken, and the cloud and the till keep 115 hundredths (1.15 * 100 is 114.999... in binary).
     */
    @Test
    public void valueCardScoreEditKeepsTheTypedHundredths() throws Exception {
        String profile = "{\"_id\":" + PROFILO_VALORE + ",\"descrizione\":\"Valore\",\"tipo_raccolta\":8,\"prefix\":\"FV\"}";
        String card = "{\"_id\":1,\"nome\":\"Luca\",\"cognome\":\"Verdi\",\"fidelity_card\":\"FV00000001\",\"id_profilo_fidelity\":"
                + PROFILO_VALORE + ",\"punti_presi\":0,\"punti_usati\":0,\"punti_disponibili\":0}";
        StandIn own = StandIn.cloud("{\"tb_fidelity_profili\":[" + profile + "],\"tb_fidelity\":[" + card + "]}");
        try {
            Till.cloud(own.port);
            Till.row("tb_fidelity_profili", "_id", PROFILO_VALORE, "descrizione", "Valore", "tipo_raccolta", 8, "prefix", "FV", "id_iva", Till.IVA);
            Till.row("tb_fidelity", "_id", 1, "nome", "Luca", "cognome", "Verdi", "fidelity_card", "FV00000001", "id_profilo_fidelity", PROFILO_VALORE, "sesso", "m");
            Activity counter = Till.open(TavoloActivity.class);
            DBHandler db = DBHandler.getInstance(Till.context());
            // as the fidelity card list's "check points" button opens it for the selected card
            Fidelity fd = db.getFidelityFromFidelityId(1, false);
            new CheckEditPuntiFidelityDialog(counter, Till.cassiere(), fd, db.getFidelityProfileById(fd.getIdProfilo(), null)).show();
            Dialog scores = Till.dialogWith(R.id.editUpdateFidelity);
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS); // the scores are read from the cloud after 300 ms
            EditText presi = scores.findViewById(R.id.puntipresi);
            Till.await(() -> presi.getText().length() > 0, "no scores read");

            scores.findViewById(R.id.editUpdateFidelity).performClick();
            presi.setText("1.15");
            ((EditText) scores.findViewById(R.id.puntiusati)).setText("0");
            presi.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            scores.findViewById(R.id.apply_fidelity_dialog).performClick();
            Dialog done = Till.dialogWith(R.id.textDialog);
            assertEquals(Till.context().getString(R.string.UpdateFidelityPointSuccess), ((TextView) done.findViewById(R.id.textDialog)).getText().toString());

            try (Cursor c = db.getReadableDatabase().rawQuery("SELECT punti_presi FROM tb_fidelity WHERE _id = 1", null)) {
                assertTrue(c.moveToFirst());
                assertEquals(115, c.getInt(0));
            }
        } finally {
            Till.cloud(cloud.port);
            own.stop();
        }
    }

    /** The gift and prepaid card item of the counter's options menu, with gift card chosen: the dialog of its functions. */
    private static Dialog giftCardFunctions(Activity counter) {
        Menu menu = Till.view(counter, R.id.toolbar, Toolbar.class).getMenu();
        assertTrue("no card item in the menu", menu.findItem(R.id.action_gift_prepagate).isVisible());
        menu.performIdentifierAction(R.id.action_gift_prepagate, 0);
        Dialog functions = Till.dialogWith(R.id.buttonGiftCard);
        functions.findViewById(R.id.buttonGiftCard).performClick();
        return functions;
    }

    /** A code read by the scanner, which types into the counter's barcode field and ends with Enter. */
    private static void scan(Activity counter, String code) {
        EditText barcode = counter.findViewById(R.id.barcodeListener);
        for (char digit : code.toCharArray())
            barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Till.settle();
    }

    /** Until the paid sale is closed and the counter shows no rows. */
    private static void awaitClosed(Activity counter) {
        RecyclerView rows = counter.findViewById(R.id.listview);
        Till.await(() -> rows.getAdapter().getItemCount() == 0, "the sale was not closed");
    }

    private static String out(StandIn standIn) {
        try {
            return standIn.out();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

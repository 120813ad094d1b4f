package it.brasabex.mobipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.banco.PaymentsDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.products.SearchProductOnLocalDbDialog;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.gui.PaymentButton;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.formepagamento.FormaPagamentoTwo;
import it.brasabex.mobipos.models.products.Prodotto;

/**
 * The counter sale as the operator makes it after the login: products by their buttons and by barcode, a row's
 * quantity edited, a row voided, the payment in cash or through the payments dialog, with the till's fiscal
 * printer, payment terminal and cash machine set to the stand-ins of stubs/ on free ports.
 */
@RunWith(RobolectricTestRunner.class)
public class CounterSaleTest {

    private final List<StandIn> standIns = new ArrayList<>();
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        // the counter's pay keys, as the till's configuration shows them
        till("visualizza_tasto_contanti", 1, "show_carte", 1, "visualizza_tasto_subtotale", 1);
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        for (StandIn s : standIns)
            s.stop();
    }

    @Test
    public void counterSaleInCashPrintsTenderedAndChange() throws Exception {
        StandIn rch = fiscalPrinter();
        MobiPOSApplication.venbansIdToSync.clear();
        TavoloActivity banco = Till.open(TavoloActivity.class);

        product(banco, "Caffè").performClick();
        scan(banco, Till.BARCODE_ACQUA);
        assertEquals("[Caffè 1.0, Acqua 1.0]", rows(banco));

        // a second tap on the coffee row opens its editor: quantity 4
        row(banco, 0).performClick();
        row(banco, 0).performClick();
        Dialog edit = Till.dialogWith(R.id.ed_QtyProdotto);
        ((EditText) edit.findViewById(R.id.ed_QtyProdotto)).setText("4");
        edit.findViewById(R.id.editSeleziona).performClick();
        Till.settle();
        assertEquals("[Caffè 4.0, Acqua 1.0]", rows(banco));

        // a long tap voids the water, once confirmed
        row(banco, 1).performLongClick();
        ((ConfirmDialog) Till.dialogWith(R.id.textMessage)).performClickPositive();
        Till.settle();
        assertEquals("[Caffè 4.0]", rows(banco));
        assertEquals("4.80", ((TextView) banco.findViewById(R.id.importo_totale)).getText().toString());

        // 20 given in cash for 4.80
        keypad(banco, "20");
        banco.findViewById(R.id.scontrinoContanti).performClick();
        Till.await(() -> rows(banco).equals("[]"), "the sale stays open: " + rch.out());

        String paper = rch.out();
        assertTrue(paper, paper.contains("CAFFE  4.0 x 1.20  4.80"));
        assertTrue(paper, paper.contains("PAYMENT 1 20.00"));
        assertTrue(paper, paper.contains("TOTAL 4.80  CHANGE 15.20"));
        assertEquals("4.8 4.8 1 1", sale());
        // the paid sale waits for the sync service to send it at once
        assertTrue(MobiPOSApplication.venbansIdToSync.contains(DatabaseUtils.longForQuery(DBHandler.getInstance(Till.context()).getReadableDatabase(),
                "SELECT MAX(_id) FROM tb_venban", null)));
    }

    @Test
    public void paymentsDialogSplitsCashAndCard() throws Exception {
        StandIn rch = fiscalPrinter();
        StandIn pos = terminal("9.99");
        // one of the till's own payment forms, as the configuration sync writes it
        Till.row("tb_forme_pagamento_one", "_id", 1, "descrizione", "Altri pagamenti", "codice_ecr", 5);
        Till.row("tb_forme_pagamento_two", "id_forma_pagamento", 1, "descrizione", "Bonifico", "codice_ecr", 5);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        product(banco, "Caffè").performClick();
        product(banco, "Acqua").performClick();

        PaymentsDialog payments = payments(banco);
        keypad(dialogView(payments), "1");
        payButton(payments, PaymentButton.ID_CONTANTI).performClick();
        keypad(dialogView(payments), "1");
        Till.find(dialogView(payments), v -> v.getTag() instanceof FormaPagamentoTwo).performClick();
        // the card takes what is left, not the amount typed for the cash
        payButton(payments, PaymentButton.ID_CARTE).performClick();
        Till.await(() -> rows(banco).equals("[]"), "the sale stays open: " + pos.out() + rch.out());

        assertTrue(pos.out(), pos.out().contains("PAYMENT 0.20 APPROVED"));
        String paper = rch.out();
        assertTrue(paper, paper.contains("PAYMENT 1 1.00"));
        assertTrue(paper, paper.contains("PAYMENT 5 1.00"));
        assertTrue(paper, paper.contains("PAYMENT 4 0.20"));
        assertTrue(paper, paper.contains("TOTAL 2.20\n"));
        assertEquals("2.2 1.0 11 1", sale());
    }

    /** A description with quotes, on the Epson printer: the receipt still goes out, the quotes printed. */
    @Test
    public void epsonReceiptTakesAQuotedDescription() throws Exception {
        StandIn epson = start("devices/EpsonPrinter.java");
        till("id_modello_ecr", 12, "ip_address", "127.0.0.1:" + epson.port);
        Till.product(103, "Toast \"Maxi\"", 4.50, null);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        product(banco, "Toast \"Maxi\"").performClick();

        banco.findViewById(R.id.scontrinoContanti).performClick();
        Till.await(() -> rows(banco).equals("[]"), "the sale stays open: " + epson.out());

        String paper = epson.out();
        assertTrue(paper, paper.contains("== COMMERCIAL DOCUMENT =="));
        assertTrue(paper, paper.toUpperCase(Locale.ROOT).contains("TOAST \"MAXI\""));
    }

    /** A long press on a product's button opens its quick actions and does not add the product to the sale. */
    @Test
    public void longPressOnAProductAddsNoRow() throws Exception {
        TavoloActivity banco = Till.open(TavoloActivity.class);
        View caffe = product(banco, "Caffè");
        long down = SystemClock.uptimeMillis();
        caffe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 500L));
        caffe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Till.settle();
        assertEquals("[]", rows(banco));
    }

    /**
     * The local product search, shown with the first product and asked for more (an empty search): the next page is
     * added to the list the screen shows on the main thread, with its notice, not while it loads in the background.
     */
    @Test
    public void productSearchAddsItsNextPageOnTheMainThread() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        DBHandler db = DBHandler.getInstance(Till.context());
        Listino listino = db.getListinoById(Till.LISTINO);
        ArrayList<Prodotto> first = new ArrayList<>(db.getProductsBySearchString("Acqua", MobiPOSApplication.getPv(activity).getCountryId(), listino, false));
        SearchProductOnLocalDbDialog search = new SearchProductOnLocalDbDialog(activity, Till.cassiere(), first, listino, "");
        search.show();
        Till.settle();
        RecyclerView list = search.findViewById(R.id.listviewSearch);

        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the load's background part done at once, its result not yet posted
        search.findViewById(R.id.btSearch).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        Till.settle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void refusedCardPaymentShowsAsRefused() throws Exception {
        StandIn pos = terminal("2.20");
        TavoloActivity banco = Till.open(TavoloActivity.class);
        product(banco, "Caffè").performClick();
        product(banco, "Acqua").performClick();

        PaymentsDialog payments = payments(banco);
        payButton(payments, PaymentButton.ID_CARTE).performClick();
        Till.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && Till.find(d.getWindow().getDecorView(), v -> v instanceof TextView
                    && ((TextView) v).getText().toString().contains("TRANSAZIONE RIFIUTATA")) != null ? d : null;
        }, "no refusal shown: " + pos.out());

        assertTrue(pos.out(), pos.out().contains("PAYMENT 2.20 REFUSED"));
        assertTrue(payments.getDialog().isShowing());
        assertEquals("[Caffè 1.0, Acqua 1.0]", rows(banco));
    }

    @Test
    public void cashMachinePaysFromThePaymentsDialog() throws Exception {
        StandIn rch = fiscalPrinter();
        StandIn cashlogy = start("cashmachines/Cashlogy.java");
        till("id_modello_cassetto", 7, "ip_modello_cassetto", "127.0.0.1", "porta_modello_cassetto", cashlogy.port);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        product(banco, "Caffè").performClick();
        product(banco, "Acqua").performClick();

        PaymentsDialog payments = payments(banco);
        payButton(payments, PaymentButton.ID_CONTANTI).performClick();
        Till.await(() -> rows(banco).equals("[]"), "the sale stays open: " + cashlogy.out() + rch.out());

        // the machine takes a 5.00 note for 2.20 and gives 2.80 back
        assertTrue(cashlogy.out(), cashlogy.out().contains("amount 2.2"));
        assertTrue(cashlogy.out(), cashlogy.out().contains("inserted 500 change 280 not given 0"));
        String paper = rch.out();
        assertTrue(paper, paper.contains("PAYMENT 1 5.00"));
        assertTrue(paper, paper.contains("TOTAL 2.20  CHANGE 2.80"));
        assertEquals("2.2 2.2 1 1", sale());
    }

    // ---------------------------------------------------------------------------------------

    /** The till's RCH fiscal printer, at the stand-in's address. */
    private StandIn fiscalPrinter() throws Exception {
        StandIn rch = start("devices/RchPrinter.java");
        till("id_modello_ecr", 14, "ip_address", "127.0.0.1:" + rch.port);
        return rch;
    }

    /** The till's protocol 17 terminal at the stand-in's port, which refuses the amount given. */
    private StandIn terminal(String refused) throws Exception {
        StandIn pos = start("terminals/Protocol17.java", refused);
        Till.row("tb_conf_pos", "modello", 3, "descrizione", "POS", "ip", "127.0.0.1", "porta", pos.port,
                "configurazioni_aggiuntive", "{\"ingenico17_cassa\":\"7\",\"ingenico17_device\":\"00001234\"}");
        ContentValues module = new ContentValues();
        module.put("modulo_pagamenti_elettronici", 1);
        DBHandler.getInstance(Till.context()).getWritableDatabase().update("tb_nactivation", module, null, null);
        MobiPOSApplication.resetAo(Till.context());
        MobiPOSApplication.resetPc(Till.context());
        // as on the device, whose terminal takes the amount in the Italian format
        Locale.setDefault(Locale.ITALY);
        return pos;
    }

    /** The subtotal key opens the payments dialog on the sale. */
    private static PaymentsDialog payments(TavoloActivity banco) {
        banco.findViewById(R.id.subtotal).performClick();
        return Till.await(() -> {
            PaymentsDialog d = (PaymentsDialog) banco.getSupportFragmentManager().findFragmentByTag(PaymentsDialog.TAG);
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        }, "no payments dialog");
    }

    private static View dialogView(PaymentsDialog payments) {
        return payments.getDialog().getWindow().getDecorView();
    }

    private static View payButton(PaymentsDialog payments, int id) {
        View button = Till.find(dialogView(payments), v -> v instanceof PaymentButton && v.getId() == id);
        assertTrue("no payment button " + id, button != null);
        return button;
    }

    private StandIn start(String source, String... extra) throws Exception {
        StandIn s = StandIn.start(source, StandIn.freePort(), extra);
        standIns.add(s);
        return s;
    }

    /** Sets columns of the till's row, as its configuration sync writes them, and reloads it. */
    private static void till(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DBHandler.getInstance(Till.context()).getWritableDatabase().update("tb_punti_cassa", values, "_id = ?", new String[]{String.valueOf(Till.PC)});
        MobiPOSApplication.resetPc(Till.context());
    }

    /** The product's button, in the group Bar once it is tapped. */
    private static View product(Activity banco, String descrizione) {
        View grid = banco.findViewById(R.id.gridProdotti);
        if (Till.find(grid, v -> v.getTag() instanceof Prodotto) == null) {
            Till.find(banco.getWindow().getDecorView(), v -> v instanceof CategoryButton).performClick();
            Till.settle();
        }
        View button = Till.find(grid, v -> v.getTag() instanceof Prodotto && ((Prodotto) v.getTag()).getDescrizione().equals(descrizione));
        assertTrue(descrizione + " has no button", button != null);
        return button;
    }

    /** A code read by the scanner, which types into the barcode field and ends with Enter. */
    private static void scan(Activity banco, String code) {
        View field = banco.findViewById(R.id.barcodeListener);
        for (char c : code.toCharArray())
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Till.settle();
    }

    private static void keypad(Activity banco, String digits) {
        keypad(banco.getWindow().getDecorView(), digits);
    }

    private static void keypad(View screen, String digits) {
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (char c : digits.toCharArray())
            screen.findViewById(screen.getResources().getIdentifier(names[c - '0'], "id", Till.context().getPackageName())).performClick();
    }

    private static View row(Activity banco, int position) {
        RecyclerView list = banco.findViewById(R.id.listview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return Till.find(list.findViewHolderForAdapterPosition(position).itemView, v -> Integer.valueOf(position).equals(v.getTag()));
    }

    /** The rows of the sale on the screen: description and quantity. */
    private static String rows(TavoloActivity banco) {
        List<String> rows = new ArrayList<>();
        banco.getRows().forEach(r -> rows.add(r.getDescrizioneProdotto() + " " + r.getQty()));
        return rows.toString();
    }

    /** The last sale saved: total, cash, payment type, completed. */
    private static String sale() {
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery(
                "SELECT totale, paga1, tipo_pagamento, completed FROM tb_venban ORDER BY _id DESC LIMIT 1", null)) {
            assertTrue("no sale saved", c.moveToFirst());
            return c.getDouble(0) + " " + c.getDouble(1) + " " + c.getInt(2) + " " + c.getInt(3);
        }
    }
}

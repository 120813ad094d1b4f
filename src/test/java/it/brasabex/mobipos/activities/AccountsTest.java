package it.brasabex.mobipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.RefundDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.gui.ButtonFunzione;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.ItemCompleteRapportoFinanziario;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.services.SyncService;
import it.brasabex.mobipos.workers.rpfinanziario.StatWorker;
import it.brasabex.utilslibrary.DateController;

/**
 * The till's accounts from the counter's menu, with the till's fiscal printer at the RCH stand-in and the shop's
 * cloud at its stand-in (both on free ports): a deposit and the cash count that counts it, the financial report over
 * the day's sales, a sale voided from the sales list, a refund of rows chosen from a sale (the RESO key), a summary
 * invoice saved, printed and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static StandIn cloud;
    private static String endpoint;
    private StandIn rch;
    private final Locale locale = Locale.getDefault();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandIn.cloud(null);
        endpoint = "http://127.0.0.1:" + cloud.port;
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        MobiPOSApplication.clearTastiFunzioniCache();
        Till.cloud(cloud.port);
        rch = StandIn.start("devices/RchPrinter.java", StandIn.freePort());
        till("id_modello_ecr", 14, "ip_address", "127.0.0.1:" + rch.port, "visualizza_tasto_contanti", 1);
    }

    @After
    public void tearDown() throws Exception {
        rch.stop();
        MobiPOSApplication.currentTokenApi = null; // the token of this class's cloud
        if (!Locale.getDefault().equals(locale)) {
            Locale.setDefault(locale);
            resetDateController();
        }
    }

    /** The till as it runs on its (Italian) device: the dates the app shows and stores are in its pattern. */
    private void italian() throws Exception {
        Locale.setDefault(Locale.ITALY);
        resetDateController();
    }

    /** DateController keeps the device's date patterns from its first use. */
    private static void resetDateController() throws Exception {
        java.lang.reflect.Field f = DateController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * A deposit of 10 from the cash operations (its reason, the database's own, picked on the deposit tab) reaches the
     * printer and is kept as the day's cash movement; the cash count asked before the non-fiscal closure is sent to
     * the cloud and printed, then the closure (X report) is printed.
     */
    @Test
    public void depositAndTheCashCountBeforeTheClosure() throws Exception {
        italian();
        TavoloActivity banco = Till.open(TavoloActivity.class);
        menu(banco, R.id.nav_func_cassa);
        Dialog functions = Till.dialogWith(R.id.btnOperazioniCassa);
        functions.findViewById(R.id.btnOperazioniCassa).performClick();
        Dialog operations = Till.dialogWith(R.id.gridOPCassa);
        Till.settle();
        operations.findViewById(R.id.btVersamento).performClick();
        keypad(operations.getWindow().getDecorView(), "10");
        RecyclerView reasons = operations.findViewById(R.id.gridOPCassa);
        Till.await(() -> reasons.getAdapter() != null && reasons.getAdapter().getItemCount() == 1, "no reasons for the deposit");
        item(reasons, 0).findViewById(R.id.llCausale).performClick();

        assertEquals(rch.console(), banco.getString(R.string.operationSuccess), message(null));
        assertTrue(rch.out(), rch.out().contains("VERSAMENTO"));
        assertEquals("VRS 10", query("SELECT tipo, valore FROM tb_movimenti_cassa"));

        functions.findViewById(R.id.btnChiusuraNonFiscale).performClick();
        Dialog count = Till.dialogWith(R.id.gridTagliContanti);
        GridLayout tagli = count.findViewById(R.id.gridTagliContanti);
        Till.await(() -> tagli.getChildCount() == 15, "the denominations are not shown");
        count.findViewById(R.id.two).performClick();
        tagli.getChildAt(4).performClick(); // B20
        count.findViewById(R.id.confirm).performClick();
        Dialog sent = Till.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog() != count
                && ShadowDialog.getLatestDialog().isShowing() ? ShadowDialog.getLatestDialog() : null, "the count is not sent");
        assertEquals(banco.getString(R.string.sendDistintaComplete), ((TextView) sent.findViewById(R.id.textDialog)).getText().toString());
        sent.findViewById(R.id.btnDialog).performClick();
        Till.settle();

        assertEquals(rch.console(), banco.getString(R.string.operationSuccess), message(null));
        assertTrue(rch.out(), rch.out().contains("DISTINTA CASSA"));
        assertTrue(rch.out(), rch.out().matches("(?s).*VERSAMENTI +10,00.*"));
        assertTrue(rch.out(), rch.out().contains("DAILY REPORT (X)"));
    }

    /** Three sales made at the counter: the report from the menu shows their total, their number and their pieces. */
    @Test
    public void financialReportTotalsTheDaysSales() throws Exception {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_cassieri SET flag_distinta_cassa_rf = 0");
        TavoloActivity banco = Till.open(TavoloActivity.class);
        sell(banco, "Caffè");
        sell(banco, "Acqua");
        sell(banco, "Caffè", "Acqua");

        menu(banco, R.id.nav_rapporto_finanziario);
        ViewGroup choices = Till.dialogWith(R.id.llInsertButton).findViewById(R.id.llInsertButton);
        Till.await(() -> choices.getChildCount() > 0, "no report choices");
        choices.getChildAt(0).performClick();
        Intent next = Till.await(() -> Shadows.shadowOf(banco).getNextStartedActivity(), "the report does not open");
        RapportoFinanziarioActivity report = Till.open(next);
        TextView total = Till.await(() -> report.findViewById(R.id.totEuroScontrini), "no general tab");
        Till.await(() -> total.getText().toString().equals("4.40"), "the report's total: " + total.getText());
        assertEquals("3", ((TextView) report.findViewById(R.id.numScontrini)).getText().toString());
        assertEquals("4", ((TextView) report.findViewById(R.id.numScontriniTot)).getText().toString());
    }

    /** A direct invoice paid by cheque (MP02): the report's summary of takings counts it among the cheques, not the cards. */
    @Test
    public void financialReportCountsAChequeInvoiceOnlyAsCheques() throws Exception {
        Date today = new Date();
        Till.row("tb_pagamenti_ftpa", "_id", 2, "descrizione", "Assegno", "codice_pagamento", "MP02", "condizione_pagamento", "TP02");
        Till.row("tb_fatture", "numero_fattura", 1, "data_fattura", DateController.toItalianPatternData(DateController.formatToInternationalData(today)),
                "importo", 30, "id_pagamento", 2, "fattura_diretta", 1);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        ItemCompleteRapportoFinanziario[] report = new ItemCompleteRapportoFinanziario[1];
        new StatWorker(banco, Till.cassiere(), MobiPOSApplication.getPc(banco), MobiPOSApplication.getAo(banco),
                new FilterRapportoFinanziario(0, 0, 0, today, 0, today, 0), (dialog, r) -> {
                    dialog.dismiss();
                    report[0] = r;
                }).execute();
        Till.await(() -> report[0], "no report");
        assertEquals(30f, report[0].getRiepilogoIncassi().get(banco.getString(R.string.assegni)), 0.001);
        assertEquals(0f, report[0].getRiepilogoIncassi().get(banco.getString(R.string.carte)), 0.001);
    }

    /**
     * A sale made at the counter, printed and sent to the cloud by the sync, voided from the sales list: the printer voids it,
     * the cloud marks it void, and so does the till.
     */
    @Test
    public void saleIsVoidedOnThePrinterAndTheCloud() throws Exception {
        TavoloActivity banco = Till.open(TavoloActivity.class);
        sell(banco, "Caffè", "Acqua");
        long id = Long.parseLong(query("SELECT _id FROM tb_venban"));
        sync();

        MovimentiVenbanActivity movimenti = voidTheListedSale();

        assertEquals(rch.console(), movimenti.getString(R.string.voidVenbanCompleted), message(null));
        assertTrue(rch.out(), rch.out().contains("== DOCUMENT VOIDED =="));
        assertFalse(query("SELECT fiscal_void_date FROM tb_venban").isEmpty());
        JSONObject kept = post("refund/getdata", "{\"localVenbanId\":\"" + id + "\",\"idPuntoCassa\":\"1\",\"idPuntoVendita\":\"1\"}")
                .getJSONArray("data").getJSONObject(0).getJSONObject("venban");
        assertFalse(kept.toString(), kept.optString("fiscal_void_date").isEmpty());
    }

    /**
     * A sale printed on the fiscal printer, voided from the sales list once the till has no printer: nothing can void it
     * on a printer, so it is not voided, neither on the till nor on the cloud.
     */
    @Test
    public void fiscalSaleIsNotVoidedWithoutAPrinter() throws Exception {
        TavoloActivity banco = Till.open(TavoloActivity.class);
        sell(banco, "Caffè");
        long id = Long.parseLong(query("SELECT _id FROM tb_venban"));
        sync();
        till("id_modello_ecr", 0);

        MovimentiVenbanActivity movimenti = voidTheListedSale();

        assertEquals(movimenti.getString(R.string.generic_error), message(null));
        assertEquals("", query("SELECT ifnull(fiscal_void_date, '') FROM tb_venban"));
        JSONObject kept = post("refund/getdata", "{\"localVenbanId\":\"" + id + "\",\"idPuntoCassa\":\"1\",\"idPuntoVendita\":\"1\"}")
                .getJSONArray("data").getJSONObject(0).getJSONObject("venban");
        assertTrue(kept.toString(), kept.optString("fiscal_void_date").isEmpty());
    }

    /**
     * The RESO key reads the receipt's code (the sale found on the cloud, where the sync sent it): of the sale's two
     * rows the coffee is chosen, and the dialog gives it with the receipt it refunds (serial, number, date); the counter
     * then holds it as a returned row, and paid in cash it is printed as the refund of that receipt.
     */
    @Test
    public void refundOfTheRowsChosen() throws Exception {
        Till.row("tb_tasti_funzioni", "id_cassiere", Till.CASSIERE, "operazione", "R", "ordinamento", 1, "toolbar", 0);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        sell(banco, "Caffè", "Acqua");
        String[] sale = query("SELECT _id, data FROM tb_venban").split(" ", 2);
        sync();

        find(banco.getWindow().getDecorView(), v -> v instanceof ButtonFunzione).get(0).performClick();
        RefundDialog refund = (RefundDialog) Till.dialogWith(R.id.barcodeScontrino);
        ((EditText) refund.findViewById(R.id.barcodeScontrino)).setText(String.format("001-001-%08d", Long.parseLong(sale[0])));
        refund.findViewById(R.id.p_search).performClick();
        Dialog rows = Till.dialogWith(R.id.btnResoMerce);
        RecyclerView list = rows.findViewById(R.id.listViewScontrino);
        Till.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the rows load 150 ms after the dialog shows
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
        }, "the sale's rows are not shown");
        item(list, 0).findViewById(R.id.row).performClick();
        rows.findViewById(R.id.btnResoMerce).performClick();
        ((ConfirmDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null,
                "no confirmation")).performClickPositive();
        Till.settle();

        assertFalse(refund.isShowing());
        List<String> chosen = new ArrayList<>();
        refund.getResi().forEach(r -> chosen.add(r.getDescrizioneProdotto() + " " + r.getQty() + " " + r.getTotale() + " "
                + r.getMatricolaReso() + " " + r.getNumeroReso() + " " + r.getDateReso()));
        assertEquals("[Caffè 1.0 1.2 99IEX000001 1 " + sale[1] + "]", chosen.toString());

        List<String> counter = new ArrayList<>();
        banco.getRows().forEach(r -> counter.add(r.getTipo() + " " + r.getDescrizioneProdotto() + " " + r.getQty() + " " + r.getTotale()));
        assertEquals("[RE Caffè -1.0 -1.2]", counter.toString());
        banco.findViewById(R.id.scontrinoContanti).performClick();
        Till.await(() -> banco.getRows().isEmpty(), "the refund stays on the counter");
        String of = java.time.LocalDate.parse(sale[1].substring(0, 10)).format(java.time.format.DateTimeFormatter.ofPattern("ddMMyy"));
        assertTrue(rch.out(), rch.out().contains("refund of document 1-1 99IEX000001 of " + of));
    }

    /**
     * Two of the customer's receipts gathered in a summary invoice: saved with its number, printed at the invoice
     * printer, and listed among the invoices.
     */
    @Test
    public void summaryInvoiceIsSavedPrintedAndListed() throws Exception {
        Till.row("tb_clienti", "_id", 1, "ragione_sociale", "Rossi Srl", "piva", "01234567890", "indirizzo", "Via Roma 1", "city", "Milano");
        Till.row("tb_pagamenti_ftpa", "_id", 1, "descrizione", "Contanti", "codice_pagamento", "MP01", "condizione_pagamento", "TP02");
        till("id_modello_fattura", 13, "ip_address_fattura", "127.0.0.1:" + rch.port);
        TavoloActivity banco = Till.open(TavoloActivity.class);
        sell(banco, "Caffè");
        sell(banco, "Acqua");
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_venban SET id_cliente = 1");

        FatturaRiepilogativaActivity riepilogo = receiptsPicked(2);
        assertTrue(((TextView) riepilogo.findViewById(R.id.txtTotale)).getText().toString(),
                ((TextView) riepilogo.findViewById(R.id.txtTotale)).getText().toString().endsWith("2.20"));
        createInvoice(riepilogo);

        assertEquals(rch.console(), riepilogo.getString(R.string.fatturaSaved), message(null));
        assertTrue(rch.out(), rch.out().contains("Rossi Srl"));
        assertEquals("1 2.2 1", query("SELECT numero_fattura, importo, id_cliente FROM tb_fatture"));

        FattureActivity fatture = Till.open(FattureActivity.class);
        RecyclerView invoices = Till.view(fatture, R.id.listview, RecyclerView.class);
        Till.await(() -> invoices.getAdapter() != null && invoices.getAdapter().getItemCount() == 1, "the invoice is not listed");
        assertEquals("Rossi Srl", ((TextView) item(invoices, 0).findViewById(R.id.cliente_fattura)).getText().toString());
    }

    /**
     * A summary invoice for a customer whose default payment is not among the invoice payments (gone since it was
     * set): the first payment is offered and the invoice is saved with it.
     */
    @Test
    public void aSummaryInvoiceTakesTheFirstPaymentWhenTheCustomersOneIsGone() throws Exception {
        Till.row("tb_clienti", "_id", 1, "ragione_sociale", "Rossi Srl", "piva", "01234567890", "indirizzo", "Via Roma 1", "city", "Milano",
                "default_paymemt", 9);
        Till.row("tb_pagamenti_ftpa", "_id", 1, "descrizione", "Contanti", "codice_pagamento", "MP01", "condizione_pagamento", "TP02");
        sell(Till.open(TavoloActivity.class), "Caffè");
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_venban SET id_cliente = 1");
        createInvoice(receiptsPicked(1));
        assertEquals("1 1", Till.await(() -> {
            String f = query("SELECT count(*) || ' ' || ifnull(max(id_pagamento), '') FROM tb_fatture");
            return f.startsWith("0") ? null : f;
        }, "the invoice is not saved"));
    }

    /** The summary invoice screen with the day's receipts, all of them (not only those marked "segue fattura" with the customer's code), picked. */
    private static FatturaRiepilogativaActivity receiptsPicked(int receipts) {
        FatturaRiepilogativaActivity riepilogo = Till.open(FatturaRiepilogativaActivity.class);
        riepilogo.findViewById(R.id.action_search).performClick();
        Dialog filter = shown(R.id.spinnerTipoPagamento);
        ((SpinnerView) filter.findViewById(R.id.spinnerTipoPagamento)).setSelection(1);
        ((SpinnerView) filter.findViewById(R.id.spinnerTipoMovimento)).setSelection(1);
        filter.findViewById(R.id.apply).performClick();
        RecyclerView list = Till.view(riepilogo, R.id.listview, RecyclerView.class);
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == receipts, "the receipts are not listed");
        for (int i = 0; i < receipts; i++)
            item(list, i).findViewById(R.id.llOne).performClick();
        return riepilogo;
    }

    /** The invoice made of the picked receipts, its creation confirmed. */
    private static void createInvoice(FatturaRiepilogativaActivity riepilogo) {
        riepilogo.findViewById(R.id.fatturaRiepilogativa).performClick();
        Till.settle();
        Dialog crea = Till.dialogWith(R.id.searchSeleziona);
        Till.settle();
        crea.findViewById(R.id.searchSeleziona).performClick();
        ((ConfirmDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null,
                "no confirmation")).performClickPositive();
    }

    // --- the screens

    /** One pass of the sync service, which sends the sales (its thread checks the licence first, which the stand-ins refuse). */
    private static void sync() throws Exception {
        java.lang.reflect.Method sync = SyncService.class.getDeclaredMethod("sync", ActivationObject.class);
        sync.setAccessible(true);
        sync.invoke(Robolectric.buildService(SyncService.class).get(), MobiPOSApplication.getAo(Till.context()));
        assertEquals("1", query("SELECT sync FROM tb_venban"));
    }

    /** A call to the cloud stand-in with its token, as another till makes it. */
    private static JSONObject post(String path, String body) throws Exception {
        String token = new JSONObject(new String(new URL(endpoint + "/ws/auth.api.php/token").openStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/ws/punto-cassa-api.php/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }


    /** The products tapped at the counter and paid in cash: the receipt printed, the sale saved. */
    private static void sell(TavoloActivity banco, String... products) {
        View grid = banco.findViewById(R.id.gridProdotti);
        if (find(grid, v -> v.getTag() instanceof Prodotto).isEmpty()) {
            find(banco.getWindow().getDecorView(), v -> v instanceof CategoryButton).get(0).performClick();
            Till.settle();
        }
        for (String p : products)
            find(grid, v -> v.getTag() instanceof Prodotto && ((Prodotto) v.getTag()).getDescrizione().equals(p)).get(0).performClick();
        Till.settle();
        banco.findViewById(R.id.scontrinoContanti).performClick();
        Till.await(() -> banco.getRows().isEmpty(), "the sale stays open");
        Till.settle();
    }

    /** The entry of the side menu, as the operator picks it. */
    private static void menu(Activity activity, int item) {
        NavigationView nav = Till.view(activity, R.id.nav_view, NavigationView.class);
        assertTrue(nav.getMenu().findItem(item).isVisible());
        nav.getMenu().performIdentifierAction(item, 0);
        Till.settle();
    }

    private static void keypad(View screen, String digits) {
        String[] names = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
        for (char c : digits.toCharArray())
            screen.findViewById(screen.getResources().getIdentifier(names[c - '0'], "id", Till.context().getPackageName())).performClick();
    }

    /** The sales list, its only sale chosen and its void confirmed. */
    private static MovimentiVenbanActivity voidTheListedSale() {
        MovimentiVenbanActivity movimenti = Till.open(MovimentiVenbanActivity.class);
        RecyclerView list = Till.view(movimenti, R.id.listView, RecyclerView.class);
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, "the sale is not listed");
        item(list, 0).findViewById(R.id.llOne).performClick();
        movimenti.findViewById(R.id.btnAnnulla).performClick();
        ((ConfirmDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null,
                "no confirmation")).performClickPositive();
        return movimenti;
    }

    private static View item(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog showing that holds the view, once it shows (it may have opened a progress dialog of its own). */
    private static Dialog shown(int withView) {
        return Till.await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(withView) != null)
                .reduce((a, b) -> b).orElse(null), "no dialog with " + Till.context().getResources().getResourceEntryName(withView));
    }

    /** The text of the next message the app shows (not the given dialog), once it shows; its OK button is pressed. */
    private static String message(Dialog not) {
        Dialog d = Till.await(() -> {
            Dialog l = ShadowDialog.getLatestDialog();
            return l instanceof CustomDialog && l != not && l.isShowing() ? l : null;
        }, "no message");
        String text = ((TextView) d.findViewById(R.id.textDialog)).getText().toString();
        d.findViewById(R.id.btnDialog).performClick();
        Till.settle();
        return text;
    }

    private static List<View> find(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (match.test(root))
            found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), match));
        return found;
    }

    /** Sets columns of the till's row, as its configuration sync writes them, and reloads it. */
    private static void till(Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DBHandler.getInstance(Till.context()).getWritableDatabase().update("tb_punti_cassa", values, "_id = ?", new String[]{String.valueOf(Till.PC)});
        MobiPOSApplication.resetPc(Till.context());
    }

    /** The rows of a query, their columns joined by spaces, the rows by commas. */
    private static String query(String sql, String... args) {
        StringBuilder sb = new StringBuilder();
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                if (sb.length() > 0) sb.append(", ");
                for (int i = 0; i < c.getColumnCount(); i++)
                    sb.append(i > 0 ? " " : "").append(c.getString(i));
            }
        }
        return sb.toString();
    }
}

package it.brasabex.mobipos.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;


import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.adapters.DocCommercialiAdapter;
import it.brasabex.mobipos.adapters.opcassa.CausalGridAdapter;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.fiscal.RistampaChiusureFiscaliDialog;
import it.brasabex.mobipos.dialogs.ftpa.ResetContatoreFatturaDialog;
import it.brasabex.mobipos.dialogs.products.NewOrEditProductDialog;
import it.brasabex.mobipos.models.ItemListExpadable;
import it.brasabex.mobipos.models.users.TastoFunzione;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.utilslibrary.Utils;

/**
 * Dialogs driven by the layouts' custom views, on the counter, against the cloud stand-in (stubs/cloud, the
 * activation's ws_endpoint): a new product saved with the sale type picked on its spinner, and the cash count typed on
 * its keypad, counted on its denomination grid and posted with its total.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceViewsTest {

    private static StandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandIn.cloud(null);
    }

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        Till.cloud(cloud.port);
        Till.row("tb_categorie_merceologiche", "_id", 1, "descrizione", "Bevande");
        Till.row("tb_uom", "_id", 1, "descrizione", "Pezzi");
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    /** The counter's new product: the code from the cloud, "A peso" picked on the sale-type spinner, saved with a_peso 1. */
    @Test
    public void newProductIsSavedWithTheSaleTypeChosen() {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        DBHandler db = DBHandler.getInstance(counter);
        Dialog dialog = new NewOrEditProductDialog(counter, Till.cassiere(), null, db.getListinoById(Till.LISTINO),
                db.getCategorie(Till.LISTINO).get(0));
        dialog.show();
        EditText codice = dialog.findViewById(R.id.codice);
        Till.await(() -> !codice.getText().toString().isEmpty(), "no product code from the cloud");
        ((EditText) dialog.findViewById(R.id.descrizione)).setText("Olive");
        choose(dialog.findViewById(R.id.apeso), "A peso");
        dialog.findViewById(R.id.apply).performClick();

        assertEquals(counter.getString(R.string.productCreateSuccess), awaitMessage(dialog));
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT a_peso, escludi_fiscale, escludi_preconto, magazzino, movimenta_distinta"
                + " FROM tb_prodotti WHERE codice = ?", new String[]{codice.getText().toString()})) {
            assertTrue(c.moveToFirst());
            assertEquals("sale type", 1, c.getInt(0));
            for (int i = 1; i < 5; i++)
                assertEquals(c.getColumnName(i), 0, c.getInt(i));
        }
    }

    /**
     * The financial report from the counter's menu asks first for the cash count: 2 typed on its keypad and given to
     * the 20 euro notes, 12.50 typed and given to the cards, posted with the total 52.50.
     */
    @Test
    public void cashCountIsPostedWithItsTotal() {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        NavigationView menu = counter.findViewById(R.id.nav_view);
        counter.onNavigationItemSelected(menu.getMenu().findItem(R.id.nav_rapporto_finanziario));
        ViewGroup choices = Till.dialogWith(R.id.llInsertButton).findViewById(R.id.llInsertButton);
        Till.await(() -> choices.getChildCount() > 0, "no report choices");
        choices.getChildAt(0).performClick();

        Dialog count = Till.dialogWith(R.id.gridTagliContanti);
        GridLayout tagli = count.findViewById(R.id.gridTagliContanti);
        Till.await(() -> tagli.getChildCount() == 15, "the denominations are not shown");
        count.findViewById(R.id.two).performClick();
        tagli.getChildAt(4).performClick(); // B20
        ViewGroup forms = count.findViewById(R.id.ll_cl_pagamenti);
        Till.await(() -> forms.getChildCount() > 1, "no payment forms");
        for (int key : new int[]{R.id.one, R.id.two, R.id.separetor, R.id.five})
            count.findViewById(key).performClick();
        forms.getChildAt(1).performClick(); // cards
        assertEquals(Utils.decimalFormat(52.5), ((TextView) count.findViewById(R.id.p_t1)).getText().toString());

        count.findViewById(R.id.confirm).performClick();
        assertEquals(counter.getString(R.string.sendDistintaComplete), awaitMessage(count));
    }

    /** The counter's tips with no tip set up yet: the dialog opens, empty, and closes. */
    @Test
    public void tipsDialogOpensWithNoTipSetUp() {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        ManceDialog dialog = new ManceDialog(counter, DBHandler.getInstance(counter).getMance(), 1.2, 1.2);
        dialog.show();
        Till.settle();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btClose).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A sale without rows, made in a known room at a table since removed: its details show and close. */
    @Test
    public void saleWithoutRowsShowsItsDetailsAndCloses() {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        long id = sale(5, "id_sala", Till.SALA, "id_tavolo", 99);
        MovimentoDettagliDialog dialog = new MovimentoDettagliDialog(counter, DBHandler.getInstance(counter).getVenbanByIdVenban(id));
        dialog.show();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the rows load 150 ms after the dialog shows
        TextView tavolo = dialog.findViewById(R.id.tavolo);
        Till.await(() -> tavolo.getText().length() > 0, "the table is not shown");
        dialog.findViewById(R.id.closeScontrinoDialog).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A refund's sale found without rows: its rows dialog, in check mode, closes with nothing to refund. */
    @Test
    public void refundOfASaleWithoutRowsClosesWithNothingToRefund() {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        long id = sale(6);
        MovimentoDettagliDialog dialog = new MovimentoDettagliDialog(counter,
                new ItemListExpadable<>(DBHandler.getInstance(counter).getVenbanByIdVenban(id), new ArrayList<>()), true);
        dialog.show();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the rows load 150 ms after the dialog shows
        Till.settle();
        dialog.findViewById(R.id.closeScontrinoDialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(dialog.getResi().isEmpty());
    }

    /** The commercial documents pulled to refresh: the document made since they opened is listed, each one once. */
    @Test
    public void refreshedDocumentsShowTheNewOne() throws Exception {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        long first = sale(7);
        Dialog dialog = new ElencoDocumentiCommercialiDialog(counter, Till.cassiere());
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.listview);
        Till.await(() -> list.getAdapter().getItemCount() == 1, "the document is not listed");
        long second = sale(8);

        SwipeRefreshLayout swipe = dialog.findViewById(R.id.swiperefresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh(); // the pull
        Till.await(() -> !swipe.isRefreshing(), "the documents do not reload");
        List<Venban> shown = ((DocCommercialiAdapter) list.getAdapter()).getVenbans();
        assertEquals(2, shown.size());
        assertEquals(second, shown.get(0).getId());
        assertEquals(first, shown.get(1).getId());
    }

    /**
     * The counter's cash operations for an operator without the deposit right who last made a deposit: the dialog
     * opens on a tab the operator may use, never on the deposits' reasons.
     */
    @Test
    public void cashOperationsWithoutTheDepositRightShowNoDepositReasons() {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_cassieri SET flag_cassetto_automatico_versamento = 0");
        TavoloActivity counter = Till.open(TavoloActivity.class);
        MobiposController.SaveLastOpCassa(counter, Till.cassiere(), "VRS");
        counter.doTastoFuzioneOperation(TastoFunzione.Operazione.OP_CASSA);

        RecyclerView grid = Till.dialogWith(R.id.gridOPCassa).findViewById(R.id.gridOPCassa);
        Till.await(() -> grid.getAdapter().getItemCount() > 0, "no reasons");
        Till.settle();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            assertNotEquals("VRS", ((CausalGridAdapter) grid.getAdapter()).getItem(i).getType());
    }

    /**
     * A weighed product sold by amount (2.50 a kg, 3.00 typed), its amount corrected to 5.00 in the check of weighed
     * products before the payment: the row is saved with the total typed and its weight.
     */
    @Test
    public void weighedRowCorrectedByAmountKeepsTheAmountTyped() {
        Till.product(103, "Mele", 2.50, null);
        DBHandler db = DBHandler.getInstance(Till.context());
        db.getWritableDatabase().execSQL("UPDATE tb_prodotti SET a_peso = 1, tipo_codici_bilancia = 2 WHERE _id = 103");
        db.getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET visualizza_tasto_subtotale = 1");
        MobiPOSApplication.resetPc(Till.context());
        MobiPOSApplication.clearProducts();
        TavoloActivity counter = Till.open(TavoloActivity.class);
        counter.doOneClick(db.getProductById(103, db.getListinoById(Till.LISTINO)), false);
        Dialog add = Till.dialogWith(R.id.pesoSeleziona);
        ((TextView) add.findViewById(R.id.txtDigit)).setText("3,00");
        add.findViewById(R.id.pesoSeleziona).performClick();
        Till.await(() -> !counter.getRows().isEmpty(), "no row for the product");

        counter.findViewById(R.id.subtotal).performClick();
        RecyclerView rows = Till.dialogWith(R.id.btConferma).findViewById(R.id.list);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the rows load 200 ms after the dialog shows
        Till.await(() -> rows.getAdapter() != null && rows.getChildCount() > 0, "no weighed rows to check");
        Till.find(rows, v -> v.getId() == R.id.lbQty).performClick();
        Dialog edit = Till.dialogWith(R.id.pesoSeleziona);
        ((TextView) edit.findViewById(R.id.txtDigit)).setText("5,00");
        edit.findViewById(R.id.pesoSeleziona).performClick();
        Till.dialogWith(R.id.btConferma).findViewById(R.id.btConferma).performClick();

        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT totale, qty FROM tb_movimenti_risto WHERE id_prodotto = 103", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(5.0, c.getDouble(0), 0.001);
            assertEquals(2.0, c.getDouble(1), 0.001);
        }
    }

    /** The invoice counters' reset for a till with no series set up: it opens on the counter 1 and asks for a series. */
    @Test
    public void counterResetWithNoSeriesAsksForOne() {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET serie_fattura = '',"
                + " serie_fattura_diretta = '', serie_nota_credito = '', serie_scontrino = ''");
        MobiPOSApplication.resetPc(Till.context());
        TavoloActivity counter = Till.open(TavoloActivity.class);
        Dialog dialog = new ResetContatoreFatturaDialog(counter, Till.cassiere());
        dialog.show();
        Till.settle();
        assertEquals("1", ((EditText) dialog.findViewById(R.id.contatore)).getText().toString());
        dialog.findViewById(R.id.apply).performClick();
        assertEquals(counter.getString(R.string.selectSerieWarn), awaitMessage(dialog));
    }

    /** The reprint of a fiscal closure by number with no number typed: it warns and stays open. */
    @Test
    public void closureReprintWithNoNumberWarns() {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        Dialog dialog = new RistampaChiusureFiscaliDialog(counter);
        dialog.show();
        Till.settle();
        dialog.findViewById(R.id.btStampa).performClick();
        assertEquals(counter.getString(R.string.insertValHigher0), awaitMessage(dialog));
        assertTrue(dialog.isShowing());
    }

    /** Picks the entry shown with this label, as the operator does from the spinner's list. */
    private static void choose(SpinnerView spinner, String label) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                return;
            }
        throw new AssertionError("the spinner does not offer " + label);
    }

    /** The text of the first message dialog shown after the given one. */
    private static String awaitMessage(Dialog after) {
        Dialog message = Till.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomDialog && d != after && d.isShowing() ? d : null;
        }, "no message");
        return ((TextView) message.findViewById(R.id.textDialog)).getText().toString();
    }

    /** A completed sale of this till on 2 March 2026 with its number, and the other columns given. */
    private static long sale(int numero, Object... columnsAndValues) {
        String data = "2026-03-02 20:15:00";
        List<Object> values = new ArrayList<>(Arrays.asList("punto_vendita", Till.PV, "punto_cassa", Till.PC, "numero", numero, "data", data,
                "datains", data, "datavar", data, "id_cassiere", Till.CASSIERE, "completed", 1, "tipo_movimento", "SC"));
        values.addAll(Arrays.asList(columnsAndValues));
        return Till.row("tb_venban", values.toArray());
    }
}

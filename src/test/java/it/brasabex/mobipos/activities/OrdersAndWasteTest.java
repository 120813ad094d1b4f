package it.brasabex.mobipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.gui.ButtonFunzione;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoRow;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.utilslibrary.DateController;

/**
 * Orders to the kitchen sent once, the room map's table totals, the riders' delivery list and the waste list, each
 * from its screen behind the login, with the ESC/POS printers at the stand-in of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndWasteTest {

    private static final int TAVOLO = 11;
    private StandIn printer;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        Till.row("tb_tavoli", "_id", TAVOLO, "descrizione", "Tavolo 1", "id_sala", Till.SALA, "num_conti", 1);
        Till.row("tb_tavolo_conti", "id_tavolo", TAVOLO, "conto", 1);
        // the ESC/POS printers print on the port they always use
        printer = StandIn.start("devices/EscPosPrinter.java", 9100);
    }

    @After
    public void tearDown() throws Exception {
        printer.stop();
    }

    /** The counter prints its order when left (the till's order method): left twice, each row goes out once. */
    @Test
    public void anOrderIsSentOnceWhenTheCounterIsLeftAgain() throws Exception {
        till("metodo_stampa_comanda", 1, "id_modello_fattura", 9, "ip_address_fattura", "127.0.0.1");
        kitchenPrinter();

        leaveCounterAfter("Caffè");
        Till.await(() -> out().contains("CAFFE"), "no order printed: " + out());
        leaveCounterAfter("Acqua");
        String paper = Till.await(() -> out().contains("ACQUA") ? out() : null, "the second order is not printed: " + out());

        assertEquals(paper, 2, count(paper, "COMANDA"));
        assertEquals(paper, 1, count(paper, "1 CAFFE"));
        assertTrue(paper, paper.matches("(?s).*COMANDA.*1 CAFFE.*COMANDA.*1 ACQUA.*"));
    }

    /**
     * Rows added at a table go to the kitchen when the table is left (the operator's automatic order print), marked
     * sent, and show as its total on the room map that opens again.
     */
    @Test
    public void aTableSendsItsOrderWhenLeftAndTheRoomMapShowsItsTotal() {
        kitchenPrinter();
        update("tb_cassieri", Till.CASSIERE, "flag_stampa_comanda_automatica", 1);
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map").performClick();
        TavoloActivity table = Till.open(Till.await(() -> Shadows.shadowOf(sale).getNextStartedActivity(), "the table does not open"));
        product(table, "Caffè").performClick();
        product(table, "Acqua").performClick();
        table.onBackPressed();

        GestioneSaleActivity map = Till.open(Till.await(() -> Shadows.shadowOf(table).getNextStartedActivity(), "the rooms do not open again"));
        String paper = Till.await(() -> out().contains("ACQUA") ? out() : null, "no order printed: " + out());
        assertTrue(paper, paper.matches("(?s).*COMANDA\\s+Cucina.*1 CAFFE\\s+1 ACQUA.*"));
        assertEquals(2, DatabaseUtils.longForQuery(DBHandler.getInstance(Till.context()).getReadableDatabase(),
                "SELECT count(*) FROM tb_movimenti_risto WHERE id_tavolo = " + TAVOLO + " AND stampato = 1", null));
        View tavolo = Till.await(() -> Till.find(map.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map");
        TextView totale = tavolo.findViewById(R.id.totale);
        assertEquals(View.VISIBLE, totale.getVisibility());
        assertTrue(totale.getText().toString(), totale.getText().toString().matches("2[.,]20 .*"));
    }

    /** The riders' list, printed from the take-away calendar, lists today's home delivery and not the take-away. */
    @Test
    public void theRiderPrintListsADelivery() {
        till("gestione_asporto", 1, "id_modello_preconto", 8, "ip_address_preconto", "127.0.0.1");
        // the pre-bill's layout, kept by the sync as the printer -1
        Till.row("tb_stp_comande", "_id", 99, "descrizione", "Preconto", "id_modello_comanda", 8, "ip_address", "127.0.0.1", "id_punto_cassa", Till.PC, "copie", 1);
        update("tb_stp_comande", 99, "_id", -1);
        String today = DateController.internTodayDate();
        Till.row("tb_asporto", "numero", 1, "descrizione", "Rossi Mario", "data_ora_consegna", today + " 20:30:00", "tipo", 1, "rider", "Luca",
                "totale", 12.5, "pagato_cliente", 20, "resto_consegato", 7.5, "unique_id", "00011", "modifica", today + " 10:00:00");
        Till.row("tb_asporto", "numero", 2, "descrizione", "Bianchi Anna", "data_ora_consegna", today + " 20:45:00", "tipo", 0,
                "totale", 8, "unique_id", "00012", "modifica", today + " 10:00:00");

        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        // the map loaded first (its loading dialog shown and gone), as a user sees it before the menu
        Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map");
        Shadows.shadowOf(sale).clickMenuItem(R.id.action_gestione_asporto);
        DialogFragment calendar = Till.await(() -> shown(sale, AsportoCalendarDialog.class), "no take-away calendar");
        calendar.getDialog().findViewById(R.id.stampaAsporto).performClick();
        Till.dialogWith(R.id.apply).findViewById(R.id.apply).performClick();

        String paper = Till.await(() -> out().contains("Luca") ? out() : null, "no riders' list printed: " + out());
        assertTrue(paper, paper.matches("(?s).*Elenco consegna a domicilio per rider.*Luca.*#1 +Rossi Mario.*20[.,]00 +7[.,]50 +12[.,]50.*"));
        assertFalse(paper, paper.contains("Bianchi"));
    }

    /**
     * Waste from the counter's waste key, with its reason, printed: its rows leave the counter. The waste list shows it
     * and an earlier one, each with its reason and quantity, and prints them.
     */
    @Test
    public void theWasteListShowsAndPrintsTheWaste() {
        till("id_modello_gestione_scarto", 10, "ip_gestione_scarto", "127.0.0.1");
        Till.row("tb_scarto_causali", "_id", 1, "descrizione", "Scaduto");
        Till.row("tb_tasti_funzioni", "id_cassiere", Till.CASSIERE, "operazione", "SCRT", "ordinamento", 1, "toolbar", 0);
        waste(DateController.internTodayDate() + " 00:00:00", new ScartoRow(0, Till.ACQUA, "Acqua", "PZ", 0, 4, 4, "V"));
        TavoloActivity banco = Till.open(TavoloActivity.class);
        for (String descrizione : new String[]{"Caffè", "Caffè", "Acqua"})
            product(banco, descrizione).performClick();
        Till.find(banco.getWindow().getDecorView(), v -> v instanceof ButtonFunzione).performClick();
        // the reasons' dialog, under the progress dialog of their load
        RecyclerView causali = Till.dialogWith(R.id.listaSconti).findViewById(R.id.listaSconti);
        Till.await(() -> causali.getAdapter() != null && causali.getAdapter().getItemCount() == 1, "no waste reason");
        causali.measure(0, 0);
        causali.layout(0, 0, 1000, 1000);
        Till.find(causali.findViewHolderForAdapterPosition(0).itemView, v -> v.getTag() instanceof Integer).performClick();
        Till.dialogWith(R.id.btnDialog).findViewById(R.id.btnDialog).performClick();
        assertEquals(0, banco.getRows().size());
        assertEquals(0, DatabaseUtils.queryNumEntries(DBHandler.getInstance(Till.context()).getReadableDatabase(), "tb_movimenti_risto"));

        MovimentiScartoActivity screen = Till.open(MovimentiScartoActivity.class);
        RecyclerView list = Till.view(screen, R.id.listView, RecyclerView.class);
        Till.await(() -> list.getAdapter().getItemCount() == 2, "the waste is not listed");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(text(row, R.id.numero) + " " + text(row, R.id.causale) + " " + text(row, R.id.qty));
        }
        // the latest first, each with its reason and the quantity of its rows
        assertTrue(rows.toString(), rows.toString().matches("\\[2 Scaduto 3[.,]00, 1 Scaduto 4[.,]00]"));

        screen.findViewById(R.id.fabPrint).performClick();
        Till.dialogWith(R.id.daDataScarto).findViewById(R.id.apply).performClick();
        // after the key's print, both of today, each with its rows
        String paper = Till.await(() -> count(out(), "== end of document") == 2 ? out().toUpperCase() : null, "no waste printed: " + out());
        assertEquals(paper, 3, count(paper, "ACQUA"));
        assertEquals(paper, 4, count(paper, "CAFF"));
    }

    // ---------------------------------------------------------------------------------------

    /** The counter from the rooms, a product's button, then leaving it without paying. */
    private static void leaveCounterAfter(String descrizione) {
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        sale.findViewById(R.id.backButton).performClick();
        TavoloActivity banco = Till.open(Till.await(() -> Shadows.shadowOf(sale).getNextStartedActivity(), "the counter does not open"));
        product(banco, descrizione).performClick();
        banco.onBackPressed();
        Till.await(() -> Shadows.shadowOf(banco).getNextStartedActivity(), "the rooms do not open again");
    }

    /** The order printer Cucina, at the stand-in, for both products, with their order descriptions. */
    private static void kitchenPrinter() {
        update("tb_prodotti", Till.CAFFE, "descrizione_comanda", "CAFFE");
        update("tb_prodotti", Till.ACQUA, "descrizione_comanda", "ACQUA");
        MobiPOSApplication.clearProducts();
        Till.row("tb_stp_comande", "_id", 1, "descrizione", "Cucina", "id_modello_comanda", 2, "ip_address", "127.0.0.1", "id_punto_cassa", Till.PC, "copie", 1);
        Till.row("tb_stp_prodotti", "id_prodotto", Till.CAFFE, "id_stp_comanda", 1);
        Till.row("tb_stp_prodotti", "id_prodotto", Till.ACQUA, "id_stp_comanda", 1);
    }

    /** A waste operation of the operator, with its rows, as GenerateAndPrintScartoWorker saves it. */
    private static void waste(String data, ScartoRow... righe) {
        HeaderScarto header = new HeaderScarto(0, Till.CASSIERE, data, 0, "Operatore", new ScartoCausale(1, "Scaduto"));
        header.setRigheScarto(new ArrayList<>(List.of(righe)));
        assertTrue(DBHandler.getInstance(Till.context()).newScarto(header));
    }

    private String out() {
        try {
            return printer.out();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int count(String text, String what) {
        int n = 0;
        for (int i = text.indexOf(what); i >= 0; i = text.indexOf(what, i + 1))
            n++;
        return n;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Sets columns of the till's row, as its configuration sync writes them, and reloads it. */
    private static void till(Object... columnsAndValues) {
        update("tb_punti_cassa", Till.PC, columnsAndValues);
        MobiPOSApplication.resetPc(Till.context());
    }

    private static void update(String table, int id, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DBHandler.getInstance(Till.context()).getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /** The product's button, in the group Bar once it is tapped. */
    private static View product(Activity screen, String descrizione) {
        View grid = screen.findViewById(R.id.gridProdotti);
        if (Till.find(grid, v -> v.getTag() instanceof Prodotto) == null) {
            Till.find(screen.getWindow().getDecorView(), v -> v instanceof CategoryButton).performClick();
            Till.settle();
        }
        View button = Till.find(grid, v -> v.getTag() instanceof Prodotto && ((Prodotto) v.getTag()).getDescrizione().equals(descrizione));
        assertTrue(descrizione + " has no button", button != null);
        return button;
    }

    private static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> cls) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return cls.cast(f);
        return null;
    }
}

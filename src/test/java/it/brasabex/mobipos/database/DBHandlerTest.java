package it.brasabex.mobipos.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.eliminacode.EliminaCodeTable;
import it.brasabex.mobipos.database.eliminacode.PuntiPrepazioneCodeTable;
import it.brasabex.mobipos.evalue.AsportoOrdinabileType;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.MovTypeConto;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.evalue.ProviderFat;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.FilterRapportoFinanziario;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.MovimentiCassa;
import it.brasabex.mobipos.models.Listino;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.cards.fidelity.Fidelity;
import it.brasabex.mobipos.models.cards.payment.GiftCard;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;
import it.brasabex.mobipos.models.eliminacode.EliminaCode;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.filters.FilterItemFattura;
import it.brasabex.mobipos.models.filters.FilterItemMovimentiScarto;
import it.brasabex.mobipos.models.gestmag.scarto.HeaderScarto;
import it.brasabex.mobipos.models.gestmag.scarto.ScartoCausale;
import it.brasabex.mobipos.models.ftpa.Fattura;
import it.brasabex.mobipos.models.ftpa.FtPaData;
import it.brasabex.mobipos.models.ftpa.RiferimentoContratto;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanFidelity;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.DateController;

/**
 * The local database under Robolectric's SQLite: built from scratch and upgraded by DBHelper, and
 * the data the jobs rest on (activation, operator by PIN, a table's sale) written and read back
 * through DBHandler. DBHandler swallows SQL errors into the log, so each test also checks that no
 * exception was logged.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHandlerTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        resetHandler();
        ShadowLog.clear();
    }

    @After
    public void tearDown() throws Exception {
        resetHandler();
    }

    /** DBHandler is a singleton: each test opens the database of its own fresh data dir. */
    private static void resetHandler() throws Exception {
        Field f = DBHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        DBHandler old = (DBHandler) f.get(null);
        if (old != null)
            old.close();
        f.set(null, null);
    }

    private static List<String> loggedErrors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.type >= Log.ERROR && item.throwable != null)
                errors.add(item.throwable.toString());
        return errors;
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext())
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name"))))
                    return true;
        }
        return false;
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    private static ActivationObject activation(String endpoint, String piva) {
        return new ActivationObject("Mario", "Rossi", "Bar Centrale", 77, 3, 5, 0, 1, 0, "2027-12-31", "2026-12-14",
                "AUTH", 1, 1, endpoint, 0, 0, 0, 0, 0, 0, 0, "2027-12-31", 0, 0, "db77", "2027-12-31", 2, 0, 0, piva);
    }

    /** A row as the sync leaves it: the given values, every other column 0. */
    private static void insertRow(SQLiteDatabase db, String table, Object... values) {
        ContentValues cv = new ContentValues();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext())
                cv.put(c.getString(c.getColumnIndexOrThrow("name")), 0);
        }
        for (int i = 0; i < values.length; i += 2)
            cv.put((String) values[i], String.valueOf(values[i + 1]));
        db.insertOrThrow(table, null, cv);
    }

    private static void insertOperator(SQLiteDatabase db, int id, String nominativo, String pin) {
        insertRow(db, CassieriTable.TABLE_NAME, CassieriTable._ID, id, CassieriTable.CL_NOMINATIVO, nominativo, CassieriTable.CL_PASSWORD, pin, CassieriTable.CL_SEX, "F");
    }

    @Test
    public void createsTheSchemaFromScratch() {
        SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();

        assertEquals(MobiposController.getNumericVersione(), db.getVersion());
        assertEquals("every create script and index runs", new ArrayList<>(), loggedErrors());
        // the restaurant orders and the sale rows keep every column their code reads
        for (String column : new String[]{MovimentiRistoTable.CL_QTY, MovimentiRistoTable.CL_TOTALE, MovimentiRistoTable.CL_FIDELITY, MovimentiRistoTable.CL_ID_CAMERIERE})
            assertTrue(column, hasColumn(db, MovimentiRistoTable.TABLE_NAME, column));
        assertTrue(hasColumn(db, "tb_venbanrow", "totale"));
        // default rows: the countries and the five cash-movement reasons
        assertTrue(DBHandler.getInstance(context).getCausali().size() >= 5);
        try (Cursor c = db.rawQuery("SELECT count(*) FROM tb_country", null)) {
            assertTrue(c.moveToFirst() && c.getInt(0) > 0);
        }
    }

    @Test
    public void upgradesADatabaseOfThePreviousVersion() {
        // The version before this one: today's scripts without what step 2038 adds.
        context.deleteDatabase(context.getString(R.string.dbName));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(context.getString(R.string.dbName)), null);
        DBHelper.createDatabase(old, context);
        old.execSQL("DROP TABLE " + TastiPluTable.TABLE_NAME);
        old.execSQL("DROP TABLE " + PriceFasceTable.TABLE_NAME);
        old.execSQL("ALTER TABLE tb_nactivation DROP COLUMN piva");
        old.execSQL("ALTER TABLE tb_venban DROP COLUMN serie_scontrino");
        old.execSQL("ALTER TABLE tb_listini DROP COLUMN listino_scalare");
        ContentValues row = ActivationTable.params(activation("http://127.0.0.1:1", ""));
        row.remove(ActivationTable.CL_PIVA);
        old.insertOrThrow(ActivationTable.TABLE_NAME, null, row);
        old.setVersion(2037);
        old.close();
        ShadowLog.clear();

        SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();

        assertEquals(2038, db.getVersion());
        assertTrue(hasTable(db, TastiPluTable.TABLE_NAME));
        assertTrue(hasTable(db, PriceFasceTable.TABLE_NAME));
        assertTrue(hasColumn(db, "tb_venban", "serie_scontrino"));
        assertTrue(hasColumn(db, "tb_listini", "listino_scalare"));
        // the activation written before the upgrade is read with the column the step added
        ActivationObject ao = DBHandler.getInstance(context).getActivation();
        assertNotNull(ao);
        assertEquals(5, ao.getIdPuntoCassa());
        assertEquals("", ao.getPiva());
    }

    @Test
    public void activationRowIsReadBackAndRenewalReplacesIt() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        assertNull(dbHandler.getActivation());

        assertTrue(dbHandler.newActivation(activation("http://127.0.0.1:1", "01234567890"), false));
        ActivationObject ao = dbHandler.getActivation();
        assertEquals(77, ao.getClId());
        assertEquals(3, ao.getIdPuntoVendita());
        assertEquals(5, ao.getIdPuntoCassa());
        assertTrue(ao.isModuloRistorazione());
        assertFalse(ao.isTrial());
        assertEquals("http://127.0.0.1:1", ao.getWSEndpoint());
        assertEquals(ProviderFat.FAT_CON_ME, ao.getProviderFat());
        assertEquals("01234567890", ao.getPiva());

        assertTrue(dbHandler.newActivation(activation("http://127.0.0.1:2", "01234567890"), true));
        assertEquals("http://127.0.0.1:2", dbHandler.getActivation().getWSEndpoint());
        try (Cursor c = dbHandler.getReadableDatabase().rawQuery("SELECT count(*) FROM " + ActivationTable.TABLE_NAME, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
        }
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void operatorIsFoundByPin() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        insertOperator(dbHandler.getWritableDatabase(), 7, "Anna", "1234");
        insertOperator(dbHandler.getWritableDatabase(), 8, "Luca", "9999");

        Cassiere anna = dbHandler.getCassiereSync(0, "1234", false);
        assertNotNull(anna);
        assertEquals(7, anna.getId());
        assertEquals("Anna", anna.getNominativo());
        assertFalse(dbHandler.getLoggedInCassiere(7));
        assertNull(dbHandler.getCassiereSync(0, "0000", false));

        // the login marks the operator logged in
        assertEquals(8, dbHandler.getCassiereSync(0, "9999", true).getId());
        assertTrue(dbHandler.getLoggedInCassiere(8));
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void counterShowsTheButtonGroupsOfAPriceListWithTheirProducts() throws Exception {
        DBHandler dbHandler = DBHandler.getInstance(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        insertRow(db, ListiniTable.TABLE_NAME, ListiniTable._ID, 1, "descrizione", "Sala");
        insertRow(db, RaggruppamentoPulsantiTable.TABLE_NAME, RaggruppamentoPulsantiTable._ID, 1, RaggruppamentoPulsantiTable.CL_DESCRIZIONE, "Cucina");
        insertRow(db, RaggruppamentoPulsantiTable.TABLE_NAME, RaggruppamentoPulsantiTable._ID, 2, RaggruppamentoPulsantiTable.CL_DESCRIZIONE, "Pizze",
                RaggruppamentoPulsantiTable.CL_ID_PADRE, 1);
        insertRow(db, RaggruppamentoPulsantiTable.TABLE_NAME, RaggruppamentoPulsantiTable._ID, 3, RaggruppamentoPulsantiTable.CL_DESCRIZIONE, "Vuota");
        Listino listino = dbHandler.getListinoById(1);
        // a product added at the counter, as the new-product dialog builds it (server id 10, no barcode)
        Prodotto margherita = new Prodotto(10, "MARG", "Margherita", "Margherita", "Margherita", 1, 1, 2, 1, 0, 1, 0.00, 0.00, 0.00, 0.00, 0.00, "", 1, 1.00, 0,
                0, 0, 0, 0, "", 0, 1, 0, 0, 0, 0, 0, listino.getId(), 0.00, "", 0, 0, 0, 0, "", 0, 0.00, 0, "Margherita", 0.00);
        JSONArray prezzi = new JSONArray().put(new JSONObject().put("id_listino", 1).put("importo", 6.5));
        assertTrue(dbHandler.newOrEditProduct(margherita, prezzi, new JSONArray(), true));

        // the kitchen group shows because its pizza group has a product with a price in the list
        TreeNode<RaggruppamentoPulsante> gruppi = dbHandler.getRaggruppamenti(listino);
        assertEquals(1, gruppi.getChildren().size());
        assertEquals("Cucina", gruppi.getChildren().get(0).getValue().getDescrizione());
        assertEquals(1, gruppi.getChildren().get(0).getChildren().size());
        assertEquals("Pizze", gruppi.getChildren().get(0).getChildren().get(0).getValue().getDescrizione());

        // a synced product whose button in the group is laid out first, red, ending its row
        insertRow(db, ProductsTable.TABLE_NAME, ProductsTable._ID, 11, ProductsTable.CL_DESCRIZIONE, "Marinara", ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE, 2,
                ProductsTable.CL_SHOW_AS_BUTTON, 1);
        insertRow(db, PulsantiProdottiTable.TABLE_NAME, PulsantiProdottiTable._ID, 5, PulsantiProdottiTable.CL_ID_PRODOTTO, 11, PulsantiProdottiTable.CL_ID_CATEGORIA, 2,
                PulsantiProdottiTable.CL_TEMPLATE, "#ff0000", PulsantiProdottiTable.CL_FOREGROUND_COLOUR, "#ffffff", PulsantiProdottiTable.CL_ORDINAMENTO, 1,
                PulsantiProdottiTable.CL_RIGA_VUOTA, 1, PulsantiProdottiTable.CL_TIPO_PERSONALIZZAZIONE, 0);

        // each product comes with its button, the table's defaults where it has no row
        ArrayList<Prodotto> pizze = dbHandler.getProductsByCategory(2, 0, "", listino);
        assertEquals(2, pizze.size());
        assertEquals("Marinara", pizze.get(0).getDescrizione());
        assertEquals("#ff0000", pizze.get(0).getPulsanteProdotto().getBackgroundColour());
        assertEquals("#ffffff", pizze.get(0).getPulsanteProdotto().getForegroundColour());
        assertEquals(1, pizze.get(0).getPulsanteProdotto().getRigaVuota());
        assertEquals("Margherita", pizze.get(1).getDescrizione());
        assertEquals(6.5, pizze.get(1).getPrice(), 0.001);
        assertEquals("D", pizze.get(1).getPulsanteProdotto().getBackgroundColour());
        assertEquals("#000000", pizze.get(1).getPulsanteProdotto().getForegroundColour());
        assertEquals(0, pizze.get(1).getPulsanteProdotto().getRigaVuota());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void fidelityCardIsFoundByItsNumber() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        // as the new-card dialog builds it from the server's answer
        assertTrue(dbHandler.newFidelityCard(new Fidelity(31, "Giulia", "Bianchi", "F", "1990-05-01", "Via Roma 1", "00100", "Roma", "RM",
                "061234", "giulia@example.org", "", "", "FID0001", "", "", 1, 2, 0, 40, 1, 0, 1)));

        Fidelity card = dbHandler.getFidelityFromFidelityCard("FID0001", false);
        assertNotNull(card);
        assertEquals(31, card.getId());
        assertEquals("FID0001", card.getNumCard());
        assertEquals("Giulia", card.getNome());
        assertEquals("Bianchi", card.getCognome());
        assertEquals("giulia@example.org", card.getEmail());
        assertEquals(2, card.getIdProfilo());
        assertEquals(40, card.getPuntiPresi());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    /**
     * A gift card of 25.00 issued with one sale and paid 1.00 with on the next, neither sent yet: the cloud's balance
     * (25.00: it took the amount) less the payment is 24.00; once the sales are sent the cloud's stands alone.
     */
    @Test
    public void giftCardBalanceTakesThePaymentsOfTheSalesNotSent() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        insertRow(dbHandler.getWritableDatabase(), "tb_venban", "_id", 1, "sync", 0);
        insertRow(dbHandler.getWritableDatabase(), "tb_venban", "_id", 2, "sync", 0);
        ProfiloFidelity gift = new ProfiloFidelity(5, "Gift", PFidelityType.GIFT_CARD.ordinal(), 0, 0, 0, 0, 0, 0, new ArrayList<>(), new ArrayList<>(),
                "GC", 0, 0, 0, 0, 0, 1, 0, 0);
        GiftCard card = new GiftCard(9, 7, gift, "GC00000009", "Anna", "Bianchi", "", true, 25, 25, "", "", "", 0);
        assertTrue(dbHandler.insertOperazioneCard(card, card.getSaldoInConto(), CardOperazioneType.EMISSIONE, 1));
        card.setSaldoInConto(1);
        assertTrue(dbHandler.insertVenbanPaymentCard(new ArrayList<>(List.of(card)), 2));

        GiftCard listed = new GiftCard(9, 7, gift, "GC00000009", "Anna", "Bianchi", "", true, 25, 0, "", "", "", 0);
        listed.updateSaldo(dbHandler.getOperationiCard(9));
        assertEquals(24, listed.getSaldo(), 0.001);
        assertTrue(dbHandler.setVenbansTrasmessi(new ArrayList<>(List.of(1L, 2L))));
        assertTrue(dbHandler.getOperationiCard(9).isEmpty());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void tableSaleIsSavedWithItsRowsAndReadBack() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        ActivationObject ao = activation("http://127.0.0.1:1", "");
        dbHandler.newActivation(ao, false);
        Cassiere cassiere = new Cassiere(7, "Anna");
        Tavolo tavolo = new Tavolo(4, "Tavolo 4", 0, 0, 2, 1, 0, 0, 0, 4, 0);
        String now = DateController.internToday();

        // the orders of the table: two pizzas with a variant, as the waiter sends them
        MovimentoRisto pizza = new MovimentoRisto(10, 1, 0, 1, 7, 1, 0, 0, 4, 2, RigaVenditaAbstract.TIPO_PIETANZA, "Pizza", "PIZZA", "", "", "",
                0, 2, 6, 6, 12, now, now, "", 1, 0, 1, 0, 0, 0, "", 0, "", 0, 0, 0, false, 0);
        pizza.setId(dbHandler.newMovimentoRisto(pizza));
        MovimentoRisto bufala = new MovimentoRisto(11, 1, 0, 1, 7, 1, pizza.getId(), 0, 4, 2, RigaVenditaAbstract.TIPO_VARIANTE, "+ Bufala", "+ BUFALA", "", "", "",
                0, 2, 1.5, 1.5, 3, now, now, "", 1, 0, 1, 0, 0, 0, "", 0, "", 0, 0, 0, false, 0);
        bufala.setId(dbHandler.newMovimentoRisto(bufala));
        TreeNode<MovimentoRisto> movimenti = dbHandler.getMovimentBy(tavolo, MovTypeConto.ALL, false);
        assertEquals(1, movimenti.getChildren().size());
        assertEquals(1, movimenti.getChildren().get(0).getChildren().size());

        // the payment: the sale document, its rows copied from the orders, then the printed receipt
        Venban venban = new Venban(ao, 0, 1, 0, 0, 0, 0, 0, 0, cassiere, 2, 15, tavolo, "PR", "", 15, 0, 0, 0,
                new ArrayList<>(), 0, false, 0, new VenbanFidelity(), 0, "");
        venban.setId(dbHandler.newVenban(venban));
        assertTrue(venban.getId() > 0);
        MobiposController.writeVenbanMovRisto(context, venban, new PuntoCassa(5, 3, "Cassa 1"), null, 1, 0, movimenti);
        venban.setNumero(42);
        venban.setTipoMovimento("SC");
        venban.setPaga1(venban.getTotale());
        assertTrue(dbHandler.updateVenbanById(venban));

        Venban saved = dbHandler.getVenbanByIdVenban(venban.getId());
        assertEquals("SC", saved.getTipoMovimento());
        assertEquals(42, saved.getNumero());
        assertEquals(15, saved.getTotale(), 0.001);
        assertEquals(15, saved.getPaga1(), 0.001);
        assertEquals(2, saved.getTotalePezzi(), 0.001);
        assertEquals(4, saved.getIdTavolo());
        assertEquals(2, saved.getIdSala());

        TreeNode<VenbanRow> rows = dbHandler.getVenbanRowsBy(venban.getId());
        assertEquals(1, rows.getChildren().size());
        VenbanRow row = rows.getChildren().get(0).getValue();
        assertEquals(RigaVenditaAbstract.TIPO_VENDITA, row.getTipo());
        assertEquals("Pizza", row.getDescrizioneProdotto());
        assertEquals(12, row.getTotale(), 0.001);
        assertEquals("the variant stays under its pizza", 1, rows.getChildren().get(0).getChildren().size());
        VenbanRow variant = rows.getChildren().get(0).getChildren().get(0).getValue();
        assertEquals(row.getId(), variant.getRiferimento());
        double sum = 0;
        for (VenbanRow r : rows.toValueList())
            sum += r.getTotale();
        assertEquals(saved.getTotale(), sum, 0.001);
        assertEquals(venban.getId(), dbHandler.getLastVenbanPrintable().getId());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void takeAwayIsSavedWithItsIdAndItsTimeBandAnswersTheDialog() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        // Monday 12:00-13:00, two orders at most
        insertRow(dbHandler.getWritableDatabase(), FasceOrarieAsportoTable.TABLE_NAME, FasceOrarieAsportoTable.CL_GIORNO, 0, FasceOrarieAsportoTable.CL_ORA_INIZIO, "12:00",
                FasceOrarieAsportoTable.CL_ORA_FINE, "13:00", FasceOrarieAsportoTable.CL_MAX_ORDINABILE, 2, FasceOrarieAsportoTable.CL_DISABILITATO, 0);
        PuntoCassa cassa = new PuntoCassa(5, 3, "Cassa 1");
        Asporto rossi = new Asporto("Rossi", 1, "2026-03-02 12:15:00", "", "", "", 0, 0, 0, 0);
        Asporto bianchi = new Asporto("Bianchi", 2, "2026-03-02 12:30:00", "", "", "", 0, 0, 0, 0);
        assertEquals(0, dbHandler.canCreateAsportoInFascia(0, "2026-03-02", "12:30", 0, AsportoOrdinabileType.ORDINI));
        assertTrue(dbHandler.newUpdateAsporto(rossi, cassa));
        assertTrue(dbHandler.newUpdateAsporto(bianchi, cassa));

        // the saved order opens by its id, which its orders carry as table id
        assertEquals(2, bianchi.getNumero());
        assertEquals(bianchi.getId(), dbHandler.getAsportoBy(bianchi.getUniqueId()).getId());
        assertTrue(rossi.getId() != bianchi.getId());

        // the band is full (-8) except for an order already in it being edited; no band: -4
        assertEquals(-8, dbHandler.canCreateAsportoInFascia(0, "2026-03-02", "12:45", 0, AsportoOrdinabileType.ORDINI));
        assertEquals(0, dbHandler.canCreateAsportoInFascia(0, "2026-03-02", "12:45", bianchi.getId(), AsportoOrdinabileType.ORDINI));
        assertEquals(-4, dbHandler.canCreateAsportoInFascia(0, "2026-03-02", "15:00", 0, AsportoOrdinabileType.ORDINI));

        // deleted by the id the delete worker passes
        assertTrue(dbHandler.deleteAsporto(bianchi.getId()));
        assertNull(dbHandler.getAsportoBy(bianchi.getUniqueId()));
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void takeAwaysAskedByTheSyncBetweenTillsComeInEveryState() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        PuntoCassa cassa = new PuntoCassa(5, 3, "Cassa 1");
        Asporto ritirato = new Asporto("Rossi", 1, "2026-03-02 12:15:00", "", "", "", 0, 0, 0, 0);
        Asporto attivo = new Asporto("Bianchi", 2, "2026-03-02 12:30:00", "", "via Roma 1", "Luca", 1, 0, 0, 0);
        assertTrue(dbHandler.newUpdateAsporto(ritirato, cassa));
        assertTrue(dbHandler.newUpdateAsporto(attivo, cassa));
        assertTrue(dbHandler.updateStatoAsporto(ritirato, 5, Asporto.Stato.SCONTRINATO));

        // FilterAsporto.syncFilter's state 3: all of them; the search's state 0: the active ones
        assertEquals(2, dbHandler.getAsporto(new FilterAsporto("2026-02-27", "2026-03-05", "", "", 0, 3, 0)).size());
        assertEquals("Bianchi", dbHandler.getAsporto(new FilterAsporto("2026-03-02", "2026-03-02", "", "", 0, 0, 0)).get(0).getDescrizione());
        assertEquals(1, dbHandler.getAsporto(new FilterAsporto("2026-03-02", "2026-03-02", "", "", 0, 0, 0)).size());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void queuesComeWithTheirDisplayAndABillWithoutCloudOrderDeletesNothing() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();
        insertRow(db, EliminaCodeTable.TABLE_NAME, EliminaCodeTable._ID, 1, EliminaCodeTable.CL_DESCRIZIONE, "Display", EliminaCodeTable.CL_IP_ADDRESS, "127.0.0.1",
                EliminaCodeTable.CL_PORTA, 9082);
        insertRow(db, PuntiPrepazioneCodeTable.TABLE_NAME, PuntiPrepazioneCodeTable._ID, 1, PuntiPrepazioneCodeTable.CL_ID_ELIMINACODE, 1, PuntiPrepazioneCodeTable.CL_DESCRIZIONE, "Pizzeria");
        insertRow(db, PuntiPrepazioneCodeTable.TABLE_NAME, PuntiPrepazioneCodeTable._ID, 2, PuntiPrepazioneCodeTable.CL_ID_ELIMINACODE, 1, PuntiPrepazioneCodeTable.CL_DESCRIZIONE, "Bar");

        // the queue keys and the reset reach the display through each queue
        ArrayList<PreparazioneCode> code = dbHandler.getPreparazioneCode();
        assertEquals(2, code.size());
        EliminaCode display = code.get(0).getEliminaCode();
        assertEquals("127.0.0.1", display.getIp());
        assertEquals(9082, display.getPort());
        assertSame(display, code.get(1).getEliminaCode());
        assertEquals(2, display.getPreparazioneCodes().size());

        // the shared-bill service asks to delete the cloud order of a bill that has none
        assertTrue(dbHandler.deleteOrdiniCloud(dbHandler.getCloudOrdini(0L, 3)));
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    /** A summary invoice as FatturaRiepilogativaActivity saves it, dated as FTTabGenerale gives the date. */
    private static Fattura fattura(long numero, String data, double importo) {
        return new Fattura(0, 3, 5, 7, numero, 1, "A", DateController.toItalianPatternData(data), 0, 0L, importo, "[]", 0, 1, 0, "12:00:00", 0, 0,
                new FtPaData(new RiferimentoAmministrativo("", "", false), new RiferimentoContratto("", "", "", "", "", "")), "", false, 0);
    }

    @Test
    public void invoicesAreListedAndCountedByTheirDate() throws Exception {
        DBHandler dbHandler = DBHandler.getInstance(context);
        assertTrue(dbHandler.newFattura(fattura(1, "2026-02-27", 10)));
        assertTrue(dbHandler.newFattura(fattura(2, "2026-03-02", 30)));
        assertTrue(dbHandler.newFattura(fattura(3, "2026-03-10", 50)));

        ArrayList<Fattura> week = dbHandler.getFatture(new FilterItemFattura("", "2026-02-26", "2026-03-04", "", 0));
        assertEquals(2, week.size());
        assertEquals("newest first", 2, week.get(0).getNumeroFattura());
        ArrayList<Fattura> all = dbHandler.getFatture(null);
        assertEquals(3, all.get(0).getNumeroFattura());

        java.text.SimpleDateFormat d = DateController.getInternationalPatternData();
        FilterRapportoFinanziario marzo = new FilterRapportoFinanziario(0, 0, 0, d.parse("2026-03-01"), 0, d.parse("2026-03-31"), 0);
        assertEquals(2, dbHandler.getFattureRapportoFinanziario(marzo).getNumero());
        assertEquals(80, dbHandler.getFattureRapportoFinanziario(marzo).getTotaleEuro(), 0.001);
        // the number is taken in its year and series
        assertNotNull(dbHandler.getInvoiceByNumberAndDate(2, DateController.toItalianPatternData("2026-12-31"), "A"));
        assertNull(dbHandler.getInvoiceByNumberAndDate(2, DateController.toItalianPatternData("2027-03-02"), "A"));
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void wasteListGivesTheTotalAndTheRowsToShow() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        for (String data : new String[]{"2026-03-01 09:00:00", "2026-03-02 10:00:00", "2026-03-02 11:00:00"})
            assertTrue(dbHandler.newScarto(new HeaderScarto(0, 7, data, new ScartoCausale(1, "Scaduto"))));

        // as MovimentiScartoActivity asks for its first rows: the key is the total of the filter
        SparseArray<ArrayList<HeaderScarto>> page = dbHandler.getElencoMovimentiScarto(2, new FilterItemMovimentiScarto("2026-03-01", "2026-03-31"), false);
        assertEquals(1, page.size());
        assertEquals(3, page.keyAt(0));
        assertEquals(2, page.valueAt(0).size());
        assertEquals("2026-03-02 11:00:00", page.valueAt(0).get(0).getData());
        // the print takes them all
        assertEquals(3, dbHandler.getElencoMovimentiScarto(0, new FilterItemMovimentiScarto("2026-03-01", "2026-03-31"), true).valueAt(0).size());
        // none in the period: a total of 0 and no rows
        SparseArray<ArrayList<HeaderScarto>> none = dbHandler.getElencoMovimentiScarto(20, new FilterItemMovimentiScarto("2026-04-01", "2026-04-30"), false);
        assertEquals(0, none.keyAt(0));
        assertTrue(none.valueAt(0).isEmpty());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void identicalRowsGroupedInTheBillMoveBackTogether() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        Tavolo tavolo = new Tavolo(4, "Tavolo 4", 0, 0, 2, 1, 0, 0, 0, 4, 0);
        String now = DateController.internToday();
        for (int i = 0; i < 3; i++)
            dbHandler.newMovimentoRisto(new MovimentoRisto(10, 1, 0, 1, 7, 1, 0, 0, 4, 2, RigaVenditaAbstract.TIPO_PIETANZA, "Pizza", "PIZZA", "", "", "",
                    0, 1, 6, 6, 6, now, now, "", 1, 0, 1, 0, 0, 0, "", 0, "", 0, 0, 0, false, 0));

        // one tap on the left moves one of the identical rows into the bill, a second one another
        for (int i = 0; i < 2; i++)
            dbHandler.updateInContoMovimentoRistoById(dbHandler.getMovimentBy(tavolo, MovTypeConto.NONINCONTO, false).toValueList().get(0), true);
        assertEquals(1, dbHandler.getMovimentBy(tavolo, MovTypeConto.NONINCONTO, false).toValueList().size());

        // the bill shows them as one row of 2, as ContoDialog groups them; moving it back moves both
        List<MovimentoRisto> conto = MobiposController.raggruppaMovimenti(dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO, false), false, 2).toValueList();
        assertEquals(1, conto.size());
        assertEquals(2, conto.get(0).getQty(), 0.001);
        dbHandler.updateInContoMovimentoRistoById(conto.get(0), false);
        assertTrue(dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO, false).isEmpty());
        assertEquals(3, dbHandler.getMovimentBy(tavolo, MovTypeConto.NONINCONTO, false).toValueList().size());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void dishesSplitIntoTheBillKeepTheirTotals() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        Tavolo tavolo = new Tavolo(4, "Tavolo 4", 0, 0, 2, 1, 0, 0, 0, 4, 0);
        String now = DateController.internToday();
        long id = dbHandler.newMovimentoRisto(new MovimentoRisto(10, 1, 0, 1, 7, 1, 0, 0, 4, 2, RigaVenditaAbstract.TIPO_PIETANZA, "Pizza", "PIZZA", "", "", "",
                0, 3, 6, 6, 18, now, now, "", 1, 0, 1, 0, 0, 0, "", 0, "", 0, 0, 0, false, 0));

        // two of the three pizzas into the bill, as SplitDishesDialog moves them
        dbHandler.copyMovRistoAndRemoveqta(id, 2, 1);
        MovimentoRisto inConto = dbHandler.getMovimentBy(tavolo, MovTypeConto.INCONTO, false).toValueList().get(0);
        assertEquals(2, inConto.getQty(), 0.001);
        assertEquals(12, inConto.getTotale(), 0.001);
        assertEquals(6, dbHandler.getMovimentBy(tavolo, MovTypeConto.NONINCONTO, false).toValueList().get(0).getTotale(), 0.001);
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    @Test
    public void cashMovementsAreFoundByThePickersDateWhateverTheReportType() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        // a deposit as the cash operations dialog saves it: the picker's date, dd/MM/yyyy on an Italian till
        dbHandler.newMovimentoCassa(new MovimentiCassa("Versamento", "14/12/2026", "10:30", "V", 7, 10), true);
        dbHandler.newMovimentoCassa(new MovimentiCassa("Prelievo", "13/12/2026", "18:00", "P", 7, -5), true);

        // the cash count (today), the financial report by period (0) and since the last closure (1)
        assertEquals(1, dbHandler.getMovimentiCassaByDate("2026-12-14", "2026-12-14", 0L, 0, true, true).size());
        assertEquals(2, dbHandler.getMovimentiCassaByDate("2026-12-13 00:00:00", "2026-12-14 23:59:59", 7L, 0, false, true).size());
        assertEquals(2, dbHandler.getMovimentiCassaByDate("2026-12-13 00:00:00", "2026-12-14 23:59:59", 7L, 1, false, true).size());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    /** A customer as the customer dialog saves it (split payment on, price list 3), then edited to split payment off. */
    @Test
    public void customerKeepsItsSplitPaymentAndPriceListWhenSavedAndEdited() {
        DBHandler dbHandler = DBHandler.getInstance(context);
        assertTrue(dbHandler.newCliente(cliente(1), false));
        assertTrue(dbHandler.getClienteById(9).isSplitPayment());
        assertEquals(3, dbHandler.getClienteById(9).getIdListino());

        assertTrue(dbHandler.newCliente(cliente(0), true));
        assertFalse(dbHandler.getClienteById(9).isSplitPayment());
        assertEquals(new ArrayList<>(), loggedErrors());
    }

    private static Cliente cliente(int splitPayment) {
        return new Cliente(9, 1, "Ufficio Spa", "Via Roma 1", "", "00100", "RM", "Roma", "", "", "01234567890", "", "", "", 1, "", "0000000",
                "", "", 0, splitPayment, 3, new ArrayList<>(), new ArrayList<>(), 0, 0, 0);
    }
}

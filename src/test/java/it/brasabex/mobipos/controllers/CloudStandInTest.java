package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.ActivationActivity;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.workers.SigninWorker;
import it.brasabex.mobipos.workers.anagrafica.customer.CheckCustomerByVatWorker;
import it.brasabex.mobipos.workers.anagrafica.customer.NewOrEditCustomerWorker;
import it.brasabex.mobipos.workers.anagrafica.products.NewOrEditProductWorker;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app against the stand-ins of the vendor's servers, started as subprocesses on loopback ports: the licence server
 * (stubs/licence, refuses everything) on the port of the setting mobipos.licence_endpoint refuses activation; behind the
 * check (the state a finished activation and first sync leave, Till, its ws_endpoint at the cloud stand-in, stubs/cloud,
 * which holds the same rows) the app saves a product and a customer that the cloud then lists back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStandInTest {

    private static StandIn licence;
    private static StandIn cloud;
    private static String cloudEndpoint;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Till.reset();
        // FileManagerController keeps the previous test's application
        Field f = FileManagerController.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MobiPOSApplication.currentTokenApi = null;
        if (licence == null) {
            URI endpoint = URI.create(MobiAPIController.LICENCE_MANAGER_ENDPOINT);
            assertEquals("the licence setting points at this machine", "127.0.0.1", endpoint.getHost());
            licence = StandIn.start("licence/LicenceServer.java", endpoint.getPort());
        }
        if (cloud == null) {
            // the cloud holds the rows the till's first sync gave it; the till starts empty again
            Till.activate();
            cloud = StandIn.cloud(seed().toString());
            cloudEndpoint = "http://127.0.0.1:" + cloud.port;
            Till.reset();
            for (String db : context.databaseList())
                context.deleteDatabase(db);
        }
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        licence.stop();
        cloud.stop();
        licence = null;
        cloud = null;
    }

    /** Activation: the code is refused at activation/login (GetFirstDataWorker), and so is activation/new (SigninWorker). */
    @Test
    public void activationIsRefusedByTheLicenceServer() throws Exception {
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.activationCode)).setText("00010001");
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.signin).performClick();
        assertEquals(context.getString(R.string.codExpired), awaitMessage(before));

        before = ShadowDialog.getLatestDialog();
        new SigninWorker(activity, null, "AUTH-1", 1, 1, 0, 0, 0, cloudEndpoint, 0, 0, 0, 0, 0, 0, 0, 0, "shopdb", 0).execute();
        assertEquals(context.getString(R.string.activation_str39), awaitMessage(before));
        assertNull(DBHandler.getInstance(context).getActivation());
        assertTrue(licence.console(), licence.console().contains("refused POST /api/web-service.php/punto-cassa/activation/new"));
    }

    /** A new product is saved on the cloud; the till's delta sync brings it from there into its tables. */
    @Test
    public void newProductIsListedByTheCloud() throws Exception {
        ActivationObject ao = activate();
        Prodotto prodotto = newProduct("TEA", "Te verde");
        assertEquals("200 " + context.getString(R.string.productCreateSuccess), save(ao, prodotto, "8001234567897"));
        assertTrue(prodotto.getId() > Till.ACQUA);

        assertEquals(200, SyncController.syncUpdates(context, ao, null));
        Prodotto listed = DBHandler.getInstance(context).getProductByBarcodeOrCodart("8001234567897", 0, null, false);
        assertEquals(prodotto.getId(), listed.getId());
        assertEquals("Te verde", listed.getDescrizione());
        assertEquals(2.5, DBHandler.getInstance(context).getPrice(1, listed.getId()), 0.001);
    }

    /** The cloud refuses a code it already holds: the worker says so, and the till keeps the product it had. */
    @Test
    public void productCodeAlreadyTakenIsRefused() throws Exception {
        ActivationObject ao = activate();
        assertEquals("302 " + context.getString(R.string.codProdutAlreadyCreate), save(ao, newProduct("P" + Till.CAFFE, "Caffè doppio"), "8009999999999"));
        assertEquals("Caffè", DBHandler.getInstance(context).getProductByBarcodeOrCodart("P" + Till.CAFFE, 0, null, true).getDescrizione());
    }

    /** A new customer is saved on the cloud; the search by VAT number finds it there. */
    @Test
    public void newCustomerIsFoundByVat() throws Exception {
        ActivationObject ao = activate();
        Cliente cliente = new Cliente(0, 1, "Rossi Srl", "Via Roma 1", "", "00100", "RM", "Roma", "06123456", "", "01234567890", "01234567890", "",
                "info@rossi.example", 0, "rossi@pec.example", "ABCDEFG", "", "", 0, 0, 1, new ArrayList<>(), new ArrayList<>(), 0, 0, 0);
        AtomicInteger code = new AtomicInteger(-100);
        new NewOrEditCustomerWorker(context, Till.cassiere(), cliente, true, (c, m) -> code.set(c)).execute();
        await(() -> code.get() != -100);
        assertEquals(200, code.get());
        assertTrue(cliente.getId() > 0);

        AtomicReference<JSONObject> found = new AtomicReference<>();
        new CheckCustomerByVatWorker(context, "01234567890", found::set).execute();
        await(() -> found.get() != null);
        assertEquals("Rossi Srl", found.get().getString("businessname"));
    }

    // ---- the state a finished activation and first sync leave, on the till and on the cloud

    /** The till of Till, its activation renewed with the cloud stand-in as ws_endpoint. */
    private ActivationObject activate() {
        Till.activate();
        ActivationObject ao = DBHandler.getInstance(context).getActivation();
        ao.setWSEndpoint(cloudEndpoint);
        assertTrue(DBHandler.getInstance(context).newActivation(ao, true));
        return MobiPOSApplication.resetAo(context);
    }

    /** A product as the new-product dialog makes it. */
    private static Prodotto newProduct(String code, String description) {
        return new Prodotto(0, code, description, description, description, 1, 1, 1, 1, 0, 1, 0.00, 0.00, 0.00, 0.00, 0.00, "", 0, 1.00, 0,
                0, 0, 0, 0, "", 0, 1, 0, 0, 0, 0, 0, 1, 0.00, "", 0, 0, 0, 0, "", 0, 0.00, 0, description, 0.00);
    }

    /** Saves the product (price 2.50 in list 1, one barcode) through NewOrEditProductWorker: its result code and message. */
    private String save(ActivationObject ao, Prodotto prodotto, String barcode) throws Exception {
        JSONArray prices = new JSONArray().put(new JSONObject().put("id_listino", 1).put("importo", 2.5));
        JSONArray barcodes = new JSONArray().put(new JSONObject().put("barcode", barcode).put("qty", 1));
        AtomicReference<String> done = new AtomicReference<>();
        new NewOrEditProductWorker(context, prodotto, ao, prices, barcodes, (code, message) -> done.set(code + " " + message)).execute();
        await(() -> done.get() != null);
        return done.get();
    }

    // ---- the cloud's seed: the rows of the till's tables, as the first sync gave them

    private JSONObject seed() throws Exception {
        SQLiteDatabase db = DBHandler.getInstance(context).getReadableDatabase();
        JSONObject seed = new JSONObject();
        for (String table : new String[]{"tb_puntivendita", "tb_punti_cassa", "tb_cassieri", "tb_aliquote", "tb_listini", "tb_categorie", "tb_prodotti", "cl_prezzi"}) {
            JSONArray rows = new JSONArray();
            try (Cursor c = db.rawQuery("SELECT * FROM " + table, null)) {
                while (c.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < c.getColumnCount(); i++)
                        if (!c.isNull(i))
                            row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_STRING ? c.getString(i) : c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? c.getDouble(i) : c.getLong(i));
                    rows.put(row);
                }
            }
            seed.put(table, rows);
        }
        return seed;
    }

    // ---- helpers

    /** The text of the first message dialog the app shows after the dialog before. */
    private static String awaitMessage(Dialog before) throws InterruptedException {
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog() != before);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textDialog)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

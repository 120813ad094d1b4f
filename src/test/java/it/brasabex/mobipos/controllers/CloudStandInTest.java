package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.TextView;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.ActivationActivity;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.SplashScreen;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.customer.Cliente;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.mobipos.workers.SigninWorker;
import it.brasabex.mobipos.workers.anagrafica.customer.CheckCustomerByVatWorker;
import it.brasabex.mobipos.workers.anagrafica.customer.NewOrEditCustomerWorker;
import it.brasabex.mobipos.workers.anagrafica.products.NewOrEditProductWorker;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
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
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app against the stand-ins of the vendor's servers, started as subprocesses on free loopback ports: the licence
 * server (stubs/licence, refuses everything) refuses activation and the licence check; behind the check (the
 * activation row made here, its ws_endpoint at the cloud stand-in, stubs/cloud) the app gets a token, loads its first
 * data, and saves a product and a customer that the cloud then lists back.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStandInTest {

    private static final String LICENCE_PROPERTY = "mobipos.licence_endpoint";

    static {
        // read once, when MobiAPIController loads; a value given on the command line is kept
        if (System.getProperty(LICENCE_PROPERTY) == null)
            System.setProperty(LICENCE_PROPERTY, "http://127.0.0.1:" + freePort());
    }

    private static Process licence, cloud;
    private static String cloudEndpoint;

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the app's singletons keep the previous test's application and database
        for (Class<?> c : new Class<?>[]{DBHandler.class, FileManagerController.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        MobiPOSApplication.currentTokenApi = null;
        if (licence == null) {
            URI endpoint = URI.create(MobiAPIController.LICENCE_MANAGER_ENDPOINT);
            assertEquals("the licence endpoint must be the stand-in on this machine", "127.0.0.1", endpoint.getHost());
            licence = start("stubs/licence/LicenceServer.java", endpoint.getPort());
        }
        if (cloud == null) {
            int port = freePort();
            File seed = new File("target/cloud-standin-seed.json");
            Files.writeString(seed.toPath(), seed().toString());
            cloud = start("stubs/cloud/CloudServer.java", port, seed.getAbsolutePath());
            cloudEndpoint = "http://127.0.0.1:" + port;
        }
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        for (Process p : new Process[]{licence, cloud})
            if (p != null) {
                p.destroy();
                p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS);
            }
        licence = cloud = null;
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
    }

    /** Licence check: the launcher's secure check and the sync service's light check are refused as an expired licence. */
    @Test
    public void licenceCheckIsRefusedAsExpired() throws Exception {
        ActivationObject ao = activate();
        assertEquals(0, firstData(ao));
        Dialog before = ShadowDialog.getLatestDialog();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // "Licenza scaduta il <end of the licence> (oggi ...": the same for both checks
        String expired = context.getString(R.string.licenzaExpired, DateController.getInstance(context).toCurrentPatternData(ao.getEndDate()), "#").split("#")[0];
        String shown = awaitMessage(before);
        assertTrue(shown, shown.startsWith(expired));
        String light = MobiAPIController.GetMessageByLicenceError(context, MobiAPIController.CheckLightActivation(context, ao), ao);
        assertTrue(light, light.startsWith(expired));

        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog).performClick();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getSerializableExtra("SRZ_OBJ_LAST_ACTIVATION"));
    }

    /** Behind the check: a token, then sync/all, first-data.zip and syncByFile load the cloud's tables into the till. */
    @Test
    public void firstDataFillsTheTillFromTheCloud() throws Exception {
        ActivationObject ao = activate();
        assertEquals(0, firstData(ao));
        assertEquals("Caffe", DBHandler.getInstance(context).getProductById(1).getDescrizione());
        assertEquals("Cassa 1", MobiPOSApplication.resetPc(context).getDescrizione());
        assertEquals("Mario", DBHandler.getInstance(context).getCassiere(1, null, false).getNominativo());
    }

    /** A new product is saved on the cloud; the till's delta sync brings it from there into its tables. */
    @Test
    public void newProductIsListedByTheCloud() throws Exception {
        ActivationObject ao = activate();
        assertEquals(0, firstData(ao));
        Prodotto prodotto = newProduct("TEA", "Te verde");
        assertEquals("200 " + context.getString(R.string.productCreateSuccess), save(ao, prodotto, "8001234567890"));
        assertTrue(prodotto.getId() > 1);

        assertEquals(200, SyncController.syncUpdates(context, ao, null));
        Prodotto listed = DBHandler.getInstance(context).getProductByBarcodeOrCodart("8001234567890", 0, null, false);
        assertEquals(prodotto.getId(), listed.getId());
        assertEquals("Te verde", listed.getDescrizione());
        assertEquals(2.5, DBHandler.getInstance(context).getPrice(1, listed.getId()), 0.001);
    }

    /** The cloud refuses a code it already holds: the worker says so, and the till keeps the product it had. */
    @Test
    public void productCodeAlreadyTakenIsRefused() throws Exception {
        ActivationObject ao = activate();
        assertEquals(0, firstData(ao));
        assertEquals("302 " + context.getString(R.string.codProdutAlreadyCreate), save(ao, newProduct("CAF", "Caffe doppio"), "8009999999999"));
        assertEquals("Caffe", DBHandler.getInstance(context).getProductByBarcodeOrCodart("CAF", 0, null, true).getDescrizione());
    }

    /** A new customer is saved on the cloud; the search by VAT number finds it there. */
    @Test
    public void newCustomerIsFoundByVat() throws Exception {
        ActivationObject ao = activate();
        assertEquals(0, firstData(ao));
        Cliente cliente = new Cliente(0, 1, "Rossi Srl", "Via Roma 1", "", "00100", "RM", "Roma", "06123456", "", "01234567890", "01234567890", "",
                "info@rossi.example", 0, "rossi@pec.example", "ABCDEFG", "", "", 0, 0, 1, new ArrayList<>(), new ArrayList<>(), 0, 0, 0);
        AtomicInteger code = new AtomicInteger(-100);
        new NewOrEditCustomerWorker(context, DBHandler.getInstance(context).getCassiere(1, null, false), cliente, true, (c, m) -> code.set(c)).execute();
        await(() -> code.get() != -100);
        assertEquals(200, code.get());
        assertTrue(cliente.getId() > 0);

        AtomicReference<JSONObject> found = new AtomicReference<>();
        new CheckCustomerByVatWorker(context, "01234567890", found::set).execute();
        await(() -> found.get() != null);
        assertEquals("Rossi Srl", found.get().getString("businessname"));
    }

    // ---- the state a finished activation leaves, and SigninWorker's first-data steps

    private ActivationObject activate() {
        ActivationObject ao = new ActivationObject("Mario", "Rossi", "Bar Rossi", 7, 1, 1, 0, 0, 0, "2026-01-31", DateController.internTodayDate(),
                "AUTH-1", 0, 0, cloudEndpoint, 0, 0, 0, 0, 0, 0, 0, "", 0, 0, "shopdb", "", 0, 0, 0, "");
        assertTrue(DBHandler.getInstance(context).newActivation(ao, false));
        return MobiPOSApplication.resetAo(context);
    }

    private int firstData(ActivationObject ao) throws Exception {
        Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
        assertNotNull("no token", headers);
        JSONObject params = new JSONObject().put("authCode", ao.getDbName()).put("token", headers.get("X-Token"))
                .put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita())).put("idPuntoCassa", String.valueOf(ao.getIdPuntoCassa()))
                .put("customerId", String.valueOf(ao.getClId())).put("version", "1").put("locale", Locale.getDefault());
        JSONObject first = HttpRequestMaker.getInstance(DebugLogger.getInstance())
                .makeJPostRequest(ao.getWSEndpoint() + MobiAPIController.WSYNC_ALL_URL, params, headers).getJsonObject();
        FileManagerController fmc = FileManagerController.getInstance(context);
        File zip = new File(fmc.getFirsDir() + "first-data.zip");
        URL url = new URL(ao.getWSEndpoint() + MobiAPIController.WREMOTE_SYNC_DATA_FILE + ao.getClId() + "/" + ao.getIdPuntoVendita() + "/"
                + ao.getIdPuntoCassa() + "/full/first-data.zip");
        try (InputStream in = url.openStream()) {
            Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        assertTrue(first.getString("checksum").equalsIgnoreCase(Utils.md5Checksum(zip.getPath())));
        return SyncController.syncByFile(ao, context, FileManagerController.SyncData.FIRST_TIME, null, null, "");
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

    // ---- the cloud's seed: rows of the app's own tables, each NOT NULL column without a default filled

    private JSONObject seed() throws Exception {
        SQLiteDatabase db = DBHandler.getInstance(context).getReadableDatabase();
        return new JSONObject()
                .put("tb_puntivendita", rows(db, "tb_puntivendita", "_id", 1, "descrizione", "Bar Rossi", "country_id", 1))
                .put("tb_punti_cassa", rows(db, "tb_punti_cassa", "_id", 1, "id_negozio", 1, "descrizione", "Cassa 1", "id_listino_vendita", 1,
                        "categorie_iva_asporto", "[]", "canali_estore", "[]"))
                .put("tb_cassieri", rows(db, "tb_cassieri", "_id", 1, "nominativo", "Mario", "password", "1234", "sex", "M"))
                .put("tb_aliquote", rows(db, "tb_aliquote", "_id", 1, "descrizione", "IVA 22%", "aliquota", 22, "reparto", 1))
                .put("tb_uom", rows(db, "tb_uom", "_id", 1, "codice", "PZ", "descrizione", "Pezzi"))
                .put("tb_listini", rows(db, "tb_listini", "_id", 1, "descrizione", "Base", "ivato", 1, "decimali", 2))
                .put("tb_categorie", rows(db, "tb_categorie", "_id", 1, "descrizione", "Bar"))
                .put("tb_prodotti", rows(db, "tb_prodotti", "_id", 1, "codice", "CAF", "descrizione", "Caffe", "descrizione_scontrino", "Caffe",
                        "id_iva", 1, "id_categoria", 1, "id_um", 1, "abilitato", 1, "pezzixconf", 1, "descrizione_comanda", "Caffe"))
                .put("cl_prezzi", rows(db, "cl_prezzi", "_id", 1, "id_prodotto", 1, "id_listino", 1, "importo", 1.2));
    }

    private static JSONArray rows(SQLiteDatabase db, String table, Object... values) throws Exception {
        JSONObject row = new JSONObject();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext())
                if (c.getInt(c.getColumnIndexOrThrow("notnull")) == 1 && c.isNull(c.getColumnIndexOrThrow("dflt_value")))
                    row.put(c.getString(c.getColumnIndexOrThrow("name")), c.getString(c.getColumnIndexOrThrow("type")).equals("TEXT") ? "" : 0);
        }
        for (int i = 0; i < values.length; i += 2)
            row.put((String) values[i], values[i + 1]);
        return new JSONArray().put(row);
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

    private static Process start(String source, Object... args) throws Exception {
        java.util.List<String> cmd = new ArrayList<>(java.util.List.of(System.getProperty("java.home") + "/bin/java", source));
        for (Object a : args) cmd.add(String.valueOf(a));
        File log = new File("target/" + new File(source).getName().replace(".java", ".log"));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
        int port = Integer.parseInt(String.valueOf(args[0]));
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                return p;
            } catch (java.io.IOException e) {
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    p.destroyForcibly();
                    throw new AssertionError(source + " did not start: " + Files.readString(log.toPath()));
                }
                Thread.sleep(100);
            }
        }
    }

    private static int freePort() {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

package it.brasabex.mobipos.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.services.SyncService;
import it.brasabex.utilslibrary.DateController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path: the launcher (activation or licence check), the licence server's answer, and the
 * login by PIN up to the sale screen. The licence server is a loopback HttpServer started here; the
 * state that a finished activation leaves (activation row, shop, till, operator) is written by the
 * test into the app's own database.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static final String ENDPOINT_PROPERTY = "mobipos.licence_endpoint";
    private static final String AUTH_CODE = "AUTH-TEST-1";
    private static final String DB_NAME = "db_test_1";
    private static final int ID_PUNTO_VENDITA = 3;
    private static final int ID_PUNTO_CASSA = 5;
    private static final int ID_CASSIERE = 7;

    static {
        // MobiAPIController reads the licence address once, when it loads: set it before.
        if (System.getProperty(ENDPOINT_PROPERTY) == null)
            System.setProperty(ENDPOINT_PROPERTY, "http://127.0.0.1:" + freePort());
    }

    private static HttpServer server;
    private static final List<String[]> requests = new CopyOnWriteArrayList<>();
    private static volatile int licenceStatus = 200;

    private Application app;

    @BeforeClass
    public static void startLicenceServer() throws Exception {
        URI endpoint = URI.create(MobiAPIController.LICENCE_MANAGER_ENDPOINT);
        assertTrue("licence endpoint must be loopback: " + endpoint, InetAddress.getByName(endpoint.getHost()).isLoopbackAddress());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), endpoint.getPort()), 0);
        server.createContext("/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; )
                    out.write(buffer, 0, n);
                body = out.toString(StandardCharsets.UTF_8.name());
            }
            requests.add(new String[]{exchange.getRequestURI().getPath(), body});
            byte[] answer = "{}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(licenceStatus, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopLicenceServer() {
        if (server != null)
            server.stop(0);
    }

    @Before
    public void setUp() throws Exception {
        resetDbHandler();
        app = RuntimeEnvironment.getApplication();
        requests.clear();
        licenceStatus = 200;
    }

    @After
    public void tearDown() throws Exception {
        resetDbHandler();
    }

    // ---------------------------------------------------------------------------------------
    // Launcher
    // ---------------------------------------------------------------------------------------

    @Test
    public void launcherWithEmptyDatabaseOpensActivation() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("SRZ_OBJ_LAST_ACTIVATION"));
        assertTrue("no licence check without an activation", requests.isEmpty());
    }

    @Test
    public void launcherWithActivationChecksLicenceAndPassOpensLogin() throws Exception {
        activate(false);
        licenceStatus = 200;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = awaitNextActivity(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, requests.size());
        assertEquals("/api/web-service.php/punto-cassa/activation/secure-check", requests.get(0)[0]);
        JSONObject sent = new JSONObject(requests.get(0)[1]);
        assertEquals(AUTH_CODE, sent.getString("authCode"));
        assertEquals(DB_NAME, sent.getString("lmRingAuthToken"));
        assertEquals(String.valueOf(ID_PUNTO_CASSA), sent.getString("idPuntoCassa"));
        assertEquals(ID_PUNTO_CASSA + " - Cassa 1", sent.getString("latestPuntoCassa"));
    }

    @Test
    public void refusedLicenceShowsMessageThenReactivationWithLastActivation() throws Exception {
        activate(false);
        licenceStatus = 451;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Dialog dialog = awaitDialogShowing(R.id.btnDialog);
        assertEquals(app.getString(R.string.codDeleted), ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
        assertNull("nothing opens before the message is closed", shadowOf(splash).getNextStartedActivity());

        dialog.findViewById(R.id.btnDialog).performClick();
        Intent next = awaitNextActivity(splash);
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        ActivationObject last = (ActivationObject) next.getSerializableExtra("SRZ_OBJ_LAST_ACTIVATION");
        assertNotNull(last);
        assertEquals(AUTH_CODE, last.getAuthCode());
        assertEquals(1, requests.size());
    }

    // ---------------------------------------------------------------------------------------
    // Login
    // ---------------------------------------------------------------------------------------

    @Test
    public void loginByPinOpensTavolo() throws Exception {
        activate(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitStartLoaded();
        assertNull("outside trial the login waits for the PIN", shadowOf(login).getNextStartedActivity());
        assertTrue("a licensed till starts the sync service", startedServices().contains(SyncService.class.getName()));

        type(login, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour);
        login.findViewById(R.id.signin).performClick();

        Intent next = awaitNextActivity(login);
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ID_CASSIERE, ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getId());
        assertTrue(next.getBooleanExtra("come_from_login", false));

        TavoloActivity tavolo = Robolectric.buildActivity(TavoloActivity.class, next).setup().get();
        assertFalse(tavolo.isFinishing());
        tavolo.finish(); // ends the screen's price-list thread
    }

    @Test
    public void wrongPinIsRefusedWithMessage() throws Exception {
        activate(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitStartLoaded();

        type(login, R.id.buttonNine, R.id.buttonNine, R.id.buttonNine);
        login.findViewById(R.id.signin).performClick();

        Dialog dialog = awaitDialogShowing(R.id.btnDialog);
        assertEquals(app.getString(R.string.login_str2), ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void trialOpensCounterWithoutPinAndStartsNoSync() throws Exception {
        activate(true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent next = awaitNextActivity(login);
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ID_CASSIERE, ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getId());
        assertFalse("a trial never starts the sync service", startedServices().contains(SyncService.class.getName()));
    }

    @Test
    public void trialWithoutPinOneOperatorWarnsOfLicenceEnd() throws Exception {
        activate(true, "1234", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Dialog dialog = awaitDialogShowing(R.id.btnDialog);
        assertEquals(app.getString(R.string.scadenzaLicenza, 0L), ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
        assertNull("the login waits for the PIN", shadowOf(login).getNextStartedActivity());
    }

    // ---------------------------------------------------------------------------------------
    // State and waiting
    // ---------------------------------------------------------------------------------------

    /**
     * Writes what a finished activation leaves: the activation row (through DBHandler), the shop,
     * the till and one operator (PIN 1234, or 1 for a trial: the login of a trial looks up PIN 1),
     * with a licence that ends in a year.
     */
    private void activate(boolean trial) throws Exception {
        activate(trial, trial ? "1" : "1234", 365);
    }

    private void activate(boolean trial, String pin, int daysToEnd) throws Exception {
        DBHandler db = DBHandler.getInstance(app);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_YEAR, daysToEnd);
        String endDate = new SimpleDateFormat(DateController.getInternationalPatternData().toPattern()).format(end.getTime());
        ActivationObject ao = new ActivationObject("Mario", "Rossi", "Bar Test", 11, ID_PUNTO_VENDITA, ID_PUNTO_CASSA,
                trial ? 1 : 0, 0, 0, endDate, DateController.internTodayDate(), AUTH_CODE, 0,
                0, MobiAPIController.LICENCE_MANAGER_ENDPOINT, 0, 0,
                0, 0, 0, 0,
                0, "", 0, 0, DB_NAME,
                "", 0, 0, 0, "");
        assertTrue(db.newActivation(ao, false));

        SQLiteDatabase sql = db.getWritableDatabase();
        ContentValues pv = new ContentValues();
        pv.put("_id", ID_PUNTO_VENDITA);
        pv.put("descrizione", "Negozio 1");
        insertRow(sql, "tb_puntivendita", pv);
        ContentValues pc = new ContentValues();
        pc.put("_id", ID_PUNTO_CASSA);
        pc.put("id_negozio", ID_PUNTO_VENDITA);
        pc.put("descrizione", "Cassa 1");
        pc.put("categorie_iva_asporto", "[]");
        pc.put("canali_estore", "[]");
        insertRow(sql, "tb_punti_cassa", pc);
        ContentValues op = new ContentValues();
        op.put("_id", ID_CASSIERE);
        op.put("nominativo", "Operatore");
        op.put("password", pin);
        insertRow(sql, "tb_cassieri", op);

        // What the launcher loads before it opens the login.
        MobiPOSApplication.resetAo(app);
        MobiPOSApplication.resetPv(app);
        MobiPOSApplication.resetPc(app);
    }

    /**
     * Inserts a row as the sync would, with the given values and every other NOT NULL column
     * without a default set to 0 (or an empty text).
     */
    private static void insertRow(SQLiteDatabase db, String table, ContentValues values) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                String column = c.getString(c.getColumnIndexOrThrow("name"));
                boolean required = c.getInt(c.getColumnIndexOrThrow("notnull")) == 1 && c.isNull(c.getColumnIndexOrThrow("dflt_value"));
                if (required && !values.containsKey(column)) {
                    if (c.getString(c.getColumnIndexOrThrow("type")).toUpperCase().contains("TEXT"))
                        values.put(column, "");
                    else
                        values.put(column, 0);
                }
            }
        }
        assertTrue("insert into " + table, db.insertOrThrow(table, null, values) >= 0);
    }

    private static void type(Activity activity, int... buttons) {
        for (int button : buttons)
            activity.findViewById(button).performClick();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    private static Intent awaitNextActivity(Activity activity) {
        return await(() -> shadowOf(activity).getNextStartedActivity(), "no activity started by " + activity.getClass().getSimpleName());
    }

    /**
     * The login's start worker shows a progress dialog while it loads; it is done once that closes.
     */
    private static void awaitStartLoaded() {
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing() ? d : null;
        }, "login still loading");
    }

    private static Dialog awaitDialogShowing(int withView) {
        return await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(withView) != null ? d : null;
        }, "no message shown");
    }

    /**
     * Runs the main looper while the app's background work goes on, until the value is there.
     */
    private static <T> T await(Supplier<T> value, String failure) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T v = value.get();
            if (v != null)
                return v;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        throw new AssertionError(failure);
    }

    /**
     * DBHandler keeps one instance for the process; each test has its own app data directory.
     */
    private static void resetDbHandler() throws Exception {
        Field field = DBHandler.class.getDeclaredField("instance");
        field.setAccessible(true);
        DBHandler old = (DBHandler) field.get(null);
        if (old != null)
            old.close();
        field.set(null, null);
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

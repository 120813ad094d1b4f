package it.brasabex.mobipos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import it.brasabex.mobipos.activities.LoginActivity;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.users.Cassiere;

/**
 * Test helper: the state that a finished activation and login leave (the activation row through DBHandler; the
 * shop, till, price list, operator, room, VAT rate, a button group and its products as the first sync writes them),
 * the screens opened after it with the extras their callers give, and waiting for the app's background work.
 */
public final class Till {

    public static final int PV = 1, PC = 1, LISTINO = 1, CASSIERE = 7, SALA = 1, IVA = 1, CATEGORIA = 1;
    public static final String PIN = "1234";
    /** The products of the group CATEGORIA: id, description, price; ACQUA also has the barcode BARCODE_ACQUA. */
    public static final int CAFFE = 101, ACQUA = 102;
    public static final String BARCODE_ACQUA = "8001234567890";

    private Till() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** DBHandler and the application keep static instances: each test starts from its own fresh data dir. */
    public static void reset() throws Exception {
        Field f = DBHandler.class.getDeclaredField("instance");
        f.setAccessible(true);
        DBHandler old = (DBHandler) f.get(null);
        if (old != null)
            old.close();
        f.set(null, null);
        for (String name : new String[]{"ao", "pc", "pv"}) {
            Field s = MobiPOSApplication.class.getDeclaredField(name);
            s.setAccessible(true);
            s.set(null, null);
        }
        // the caches of the last test's database
        MobiPOSApplication.clearTastiFunzioniCache();
        MobiPOSApplication.clearCategorieCache();
        MobiPOSApplication.clearOperatoriCache();
        MobiPOSApplication.clearProducts();
    }

    /**
     * A shop's till after its activation (licence to the end of 2099, restaurant module on) and first sync: operator
     * CASSIERE with PIN 1234 and every permission, room SALA, VAT 22% on department 1, the group "Bar" with
     * "Caffè" 1.20 and "Acqua" 1.00.
     */
    public static void activate() {
        DBHandler dbHandler = DBHandler.getInstance(context());
        ActivationObject ao = new ActivationObject("Mario", "Rossi", "Bar Test", 1, PV, PC, 0, 1, 0, "2099-12-31",
                "2026-01-01", "AUTH", 1, 1, "http://127.0.0.1:9", 0, 0, 0, 0, 0, 0, 0, "2099-12-31", 0, 0, "db",
                "2099-12-31", 0, 0, 0, "01234567890");
        assertTrue(dbHandler.newActivation(ao, false));
        row("tb_puntivendita", "_id", PV, "descrizione", "Negozio");
        row("tb_punti_cassa", "_id", PC, "id_negozio", PV, "descrizione", "Cassa 1", "id_listino_vendita", LISTINO,
                "categorie_iva_asporto", "[]", "canali_estore", "[]");
        row("tb_listini", "_id", LISTINO, "descrizione", "Listino base", "ivato", 1, "decimali", 2);
        row(1, "tb_cassieri", "_id", CASSIERE, "nominativo", "Operatore", "password", PIN, "loggedin", 0);
        row("tb_sale", "_id", SALA, "descrizione", "Sala 1");
        row("tb_aliquote", "_id", IVA, "descrizione", "22%", "aliquota", 22, "reparto", 1);
        row("tb_categorie", "_id", CATEGORIA, "descrizione", "Bar");
        product(CAFFE, "Caffè", 1.20, null);
        product(ACQUA, "Acqua", 1.00, BARCODE_ACQUA);
        MobiPOSApplication.resetAo(context());
        MobiPOSApplication.resetPv(context());
        MobiPOSApplication.resetPc(context());
    }

    /** A product of the group CATEGORIA shown as a button, with its price in LISTINO and an optional barcode. */
    public static void product(int id, String descrizione, double prezzo, String barcode) {
        row("tb_prodotti", "_id", id, "codice", "P" + id, "descrizione", descrizione, "descrizione_scontrino", descrizione,
                "id_iva", IVA, "id_categoria", CATEGORIA, "abilitato", 1, "show_as_button", 1, "pezzixconf", 1);
        row("cl_prezzi", "id_listino", LISTINO, "id_prodotto", id, "importo", prezzo, "ivato", 1);
        row("tb_pulsanti_prodotti", "id_prodotto", id, "id_categoria", CATEGORIA);
        if (barcode != null)
            row("tb_barcode", "id_prodotto", id, "barcode", barcode, "qty", 1);
    }

    /** Inserts a row as the sync writes it: the given column/value pairs, each other NOT NULL column 0 or "". */
    public static long row(String table, Object... columnsAndValues) {
        return row(0, table, columnsAndValues);
    }

    /** As row(table, ...), with fill in every other integer column (1 gives an operator every permission). */
    public static long row(int fill, String table, Object... columnsAndValues) {
        SQLiteDatabase db = DBHandler.getInstance(context()).getWritableDatabase();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                String name = c.getString(1);
                String type = c.getString(2).toUpperCase();
                if (values.containsKey(name) || name.equals("_id") || c.getInt(3) == 0 && !(fill != 0 && type.contains("INT")))
                    continue;
                if (type.contains("INT")) values.put(name, fill);
                else if (type.contains("REAL") || type.contains("DOUBLE") || type.contains("FLOAT") || type.contains("NUM"))
                    values.put(name, 0);
                else values.put(name, "");
            }
        }
        return db.insertOrThrow(table, null, values);
    }

    /** Points the activation's ws_endpoint at the shop's cloud on this machine's port, without the token of another. */
    public static void cloud(int port) {
        DBHandler.getInstance(context()).getWritableDatabase().execSQL("UPDATE tb_nactivation SET ws_endpoint = ?", new Object[]{"http://127.0.0.1:" + port});
        MobiPOSApplication.resetAo(context());
        MobiPOSApplication.currentTokenApi = null;
    }

    /** The operator as the login reads it. */
    public static Cassiere cassiere() {
        Cassiere c = DBHandler.getInstance(context()).getCassiere(CASSIERE, null, false);
        assertNotNull(c);
        return c;
    }

    /**
     * The login by PIN, as the operator does it: the screen the login opens (the counter, or the rooms), started with
     * the intent the login gives it.
     */
    public static Activity login() {
        LoginActivity login = loginScreen();
        for (char digit : PIN.toCharArray())
            login.findViewById(login.getResources().getIdentifier("button" + new String[]{"Zero", "One", "Two",
                    "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine"}[digit - '0'], "id", login.getPackageName())).performClick();
        login.findViewById(R.id.signin).performClick();
        Intent next = await(() -> Shadows.shadowOf(login).getNextStartedActivity(), "the login opens no screen");
        return open(next);
    }

    /** The login screen, once its start work has loaded (the progress dialog it shows meanwhile closed). */
    public static LoginActivity loginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing() ? d : null;
        }, "login still loading");
        return login;
    }

    /** A screen behind the login, with the operator and the counter's table as the screens pass them on. */
    public static <T extends Activity> T open(Class<T> cls) {
        Intent i = new Intent(context(), cls);
        i.putExtra("SRZ_OBJ_CASSIERE", cassiere());
        i.putExtra("SRZ_OBJ_TAVOLO", new it.brasabex.mobipos.models.tavoli.Tavolo(0, context().getString(R.string.banco),
                0, 0, 0, 1, 0, 0, 0, 0, 0));
        return open(i);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the screens' background work end and its results reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's background work goes on, until the value is there (30 s at most). */
    public static <T> T await(Supplier<T> value, String failure) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            sleep(20);
        }
        throw new AssertionError(failure);
    }

    /**
     * The last shown dialog still showing that holds the view withView, once one shows (a loading dialog shown after
     * it, as the screens' background loads do, does not hide it).
     */
    public static Dialog dialogWith(int withView) {
        return await(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).isShowing() && shown.get(i).findViewById(withView) != null)
                    return shown.get(i);
            return null;
        }, "no dialog with " + context().getResources().getResourceEntryName(withView));
    }

    /** The first view in the tree from view (itself included, depth first) that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (match.test(view))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The view must be in the screen and of the class the screen's code casts it to. */
    public static <T extends View> T view(Activity activity, int id, Class<T> cls) {
        View v = activity.findViewById(id);
        String name = activity.getClass().getSimpleName() + " #" + activity.getResources().getResourceEntryName(id);
        assertNotNull(name + " found", v);
        assertTrue(name + " is a " + cls.getSimpleName() + ", not " + v.getClass().getName(), cls.isInstance(v));
        return cls.cast(v);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

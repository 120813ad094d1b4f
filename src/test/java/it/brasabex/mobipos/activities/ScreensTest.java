package it.brasabex.mobipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import it.brasabex.guielementlibrary.CalculatorView;
import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.ThreeCheckBox;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.users.Cassiere;

/**
 * Opens each screen of the app under Robolectric with its layout inflated. The screens behind the login start from
 * the state that a finished activation and login leave: the activation row, the shop, till, price list and room
 * rows that the first sync writes, an operator, and the extras the screens read (the operator, the table, the room).
 * Each screen's key views must be found and be of the class its code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static final int PV = 1, PC = 1, LISTINO = 1, CASSIERE = 7;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // DBHandler and the application keep static instances: each test starts from its own fresh data dir
        resetStatics();
    }

    @After
    public void tearDown() throws Exception {
        settle();
        DBHandler.getInstance(context).close();
        resetStatics();
    }

    /**
     * The launcher without an activation opens the activation screen; after the activation the login screen shows
     * its keypad, whose keys type their digit. The rotated device (WyCash 50) has its own layouts of both.
     */
    @Test
    public void activationAndLogin() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            settle();
            next = Shadows.shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the launcher opens a screen", next);
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        Activity activation = Robolectric.buildActivity(ActivationActivity.class, next).setup().get();
        view(activation, R.id.activationCode, EditText.class);
        view(activation, R.id.signin, Button.class);

        activate();
        Activity login = open(LoginActivity.class, null);
        EditText password = view(login, R.id.password, EditText.class);
        view(login, R.id.signin, ImageButton.class);
        view(login, R.id.buttonBackspace, ImageButton.class);
        view(login, R.id.bgLogin, ImageView.class);
        view(login, R.id.buttonOne, AppCompatButton.class).performClick();
        view(login, R.id.buttonZero, AppCompatButton.class).performClick();
        assertEquals("10", password.getText().toString());

        ShadowBuild.setModel("M18");
        Activity rotated = Robolectric.buildActivity(ActivationActivity.class).setup().get();
        view(rotated, R.id.activationCode, EditText.class);
        view(rotated, R.id.signin, Button.class);
        login = open(LoginActivity.class, null);
        view(login, R.id.password, EditText.class);
        view(login, R.id.buttonNine, AppCompatButton.class);
        view(login, R.id.signin, ImageButton.class);
    }

    /**
     * The counter (TavoloActivity) on the counter table, with the keypad of the restaurant module and with the
     * shop's.
     */
    @Test
    public void counter() throws Exception {
        activate();
        Activity banco = open(TavoloActivity.class, cassiere());
        view(banco, R.id.nav_view, NavigationView.class);
        view(banco, R.id.gridProdotti, GridLayout.class);
        view(banco, R.id.listview, RecyclerView.class);
        view(banco, R.id.digits, TextView.class);
        view(banco, R.id.barcodeListener, EditText.class);
        view(banco, R.id.linearLayoutGestioneOperatori, HorizontalScrollView.class);
        view(banco, R.id.topOne, ScrollView.class);
        view(banco, R.id.caulculatorBanco, CalculatorView.class);
        view(banco, R.id.mult, ImageButton.class);
        view(banco, R.id.scontrinoContanti, Button.class);
        view(banco, R.id.dividiConto, Button.class);
        view(banco, R.id.labelTurno, TextView.class);
        view(banco, R.id.btnTara, Button.class);

        // a shop's activation, without the restaurant module: the counter's own keypad
        ContentValues shop = new ContentValues();
        shop.put("modulo_ristorazione", 0);
        DBHandler.getInstance(context).getWritableDatabase().update("tb_nactivation", shop, null, null);
        MobiPOSApplication.resetAo(context);
        banco = open(TavoloActivity.class, cassiere());
        view(banco, R.id.caulculatorBanco, CalculatorView.class);
        view(banco, R.id.scontrinoCarte, Button.class);
        view(banco, R.id.labelVendita, TextView.class);
    }

    /**
     * The rooms: the room map and the layout editor of a room.
     */
    @Test
    public void rooms() throws Exception {
        activate();
        Cassiere c = cassiere();
        Activity sale = open(GestioneSaleActivity.class, c);
        view(sale, R.id.tableLayout, GridLayout.class);
        view(sale, R.id.llRelative, RelativeLayout.class);
        view(sale, R.id.backButton, Button.class);
        view(sale, R.id.btSaleTurnOnline, ImageButton.class);
        view(sale, R.id.btnPanel, ImageButton.class);
        view(sale, R.id.txtTotaleCoperti, TextView.class);

        Intent intent = intent(SaleConfigurationActivity.class, c);
        Sala sala = DBHandler.getInstance(context).getAllSale(PV, c).get(0);
        intent.putExtra("SRZ_OBJ_SALA_SALECTED", sala);
        Activity conf = Robolectric.buildActivity(SaleConfigurationActivity.class, intent).setup().get();
        settle();
        view(conf, R.id.llRelative, RelativeLayout.class);
        view(conf, R.id.llTavolo, LinearLayout.class);
        view(conf, R.id.btAddTavoli, Button.class);
        view(conf, R.id.btSave, Button.class);
        view(conf, R.id.btRemoveTavolo, ImageButton.class);
        assertTrue(view(conf, R.id.toolbar, Toolbar.class).getTitle().toString().endsWith(sala.getDescrizione()));
    }

    /**
     * The list screens of the side menu: sales, warehouse, waste, documents, invoices, summary invoices, financial
     * report and communications.
     */
    @Test
    public void lists() throws Exception {
        activate();
        Cassiere c = cassiere();

        Activity a = open(MovimentiVenbanActivity.class, c);
        view(a, R.id.listView, RecyclerView.class);
        view(a, R.id.swiperefresh, SwipeRefreshLayout.class);
        view(a, R.id.btnScontrinoDigitale, Button.class);
        view(a, R.id.fabOnline, FloatingActionButton.class);

        a = open(MovimentiMagazzinoActivity.class, c);
        view(a, R.id.listView, RecyclerView.class);
        view(a, R.id.btnDeleteMovimento, Button.class);
        view(a, R.id.fabNew, FloatingActionButton.class);

        a = open(MovimentiScartoActivity.class, c);
        view(a, R.id.listView, RecyclerView.class);
        view(a, R.id.dettaglioScarto, Button.class);
        view(a, R.id.fabPrint, FloatingActionButton.class);

        a = open(DocumentiActivity.class, c);
        view(a, R.id.swiperefresh, SwipeRefreshLayout.class);
        view(a, R.id.btnPdf, Button.class);
        view(a, R.id.fabFilter, FloatingActionButton.class);

        a = open(FattureActivity.class, c);
        view(a, R.id.listview, RecyclerView.class);
        view(a, R.id.btnCrediti, Button.class);
        view(a, R.id.action_search, FloatingActionButton.class);

        a = open(FatturaRiepilogativaActivity.class, c);
        view(a, R.id.threCheckBox, ThreeCheckBox.class);
        view(a, R.id.txtTotale, TextView.class);
        view(a, R.id.fatturaRiepilogativa, Button.class);

        a = open(RapportoFinanziarioActivity.class, c);
        view(a, R.id.tabs, TabLayout.class);
        view(a, R.id.btnElabora, Button.class);
        view(a, R.id.btFilter, FloatingActionButton.class);

        a = open(ComunicazioniActivity.class, c);
        view(a, R.id.listView, RecyclerView.class);
    }

    /**
     * The financial report: a start picked after the end moves the end to that day, and the period the report's
     * tabs show ends on it.
     */
    @Test
    public void financialReportStartPastTheEndMovesThePeriodsEnd() throws Exception {
        activate();
        Activity a = open(RapportoFinanziarioActivity.class, cassiere());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        a.findViewById(R.id.dataDal).findViewById(R.id.llMainDataL).performClick();
        DatePickerDialog picker = (DatePickerDialog) Till.dialogWith(android.R.id.button1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String end = ((DataTimePicker) a.findViewById(R.id.dataAl)).getDataFormatted();
        assertEquals(((DataTimePicker) a.findViewById(R.id.dataDal)).getDataFormatted(), end);
        assertEquals(end, RapportoFinanziarioActivity.alPeriodo);
    }

    /**
     * The Axon fiscal printer settings: the tabs are added after the screen shows, each with its page laid out
     * (the logo page shows its image in a card); the rotated device has its own page layouts.
     */
    @Test
    public void axonConfiguration() throws Exception {
        activate();
        Activity a = open(AxonConfigurationActivity.class, cassiere());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertEquals(4, view(a, R.id.tabs, TabLayout.class).getTabCount());
        assertNotNull(view(a, R.id.pager, ViewPager2.class).getAdapter());

        ShadowBuild.setModel("M18");
        a = open(AxonConfigurationActivity.class, cassiere());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertEquals(4, view(a, R.id.tabs, TabLayout.class).getTabCount());
    }

    /**
     * The settings dialog opened from the rooms' side menu puts its tabs in the screen's fragment manager; when the
     * screen is re-created (as a rotation or a return from the background does), the fragment manager rebuilds each
     * tab by its no-argument constructor, and the rooms screen must come back.
     */
    @Test
    public void settingsSurviveRecreate() throws Exception {
        activate();
        org.robolectric.android.controller.ActivityController<GestioneSaleActivity> ctl =
                Robolectric.buildActivity(GestioneSaleActivity.class, intent(GestioneSaleActivity.class, cassiere())).setup();
        settle();
        view(ctl.get(), R.id.nav_view, NavigationView.class).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        settle();
        assertNotNull(ctl.get().getSupportFragmentManager().findFragmentByTag(
                it.brasabex.mobipos.dialogs.admin.SettingsDialog.TAG));

        ctl.recreate();
        settle();
        assertFalse(ctl.get().isFinishing());
        view(ctl.get(), R.id.tableLayout, GridLayout.class);
    }

    /**
     * The take-away calendar of the rooms' menu closed at once, before its first load 200 ms after it shows: the
     * closed calendar loads nothing, and the rooms screen stays.
     */
    @Test
    public void takeAwayCalendarClosedAtOnce() throws Exception {
        activate();
        GestioneSaleActivity sale = open(GestioneSaleActivity.class, cassiere());
        sale.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.action_gestione_asporto));
        settle();
        sale.getSupportFragmentManager().findFragmentByTag(it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog.TAG)
                .getView().findViewById(R.id.close).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(sale.isFinishing());
    }

    /**
     * The financial report re-created (as a return from the background does): the fragment manager rebuilds each tab
     * by its no-argument constructor, and the pages show the report's tabs again, the waiters' tab headed for waiters.
     */
    @Test
    public void financialReportSurvivesRecreate() throws Exception {
        activate();
        org.robolectric.android.controller.ActivityController<RapportoFinanziarioActivity> ctl = Robolectric.buildActivity(
                RapportoFinanziarioActivity.class, intent(RapportoFinanziarioActivity.class, cassiere())).setup();
        settle();
        // the report's tab states are set 100 ms after its run
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ctl.recreate();
        settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(ctl.get().isFinishing());
        String waiters = context.getString(R.string.vendutoFor, "Cameriere");
        assertNotNull(Till.find(view(ctl.get(), R.id.pager, ViewPager2.class), v -> v.getId() == R.id.lbVendutoPer
                && ((TextView) v).getText().toString().equals(waiters)));
    }

    /**
     * The Axon fiscal printer settings re-created (as a rotation or a return from the background does): the fragment
     * manager rebuilds each tab, and the header tab its own pages, by their no-argument constructors; the screen comes
     * back, and its payments and logo tabs show their pages when picked.
     */
    @Test
    public void axonSettingsSurviveRecreate() throws Exception {
        activate();
        Intent i = intent(AxonConfigurationActivity.class, cassiere());
        i.putExtra("SRZ_VERSIONE_AXON", 126);
        org.robolectric.android.controller.ActivityController<AxonConfigurationActivity> ctl =
                Robolectric.buildActivity(AxonConfigurationActivity.class, i).setup();
        // the tabs are added 300 ms after the screen shows
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();

        ctl.recreate();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertFalse(ctl.get().isFinishing());
        TabLayout tabs = view(ctl.get(), R.id.tabs, TabLayout.class);
        ViewPager2 pager = view(ctl.get(), R.id.pager, ViewPager2.class);
        assertEquals(5, tabs.getTabCount());
        for (int[] page : new int[][]{{2, R.id.llRowPagamenti}, {4, R.id.imgLoghi}}) {
            tabs.getTabAt(page[0]).select();
            settle();
            assertEquals(page[0], pager.getCurrentItem());
            View shown = ((it.brasabex.mobipos.adapters.ViewPager2Adapter) pager.getAdapter()).getItem(page[0]).getView();
            assertNotNull(shown);
            assertTrue(shown.isShown());
            assertNotNull(shown.findViewById(page[1]));
        }
    }

    /**
     * The e-store orders dialog opened from the counter's side menu puts its tabs (the shop's and Deliverect's) in the
     * screen's fragment manager; the dialog closes when the counter pauses, the tabs stay, and a re-created counter
     * rebuilds them by their no-argument constructors and must come back.
     */
    @Test
    public void ordersDialogSurvivesRecreate() throws Exception {
        activate();
        // the shop takes Deliverect orders too, so the dialog has its second tab
        DBHandler.getInstance(context).getWritableDatabase().execSQL("UPDATE tb_puntivendita SET glovo = 1");
        org.robolectric.android.controller.ActivityController<TavoloActivity> ctl =
                Robolectric.buildActivity(TavoloActivity.class, intent(TavoloActivity.class, cassiere())).setup();
        settle();
        view(ctl.get(), R.id.nav_view, NavigationView.class).getMenu().performIdentifierAction(R.id.nav_ordini_estore, 0);
        settle();
        androidx.fragment.app.Fragment orders = ctl.get().getSupportFragmentManager().findFragmentByTag(
                it.brasabex.mobipos.dialogs.estore.OrdiniAbstractDialog.TAG);
        assertTrue(orders instanceof it.brasabex.mobipos.dialogs.estore.OrdiniDialog);
        // the Deliverect tab is made when it is picked
        ((TabLayout) orders.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        settle();

        ctl.recreate();
        settle();
        assertFalse(ctl.get().isFinishing());
        view(ctl.get(), R.id.gridProdotti, GridLayout.class);
    }

    /**
     * The invoice dialog of the summary invoices puts its tabs in the screen's fragment manager; the dialog closes
     * when the screen pauses, the tabs stay, and a re-created screen rebuilds them by their no-argument constructors
     * and must come back.
     */
    @Test
    public void invoiceDialogSurvivesRecreate() throws Exception {
        activate();
        org.robolectric.android.controller.ActivityController<FatturaRiepilogativaActivity> ctl = Robolectric.buildActivity(
                FatturaRiepilogativaActivity.class, intent(FatturaRiepilogativaActivity.class, cassiere())).setup();
        settle();
        it.brasabex.mobipos.dialogs.ftpa.CreaFatturaDialog.instance(null, cassiere(), false, false)
                .show(ctl.get().getSupportFragmentManager());
        settle();

        ctl.recreate();
        settle();
        assertFalse(ctl.get().isFinishing());
        view(ctl.get(), R.id.fatturaRiepilogativa, Button.class);
    }

    /**
     * The invoice dialog's counter reset confirmed with its field left empty is refused with a warning.
     */
    @Test
    public void invoiceCounterResetLeftEmptyIsRefused() throws Exception {
        activate();
        FatturaRiepilogativaActivity a = open(FatturaRiepilogativaActivity.class, cassiere());
        it.brasabex.mobipos.dialogs.ftpa.CreaFatturaDialog d =
                it.brasabex.mobipos.dialogs.ftpa.CreaFatturaDialog.instance(null, cassiere(), false, false);
        d.show(a.getSupportFragmentManager());
        settle();
        d.getView().findViewById(R.id.resetContatoriFattura).performClick();
        Till.dialogWith(R.id.btConfermaEdit).findViewById(R.id.btConfermaEdit).performClick();
        assertEquals(a.getString(R.string.insertContatoreValid),
                ((TextView) Till.dialogWith(R.id.textDialog).findViewById(R.id.textDialog)).getText().toString());
    }

    private <T extends Activity> T open(Class<T> cls, Cassiere c) throws Exception {
        T activity = Robolectric.buildActivity(cls, intent(cls, c)).setup().get();
        settle();
        assertFalse(cls.getSimpleName() + " stays open", activity.isFinishing());
        return activity;
    }

    private Intent intent(Class<?> cls, Cassiere c) {
        Intent i = new Intent(context, cls);
        if (c != null) {
            i.putExtra("SRZ_OBJ_CASSIERE", c);
            i.putExtra("SRZ_OBJ_TAVOLO", new Tavolo(context));
        }
        return i;
    }

    /**
     * The view must be in the screen and of the class the screen's code casts it to.
     */
    private static <T extends View> T view(Activity activity, int id, Class<T> cls) {
        View v = activity.findViewById(id);
        String name = activity.getClass().getSimpleName() + " #" + activity.getResources().getResourceEntryName(id);
        assertNotNull(name + " found", v);
        assertTrue(name + " is a " + cls.getSimpleName() + ", not " + v.getClass().getName(), cls.isInstance(v));
        return cls.cast(v);
    }

    /**
     * The operator as the login reads it from the database.
     */
    private Cassiere cassiere() {
        Cassiere c = DBHandler.getInstance(context).getCassiere(CASSIERE, null, false);
        assertNotNull(c);
        return c;
    }

    /**
     * What a finished activation leaves: the activation row (through DBHandler), and the shop, till, price list,
     * operator and room as the first sync writes them.
     */
    private void activate() {
        it.brasabex.mobipos.models.ActivationObject ao = new it.brasabex.mobipos.models.ActivationObject("Mario",
                "Rossi", "Bar Test", 1, PV, PC, 0, 1, 0, "2099-12-31", "2026-01-01", "AUTH", 1, 1,
                "http://127.0.0.1:9", 0, 0, 0, 0, 0, 0, 0, "2099-12-31", 0, 0, "db", "2099-12-31", 0, 0, 0,
                "01234567890");
        assertTrue(DBHandler.getInstance(context).newActivation(ao, false));
        SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();
        ContentValues pv = new ContentValues();
        pv.put("_id", PV);
        pv.put("descrizione", "Negozio");
        row(db, "tb_puntivendita", pv, 0);
        ContentValues pc = new ContentValues();
        pc.put("_id", PC);
        pc.put("id_negozio", PV);
        pc.put("descrizione", "Cassa 1");
        pc.put("id_listino_vendita", LISTINO);
        pc.put("categorie_iva_asporto", "[]");
        pc.put("canali_estore", "[]");
        row(db, "tb_punti_cassa", pc, 0);
        ContentValues listino = new ContentValues();
        listino.put("_id", LISTINO);
        listino.put("descrizione", "Listino base");
        listino.put("ivato", 1);
        listino.put("decimali", 2);
        row(db, "tb_listini", listino, 0);
        ContentValues k = new ContentValues();
        k.put("_id", CASSIERE);
        k.put("nominativo", "Operatore");
        k.put("password", "1234");
        k.put("loggedin", 0);
        row(db, "tb_cassieri", k, 1);
        assertTrue(DBHandler.getInstance(context).newSala(new Sala(1, "Sala 1")) > 0);
    }

    /**
     * Inserts a row, giving each other NOT NULL column the plain value of its type (integer columns: fill).
     */
    private static void row(SQLiteDatabase db, String table, ContentValues values, int fill) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                String name = c.getString(1);
                String type = c.getString(2).toUpperCase();
                if (values.containsKey(name) || c.getInt(3) == 0 && !type.contains("INT")) continue;
                if (type.contains("INT")) values.put(name, fill);
                else if (type.contains("REAL") || type.contains("DOUBLE") || type.contains("FLOAT") || type.contains("NUM"))
                    values.put(name, 0);
                else values.put(name, "");
            }
        }
        assertTrue(table, db.insertOrThrow(table, null, values) >= 0);
    }

    /**
     * Lets the screens' background loads end and their results reach the main thread.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetStatics() throws Exception {
        setStatic(DBHandler.class, "instance", null);
        setStatic(MobiPOSApplication.class, "ao", null);
        setStatic(MobiPOSApplication.class, "pc", null);
        setStatic(MobiPOSApplication.class, "pv", null);
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

package it.brasabex.mobipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.controllers.DisplayController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.display.PresentationDisplay;
import it.brasabex.mobipos.fragments.estore.ORTabEstore;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.utilslibrary.DateController;

/**
 * What the counter joins to the base's parts, each tried from the counter with its stand-in: the queue display's
 * next number from the options menu (the LAN devices' stand-in), an e-store order taken into the sale and a second
 * one refused while it is there (the cloud stand-in's e-store orders), a weighed product weighed on the till's
 * Checkout02 scale (its stand-in) when its button is tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class CounterJoinsTest {

    private static final int MELE = 103;
    private static StandIn cloud;
    private final List<StandIn> standIns = new ArrayList<>();

    /** The shop's cloud with two e-store orders of today, each of one coffee delivered for 2.00. */
    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = StandIn.cloud("{\"ws_orders\":[" + order(77, "Anna", "Verdi") + "," + order(78, "Luca", "Neri") + "]}");
    }

    private static String order(int id, String nome, String cognome) {
        String today = DateController.internTodayDate();
        return "{\"id\":" + id + ",\"platform\":10,\"stato\":20,\"id_fidelity\":0,\"nome\":\"" + nome + "\",\"cognome\":\"" + cognome + "\","
                + "\"email\":\"\",\"phone\":\"\",\"indirizzo_consegna\":\"\",\"data_consegna\":\"" + today + "\",\"ora_consegna\":\"12:30:00\","
                + "\"importo_consegna\":2,\"totale_netto\":1.2,\"totale\":3.2,\"importo_sconto_coupon\":0,\"tipo_consegna\":0,\"tipo_pagamento\":1,"
                + "\"codice_coupon\":\"\",\"note\":\"\",\"nome_consegna\":\"\",\"cognome_consegna\":\"\",\"latitudine_consegna\":0,\"longitudine_consegna\":0,"
                + "\"indirizzo_two_consegna\":\"\",\"sconto_perc_servizio\":0,\"importo_sconto_servizio\":0,\"data_ordine\":\"" + today + " 11:00:00\","
                + "\"ora_ritiro_rider\":\"\",\"alvolante\":0,\"alvolante_note\":\"\",\"tipo_rider\":0,\"tracking_number_rider\":\"\",\"puntiConsumati\":0,"
                + "\"puntiVirtualiGuadagnati\":0,\"tipoRaccolta\":0,\"scontoFidelity\":0,\"fidelity\":{},"
                + "\"prodotti\":[{\"id\":" + id + "1,\"id_prodotto\":" + Till.CAFFE + ",\"id_prodotto_associato\":" + Till.CAFFE + ",\"qty\":1,"
                + "\"id_listino\":" + Till.LISTINO + ",\"prezzo_singolo\":1.2,\"totale\":1.2,\"descrizione_prodotto\":\"Caffè\",\"varianti\":[],"
                + "\"valoriNutrizionali\":[]}]}";
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.stop();
    }

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        Till.cloud(cloud.port);
    }

    @After
    public void tearDown() throws Exception {
        for (StandIn s : standIns)
            s.stop();
        MobiPOSApplication.currentTokenApi = null; // the token of this class's cloud
    }

    /** The queue of the bar on the display: its "+" in the counter's options menu calls the next number. */
    @Test
    public void queuesNextNumberFromTheOptionsMenu() throws Exception {
        StandIn lan = standIn("devices/LanHttpDevices.java");
        Till.row("tb_elimina_code", "_id", 1, "descrizione", "Display", "indirizzo_ip", "127.0.0.1", "porta", lan.port);
        Till.row("tb_punti_preparazione_code", "_id", 1, "descrizione", "Bar", "id_elimina_code", 1);
        till("UPDATE tb_punti_cassa SET elimina_code = 1");
        TavoloActivity banco = Till.open(TavoloActivity.class);

        Toolbar toolbar = Till.view(banco, R.id.toolbar, Toolbar.class);
        ViewGroup queues = Till.await(() -> toolbar.getMenu().findItem(R.id.item_code).isVisible()
                ? (ViewGroup) toolbar.getMenu().findItem(R.id.item_code).getActionView() : null, "no queues in the menu");
        assertEquals("Bar", ((TextView) queues.findViewById(R.id.txtNameCoda)).getText().toString());
        queues.findViewById(R.id.btPiu).performClick();

        Till.await(() -> out(lan).contains("eliminacode: queue 1 calls number 1"), "the display calls no number: " + out(lan));
        Till.await(() -> ((TextView) queues.findViewById(R.id.txtNumero)).getText().toString().equals("1"), "the menu shows no number");
    }

    /**
     * An e-store order taken into the counter's sale (its receipt asked from the orders' list) is the sale's: its row
     * and its delivery's service row are on the counter and the order is kept with the counter's bill; a second order
     * is then refused.
     */
    @Test
    public void estoreOrderTakenIntoTheSaleAndASecondRefused() throws Exception {
        TavoloActivity banco = Till.open(TavoloActivity.class);
        RecyclerView list = orders(banco);
        click(list, 0);
        action(banco.getString(R.string.doFiscalRecipt)).performClick();
        ((ConfirmDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null,
                "no confirmation")).performClickPositive();
        Till.await(() -> banco.getRows().size() == 2, "the order's rows are not in the sale");
        assertEquals("Caffè", banco.getRows().get(0).getDescrizioneProdotto());
        assertEquals("SRV Consegna a domicilio 1.0 2.0", banco.getRows().get(1).getTipo() + " " + banco.getRows().get(1).getDescrizioneProdotto()
                + " " + banco.getRows().get(1).getQty() + " " + banco.getRows().get(1).getTotale());
        assertTrue(banco.haveCloudOrdini());
        assertTrue(DBHandler.getInstance(Till.context()).ordineInVendita(77, it.brasabex.mobipos.evalue.TipoOrdineCloud.DELIVERY_MOBIPOS));

        list = orders(banco);
        click(list, 1);
        action(banco.getString(R.string.doFiscalRecipt)).performClick();
        assertEquals(banco.getString(R.string.alredyOrdineInVend), message());
        assertEquals(2, banco.getRows().size());
    }

    /**
     * A product sold by weight, its weight acquired directly from the till's Checkout02 scale: its tap weighs it, and the
     * customer's display (on a second screen) shows its weight and its price per kg.
     */
    @Test
    public void weighedProductIsWeighedWhenTapped() throws Exception {
        StandIn scale = standIn("devices/WaageScale.java", "1.235");
        Till.product(MELE, "MELE", 2.50, null);
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_prodotti SET a_peso = 1 WHERE _id = ?", new Object[]{MELE});
        MobiPOSApplication.clearProducts();
        till("UPDATE tb_punti_cassa SET codici_bilancia = 2, ip_bilancia = '127.0.0.1', porta_bilancia = " + scale.port
                + ", display_bilancia = 1, waiting_time_bilancia = 50, tipo_acquisizione_peso = 1, presentation_display = 1,"
                + " presentation_display_mode = 2, presentation_display_quadrant = 1");
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_nactivation SET modulo_presentation_display = 1");
        MobiPOSApplication.resetAo(Till.context());
        // The customer's screen, as the application shows it at its start on the device's second display.
        Shadows.shadowOf(Till.context().getSystemService(DisplayManager.class).getDisplay(ShadowDisplayManager.addDisplay("", Display.TYPE_EXTERNAL))).setFlags(Display.FLAG_PRESENTATION);
        PresentationDisplay customer = DisplayController.getInstance().getPresentationDisplay(Till.context());
        customer.show();
        ((MobiPOSApplication) Till.context()).setPresentationDisplay(customer);
        TavoloActivity banco = Till.open(TavoloActivity.class);

        find(banco.getWindow().getDecorView(), v -> v instanceof CategoryButton).get(0).performClick();
        Till.settle();
        find(banco.findViewById(R.id.gridProdotti), v -> v.getTag() instanceof Prodotto && ((Prodotto) v.getTag()).getId() == MELE).get(0).performClick();

        Till.await(() -> !banco.getRows().isEmpty(), "no row from the scale");
        assertEquals("MELE 1.235 3.09", banco.getRows().get(0).getDescrizioneProdotto() + " " + banco.getRows().get(0).getQty() + " "
                + banco.getRows().get(0).getTotale());
        assertTrue(out(scale), out(scale).contains("display: MELE  1.235 kg x 2.50 = 3.09"));
        assertEquals("1.235 kg 2.50", ((TextView) customer.findViewById(R.id.peso)).getText() + " "
                + ((TextView) customer.findViewById(R.id.prezzoSingolo)).getText());
        customer.dismiss();
    }

    /**
     * The customer's display (on a second screen) written, then left ten minutes without a write: a slide added
     * meanwhile is loaded at the next write.
     */
    @Test
    public void customerDisplayReloadsItsSlidesAfterTenIdleMinutes() throws Exception {
        till("UPDATE tb_punti_cassa SET presentation_display = 1, presentation_display_mode = 2, presentation_display_quadrant = 1");
        Display second = Till.context().getSystemService(DisplayManager.class).getDisplay(ShadowDisplayManager.addDisplay("", Display.TYPE_EXTERNAL));
        Shadows.shadowOf(second).setFlags(Display.FLAG_PRESENTATION);
        PresentationDisplay customer = new PresentationDisplay(Till.context(), second);
        customer.show();
        customer.writeTotaleVendita(1.20, 0);

        Till.row("tb_advs_rows", "id_advs", 1, "filename", "promo.jpg", "duration", 8, "mysort", 1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
        customer.writeTotaleVendita(2.40, 0);

        Field slider = PresentationDisplay.class.getDeclaredField("slider");
        slider.setAccessible(true);
        Till.await(() -> {
            try {
                return ((List<?>) slider.get(customer)).size() == 1;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, "the slides are not reloaded");
        customer.dismiss();
    }

    // ---------------------------------------------------------------------------------------

    private StandIn standIn(String source, String... extra) throws Exception {
        StandIn s = StandIn.start(source, StandIn.freePort(), extra);
        standIns.add(s);
        return s;
    }

    private static String out(StandIn standIn) {
        try {
            return standIn.out();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The till's configuration as its sync writes it, reloaded. */
    private static void till(String sql) {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL(sql);
        MobiPOSApplication.resetPc(Till.context());
    }

    /** The e-store orders' list from the counter's side menu (its tabs stay in the screen's fragments: the new one). */
    private static RecyclerView orders(TavoloActivity banco) {
        List<Fragment> before = new ArrayList<>(banco.getSupportFragmentManager().getFragments());
        NavigationView nav = Till.view(banco, R.id.nav_view, NavigationView.class);
        banco.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_ordini_estore));
        ORTabEstore tab = Till.await(() -> banco.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ORTabEstore
                && !before.contains(f) && f.getView() != null).map(f -> (ORTabEstore) f).findFirst().orElse(null), "the orders do not open");
        RecyclerView list = tab.getView().findViewById(R.id.listOrdini);
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, "the orders are not listed");
        return list;
    }

    private static void click(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row).performClick();
        Till.settle();
    }

    /** The entry with the text of the menu that pops up (QuickAction). */
    private static View action(String label) {
        PopupWindow popup = Till.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "no menu");
        return Till.await(() -> {
            List<View> found = find(popup.getContentView(), v -> v.isClickable() && !find(v, t -> t instanceof TextView
                    && label.equals(((TextView) t).getText().toString())).isEmpty());
            return found.isEmpty() ? null : found.get(0);
        }, "no " + label + " in the menu");
    }

    /** The message the app shows last (MessageController). */
    private static String message() {
        Dialog d = Till.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "no message");
        return ((TextView) d.findViewById(R.id.textDialog)).getText().toString();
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
}

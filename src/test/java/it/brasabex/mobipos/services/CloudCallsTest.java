package it.brasabex.mobipos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.GestioneSaleActivity;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.controllers.CouponsController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.VenbanByClienteDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditAsportoDialog;
import it.brasabex.mobipos.dialogs.cards.paycard.MovimentiPayCardOnlineDialog;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.dialogs.coupons.CouponsDialog;
import it.brasabex.mobipos.dialogs.coupons.InfoLasagnaMarketingCouponDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.fragments.anagrafica.customer.CLTabAnagrafica;
import it.brasabex.mobipos.fragments.estore.ORTabEstore;
import it.brasabex.mobipos.gui.ButtonFunzione;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.models.coupons.CouponRegolaGenerazione;
import it.brasabex.mobipos.models.coupons.ScadenzaCouponRegolaGenerazione;
import it.brasabex.utilslibrary.DateController;

/**
 * The calls that the screens make to the shop's cloud (the stand-in stubs/cloud, a subprocess on a free port, the
 * activation's ws_endpoint at it), each from its screen: a customer's receipts from the take-away, the public
 * administration's office looked up in the customer dialog, a marketing promotion from the counter's key, the table's
 * self-order PIN from the room map, the customer's card and the rider's tracking of an e-store order, a gift card's
 * payment taken off its balance once the sync sends the sale, the receipts' coupons each with its own code and none expired.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudCallsTest {

    private static final int CLIENTE = 5, TAVOLO = 11, PROFILO_GIFT = 5, FIDELITY = 9;
    private static StandIn cloud;

    @BeforeClass
    public static void startCloud() throws Exception {
        String today = DateController.internTodayDate();
        String printData = IntStream.rangeClosed(1, 5).mapToObj(i -> "\"row" + i + "\":{\"text\":\"" + (i == 1 ? "BUONO SCONTO" : "") + "\",\"align\":1}")
                .collect(Collectors.joining(",", "{", "}"));
        cloud = StandIn.cloud("{\"tb_tavoli\":[{\"_id\":" + TAVOLO + ",\"descrizione\":\"Tavolo 1\",\"id_sala\":" + Till.SALA + ",\"ordine_mode\":40}],"
                + "\"tb_fidelity_profili\":[{\"_id\":" + PROFILO_GIFT + ",\"descrizione\":\"Gift\",\"tipo_raccolta\":6,\"prefix\":\"GC\"}],"
                + "\"ws_cards\":[{\"id\":1,\"card\":\"GC00000001\",\"nome\":\"Anna\",\"cognome\":\"Bianchi\",\"email\":\"\",\"id_profilo_fidelity\":" + PROFILO_GIFT
                + ",\"abilitata\":1,\"id_cassiere\":" + Till.CASSIERE + ",\"saldo\":25,\"created\":\"" + today + "\",\"walletId\":\"\",\"data_scadenza\":\"\",\"idPuntoCassaBloccoVendita\":0}],"
                + "\"ws_generazione_coupon\":{\"abilitato\":1,\"ruleUnknownUsers\":{\"codice\":\"BS\",\"tipo\":1,\"valore\":5,\"spesaMinimaRegola\":1,"
                + "\"spesaMinimaCoupon\":0,\"fidelizzati\":0,\"quantita\":1,\"scadenza\":{\"sday\":30},\"printData\":" + printData + "},\"ruleFidelityUsers\":{}},"
                + "\"tb_fidelity\":[{\"_id\":" + FIDELITY + ",\"nome\":\"Anna\",\"cognome\":\"Verdi\",\"fidelity_card\":\"FC0009\",\"email\":\"anna@example.com\"}],"
                + "\"ws_indicepa\":[{\"cod_uni_ou\":\"UF7QX2\",\"des_ou\":\"Comune di Sondrio - Ufficio Tributi\",\"provincia\":\"SO\",\"comune\":\"Sondrio\","
                + "\"cap\":\"23100\",\"indirizzo\":\"Piazza Campello 1\",\"tel\":\"0342526111\",\"fax\":\"\",\"mail1\":\"tributi@comune.sondrio.it\",\"cf\":\"00095450144\"}],"
                + "\"ws_lasagna\":[{\"codice\":\"LM10\",\"PROMOZIONE\":{\"DESCRIZIONE\":{\"GENERALE\":\"Colazione in promozione\",\"CONDIZIONI_OFFERTA\":\"Un caffè\"},"
                + "\"TIPOLOGIA\":{\"ID\":3},\"UTILIZZI\":4},\"WYCASH\":{\"ID_PRODOTTO\":" + Till.CAFFE + "}}],"
                + "\"ws_orders\":[{\"id\":77,\"platform\":10,\"stato\":20,\"id_fidelity\":" + FIDELITY + ",\"nome\":\"Anna\",\"cognome\":\"Verdi\",\"email\":\"anna@example.com\","
                + "\"phone\":\"3331234567\",\"indirizzo_consegna\":\"Via Po 2, Torino\",\"data_consegna\":\"" + today + "\",\"ora_consegna\":\"12:30:00\","
                + "\"importo_consegna\":0,\"totale_netto\":10,\"totale\":10,\"importo_sconto_coupon\":0,\"tipo_consegna\":0,\"tipo_pagamento\":1,\"codice_coupon\":\"\","
                + "\"note\":\"\",\"nome_consegna\":\"Anna\",\"cognome_consegna\":\"Verdi\",\"latitudine_consegna\":0,\"longitudine_consegna\":0,"
                + "\"indirizzo_two_consegna\":\"\",\"sconto_perc_servizio\":0,\"importo_sconto_servizio\":0,\"data_ordine\":\"" + today + " 11:00:00\","
                + "\"ora_ritiro_rider\":\"\",\"alvolante\":0,\"alvolante_note\":\"\",\"tipo_rider\":1,\"tracking_number_rider\":\"PY-77\",\"puntiConsumati\":0,"
                + "\"puntiVirtualiGuadagnati\":0,\"tipoRaccolta\":0,\"scontoFidelity\":0,\"prodotti\":[{\"id\":1,\"id_prodotto\":" + Till.CAFFE + ","
                + "\"id_prodotto_associato\":" + Till.CAFFE + ",\"qty\":1,\"id_listino\":" + Till.LISTINO + ",\"prezzo_singolo\":10,\"totale\":10,"
                + "\"descrizione_prodotto\":\"Caffè\",\"varianti\":[],\"valoriNutrizionali\":[]}]}]}");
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

    /** A take-away's customer: the sales the sync sent with the customer are listed from the take-away, with their rows. */
    @Test
    public void theCustomersReceiptsAreListedFromTheTakeAway() throws Exception {
        Till.row("tb_clienti", "_id", CLIENTE, "ragione_sociale", "Rossi Mario", "nome", "Mario", "cognome", "Rossi", "tipo_soggetto", 1);
        String data = "2026-03-02 20:15:00";
        long id = Till.row("tb_venban", "punto_vendita", Till.PV, "punto_cassa", Till.PC, "numero", 31, "data", data, "datains", data, "datavar", data,
                "totale", 1.2, "totale_pezzi", 1, "id_cassiere", Till.CASSIERE, "completed", 1, "sync", 0, "tipo_movimento", "SC", "tipo_pagamento", 1,
                "paga1", 1.2, "id_cliente", CLIENTE, "data_monitor_produzione", data);
        long row = Till.row("tb_venbanrow", "id_venban", id, "tipo", "P", "id_prodotto", Till.CAFFE, "id_iva", Till.IVA, "reparto", 1, "id_listino", Till.LISTINO,
                "id_cassiere", Till.CASSIERE, "qty", 1, "prezzo", 1.2, "prezzo_scontato", 1.2, "totale", 1.2, "desc_prodotto", "Caffè", "desc_prodotto_ecr", "Caffè",
                "datains", data, "datavar", data);
        Till.row("tb_venbanrow", "id_venban", id, "tipo", "V", "id_prodotto", 3, "id_iva", Till.IVA, "reparto", 1, "id_listino", Till.LISTINO, "riferimento", row,
                "id_cassiere", Till.CASSIERE, "qty", 1, "desc_prodotto", "+ latte", "desc_prodotto_ecr", "+ latte", "datains", data, "datavar", data);
        Robolectric.buildService(SyncService.class).get().sync(MobiPOSApplication.getAo(Till.context()));
        assertTrue(DBHandler.getInstance(Till.context()).getVenbanByIdVenban(id).getSync());

        NewOrEditAsportoDialog asporto = newTakeAway();
        SearchDialogCustomers customers = customer(asporto);
        customers.getView().findViewById(R.id.searchSeleziona).performClick();
        Till.settle();
        asporto.getView().findViewById(R.id.btMovimimenti).performClick();

        VenbanByClienteDialog receipts = Till.await(() -> shown(VenbanByClienteDialog.class), "the receipts do not open");
        RecyclerView list = receipts.findViewById(R.id.list);
        Till.await(() -> list.getAdapter() != null, "no receipts");
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(text(list, 0, R.id.descScontrino).startsWith(Till.context().getString(R.string.rifScontrinoFiscal, 31, "")));
        assertEquals("[CAFFE,     + latte]", List.of(text(list, 1, R.id.descRow), text(list, 2, R.id.descRow)).toString());
    }

    /** A public administration's customer: its unique office code looked up from the customer dialog fills its registry. */
    @Test
    public void thePublicAdministrationsOfficeIsLookedUp() throws Exception {
        Till.row("tb_clienti", "_id", CLIENTE, "ragione_sociale", "Comune", "tipo_soggetto", 0, "codice_destinatario", "UF7QX2", "cf", "00095450144",
                "country_id", 109); // Italy

        NewOrEditAsportoDialog asporto = newTakeAway();
        SearchDialogCustomers customers = customer(asporto);
        customers.getView().findViewById(R.id.editCustomer).performClick();
        CLTabAnagrafica registry = Till.await(() -> fragment(asporto.requireActivity(), CLTabAnagrafica.class), "the customer does not open");
        View tab = registry.getView();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the full or short form is set 500 ms after the view
        ((SpinnerView) tab.findViewById(R.id.tipoSoggettoCustomer)).setSelection(0); // the public administration, as the customer's type
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btUnivoco).getVisibility());
        tab.findViewById(R.id.btUnivoco).performClick();

        Till.await(() -> ((TextView) tab.findViewById(R.id.ragioneSocialeCustomer)).getText().toString().startsWith("Comune di"), "the registry is not filled");
        assertEquals("Comune di Sondrio - Ufficio Tributi", ((TextView) tab.findViewById(R.id.ragioneSocialeCustomer)).getText().toString());
        assertEquals("Piazza Campello 1", ((TextView) tab.findViewById(R.id.indirizzoCustomer)).getText().toString());
        assertEquals("Sondrio", ((TextView) tab.findViewById(R.id.cityCustomer)).getText().toString());
    }

    /** The counter's marketing key: the promotion's code is validated by the cloud, which counts its use. */
    @Test
    public void aMarketingPromotionIsValidatedAtTheCounter() throws Exception {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_puntivendita SET lasagna_marketing = 1");
        MobiPOSApplication.resetPv(Till.context());
        Till.row("tb_tasti_funzioni", "id_cassiere", Till.CASSIERE, "operazione", "LM", "ordinamento", 1, "toolbar", 0);
        MobiPOSApplication.clearTastiFunzioniCache();
        TavoloActivity counter = Till.open(TavoloActivity.class);
        ViewGroup keys = counter.findViewById(R.id.toolbarScroller);
        Till.await(() -> Till.find(keys, v -> v instanceof ButtonFunzione), "no function key").performClick();

        CouponsDialog coupons = Till.await(() -> shown(CouponsDialog.class), "the promotions do not open");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the field is cleared for the reader after 200 ms
        ((EditText) coupons.findViewById(R.id.coupons)).setText("lm10");
        coupons.findViewById(R.id.btUtilizza).performClick();
        InfoLasagnaMarketingCouponDialog info = Till.await(() -> shown(InfoLasagnaMarketingCouponDialog.class), "no promotion");
        assertEquals("Colazione in promozione", ((TextView) info.findViewById(R.id.txtTitolo)).getText().toString());
        assertEquals(counter.getString(R.string.omaggio), ((TextView) info.findViewById(R.id.txtTipologia)).getText().toString());
        assertEquals(counter.getString(R.string.lasagnaUtilizzate, 5), ((TextView) info.findViewById(R.id.txtUtilizzate)).getText().toString());
        assertEquals(counter.getString(R.string.lasagnaProdottoPromo, "P" + Till.CAFFE + " - Caffè"), ((TextView) info.findViewById(R.id.txtProdotto)).getText().toString());
        info.findViewById(R.id.btUtilizza).performClick();
        Till.settle();
        assertNotNull(coupons.getjCoupon());
    }

    /** A table of the digital menu on the room map: its self-order PIN is asked from the cloud and shown. */
    @Test
    public void aTablesSelfOrderPinIsGenerated() throws Exception {
        Till.row("tb_tavoli", "_id", TAVOLO, "descrizione", "Tavolo 1", "id_sala", Till.SALA, "num_conti", 1, "ordine_mode", 40);
        Till.row("tb_tavolo_conti", "id_tavolo", TAVOLO, "conto", 1);
        GestioneSaleActivity rooms = Till.open(GestioneSaleActivity.class);
        Till.await(() -> Till.find(rooms.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map").performLongClick();

        action(rooms, rooms.getString(R.string.genPinSelf)).performClick();
        String shown = message();
        assertTrue(shown, Pattern.matches(Pattern.quote(rooms.getString(R.string.pinGenerate, "")) + "\\d{4}", shown));
    }

    /**
     * An e-store order of a customer with a card, delivered by a PonyU rider: its detail brings the card the till lacks
     * from the cloud, and its tracking shows the rider's state.
     */
    @Test
    public void anEstoreOrdersRiderIsTracked() throws Exception {
        TavoloActivity counter = Till.open(TavoloActivity.class);
        NavigationView nav = Till.view(counter, R.id.nav_view, NavigationView.class);
        counter.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_ordini_estore));
        ORTabEstore orders = Till.await(() -> fragment(counter, ORTabEstore.class), "the orders do not open");
        RecyclerView list = orders.getView().findViewById(R.id.listOrdini);
        click(list, 0, R.id.row);

        action(counter, counter.getString(R.string.detail)).performClick();
        Dialog detail = Till.dialogWith(R.id.trackingRider);
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery("SELECT fidelity_card, cognome FROM tb_fidelity WHERE _id = ?",
                new String[]{String.valueOf(FIDELITY)})) {
            assertTrue("the customer's card is not in the till", c.moveToFirst());
            assertEquals("FC0009 Verdi", c.getString(0) + " " + c.getString(1));
        }
        assertEquals("Rider Ponyu", ((TextView) detail.findViewById(R.id.tipoRider)).getText().toString());
        detail.findViewById(R.id.trackingRider).performClick();
        assertEquals(counter.getString(R.string.trackingOrdineInfo, "Anna Verdi", "Via Po 2, Torino", counter.getResources().getStringArray(R.array.ponyuStatus)[1]),
                message());
    }

    /**
     * A gift card paid at the counter (4.00 of the card's 25.00, on a sale not sent yet): once the sync sends the sale,
     * the cloud takes the payment off the card, whose list shows the balance left and whose history shows the payment.
     */
    @Test
    public void aCardsPaymentSentIsTakenOffItsBalanceByTheCloud() throws Exception {
        Till.row("tb_fidelity_profili", "_id", PROFILO_GIFT, "descrizione", "Gift", "tipo_raccolta", 6, "prefix", "GC", "id_iva", Till.IVA);
        String data = DateController.internToday();
        long id = Till.row("tb_venban", "_id", 41, "punto_vendita", Till.PV, "punto_cassa", Till.PC, "numero", 32, "data", data, "datains", data, "datavar", data,
                "totale", 4, "totale_pezzi", 1, "id_cassiere", Till.CASSIERE, "completed", 1, "sync", 0, "tipo_movimento", "SC", "tipo_pagamento", 1,
                "data_monitor_produzione", data);
        Till.row("tb_venban_storico_card", "id_venban", id, "operazione", CardOperazioneType.PAGAMENTO.getValue(), "id_card", 1, "importo_operazione", -4);
        Robolectric.buildService(SyncService.class).get().sync(MobiPOSApplication.getAo(Till.context()));
        assertTrue(DBHandler.getInstance(Till.context()).getVenbanByIdVenban(id).getSync());

        TavoloActivity counter = Till.open(TavoloActivity.class);
        Till.view(counter, R.id.toolbar, Toolbar.class).getMenu().performIdentifierAction(R.id.action_gift_prepagate, 0);
        Till.dialogWith(R.id.buttonGiftCard).findViewById(R.id.buttonGiftCard).performClick();
        Till.dialogWith(R.id.btnFunzioni).findViewById(R.id.btnFunzioni).performClick();
        Dialog cards = Till.dialogWith(R.id.listGift);
        ((EditText) cards.findViewById(R.id.edtSearch)).setText("GC00000001");
        cards.findViewById(R.id.searchButton).performClick();
        RecyclerView list = cards.findViewById(R.id.listGift);
        Till.await(() -> list.getAdapter().getItemCount() > 0, "no card listed");
        assertEquals(counter.getString(R.string.listSaldo, DigitUtils.currencySymbol(), "21.00"), text(list, 0, R.id.importoResiduo));

        cards.findViewById(R.id.btMovimenti).performClick();
        RecyclerView history = Till.await(() -> shown(MovimentiPayCardOnlineDialog.class), "no card history").findViewById(R.id.listmovfid);
        Till.await(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0, "no history");
        assertEquals(counter.getString(R.string.payment), text(history, 0, R.id.tipoOp));
    }

    /** Receipts at the counter hand out the cloud's coupons: each its own code, which the cloud then finds when it is used at a table. */
    @Test
    public void eachReceiptGetsItsOwnCouponCode() throws Exception {
        StandIn epson = StandIn.start("devices/EpsonPrinter.java", StandIn.freePort());
        try {
            DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET id_modello_ecr = 12, ip_address = ?", new Object[]{"127.0.0.1:" + epson.port});
            MobiPOSApplication.resetPc(Till.context());
            Activity counter = Till.login();
            sell(counter, epson); // the coupons start empty: this receipt has the queue filled
            Till.await(() -> !MobiPOSApplication.receiptsCouponsUnknownUsers.isEmpty(), "no coupons from the cloud");
            sell(counter, epson);
            String first = Till.await(() -> coupons().isEmpty() ? null : coupons().get(0), "no coupon on the receipt");
            Till.await(() -> out(epson).contains(first), "no coupon printed: " + out(epson));
            assertTrue(out(epson), out(epson).indexOf("BUONO SCONTO") > out(epson).lastIndexOf("TOTAL 1.00")); // after the receipt
            Till.await(() -> MobiPOSApplication.receiptsCouponsUnknownUsers.size() == 1 && !MobiPOSApplication.receiptsCouponsUnknownUsers.get(0).getCodice()
                    .equals(first), "the coupons are not filled again");
            sell(counter, epson);
            List<String> codes = coupons();
            assertEquals(2, codes.size());
            assertNotEquals(first, codes.get(1));
            assertTrue(out(epson), out(epson).contains(first) && out(epson).contains(codes.get(1)));
        } finally {
            epson.stop();
        }
        MobiPOSApplication.resetPc(Till.context());
        Till.row("tb_tasti_funzioni", "id_cassiere", Till.CASSIERE, "operazione", "COU", "ordinamento", 1, "toolbar", 0);
        MobiPOSApplication.clearTastiFunzioniCache();
        TavoloActivity table = Till.open(TavoloActivity.class);
        Till.await(() -> Till.find(table.findViewById(R.id.toolbarScroller), v -> v instanceof ButtonFunzione), "no function key").performClick();
        CouponsDialog dialog = Till.await(() -> shown(CouponsDialog.class), "the coupons do not open");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the field is cleared for the reader after 200 ms
        ((EditText) dialog.findViewById(R.id.coupons)).setText(coupons().get(0));
        dialog.findViewById(R.id.btUtilizza).performClick();
        assertEquals(coupons().get(0), Till.await(dialog::getCoupon, "the coupon is not validated").getCoupon());
    }

    /** A card holder's receipt with no card coupon that fits falls back to the shop's coupons, and gets none that has expired. */
    @Test
    public void aCardHoldersReceiptGetsNoExpiredCoupon() throws Exception {
        CouponsController.initialize();
        MobiPOSApplication.couponsGenerationInProgress = true; // no refill from the cloud meanwhile
        try {
            for (String code : new String[]{"BS1", "BS2"})
                MobiPOSApplication.receiptsCouponsUnknownUsers.add(new CouponRegolaGenerazione(code, 1, "2000-01-01", "2000-01-01", 5, 1, 0,
                        new ScadenzaCouponRegolaGenerazione(1, "2000-01-01", "00:00:00", "23:59:59"), null, false));
            assertNull(CouponsController.getNextCouponCodeByType(Till.context(), 10, CouponsController.CouponUsers.FIDELITY, MobiPOSApplication.getAo(Till.context())));
        } finally {
            MobiPOSApplication.couponsGenerationInProgress = false;
        }
    }

    // ---------------------------------------------------------------------------------------

    /** Water by its barcode, paid in cash, until its receipt is printed. */
    private static void sell(Activity counter, StandIn epson) {
        int receipts = out(epson).split("COMMERCIAL DOCUMENT N\\.").length;
        EditText barcode = counter.findViewById(R.id.barcodeListener);
        for (char digit : Till.BARCODE_ACQUA.toCharArray())
            barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + digit - '0'));
        barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Till.settle();
        counter.findViewById(R.id.scontrinoContanti).performClick();
        Till.await(() -> out(epson).split("COMMERCIAL DOCUMENT N\\.").length > receipts, "no receipt");
        RecyclerView rows = counter.findViewById(R.id.listview);
        Till.await(() -> rows.getAdapter().getItemCount() == 0, "the sale was not closed");
    }

    private static String out(StandIn standIn) {
        try {
            return standIn.out();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The coupon codes the till's sales handed out, in order. */
    private static List<String> coupons() {
        List<String> codes = new ArrayList<>();
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery("SELECT coupon FROM tb_venban_generazione_coupons ORDER BY id_venban", null)) {
            while (c.moveToNext())
                codes.add(c.getString(0));
        }
        return codes;
    }

    /** The rooms' take-aways (the menu of the room map), a new one from the calendar's add key. */
    private static NewOrEditAsportoDialog newTakeAway() {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET gestione_asporto = 1");
        MobiPOSApplication.resetPc(Till.context());
        GestioneSaleActivity rooms = Till.open(GestioneSaleActivity.class);
        Shadows.shadowOf(rooms).clickMenuItem(R.id.action_gestione_asporto);
        AsportoCalendarDialog calendar = Till.await(() -> fragment(rooms, AsportoCalendarDialog.class), "the take-aways do not open");
        calendar.getView().findViewById(R.id.addButton).performClick();
        return Till.await(() -> fragment(rooms, NewOrEditAsportoDialog.class), "the take-away does not open");
    }

    /** The take-away's customers' search from its key, the first customer chosen. */
    private static SearchDialogCustomers customer(NewOrEditAsportoDialog asporto) {
        asporto.getView().findViewById(R.id.btSearcClient).performClick();
        SearchDialogCustomers customers = Till.await(() -> fragment(asporto.requireActivity(), SearchDialogCustomers.class), "no customer search");
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the list is loaded 100 ms after the view
        click(customers.getView().findViewById(R.id.listviewSearch), 0, R.id.rowSearchItem);
        return customers;
    }

    /** The fragment of the class showing in the screen, in the fragments' tree. */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        return fragment(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T fragment(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && f.getView() != null)
                return cls.cast(f);
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (child != null)
                return child;
        }
        return null;
    }

    /** The dialog of the class showing, the last shown first. */
    private static <T extends Dialog> T shown(Class<T> cls) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (cls.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing())
                return cls.cast(dialogs.get(i));
        return null;
    }

    /** The entry with the text of the menu that pops up (QuickAction). */
    private static View action(Activity activity, String label) {
        PopupWindow popup = Till.await(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(), "no menu");
        assertTrue(popup.isShowing());
        return Till.await(() -> Till.find(popup.getContentView(), v -> v.isClickable() && Till.find(v, t -> t instanceof TextView
                && label.equals(((TextView) t).getText().toString())) != null), "no " + label + " in the menu");
    }

    /** Lays the list out and clicks the view clickId of its row at position. */
    private static void click(RecyclerView list, int position, int clickId) {
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, "no row " + position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(clickId).performClick();
        Till.settle();
    }

    private static String text(RecyclerView list, int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** The message the app shows last (MessageController). */
    private static String message() {
        Dialog d = Till.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "no message");
        return ((TextView) d.findViewById(R.id.textDialog)).getText().toString();
    }
}

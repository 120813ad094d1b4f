package it.brasabex.mobipos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import it.brasabex.messages.conti.SharedBillRequest;
import it.brasabex.messages.conti.SharedBillResponse;
import it.brasabex.messages.operatori.GestioneOperatoriRequest;
import it.brasabex.messages.operatori.GestioneOperatoriResponse;
import it.brasabex.guielementlibrary.DataTimePicker;
import it.brasabex.guielementlibrary.SpinnerView;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.adapters.ContoRomanaAdapter;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.controllers.SaleController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditAsportoDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditPrenotazioneDialog;
import it.brasabex.mobipos.dialogs.anagrafica.risto.NewOrEditVoceGenericaDialog;
import it.brasabex.mobipos.dialogs.asporto.AsportoCalendarDialog;
import it.brasabex.mobipos.dialogs.banco.ContoDialog;
import it.brasabex.mobipos.dialogs.booking.PlannerBookingDialog;
import it.brasabex.mobipos.evalue.ComunicationErrorSale;
import it.brasabex.mobipos.evalue.SaleRequest;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.gui.ContiRistorazioneLayout;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.gui.booking.BookingCalendarView;
import it.brasabex.mobipos.gui.booking.PlannerBookingView;
import it.brasabex.mobipos.models.ItemContoRomana;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.booking.BookingOnline;
import it.brasabex.mobipos.models.filters.FilterAsporto;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.tavoli.ContoTavolo;
import it.brasabex.mobipos.models.tavoli.Tavolo;
import it.brasabex.mobipos.models.tavoli.Asporto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.VenditaVoceGenerica;
import it.brasabex.mobipos.services.BillSharedService;
import it.brasabex.mobipos.services.sale.SaleService;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.mobipos.workers.printer.PrintSpostaTavoloWorker;
import it.brasabex.utilslibrary.DateController;

/**
 * The restaurant side after the login: the room map and its tables, covers, the bill, orders to the kitchen and the
 * queues without paying, take-aways, bookings, and the tills of the shop talking to each other (bills and operators),
 * with the ESC/POS printers, the LAN devices and the shop's cloud at the stand-ins of stubs/ and the other tills played
 * by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class TablesTest {

    private static final int TAVOLO = 11;
    private final List<StandIn> standIns = new ArrayList<>();
    private StandIn cloud;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        Till.row("tb_tavoli", "_id", TAVOLO, "descrizione", "Tavolo 1", "id_sala", Till.SALA, "num_conti", 1);
        Till.row("tb_tavolo_conti", "id_tavolo", TAVOLO, "conto", 1);
        Till.row("tb_clienti", "_id", 3, "ragione_sociale", "Rossi Mario", "nome", "Mario", "cognome", "Rossi", "phone", "3331234567");
    }

    @After
    public void tearDown() throws Exception {
        for (StandIn s : standIns)
            s.stop();
        if (cloud != null)
            cloud.stop();
    }

    /**
     * A table of a room whose covers are required: opening it from the map asks the covers, the rows are added by
     * their buttons and the pre-bill, asked from the bill dialog, prints the covers and the rows.
     */
    @Test
    public void tableWithCoversRowsAndPreBill() throws Exception {
        StandIn printer = escPos();
        till("id_modello_preconto", 8, "ip_address_preconto", "127.0.0.1");
        // the pre-bill's layout, kept by the sync as the printer -1
        Till.row("tb_stp_comande", "_id", 99, "descrizione", "Preconto", "id_modello_comanda", 8, "ip_address", "127.0.0.1", "id_punto_cassa", Till.PC, "copie", 1);
        update("tb_stp_comande", 99, "_id", -1);
        update("tb_sale", Till.SALA, "coperto_obbligatorio", 1, "coperto", 2.5);
        update("tb_cassieri", Till.CASSIERE, "bypassa_coperto_obbligatorio", 0);

        TavoloActivity table = openTable(true);
        product(table, "Caffè").performClick();
        product(table, "Acqua").performClick();
        assertEquals("[COPERTO 3.0, Caffè 1.0, Acqua 1.0]", rows(table));
        assertEquals(3, num("SELECT coperti FROM tb_tavolo_conti WHERE id_tavolo = " + TAVOLO));

        ContoDialog conto = conto(table);
        conto.getDialog().findViewById(R.id.moveAll).performClick();
        conto.getDialog().findViewById(R.id.btPreconto).performClick();
        Till.dialogWith(R.id.buttonPrintPreconto).findViewById(R.id.buttonPrintPreconto).performClick();
        String paper = Till.await(() -> out(printer).contains("Tavolo : Tavolo 1") ? out(printer) : null, "no pre-bill printed: " + out(printer));
        assertTrue(paper, paper.matches("(?s).*CAFFE +1\\.20\\s+ACQUA +1\\.00\\s+3 x 2\\.50\\s+Coperto +7\\.50.*"));
    }

    /** Two identical rows, shown as one in the bill, go back together: the bill closes empty. */
    @Test
    public void billDialogMovesTwoIdenticalRows() throws Exception {
        TavoloActivity table = openTable(false);
        product(table, "Caffè").performClick();
        product(table, "Caffè").performClick();

        ContoDialog conto = conto(table);
        conto.getDialog().findViewById(R.id.moveAll).performClick();
        assertEquals(2, num("SELECT count(*) FROM tb_movimenti_risto WHERE inconto = 1"));
        conto.getDialog().findViewById(R.id.movebackAll).performClick();
        assertEquals(0, num("SELECT count(*) FROM tb_movimenti_risto WHERE inconto = 1"));
        conto.getDialog().findViewById(R.id.annulla).performClick();
        Till.settle();
        assertTrue("the bill dialog stays open", conto.getDialog() == null || !conto.getDialog().isShowing());
    }

    /**
     * The bill split in equal parts (alla romana) of 12.00 in three, the third part typed in as 5.00, then the parts cut
     * to two: the typed part stays, and the parts still add up to the bill.
     */
    @Test
    public void splitBillKeepsATypedPartWhenThePartsAreCut() {
        ContoRomanaAdapter parts = new ContoRomanaAdapter(Till.context(), new ArrayList<>(), null, null, null);
        parts.updateTotali(12, 3, true);
        ItemContoRomana third = parts.getItem(2);
        third.setTotale(5);
        third.setEditTotale(true);
        parts.updateTotali(12, 3, false);

        parts.updateTotali(12, 2, false);
        List<String> shares = new ArrayList<>();
        for (int i = 0; i < parts.getItemCount(); i++)
            shares.add(parts.getItem(i).getTotale() + (parts.getItem(i).isEditTotale() ? " typed" : ""));
        assertEquals("[7.0, 5.0 typed]", shares.toString());
    }

    /**
     * The bill service as the login starts it, with bills shared in the shop: a peer till asks for the counter bill
     * left open here (no cloud order on it) and takes its rows.
     */
    @Test
    public void sharedBillRequestIsAnsweredByTheService() throws Exception {
        int port = StandIn.freePort();
        TavoloActivity banco = sharingCounter(port);
        product(banco, "Acqua").performClick();
        int conto = banco.getCurrentTavolo().getnConto();
        BillSharedService service = Robolectric.buildService(BillSharedService.class, startedService(BillSharedService.class)).create().get();
        try {
            SharedBillResponse response = askBill(port, new SharedBillRequest(Till.PC, conto));

            assertEquals("DATA", response.getResponse());
            List<String> rows = new ArrayList<>();
            for (Object r : response.getRows().toValueList())
                rows.add(((MovimentoRisto) r).getDescrizioneProdotto() + " " + ((MovimentoRisto) r).getQty());
            assertEquals("[Caffè 1.0, Acqua 1.0]", rows.toString());
            assertEquals(0, num("SELECT count(*) FROM tb_movimenti_risto WHERE id_tavolo = 0"));
        } finally {
            service.onDestroy();
        }
    }

    /**
     * A peer till asks for the counter bill with other rows and total than this till has: it is told DIFFERENT_DATA,
     * and the bill's order from the cloud stays here, to go with the rows when the peer asks again.
     */
    @Test
    public void sharedBillKeepsItsCloudOrderWhenTheRequestDiffers() throws Exception {
        int port = StandIn.freePort();
        TavoloActivity banco = sharingCounter(port);
        int conto = banco.getCurrentTavolo().getnConto();
        Till.row("tb_ordini_cloud", "id_ordine", 77, "conto", conto, "id_tavolo", 0);
        BillSharedService service = Robolectric.buildService(BillSharedService.class, startedService(BillSharedService.class)).create().get();
        try {
            assertEquals("DIFFERENT_DATA", askBill(port, new SharedBillRequest(Till.PC, conto, 5, 99.0)).getResponse());
            SharedBillResponse response = askBill(port, new SharedBillRequest(Till.PC, conto));
            assertEquals("DATA", response.getResponse());
            assertEquals(77, response.getCloudOrdini().getIdOrdine());
        } finally {
            service.onDestroy();
        }
    }

    /** The counter after the login, with bills shared in the shop on the given port, a coffee on its bill. */
    private static TavoloActivity sharingCounter(int port) {
        update("tb_puntivendita", Till.PV, "condividi_conti", 1);
        MobiPOSApplication.resetPv(Till.context());
        till("porta_condivisione_conti", port, "ip_punto_cassa", "127.0.0.1");
        TavoloActivity banco = (TavoloActivity) Till.login();
        product(banco, "Caffè").performClick();
        return banco;
    }

    private static SharedBillResponse askBill(int port, SharedBillRequest request) {
        return Till.await(() -> {
            try (Socket peer = new Socket("127.0.0.1", port)) {
                ObjectOutputStream out = new ObjectOutputStream(peer.getOutputStream());
                out.writeObject(request);
                out.flush();
                return (SharedBillResponse) new ObjectInputStream(peer.getInputStream()).readObject();
            } catch (Exception notYet) {
                return null;
            }
        }, "the bill service does not answer");
    }

    /**
     * The counter opened from the rooms, its order printed at the counter (the till's order method) and its group in a
     * preparation queue: leaving it without paying gives the customer a queue number from the queue display, and
     * sends the order to the order printer and the kitchen monitor; the room map opens again, the rows stay.
     */
    @Test
    public void orderAndQueueNumberSentWithoutPayingWhenLeavingTheCounter() throws Exception {
        StandIn printer = escPos();
        StandIn lan = lanDevices();
        till("metodo_stampa_comanda", 1, "id_modello_fattura", 9, "ip_address_fattura", "127.0.0.1");
        update("tb_prodotti", Till.CAFFE, "descrizione_comanda", "CAFFE");
        MobiPOSApplication.clearProducts();
        Till.row("tb_stp_comande", "_id", 1, "descrizione", "Cucina", "id_modello_comanda", 2, "ip_address", "127.0.0.1", "id_punto_cassa", Till.PC, "copie", 1);
        Till.row("tb_stp_prodotti", "id_prodotto", Till.CAFFE, "id_stp_comanda", 1);
        Till.row("tb_kitchen_monitors", "_id", 1, "descrizione", "Monitor", "ip_address", "127.0.0.1", "porta", lan.port);
        Till.row("tb_kitchen_monitor_prodotti", "id_prodotto", Till.CAFFE, "id_kitchen_monitor", 1);
        Till.row("tb_elimina_code", "_id", 1, "descrizione", "Display", "indirizzo_ip", "127.0.0.1", "porta", lan.port);
        Till.row("tb_punti_preparazione_code", "_id", 1, "descrizione", "Bar", "id_elimina_code", 1);
        Till.row("tb_preparazione_code_categorie", "id_categorie", Till.CATEGORIA, "id_preparazione_code", 1);

        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        sale.findViewById(R.id.backButton).performClick();
        TavoloActivity banco = Till.open(Till.await(() -> Shadows.shadowOf(sale).getNextStartedActivity(), "the counter does not open"));
        product(banco, "Caffè").performClick();
        product(banco, "Caffè").performClick();
        banco.onBackPressed();

        Intent rooms = Till.await(() -> Shadows.shadowOf(banco).getNextStartedActivity(), "the rooms do not open again");
        assertEquals(GestioneSaleActivity.class.getName(), rooms.getComponent().getClassName());
        String paper = Till.await(() -> out(printer).contains("COMANDA") ? out(printer) : null, "no order printed: " + out(printer));
        // the queue ticket (the bare number: one queue), then the order with the queue's number
        assertTrue(paper, paper.matches("(?s).*== document \\d+ .*\\n  1\\n== end of document.*COMANDA\\s+Cucina.*1 CAFFE\\s+1 CAFFE.*Bar : 1.*"));
        assertTrue(out(lan), out(lan).contains("eliminacode: queue 1 gives number 1"));
        assertTrue(out(lan), out(lan).matches("(?s).*ORDER 1 Banco.*1 x CAFFE .*queue 1 n\\. 1\\s+1 x CAFFE .*queue 1 n\\. 1.*"));
        // not paid: the rows stay on the counter's bill, no sale document is left
        assertEquals("[Caffè 1.0, Caffè 1.0]", rows(banco));
        assertEquals(0, num("SELECT count(*) FROM tb_venban"));
    }

    /**
     * Operator management: a tap on another operator in the counter's operator bar asks the shop's other till (a peer
     * speaking OperatoriService's protocol from the test) for the operator's open counter rows, which come here.
     */
    @Test
    public void operatorChangeTakesTheOperatorsRowsFromTheOtherTill() throws Exception {
        update("tb_puntivendita", Till.PV, "gestione_operatori", 1);
        MobiPOSApplication.resetPv(Till.context());
        Till.row(1, "tb_cassieri", "_id", 8, "nominativo", "Anna", "password", "5678", "loggedin", 0);
        Till.row("tb_conti_shop", "_id", 5, "descrizione", "Conto Anna", "id_cassiere", 8);
        MobiPOSApplication.clearOperatoriCache();
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Till.row("tb_punti_cassa", "_id", 2, "id_negozio", Till.PV, "descrizione", "Cassa 2", "ip_punto_cassa", "127.0.0.1",
                    "porta_gestione_operatori", peer.getLocalPort(), "categorie_iva_asporto", "[]", "canali_estore", "[]");
            AtomicInteger asked = new AtomicInteger();
            Thread otherTill = new Thread(() -> {
                try (Socket till = peer.accept()) {
                    asked.set(((GestioneOperatoriRequest) new ObjectInputStream(till.getInputStream()).readObject()).getReqCassiere());
                    TreeNode<MovimentoRisto> rows = new TreeNode<>();
                    rows.addChild(new MovimentoRisto(Till.ACQUA, Till.IVA, 0, Till.LISTINO, 8, 0, 0, 0, 0, 0, "P", "Acqua", "Acqua", "ACQUA", "", "", 0, 1,
                            1.0, 1.0, 1.0, "", "", "", 5, 1, 0, 0, 0, 0, "", 0, "", 0, 0, 0, false, 0));
                    ObjectOutputStream answer = new ObjectOutputStream(till.getOutputStream());
                    answer.writeObject(new GestioneOperatoriResponse("DATA", rows, new HashMap<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                    answer.flush();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            otherTill.start();

            TavoloActivity banco = Till.open(TavoloActivity.class);
            Till.find(banco.findViewById(R.id.toolbarGestioneOperatori), v -> v.getTag() instanceof Cassiere && ((Cassiere) v.getTag()).getId() == 8).performClick();
            Till.await(() -> rows(banco).equals("[Acqua 1.0]"), "the operator's rows do not come: " + rows(banco));
            assertEquals(8, asked.get());
            assertEquals("Anna", ((TextView) banco.findViewById(R.id.labelCassiere)).getText().toString());
        }
    }

    /**
     * Take-away from the rooms' menu: a new order for a customer, in today's time band, is saved and opens as the
     * table of the sale.
     */
    @Test
    public void takeawaySavedAndOpened() throws Exception {
        till("gestione_asporto", 1);
        Till.row("tb_fasce_orarie_asporto", "day", (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, "fromTime", "00:00", "toTime", "23:59",
                "massimoOrdinabile", 10);
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        Shadows.shadowOf(sale).clickMenuItem(R.id.action_gestione_asporto);
        DialogFragment calendar = shown(sale, AsportoCalendarDialog.class);
        calendar.getDialog().findViewById(R.id.addButton).performClick();
        DialogFragment asporto = shown(sale, NewOrEditAsportoDialog.class);
        asporto.getDialog().findViewById(R.id.btSearcClient).performClick();
        pickCustomer(sale);
        asporto.getDialog().findViewById(R.id.btSave).performClick();

        Intent next = Till.await(() -> Shadows.shadowOf(sale).getNextStartedActivity(), "the take-away does not open");
        Asporto saved = (Asporto) next.getSerializableExtra("SRZ_OBJ_TAVOLO");
        assertEquals(str("SELECT unique_id FROM tb_asporto"), saved.getUniqueId());
        assertEquals(Integer.parseInt(saved.getUniqueId()), saved.getId());
        assertEquals(3, saved.getIdClienteAsporto());
        TavoloActivity table = Till.open(next);
        assertEquals("[]", rows(table));
    }

    /**
     * Shared rooms: the take-aways of the other tills (here this till's own SaleService, at its address) come with
     * their rows, which replace only that take-away's rows; the rows of a table stay.
     */
    @Test
    public void takeawaysComeFromTheOtherTillWithTheirRows() throws Exception {
        String now = DateController.getInternationalPattern().format(new java.util.Date());
        Till.row("tb_asporto", "unique_id", "00021", "numero", 1, "descrizione", "Rossi", "data_ora_consegna", now, "modifica", now);
        for (int id : new int[]{21, 21, TAVOLO})
            Till.row("tb_movimenti_risto", "id_prodotto", Till.CAFFE, "tipo", "P", "qty", 1, "id_tavolo", id, "id_sala", id == TAVOLO ? Till.SALA : 0);
        Till.row("tb_punti_cassa", "_id", 2, "id_negozio", Till.PV, "descrizione", "Cassa 2", "ip_punto_cassa", "127.0.0.1",
                "categorie_iva_asporto", "[]", "canali_estore", "[]");
        Till.row("tb_fasce_cond_sale", "id_cassa", 2, "day", (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1, "fromTime", "00:00", "toTime", "23:59");
        SaleService service = Robolectric.buildService(SaleService.class).create().get();
        try {
            Till.await(() -> SaleController.sincronizzaAsportiEMovimentiSocket(Till.context(), true, MobiPOSApplication.getPc(Till.context()), FilterAsporto.syncFilter())
                    .values().stream().allMatch(s -> s.getType() == ComunicationErrorSale.NO_ERROR), "the take-aways do not come");
            try (Socket other = new Socket(InetAddress.getLoopbackAddress(), SaleService.PORT)) {
                new PrintWriter(other.getOutputStream(), true).println(new JSONObject().put("typeOfRequest", SaleRequest.GET_ALL_ASPORTO_MOV.getReq())
                        .put("withOutLock", 1).put("filter", FilterAsporto.syncFilter().toJson()));
                JSONObject takeaway = new JSONObject(new BufferedReader(new InputStreamReader(other.getInputStream())).readLine()).getJSONArray("body").getJSONObject(0);
                assertEquals("00021", takeaway.getString("uniqueId"));
                assertEquals(2, takeaway.getJSONArray("movimenti").length());
            }
        } finally {
            service.onDestroy();
        }
        assertEquals(2, num("SELECT count(*) FROM tb_movimenti_risto WHERE id_tavolo = 21 AND id_sala = 0"));
        assertEquals(1, num("SELECT count(*) FROM tb_movimenti_risto WHERE id_tavolo = " + TAVOLO));
    }

    /**
     * A booking from the rooms' booking list (the planner of the room): a new one typed in (the day, the hours, the
     * people, the customer, the room's table) is saved to the shop's cloud (the stand-in of stubs/cloud) under the
     * cloud's id, and the planner lists it from there: its covers and table taken, its customer shown.
     */
    @Test
    public void bookingAddedAndListed() throws Exception {
        startCloud();
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no room on the map");
        // The host, not the app: under Robolectric a spinner's setSelection(int) calls its listener at once, with the
        // position given even if -1 (ShadowAbsSpinner); on a device the listener is called at the next layout with the
        // position the spinner holds (setSelection(-1) leaves the first). Robolectric's switch gives the device's way.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            Shadows.shadowOf(sale).clickMenuItem(R.id.action_elenco_prenotazioni);
            PlannerBookingDialog planner = shown(sale, PlannerBookingDialog.class);
            idle();
            planner.getDialog().findViewById(R.id.btAddBook).performClick();
            Dialog form = shown(sale, NewOrEditPrenotazioneDialog.class).getDialog();
            idle();
            Calendar today = Calendar.getInstance();
            pickDate(form, R.id.daDataPicker, today);
            pickTime(form, R.id.daOraPicker, 20, 0);
            pickTime(form, R.id.aOraPicker, 22, 0);
            ((TextView) form.findViewById(R.id.numPersone)).setText("4");
            form.findViewById(R.id.btnSearch).performClick();
            pickCustomer(sale);
            assertEquals("Sala 1", ((SpinnerView) form.findViewById(R.id.spinnerSala)).getSelectedItem());
            form.findViewById(R.id.multiTavoli).performClick();
            ListView tables = ShadowAlertDialog.getLatestAlertDialog().getListView();
            tables.performItemClick(tables.getAdapter().getView(0, null, tables), 0, 0);
            form.findViewById(R.id.prenoConferma).performClick();

            Till.await(() -> !form.isShowing(), "the booking is not saved");
            idle();
            String day = DateController.formatToInternationalData(today.getTime());
            assertEquals("1 " + day + " 20:00 " + day + " 22:00 4 3 " + TAVOLO, str("SELECT b._id || ' ' || from_data || ' ' || from_ora || ' ' || to_data || ' ' || to_ora"
                    + " || ' ' || num_persone || ' ' || id_cliente || ' ' || id_tavolo FROM tb_booking b JOIN tb_booking_tavoli t ON t.id_booking = b._id"));
            String listed = ((TextView) planner.getDialog().findViewById(R.id.txtInfoCoperti)).getText().toString();
            assertTrue(listed + "\n" + cloud.console(), listed.startsWith("Coperti occupati: 4 ") && listed.contains("Tavoli occupati: 1 "));
            String info = ((TextView) planner.getDialog().findViewById(R.id.infoBooking)).getText().toString();
            assertTrue(info, info.startsWith("Prenotazione: Rossi Mario - Telefono: (3331234567)") && info.endsWith("Coperti: 4 - Tavoli (1): Tavolo 1"));
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** A booking opened for edit shows its own notes and phone, not its customer's. */
    @Test
    public void bookingOpenedForEditKeepsItsNotesAndPhone() throws Exception {
        String day = DateController.formatToInternationalData(Calendar.getInstance().getTime());
        BookingOnline booking = new BookingOnline(new JSONObject().put("id", 1).put("from_date", day).put("from_hour", "20:00").put("to_date", day)
                .put("to_hour", "22:00").put("coperti", 2).put("hex_color", "#112233").put("id_cliente", 3)
                .put("note", "Tavolo in veranda").put("phone", "3330000000"));
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the host, as in bookingAddedAndListed
        try {
            NewOrEditPrenotazioneDialog.instance(Till.cassiere(), 0, booking).show(sale.getSupportFragmentManager());
            Dialog form = shown(sale, NewOrEditPrenotazioneDialog.class).getDialog();
            assertEquals("Rossi Mario", ((TextView) form.findViewById(R.id.descCliente)).getText().toString());
            assertEquals("Tavolo in veranda", ((TextView) form.findViewById(R.id.note)).getText().toString());
            assertEquals("3330000000", ((TextView) form.findViewById(R.id.phone)).getText().toString());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** A booking of the second room's table, opened for edit from that room's planner and confirmed: it keeps its table. */
    @Test
    public void bookingOfTheSecondRoomEditedKeepsItsTable() throws Exception {
        Till.row("tb_sale", "_id", 2, "descrizione", "Sala 2", "id_punto_vendita", Till.PV);
        Till.row("tb_tavoli", "_id", 12, "descrizione", "Tavolo 2", "id_sala", 2, "num_conti", 1);
        String day = DateController.formatToInternationalData(Calendar.getInstance().getTime());
        BookingOnline booking = new BookingOnline(new JSONObject().put("id", 1).put("from_date", day).put("from_hour", "20:00").put("to_date", day)
                .put("to_hour", "22:00").put("coperti", 2).put("hex_color", "#112233").put("id_cliente", 3).put("tavoli", new org.json.JSONArray().put(12)));
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the host, as in bookingAddedAndListed
        try {
            NewOrEditPrenotazioneDialog edit = NewOrEditPrenotazioneDialog.instance(Till.cassiere(), 2, booking);
            edit.show(sale.getSupportFragmentManager());
            Dialog form = shown(sale, NewOrEditPrenotazioneDialog.class).getDialog();
            idle();
            form.findViewById(R.id.prenoConferma).performClick();
            assertEquals("[12]", edit.getBookingCreate().getIdTavoli().toString());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** A booking started from the planner's last half hour of a table: its default hour ends on the next day. */
    @Test
    public void bookingFromTheLastHalfHourEndsTheNextDay() throws Exception {
        startCloud();
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no room on the map");
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // the host, as in bookingAddedAndListed
        try {
            Shadows.shadowOf(sale).clickMenuItem(R.id.action_elenco_prenotazioni);
            PlannerBookingDialog planner = shown(sale, PlannerBookingDialog.class);
            idle();
            Till.find(planner.getDialog().getWindow().getDecorView(), v -> v instanceof BookingCalendarView
                    && ((BookingCalendarView) v).getBookingCalendar().getIdTavolo() == TAVOLO
                    && ((BookingCalendarView) v).getBookingCalendar().getOra() == 23
                    && ((BookingCalendarView) v).getBookingCalendar().getMinuti() == 30).performClick();
            Dialog form = shown(sale, NewOrEditPrenotazioneDialog.class).getDialog();
            idle();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals("23:30", ((DataTimePicker) form.findViewById(R.id.daOraPicker)).getDataInternational());
            assertEquals(DateController.formatToInternationalData(tomorrow.getTime()) + " 00:30",
                    ((DataTimePicker) form.findViewById(R.id.aDataPicker)).getDataInternational() + " "
                    + ((DataTimePicker) form.findViewById(R.id.aOraPicker)).getDataInternational());
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /**
     * The planner's key that shows the bookings without a table redraws the day: the covers and the table taken by
     * the day's booking are counted again, and the room's covers and tables stay.
     */
    @Test
    public void plannerKeepsItsCountsWhenShowingTheBookingsWithoutATable() throws Exception {
        update("tb_tavoli", TAVOLO, "numero_coperti", 6);
        String day = DateController.formatToInternationalData(Calendar.getInstance().getTime());
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        PlannerBookingView planner = new PlannerBookingView(sale, DBHandler.getInstance(sale), day, Till.SALA, 2400, 1000);
        sale.setContentView(planner);
        planner.insertBooking(new BookingOnline(new JSONObject().put("id", 1).put("from_date", day).put("from_hour", "20:00").put("to_date", day)
                .put("to_hour", "22:00").put("coperti", 4).put("tavoli", new org.json.JSONArray().put(TAVOLO))));
        TextView counts = planner.findViewById(R.id.txtInfoCoperti);
        String listed = counts.getText().toString();
        assertTrue(listed, listed.startsWith("Coperti occupati: 4 - Coperti liberi: 2 ") && listed.endsWith("Tavoli occupati: 1 - Tavoli liberi: 0"));

        planner.findViewById(R.id.imgShowNot).performClick();
        idle();
        assertEquals(listed, counts.getText().toString());
    }

    /** A table booked for today, its booking already begun: the room map shows it with the booking's mark. */
    @Test
    public void roomMapShowsATableBookedForToday() throws Exception {
        String day = DateController.formatToInternationalData(Calendar.getInstance().getTime());
        Till.row("tb_booking", "_id", 1, "id_cliente", 3, "from_ora", "00:00", "from_data", day, "to_ora", "23:59", "to_data", day, "num_persone", 2);
        Till.row("tb_booking_tavoli", "id_booking", 1, "id_tavolo", TAVOLO);
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        View table = Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map");
        // the mark's start, due 30 minutes before the booking, is past: it runs at once
        Thread.sleep(200);
        idle();
        String mark = ((TextView) table.findViewById(R.id.txtPrenotazione)).getText().toString();
        assertTrue(mark, mark.contains("Pren. "));
    }

    /** A booked table moved at a till with no order printers: its booking goes to the new table, on the cloud and on the till. */
    @Test
    public void bookingFollowsTheTableMovedWithoutOrderPrinters() throws Exception {
        cloud = StandIn.cloud("{\"ws_bookings\":[{\"id\":1,\"tavoli\":[" + TAVOLO + "]}]}");
        Till.cloud(cloud.port);
        String day = DateController.formatToInternationalData(Calendar.getInstance().getTime());
        Till.row("tb_booking", "_id", 1, "id_cliente", 3, "from_ora", "20:00", "from_data", day, "to_ora", "22:00", "to_data", day, "num_persone", 2);
        Till.row("tb_booking_tavoli", "id_booking", 1, "id_tavolo", TAVOLO);
        ArrayList<ContoTavolo> conti = new ArrayList<>();
        conti.add(new ContoTavolo(TAVOLO, 1, 1, 2, "", "", "CONTO : 1", 0d, 0, 0d, 1, 1, 1, 0));
        Tavolo sorgente = new Tavolo(TAVOLO, "Tavolo 1", 0, 1, Till.SALA, 1, 0, 0, 0, conti, 0, 0, 0, 0);
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        new PrintSpostaTavoloWorker(sale, Till.cassiere(), MobiPOSApplication.getPc(sale), new Tavolo(12, "Tavolo 2", 0, 0, Till.SALA, 1, 0, 0, 0, 0, 0),
                sorgente, 1).execute();
        Till.await(() -> str("SELECT group_concat(id_tavolo) FROM tb_booking_tavoli WHERE id_booking = 1").equals("12"), "the booking stays at the table moved");
    }

    /** A table with two bills: tapped on the map, it asks which bill, each tile titled by its bill's name or number. */
    @Test
    public void billsOfATableTitledByTheirNames() {
        update("tb_tavoli", TAVOLO, "num_conti", 2);
        Till.row("tb_tavolo_conti", "id_tavolo", TAVOLO, "conto", 2, "descrizione_conto", "Famiglia Rossi");
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map").performClick();
        ViewGroup bills = Till.dialogWith(R.id.tableLayoutConti).findViewById(R.id.tableLayoutConti);
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < bills.getChildCount(); i++)
            titles.add(((TextView) ((ContiRistorazioneLayout) bills.getChildAt(i)).getChildAt(0)).getText().toString());
        assertEquals("[CONTO 1, Famiglia Rossi]", titles.toString());
    }

    /** The generic items' list: after the first row is deleted, a tap on the row that was third chooses its item. */
    @Test
    public void genericItemsListChoosesTheTappedRowAfterADelete() {
        for (String voce : new String[]{"Acqua", "Birra", "Coperto"})
            assertTrue(DBHandler.getInstance(Till.context()).checkIsertVoceGenerica(new VenditaVoceGenerica(voce, null, 1)));
        NewOrEditVoceGenericaDialog dialog = new NewOrEditVoceGenericaDialog(Till.open(GestioneSaleActivity.class), null);
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.listProfessioni);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btElimina).performClick();
        idle();
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lltc).performClick();
        assertEquals("Coperto", dialog.getSelected().getVoceGenerica());
    }

    // ---------------------------------------------------------------------------------------

    /** The shop's cloud (stubs/cloud) on a free port, as the activation's ws_endpoint, holding the table and the customer as the till has them. */
    private void startCloud() throws Exception {
        cloud = StandIn.cloud("{\"tb_tavoli\":[" + row("tb_tavoli", TAVOLO) + "],\"tb_clienti\":[" + row("tb_clienti", 3) + "]}");
        Till.cloud(cloud.port);
    }

    /** Runs the main looper on, past the screens' delayed starts and their layout. */
    private static void idle() {
        for (int i = 0; i < 5; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Till.settle();
        }
    }

    /** A date typed in the date field's picker. */
    private static void pickDate(Dialog form, int field, Calendar day) {
        form.findViewById(field).findViewById(R.id.llMainDataL).performClick();
        DatePickerDialog picker = (DatePickerDialog) Till.dialogWith(android.R.id.button1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Till.settle();
    }

    /** An hour typed in the hour field's picker. */
    private static void pickTime(Dialog form, int field, int hour, int minute) {
        form.findViewById(field).findViewById(R.id.llMainDataL).performClick();
        TimePickerDialog picker = (TimePickerDialog) Till.dialogWith(android.R.id.button1);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Till.settle();
    }

    /** The room map, then its table (with three covers, when the room asks them): the table's screen. */
    private static TavoloActivity openTable(boolean coperti) {
        GestioneSaleActivity sale = Till.open(GestioneSaleActivity.class);
        Till.await(() -> Till.find(sale.findViewById(R.id.tableLayout), v -> v instanceof TavoloLayout), "no table on the map").performClick();
        if (coperti) {
            Dialog dialog = Till.dialogWith(R.id.btPlus);
            dialog.findViewById(R.id.btPlus).performClick();
            dialog.findViewById(R.id.btPlus).performClick();
            dialog.findViewById(R.id.editSeleziona).performClick();
        }
        return Till.open(Till.await(() -> Shadows.shadowOf(sale).getNextStartedActivity(), "the table does not open"));
    }

    /** The customer search: the first customer found is picked. */
    private static void pickCustomer(FragmentActivity screen) {
        DialogFragment clienti = shown(screen, SearchDialogCustomers.class);
        RecyclerView list = clienti.getDialog().findViewById(R.id.listviewSearch);
        // the search starts once the dialog is laid out
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, "no customer found");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        Till.find(list.findViewHolderForAdapterPosition(0).itemView, v -> v.getId() == R.id.rowSearchItem).performClick();
        clienti.getDialog().findViewById(R.id.searchSeleziona).performClick();
        Till.settle();
    }

    /** The dialog fragment of the class once it shows, in the screen or in another dialog. */
    private static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> cls) {
        return Till.await(() -> shown(screen.getSupportFragmentManager(), cls), "no " + cls.getSimpleName());
    }

    private static <T extends DialogFragment> T shown(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                return cls.cast(f);
            T child = shown(f.getChildFragmentManager(), cls);
            if (child != null)
                return child;
        }
        return null;
    }

    /** The service the login started, as Android would create it. */
    private static Intent startedService(Class<?> cls) {
        return Till.await(() -> {
            Intent i;
            while ((i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null)
                if (i.getComponent().getClassName().equals(cls.getName()))
                    return i;
            return null;
        }, cls.getSimpleName() + " not started");
    }

    /** The bill dialog, from the split key. */
    private static ContoDialog conto(TavoloActivity table) {
        table.findViewById(R.id.dividiConto).performClick();
        ContoDialog conto = Till.await(() -> {
            ContoDialog d = (ContoDialog) table.getSupportFragmentManager().findFragmentByTag(ContoDialog.TAG);
            return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
        }, "no bill dialog");
        Till.settle();
        return conto;
    }

    /** The rows of the table on the screen: description and quantity. */
    private static String rows(TavoloActivity table) {
        List<String> rows = new ArrayList<>();
        table.getRows().forEach(r -> rows.add(r.getDescrizioneProdotto() + " " + r.getQty()));
        return rows.toString();
    }

    private static String str(String sql) {
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The till's row as JSON, column by column. */
    private static JSONObject row(String table, int id) throws Exception {
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery("SELECT * FROM " + table + " WHERE _id = ?", new String[]{String.valueOf(id)})) {
            assertTrue(table, c.moveToFirst());
            JSONObject row = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++)
                row.put(c.getColumnName(i), c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? c.getLong(i) : c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? c.getDouble(i) : c.getString(i));
            return row;
        }
    }

    private static long num(String sql) {
        try (Cursor c = DBHandler.getInstance(Till.context()).getReadableDatabase().rawQuery(sql, null)) {
            assertTrue(sql, c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** The ESC/POS printers of the till print on the stand-in, on the port they always use. */
    private StandIn escPos() throws Exception {
        StandIn s = StandIn.start("devices/EscPosPrinter.java", 9100);
        standIns.add(s);
        return s;
    }

    /** The kitchen monitors and the queue display, on a free port. */
    private StandIn lanDevices() throws Exception {
        StandIn s = StandIn.start("devices/LanHttpDevices.java", StandIn.freePort());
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

    /** Sets columns of the till's row, as its configuration sync writes them, and reloads it. */
    private static void till(Object... columnsAndValues) {
        update("tb_punti_cassa", Till.PC, columnsAndValues);
        MobiPOSApplication.resetPc(Till.context());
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

    private static void update(String table, int id, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2)
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        DBHandler.getInstance(Till.context()).getWritableDatabase().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}

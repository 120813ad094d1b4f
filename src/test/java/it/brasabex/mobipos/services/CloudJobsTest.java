package it.brasabex.mobipos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.DocumentiActivity;
import it.brasabex.mobipos.activities.MovimentiVenbanActivity;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.SearchDialogCustomers;
import it.brasabex.mobipos.dialogs.admin.BackupRecoveryDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;
import it.brasabex.mobipos.dialogs.estore.deliverect.MenuEstoreOtherChannelsDialog;
import it.brasabex.mobipos.dialogs.gestmag.doc.NewEditDocumentoDialog;
import it.brasabex.mobipos.models.gestmag.doc.HeaderDocumento;

/**
 * The jobs that go through the shop's cloud (the stand-in stubs/cloud, run as a subprocess on a free port, the
 * activation's ws_endpoint at it) and the local backup: the sales sent by the sync, a sale voided, a document saved and
 * its detail read, a backup made and recovered.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private static StandIn cloud;
    private static String endpoint;

    @BeforeClass
    public static void startCloud() throws Exception {
        // the documents' header data: one DDT reason
        cloud = StandIn.cloud("{\"ws_dati_testata\":{\"causali\":[{\"id\":1,\"contatore\":1,\"descrizione\":\"DDT\","
                + "\"serie\":\"A\",\"descrizione_stampa_causale\":\"DDT\",\"report_pdf\":0,\"tipo_clifor\":\"Cliente\",\"tipo\":\"DDT\","
                + "\"idCausaleMagazzino\":0,\"descrizioneCausaleMagazzino\":\"\"}],\"banche\":[],\"pagamenti\":[],\"listini\":[],\"vettori\":[],"
                + "\"mezziTrasporto\":[]}}");
        endpoint = "http://127.0.0.1:" + cloud.port;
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

    /** The sync sends the sales, invoices and waste not sent yet: the cloud keeps them, the till marks them sent. */
    @Test
    public void theSyncSendsWhatTheTillHasNotSent() throws Exception {
        long id = sale(0, 7, "2026-03-01 09:30:00");
        MobiPOSApplication.venbansIdToSync.add(id);
        Till.row("tb_fatture", "numero_fattura", 3, "data_fattura", "01/03/2026", "id_venban", id, "sync", 0);
        long waste = Till.row("tb_scarto_t", "data", "2026-03-01 10:00:00", "id_cassiere", Till.CASSIERE, "sync", 0, "id_causale", 1);
        Till.row("tb_scarto_r", "id_scarto", waste, "id_prodotto", Till.ACQUA, "qty", 1, "tipo", "S");
        DBHandler dbHandler = DBHandler.getInstance(Till.context());

        Robolectric.buildService(SyncService.class).get().sync(MobiPOSApplication.getAo(Till.context()));

        assertTrue(dbHandler.getVenbanByIdVenban(id).getSync());
        assertTrue(MobiPOSApplication.venbansIdToSync.isEmpty());
        assertEquals(1, dbHandler.getFatturaByIdVenban(id).getJustSync());
        assertEquals(1, dbHandler.getMovimentoScartoById(waste).getSync());
        post("movimenti/magazzino/scarto/delete", "{\"idMovimentoScarto\":\"" + waste + "\"}");
        JSONObject kept = post("refund/getdata", "{\"localVenbanId\":\"" + id + "\",\"idPuntoCassa\":\"1\",\"idPuntoVendita\":\"1\"}")
                .getJSONArray("data").getJSONObject(0);
        assertEquals(7, kept.getJSONObject("venban").getInt("numero"));
        assertEquals("Caffè", kept.getJSONArray("venbanrows").getJSONObject(0).getString("descrizione_prodotto"));
    }

    /** A sale sent to the cloud earlier is voided from the sales list: the cloud marks it void, and so does the till. */
    @Test
    public void aSaleIsVoidedOnTheCloud() throws Exception {
        long id = sale(1, 12, "2026-03-02 10:00:00");
        post("sync/transfer/venbans/v2", "{\"idPuntoVendita\":\"1\",\"idPuntoCassa\":\"1\",\"venbans\":[{\"id\":" + id
                + ",\"idPuntoVendita\":1,\"idPuntoCassa\":1,\"numero\":12,\"data\":\"2026-03-02 10:00:00\",\"totale\":2.4,\"venbanRows\":[]}]}");

        MovimentiVenbanActivity activity = Till.open(MovimentiVenbanActivity.class);
        RecyclerView list = Till.view(activity, R.id.listView, RecyclerView.class);
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, "the sale is not listed");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llOne).performClick();
        activity.findViewById(R.id.btnAnnulla).performClick();
        ((ConfirmDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null,
                "no confirmation")).performClickPositive();

        assertEquals(activity.getString(R.string.voidVenbanCompleted), message());
        assertFalse(DBHandler.getInstance(activity).getVenbanByIdVenban(id).getFiscalVoidDate().isEmpty());
        JSONObject kept = post("refund/getdata", "{\"localVenbanId\":\"" + id + "\",\"idPuntoCassa\":\"1\",\"idPuntoVendita\":\"1\"}")
                .getJSONArray("data").getJSONObject(0).getJSONObject("venban");
        assertFalse(kept.getString("fiscal_void_date").isEmpty());
    }

    /**
     * The till with local backup: the backup service saves the database; recovered from the menu's backup entry (shown
     * for a till with local backup), it brings back what it held.
     */
    @Test
    public void aBackupIsMadeAndRecovered() throws Exception {
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET local_backup = 1");
        MobiPOSApplication.resetPc(Till.context());
        ServiceController<LocalBackupService> service = Robolectric.buildService(LocalBackupService.class).create();
        File dir = new File(FileManagerController.getInstance(Till.context()).getBackupDir());
        File backup = Till.await(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".bkp"));
            return files != null && files.length == 1 && files[0].length() > 16 ? files[0] : null;
        }, "no backup made");
        service.destroy();
        Till.settle();
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("DELETE FROM tb_prodotti WHERE _id = ?", new Object[]{Till.CAFFE});

        TavoloActivity activity = Till.open(TavoloActivity.class);
        NavigationView nav = Till.view(activity, R.id.nav_view, NavigationView.class);
        assertTrue(nav.getMenu().findItem(R.id.nav_backup).isVisible());
        nav.getMenu().performIdentifierAction(R.id.nav_backup, 0);
        Dialog code = Till.dialogWith(R.id.btConfermaEdit);
        ((EditText) ((android.view.ViewGroup) code.findViewById(R.id.llViewAdded)).getChildAt(0)).setText(MobiposController.getCodiceSegreto());
        code.findViewById(R.id.btConfermaEdit).performClick();
        BackupRecoveryDialog recovery = (BackupRecoveryDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof BackupRecoveryDialog
                ? ShadowDialog.getLatestDialog() : null, "the recovery does not open");
        RecyclerView list = recovery.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llRow).performClick();
        ((ConfirmDialog) Till.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog ? ShadowDialog.getLatestDialog() : null,
                "no confirmation")).performClickPositive();

        assertEquals(activity.getString(R.string.backuapRestoreComplete), message());
        assertTrue(backup.getName(), DBHandler.getInstance(Till.context()).getProductById(Till.CAFFE) != null);
    }

    /**
     * A new document (a customer, a description row, two rows out of the warehouse at 10%) is saved to the cloud; from
     * the list, its detail is read back. The DDT reason has prices net of VAT: 6.60 of rows, 0.66 of VAT, 7.26 in all.
     */
    @Test
    public void aDocumentIsSavedAndItsDetailRead() throws Exception {
        Till.row("tb_clienti", "_id", 5, "ragione_sociale", "Rossi Srl", "tipo_soggetto", 1);
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_aliquote SET descrizione = '10%', aliquota = 10");
        DocumentiActivity activity = Till.open(DocumentiActivity.class);
        activity.findViewById(R.id.fabNew).performClick();
        Till.settle();
        NewEditDocumentoDialog doc = (NewEditDocumentoDialog) activity.getSupportFragmentManager().findFragmentByTag(NewEditDocumentoDialog.TAG);
        selectionOnLayout(doc.getView());
        idle();
        doc.getView().findViewById(R.id.btSearchCustomer).performClick();
        idle();
        SearchDialogCustomers customers = (SearchDialogCustomers) doc.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchDialogCustomers).findFirst().orElseThrow();
        click(customers.getView().findViewById(R.id.listviewSearch), 0, R.id.rowSearchItem);
        customers.getView().findViewById(R.id.searchSeleziona).performClick();
        idle();
        doc.getView().findViewById(R.id.addCommento).performClick();
        Dialog row = Till.dialogWith(R.id.btConfermaEdit);
        ((EditText) ((ViewGroup) row.findViewById(R.id.llViewAdded)).getChildAt(0)).setText("consegna al piano");
        row.findViewById(R.id.btConfermaEdit).performClick();
        outOfWarehouse(doc, "CAF", "3", "1.20");
        outOfWarehouse(doc, "COR", "2", "1.50");
        doc.getView().findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.documentSaved), message());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDialog).performClick();
        idle();

        RecyclerView list = Till.view(activity, R.id.listView, RecyclerView.class);
        Till.await(() -> list.getAdapter().getItemCount() == 1, "the document is not listed");
        click(list, 0, R.id.rowItem);
        activity.findViewById(R.id.dettaglioScarto).performClick();
        NewEditDocumentoDialog detail = Till.await(() -> (NewEditDocumentoDialog) activity.getSupportFragmentManager()
                .findFragmentByTag(NewEditDocumentoDialog.TAG), "the detail does not open");
        Till.settle();
        selectionOnLayout(detail.getView());
        idle();
        HeaderDocumento read = (HeaderDocumento) detail.getArguments().getSerializable("documento");
        assertEquals("CONSEGNA AL PIANO", read.getProdotti().get(0).getDescrizione());
        assertEquals("Rossi Srl", read.getCliente().getDescrizione());
        assertEquals(7.26, read.getTotale(), 0.001);
        String iva = ((TextView) detail.getView().findViewById(R.id.totIvaDoc)).getText().toString();
        assertTrue(iva, iva.matches("0[.,]66"));
    }

    /** The document's show/hide key slides its action bar away and back, its sign animating each time. */
    @Test
    public void theDocumentsActionBarHidesAndShows() throws Exception {
        DocumentiActivity activity = Till.open(DocumentiActivity.class);
        activity.findViewById(R.id.fabNew).performClick();
        Till.settle();
        View doc = ((NewEditDocumentoDialog) activity.getSupportFragmentManager().findFragmentByTag(NewEditDocumentoDialog.TAG)).getView();
        selectionOnLayout(doc);
        idle();
        doc.findViewById(R.id.showButton).performClick();
        idle();
        assertEquals(View.GONE, doc.findViewById(R.id.llActionDoc).getVisibility());
        doc.findViewById(R.id.showButton).performClick();
        idle();
        assertEquals(View.VISIBLE, doc.findViewById(R.id.llActionDoc).getVisibility());
    }

    /**
     * The shop closed on the delivery platforms from the e-store menu (MenuEstoreOtherChannelsDialog), its status read
     * open; the cloud answers the change 200 with a body that is no JSON. Nothing confirms the change: a warning, and
     * the shop stays shown as the cloud read it, not as the closing asked for.
     */
    @Test
    public void aShopChangeTheCloudDoesNotConfirmIsAnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/status/get") ? "{\"status\":1}" : "{\"status\":").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            MenuEstoreOtherChannelsDialog menu = estoreMenu(server);
            TextView status = menu.findViewById(R.id.textStatusPuntoVendita);
            String open = Till.context().getResources().getStringArray(R.array.statoPV)[1];
            Till.await(() -> status.getText().toString().equals(open), "the status is not read");
            menu.findViewById(R.id.llShop).performClick();
            Till.dialogWith(R.id.btConfermaEdit).findViewById(R.id.btConfermaEdit).performClick(); // closed, offered first

            assertEquals(Till.context().getString(R.string.generic_error), message());
            assertEquals(open, status.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The e-store menu for the delivery platforms opened while the cloud fails (HTTP 500): its status is not known, so a
     * warning, the shop not shown closed and its change not offered.
     */
    @Test
    public void aShopStatusTheCloudFailsToGiveIsAnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            MenuEstoreOtherChannelsDialog menu = estoreMenu(server);
            assertEquals(Till.context().getString(R.string.generic_error), message());
            assertEquals("Unknown", ((TextView) menu.findViewById(R.id.textStatusPuntoVendita)).getText().toString());
            assertFalse(menu.findViewById(R.id.llShop).isEnabled());
        } finally {
            server.stop(0);
        }
    }

    /** The e-store menu for the delivery platforms, shown on a screen, the till's cloud at the given server. */
    private static MenuEstoreOtherChannelsDialog estoreMenu(HttpServer cloud) {
        Till.cloud(cloud.getAddress().getPort());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        MenuEstoreOtherChannelsDialog menu = new MenuEstoreOtherChannelsDialog(activity, Till.cassiere(), MobiPOSApplication.getAo(activity));
        menu.show();
        return menu;
    }

    /** A row out of the warehouse, as the document's key adds it: description, quantity and price, the first VAT rate. */
    private static void outOfWarehouse(NewEditDocumentoDialog doc, String descrizione, String qty, String prezzo) {
        doc.getView().findViewById(R.id.addFuoriMagazzino).performClick();
        Dialog product = Till.dialogWith(R.id.txtPrezzoProdotto);
        ((EditText) product.findViewById(R.id.txtDescrizioneProdotto)).setText(descrizione);
        ((EditText) product.findViewById(R.id.txtQtyProdotto)).setText(qty);
        ((EditText) product.findViewById(R.id.txtPrezzoProdotto)).setText(prezzo);
        product.findViewById(R.id.apply).performClick();
        Till.settle();
    }

    /** The sale as the counter leaves it: completed, not printed by a fiscal printer, sent (sync) or not. */
    private static long sale(int sync, int numero, String data) {
        long id = Till.row("tb_venban", "punto_vendita", Till.PV, "punto_cassa", Till.PC, "numero", numero, "data", data, "datains", data,
                "datavar", data, "totale", 2.4, "totale_pezzi", 2, "id_cassiere", Till.CASSIERE, "completed", 1, "sync", sync, "tipo_movimento", "SC",
                "tipo_pagamento", 1, "paga1", 2.4, "data_monitor_produzione", data);
        Till.row("tb_venbanrow", "id_venban", id, "tipo", "V", "id_prodotto", Till.CAFFE, "id_iva", Till.IVA, "reparto", 1, "id_listino", Till.LISTINO,
                "id_cassiere", Till.CASSIERE, "qty", 2, "prezzo", 1.2, "prezzo_scontato", 1.2, "totale", 2.4, "desc_prodotto", "Caffè",
                "desc_prodotto_ecr", "Caffè", "datains", data, "datavar", data);
        return id;
    }

    /** Runs the main looper on, past the screens' delayed starts. */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            Till.settle();
        }
    }

    /**
     * A spinner's choice set from the code reaches its listener with the next layout on a device, and at once under
     * Robolectric (ShadowAbsSpinner): the spinners under view get it a frame later, as on a device.
     */
    private static void selectionOnLayout(View view) {
        if (view instanceof android.widget.Spinner spinner) {
            AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
            if (listener != null)
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        spinner.postDelayed(() -> listener.onItemSelected(parent, v, position, id), 20);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        listener.onNothingSelected(parent);
                    }
                });
        } else if (view instanceof ViewGroup group)
            for (int i = 0; i < group.getChildCount(); i++)
                selectionOnLayout(group.getChildAt(i));
    }

    /** Lays the list out and clicks the view clickId of its row at position. */
    private static void click(RecyclerView list, int position, int clickId) {
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position, "no row " + position);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(clickId).performClick();
    }

    /** The message the app shows last (MessageController). */
    private static String message() {
        Dialog d = Till.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null, "no message");
        return ((TextView) d.findViewById(R.id.textDialog)).getText().toString();
    }

    /** A call to the cloud stand-in as another till makes it (with its token). */
    private static JSONObject post(String path, String body) throws Exception {
        String token = new JSONObject(new String(new URL(endpoint + "/ws/auth.api.php/token").openStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        HttpURLConnection c = (HttpURLConnection) new URL(endpoint + "/ws/punto-cassa-api.php/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("X-Token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(path, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}

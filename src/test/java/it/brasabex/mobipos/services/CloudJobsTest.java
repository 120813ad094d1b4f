package it.brasabex.mobipos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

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

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.MovimentiVenbanActivity;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MobiposController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.admin.BackupRecoveryDialog;
import it.brasabex.mobipos.dialogs.custom.ConfirmDialog;
import it.brasabex.mobipos.dialogs.custom.CustomDialog;

/**
 * The jobs that go through the shop's cloud (the stand-in stubs/cloud, run as a subprocess on a free port, the
 * activation's ws_endpoint at it) and the local backup: a sale voided, a backup made and recovered.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private static Process cloud;
    private static String endpoint;

    @BeforeClass
    public static void startCloud() throws Exception {
        int port = StandIn.freePort();
        File log = new File("target/cloud-jobs.log");
        cloud = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/cloud/CloudServer.java", String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(log).start();
        endpoint = "http://127.0.0.1:" + port;
        long end = System.currentTimeMillis() + 30_000;
        while (true)
            try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
                break;
            } catch (java.io.IOException notYet) {
                assertTrue("the cloud stand-in did not start", cloud.isAlive() && System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
    }

    @AfterClass
    public static void stopCloud() throws Exception {
        cloud.destroy();
        cloud.waitFor(10, TimeUnit.SECONDS);
    }

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_nactivation SET ws_endpoint = ?", new Object[]{endpoint});
        MobiPOSApplication.resetAo(Till.context());
        MobiPOSApplication.currentTokenApi = null;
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

    /** The till with local backup: the backup service saves the database; recovered from the menu, it brings back what it held. */
    @Test
    public void aBackupIsMadeAndRecovered() throws Exception {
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
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_import_db));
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

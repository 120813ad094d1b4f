package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;
import it.brasabex.utilslibrary.DateController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The first-data sync from its zip into the tables, the message dialog, and a digital-menu order reaching its table.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllersTest {

    private static final String ALIQUOTA_22 = "{\"_id\":1,\"descrizione\":\"IVA 22\",\"aliquota\":22,\"reparto\":1,\"codice_alpha\":\"A\",\"classificazione\":0,\"natura\":\"\"}";
    private static final String ALIQUOTA_10 = "{\"_id\":4,\"descrizione\":\"IVA 10\",\"aliquota\":10,\"reparto\":2,\"codice_alpha\":\"B\",\"classificazione\":0,\"natura\":\"\"}";

    private DBHandler db;
    private FileManagerController files;
    private ActivationObject ao;

    @Before
    public void setUp() throws Exception {
        // each test has a fresh data dir: drop what the singletons kept of the last one
        clear(DBHandler.class, "instance");
        clear(FileManagerController.class, "instance");
        db = DBHandler.getInstance(RuntimeEnvironment.getApplication());
        files = FileManagerController.getInstance(RuntimeEnvironment.getApplication());
        ao = new ActivationObject("N", "S", "RS", 1, 1, 2, 0, 0, 0, "", "", "AUTH", 0, 0, "", 0, 0, 0, 0, 0, 0, 0, "", 0, 0, "db", "", 0, 0, 0, "");
        // a rate left from before: the first data replaces the whole table
        db.getWritableDatabase().insertOrThrow("tb_aliquote", null, aliquota(9, "VECCHIA"));
    }

    @Test
    public void syncByFileLoadsTheFirstDataZipIntoTheTables() throws Exception {
        assertEquals(-9, SyncController.syncByFile(ao, RuntimeEnvironment.getApplication(), FileManagerController.SyncData.FIRST_TIME, null, null, ""));

        zip(files.getFirsDir() + "first-data.zip",
                "tb_aliquote.json", "[" + ALIQUOTA_22 + "," + ALIQUOTA_10 + "]",
                "tb_sconosciuta.json", "[{\"a\":1}]",
                "advs.json", "{\"files\":[\"promo.png\"]}",
                "Img/1.png", "png",
                "../fuori.txt", "out");
        List<JSONObject> advs = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();

        int result = SyncController.syncByFile(ao, RuntimeEnvironment.getApplication(), FileManagerController.SyncData.FIRST_TIME,
                progress::add, advs::add, null);

        assertEquals(0, result);
        ArrayList<AliquotaIva> aliquote = db.getAliquote();
        assertEquals(2, aliquote.size());
        AliquotaIva iva = db.getAliquotaIvaById(4);
        assertEquals("IVA 10", iva.getDescrizione());
        assertEquals(10.0, iva.getAliquota(), 0);
        assertEquals("B", iva.getCodiceAlpha());
        assertNull(db.getAliquotaIvaById(9));
        // other files land under the root folder; none outside it
        assertTrue(new File(files.getImgDir(), "1.png").isFile());
        assertFalse(new File(new File(files.getRootDir()).getParentFile(), "fuori.txt").exists());
        assertEquals(1, advs.size());
        assertEquals("promo.png", advs.get(0).getJSONArray("files").getString(0));
        assertEquals(List.of(R.string.loadingRequest), progress);
        assertNull(SyncController.getOperation());
    }

    @Test
    public void syncByFileWithABadRowKeepsTheTablesAsTheyWere() throws Exception {
        // the second rate has no description (NOT NULL): the load stops and nothing of it stays
        zip(files.getFirsDir() + "first-data.zip",
                "tb_aliquote.json", "[" + ALIQUOTA_22 + ",{\"_id\":5,\"aliquota\":4,\"reparto\":3,\"codice_alpha\":\"C\",\"classificazione\":0,\"natura\":\"\"}]");

        int result = SyncController.syncByFile(ao, RuntimeEnvironment.getApplication(), FileManagerController.SyncData.FIRST_TIME, null, null, "");

        assertEquals(500, result);
        assertEquals(1, db.getAliquote().size());
        assertEquals("VECCHIA", db.getAliquotaIvaById(9).getDescrizione());
    }

    @Test
    public void generateMessageShowsTheDialogOfItsType() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        boolean[] ok = {false};

        // from a worker thread: the dialog is shown on the main thread
        Thread worker = new Thread(() -> MessageController.generateMessage(activity, DialogType.ERROR, R.string.p_08, v -> ok[0] = true));
        worker.start();
        worker.join(5000);
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.errorTitle), ((TextView) dialog.findViewById(R.id.titleDialog)).getText().toString());
        assertEquals(activity.getString(R.string.p_08), ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());

        dialog.findViewById(R.id.btnDialog).performClick();
        assertTrue(ok[0]);
        assertFalse(dialog.isShowing());
    }

    /** A digital-menu order whose menu is not on this till: the menu's part is left out, the rest reaches the table. */
    @Test
    public void aDigitalMenuOrderWhoseMenuIsMissingStillReachesTheTable() throws Exception {
        Till.reset();
        Till.activate();
        Till.row("tb_tavoli", "_id", 11, "descrizione", "Tavolo 1", "id_sala", Till.SALA);
        String today = DateController.internTodayDate();
        // the menu 900 is not here, so its row is dropped and the order starts with the menu's coffee
        JSONObject order = new JSONObject("{\"id\":5,\"data_ordine\":\"" + today + " 12:00:00\",\"id_tavolo\":11,\"totale\":12.2,"
                + "\"totale_netto\":12.2,\"totale_sconti\":0,\"totale_servizio\":0,\"tipo_pagamento\":10,\"ordine_mode\":20,\"source\":10,"
                + "\"piattaforma\":1,\"numero\":3,\"lingua\":\"it\",\"note\":\"\",\"riferimento\":\"\",\"stato\":0,\"prodotti\":["
                + body(1, 900, 10, 0, 0) + "," + body(2, Till.CAFFE, 0, 1, 900) + "," + body(3, Till.ACQUA, 1, 0, 0) + "]}");

        MenuDigitaleController.trasmettiOrdineDigitaleToCentriProduzioni(RuntimeEnvironment.getApplication(), DBHandler.getInstance(RuntimeEnvironment.getApplication()),
                order, MobiPOSApplication.getPc(RuntimeEnvironment.getApplication()), MobiPOSApplication.getPv(RuntimeEnvironment.getApplication()), 0);

        try (Cursor c = DBHandler.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT id_prodotto, totale FROM tb_movimenti_risto WHERE id_tavolo = 11 AND tipo = 'P'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(Till.ACQUA, c.getInt(0));
            assertEquals(1.0, c.getDouble(1), 0);
            assertFalse(c.moveToNext());
        }
    }

    /** A row of a digital-menu order: the product, its price, its menu section and menu (0 for none). */
    private static String body(int id, int prodotto, double prezzo, int sezione, int menu) {
        return "{\"id\":" + id + ",\"id_prodotto_associato\":" + prodotto + ",\"qty\":1,\"id_listino\":" + Till.LISTINO + ",\"prezzo_singolo\":" + prezzo
                + ",\"totale\":" + prezzo + ",\"id_sezione_menu\":" + sezione + ",\"varianti\":[],\"cottura\":\"\",\"id_menu\":" + menu + "}";
    }

    private static ContentValues aliquota(int id, String descrizione) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("descrizione", descrizione);
        row.put("aliquota", 4);
        row.put("reparto", 3);
        row.put("codice_alpha", "C");
        row.put("classificazione", 0);
        row.put("natura", "");
        return row;
    }

    /** A zip of the given entries (name, text). */
    private static void zip(String path, String... entries) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path))) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry(entries[i]));
                zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}

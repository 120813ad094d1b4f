package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.AliquotaIva;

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
 * The first-data sync from its zip into the tables, and the message dialog.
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

package it.brasabex.mobipos.controllers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.StringRes;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.interfaces.ISyncADV;
import it.brasabex.mobipos.loggers.SyncServiceLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cloud sync of the master data.
 * <p>
 * The full load ({@link #syncByFile}) reads the zip downloaded in the first-data folder: each
 * entry {@code <table>.json} holds a JSON array of rows (column name to value) that replaces the
 * rows of that table of the local database; the entry {@code advs.json} is handed to the ISyncADV
 * callback; any other file is copied, under its path in the zip, into the app's root folder
 * (product images in {@code Img/}, ads in {@code Advs/}).
 * <p>
 * The delta sync ({@link #syncUpdates}), run by the sync service, asks the cloud for what changed
 * ({@code sync/checkupdates}) and applies the {@code tables} of its answer the same way, row by row.
 * <p>
 * While a sync runs, getOperation() names it; at its end every thread waiting on
 * getStatusUpdate() is woken.
 */
public class SyncController {
    public static final String ADVS_ENTRY = "advs.json";

    private static final Object statusUpdate = new Object();
    private static volatile String operation;

    /**
     * Progress of a sync, as the id of the message to show.
     */
    public interface ISyncProgress {
        void onProgress(@StringRes int message);
    }

    private SyncController() {
    }

    public static Object getStatusUpdate() {
        return statusUpdate;
    }

    /**
     * The sync running now, or null.
     */
    public static String getOperation() {
        return operation;
    }

    /**
     * Loads the zip fileName (first-data.zip when empty) of the first-data folder into the tables.
     * Returns 0 when done, -9 when the zip is missing or unreadable, 500 on a failure while
     * writing.
     */
    public static int syncByFile(ActivationObject ao, Context context, FileManagerController.SyncData syncData,
                                 ISyncProgress progress, ISyncADV isyncADV, String fileName) {
        FileManagerController fmc = FileManagerController.getInstance(context);
        File zip = new File(fmc.getFirsDir() + (fileName == null || fileName.isEmpty() ? "first-data.zip" : fileName));
        if (!zip.exists())
            return -9;
        start("SYNC " + syncData);
        SyncServiceLogger.getInstance(context).writeLog("SYNC BY FILE " + syncData + " - " + zip.getName() + " - PC " + ao.getIdPuntoCassa());
        SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();
        try (ZipFile zipFile = new ZipFile(zip)) {
            if (progress != null) progress.onProgress(R.string.loadingRequest);
            db.beginTransaction();
            try {
                for (Enumeration<? extends ZipEntry> en = zipFile.entries(); en.hasMoreElements(); ) {
                    ZipEntry entry = en.nextElement();
                    if (entry.isDirectory()) continue;
                    String name = entry.getName();
                    String simple = name.substring(name.lastIndexOf('/') + 1);
                    if (simple.equalsIgnoreCase(ADVS_ENTRY)) {
                        if (isyncADV != null)
                            isyncADV.syncADV(new JSONObject(read(zipFile.getInputStream(entry))));
                    } else if (!name.contains("/") && simple.toLowerCase(Locale.ROOT).endsWith(".json")) {
                        String table = simple.substring(0, simple.length() - 5);
                        if (tableExists(db, table)) {
                            int n = writeRows(db, table, new JSONArray(read(zipFile.getInputStream(entry))), true);
                            SyncServiceLogger.getInstance(context).writeLog("SYNC " + table + " : " + n + " RIGHE");
                        } else
                            SyncServiceLogger.getInstance(context).writeLog("SYNC TABELLA SCONOSCIUTA " + table);
                    } else {
                        extract(zipFile, entry, new File(fmc.getRootDir(), name), fmc.getRootDir());
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return 0;
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            SyncServiceLogger.getInstance(context).writeLog("SYNC BY FILE ERRORE " + e.getMessage());
            return -9;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            SyncServiceLogger.getInstance(context).writeLog("SYNC BY FILE ERRORE " + e.getMessage());
            return 500;
        } finally {
            stop();
        }
    }

    /**
     * The delta sync: asks sync/checkupdates for the changes and writes the rows of each table of
     * the answer. Returns the HTTP code of the answer (200 when applied), or 500 on a failure.
     */
    public static int syncUpdates(Context context, ActivationObject ao, ISyncADV isyncADV) {
        start("SYNC UPDATES");
        try {
            JSONObject request = new JSONObject();
            request.put("authCode", ao.getDbName());
            request.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
            request.put("idPuntoCassa", String.valueOf(ao.getIdPuntoCassa()));
            request.put("customerId", ao.getClId());
            request.put("platform", "0");
            request.put("locale", Locale.getDefault());
            Map<String, String> headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
            HttpResponse response = HttpRequestMaker.getInstance(DebugLogger.getInstance())
                    .makeJPostRequest(ao.getWSEndpoint() + MobiAPIController.WCHECK_FOR_UPDATES_URL, request, headers);
            SyncServiceLogger.getInstance(context).writeLog("SYNC UPDATES - RISPOSTA " + response.getHttpCode());
            if (response.getHttpCode() != HttpURLConnection.HTTP_OK || response.getJsonObject() == null)
                return response.getHttpCode();
            JSONObject json = response.getJsonObject();
            if (json.has("advs") && isyncADV != null)
                isyncADV.syncADV(json.getJSONObject("advs"));
            JSONObject tables = json.optJSONObject("tables");
            if (tables != null) {
                SQLiteDatabase db = DBHandler.getInstance(context).getWritableDatabase();
                db.beginTransaction();
                try {
                    for (Iterator<String> it = tables.keys(); it.hasNext(); ) {
                        String table = it.next();
                        if (tableExists(db, table)) {
                            int n = writeRows(db, table, tables.getJSONArray(table), false);
                            SyncServiceLogger.getInstance(context).writeLog("SYNC UPDATES " + table + " : " + n + " RIGHE");
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            return HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            SyncServiceLogger.getInstance(context).writeLog("SYNC UPDATES ERRORE " + e.getMessage());
            return 500;
        } finally {
            stop();
        }
    }

    private static void start(String name) {
        operation = name;
    }

    private static void stop() {
        operation = null;
        synchronized (statusUpdate) {
            statusUpdate.notifyAll();
        }
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return c.moveToFirst();
        }
    }

    /**
     * Writes the rows into table (replacing rows with the same key); with clear the table is
     * emptied first. Returns the number of rows written.
     */
    private static int writeRows(SQLiteDatabase db, String table, JSONArray rows, boolean clear) throws JSONException {
        if (clear)
            db.delete(table, null, null);
        int count = 0;
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            ContentValues values = new ContentValues();
            for (Iterator<String> it = row.keys(); it.hasNext(); ) {
                String column = it.next();
                Object value = row.get(column);
                if (value == JSONObject.NULL) values.putNull(column);
                else if (value instanceof Integer) values.put(column, (Integer) value);
                else if (value instanceof Long) values.put(column, (Long) value);
                else if (value instanceof Number) values.put(column, ((Number) value).doubleValue());
                else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
                else values.put(column, value.toString());
            }
            if (db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1)
                count++;
        }
        return count;
    }

    private static void extract(ZipFile zipFile, ZipEntry entry, File target, String root) throws IOException {
        // entries may not leave the root folder
        if (!target.getCanonicalPath().startsWith(new File(root).getCanonicalPath()))
            return;
        File parent = target.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (InputStream in = zipFile.getInputStream(entry); FileOutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}

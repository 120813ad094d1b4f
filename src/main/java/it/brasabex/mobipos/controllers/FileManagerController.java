package it.brasabex.mobipos.controllers;

import android.content.Context;
import android.os.Environment;

import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The app's folders. Everything lives under the app's storage (its external files folder, or its
 * internal one when there is none) in the folder NAME_DIR; every getter returns a path that ends
 * with the file separator and creates the folder when missing.
 */
public class FileManagerController {
    public static final String NAME_DIR = "MobiPOS";

    /**
     * Where the data of a sync comes from (the first full load after the activation).
     */
    public enum SyncData {
        FIRST_TIME
    }

    private static FileManagerController instance;

    private final Context mContext;

    private FileManagerController(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FileManagerController getInstance(Context context) {
        if (instance == null) {
            instance = new FileManagerController(context);
        }
        return instance;
    }

    /**
     * The base folder of the app's storage, with a trailing separator.
     */
    public String getStorageBasePath() {
        File base = mContext.getExternalFilesDir(null);
        if (base == null)
            base = mContext.getFilesDir();
        return dir(base.getAbsolutePath());
    }

    /**
     * The root folder, without the trailing separator (as shown to the user).
     */
    public String getNameDir() {
        String root = getRootDir();
        return root.substring(0, root.length() - 1);
    }

    public String getRootDir() {
        return dir(getStorageBasePath() + NAME_DIR);
    }

    public String getDocumentDir() {
        return dir(getRootDir() + "Documenti");
    }

    public String getSaleDir() {
        return dir(getRootDir() + "Sale");
    }

    public String getBackupDir() {
        return dir(getRootDir() + "Backup");
    }

    public String getImgDir() {
        return dir(getRootDir() + "Img");
    }

    public String getAdvsDir() {
        return dir(getRootDir() + "Advs");
    }

    public String getFirsDir() {
        return dir(getRootDir() + "First");
    }

    public String getContenitoriDir() {
        return dir(getRootDir() + "Contenitori");
    }

    public String getRicevutePosDir() {
        return dir(getRootDir() + "RicevutePos");
    }

    public String getGDFEDir() {
        return dir(getRootDir() + "GDFE");
    }

    public String getLogsDir() {
        return dir(getRootDir() + "Logs");
    }

    /**
     * Logs kept in the app's private folder, out of reach of other apps.
     */
    public String getLogsInternalDir() {
        return dir(mContext.getFilesDir().getAbsolutePath() + File.separator + "Logs");
    }

    /**
     * Images for the 800-pixel display of Axon devices (logos, payment QR codes).
     */
    public String getImage800() {
        return dir(getRootDir() + "Image800");
    }

    public boolean delete(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Saves the layout (jmap) of a room as jsSala{idSala}.json in the rooms folder.
     */
    public boolean saveJsonSale(JSONObject jSala, int idSala) {
        try (FileWriter writer = new FileWriter(getSaleDir() + "jsSala" + idSala + ".json", false)) {
            writer.write(jSala.toString());
            writer.flush();
            return true;
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }

    /**
     * Moves the data of the old folder (NAME_DIR on the device's shared storage) into the current
     * root folder; files already in the root folder are kept. True when there was nothing to move
     * or everything moved.
     */
    @SuppressWarnings("deprecation")
    public boolean moveFolderFromInternalStorage() throws IOException {
        File oldDir = new File(Environment.getExternalStorageDirectory(), NAME_DIR);
        File newDir = new File(getRootDir());
        if (!oldDir.isDirectory() || oldDir.getAbsolutePath().equals(newDir.getAbsolutePath()))
            return true;
        return move(oldDir, newDir);
    }

    private boolean move(File from, File to) throws IOException {
        boolean ok = true;
        File[] children = from.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(to, child.getName());
                if (child.isDirectory()) {
                    if (!target.exists() && !target.mkdirs())
                        return false;
                    ok &= move(child, target);
                } else if (!target.exists()) {
                    if (!child.renameTo(target)) {
                        copy(child, target);
                        child.delete();
                    }
                }
            }
        }
        from.delete();
        return ok;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        }
    }

    private static String dir(String path) {
        File file = new File(path);
        if (!file.exists())
            file.mkdirs();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }
}

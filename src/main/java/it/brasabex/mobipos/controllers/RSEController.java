package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The report sent to support (RSE): one zip with the app's log files and the database, built in
 * the documents folder before the upload.
 */
public class RSEController {
    private final Context mContext;
    private final FileManagerController fileManagerController;

    public RSEController(Context context) {
        this.mContext = context;
        this.fileManagerController = FileManagerController.getInstance(context);
    }

    /**
     * Builds the zip for the customer clId and returns its path, or null when there is nothing to
     * send or the zip cannot be written.
     */
    public String getRseFile(int clId) {
        File zip = new File(fileManagerController.getDocumentDir() + "RSE_" + clId + ".zip");
        int count = 0;
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip, false))) {
            count += addFolder(out, new File(fileManagerController.getLogsDir()), "logs/");
            count += addFolder(out, new File(fileManagerController.getLogsInternalDir()), "logs/internal/");
            File databases = mContext.getDatabasePath("x").getParentFile();
            if (databases != null)
                count += addFolder(out, databases, "databases/");
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            zip.delete();
            return null;
        }
        if (count == 0) {
            zip.delete();
            return null;
        }
        return zip.getAbsolutePath();
    }

    private static int addFolder(ZipOutputStream out, File folder, String prefix) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) return 0;
        int count = 0;
        byte[] buffer = new byte[8192];
        for (File file : files) {
            if (!file.isFile()) continue;
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1)
                    out.write(buffer, 0, n);
            }
            out.closeEntry();
            count++;
        }
        return count;
    }
}

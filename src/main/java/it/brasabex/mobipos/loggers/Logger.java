/*
 * Shared base for the app's file loggers: it prepares the target log file and masks sensitive JSON
 * values before they are logged. The subclasses here implement writeLog by calling checkFile with
 * their own file name and appending one formatted line. writeOnJson copies the JSON, walks it
 * through maskKeyPath and maskRecorsiveArray, which ask censoredPath about each key, then hands
 * the masked text to writeLog.
 */
package it.brasabex.mobipos.loggers;

import android.content.Context;

import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Logger {
    /**
     * Record layouts of four, three and two fields, separated by semicolons and ended by a
     * newline, filled by String.format in the subclasses.
     */
    protected static final String MAIN_LOG = "%s;%s;%s;%s\n";
    protected static final String CASSIERE_LOG = "%s;%s;%s\n";
    protected static final String BASE_LOG = "%s;%s\n";

    protected final Context mContext;
    protected final FileManagerController fileManagerController;

    protected Logger(Context context) {
        mContext = context;
        fileManagerController = FileManagerController.getInstance(context);
    }

    /**
     * Directory prefix used by checkFile; a subclass may override it to keep its file elsewhere.
     */
    protected String basePath() {
        return fileManagerController.getLogsDir();
    }

    /**
     * The name is appended to the directory string as is, so that string must already end with a
     * separator.
     */
    protected File checkFile(String logName) throws IOException {
        File main = new File(basePath() + logName);
        if (!main.exists()) {
            // A missing file may still exist under the root directory; its content is moved into
            // the new file and the root copy deleted.
            File old = new File(fileManagerController.getRootDir() + logName);
            main.createNewFile();

            if (old.exists()) {
                Utils.copyFile(old, main);
                old.delete();
                return main;
            }
        } else {
            long fileSizeInBytes = main.length();

            // oltre 200 MB il log viene ricreato
            if (fileSizeInBytes > 200L * 1024 * 1024) {
                // Deleting discards every earlier entry, and writing restarts in an empty file.
                main.delete();
                main.createNewFile();
            }
        }

        return main;
    }

    /**
     * The copy is made by re-parsing the text, so masking never alters the caller's object. A null
     * data ends in the catch, which logs only the exception message.
     */
    public void writeOnJson(String append, JSONObject data) {
        try {
            JSONObject copy = new JSONObject(data.toString());
            // With "*" as the only fragment, censoredPath masks the key wherever it appears, at
            // any depth.
            Map<String, List<String>> mapCencoredPath = new HashMap<>();
            mapCencoredPath.put("authCode", List.of("*"));
            mapCencoredPath.put("lmRingAuthToken", List.of("*"));

            mapCencoredPath.put("email", List.of("*"));
            mapCencoredPath.put("fidelity", List.of("*"));
            mapCencoredPath.put("indirizzo", List.of("*"));
            mapCencoredPath.put("scontrinoParlante", List.of("*"));

            mapCencoredPath.put("cig", List.of("*"));
            mapCencoredPath.put("cup", List.of("*"));
            mapCencoredPath.put("identificativo_contratto", List.of("*"));

            maskKeyPath(copy, mapCencoredPath, "");
            writeLog(append + copy);

        } catch (Exception e) {
            writeLog("Exception offuscamento dati: " + e.getMessage());
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Builds dotted paths depth-first; for example {"cliente":{"email":"x"}} reaches key email
     * with path cliente.email and the value becomes the asterisk string.
     */
    private void maskKeyPath(JSONObject json, Map<String, List<String>> patterns, String path) {
        try {
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Object value = json.get(key);
                String fullPath = path.isEmpty() ? key : path + "." + key;

                if (value instanceof JSONObject) {
                    maskKeyPath((JSONObject) value, patterns, fullPath);
                } else if (value instanceof JSONArray) {
                    maskRecorsiveArray((JSONArray) value, patterns, fullPath);
                } else {
                    // Null values, empty strings and Integer zero are kept as they are.
                    if (!json.isNull(key)) {
                        // controllo se non siano stringhe vuote
                        if (value instanceof String && StringUtils.isEmpty((String) value)) continue;
                        // controllo se non siano valori 0
                        if (value instanceof Integer && ((Integer) value) == 0) continue;

                        if (censoredPath(key, fullPath, patterns)) {
                            json.put(key, "***********");
                        }
                    }
                }
            }

        } catch (Exception e) {
            writeLog("Exception offuscamento dati: " + e.getMessage());
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Items add no index to the path, so keys in objects under righe get paths like righe.email;
     * plain values in the array are never masked.
     */
    private void maskRecorsiveArray(JSONArray array, Map<String, List<String>> patterns, String path) {
        try {
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (item instanceof JSONObject) {
                    maskKeyPath((JSONObject) item, patterns, path);
                } else if (item instanceof JSONArray) {
                    maskRecorsiveArray((JSONArray) item, patterns, path);
                }
            }

        } catch (Exception e) {
            writeLog("Exception offuscamento dati: " + e.getMessage());
            DebugLogger.getInstance().writeException(e);
        }
    }

    /**
     * Masks only a listed key, and only if its list is null or holds "*", or if fullPath contains
     * a listed fragment.
     */
    private boolean censoredPath(String key, String fullPath, Map<String, List<String>> patterns) {
        if (!patterns.containsKey(key))
            return false;

        List<String> list = patterns.get(key);

        if (list == null || list.contains("*"))
            return true;

        for (String path : list) {
            if (fullPath.contains(path)) {
                return true;
            }
        }

        return false;
    }

    public abstract void writeLog(String data);
}

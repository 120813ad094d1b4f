/*
 * Defines the local SQLite table of fidelity customers: their personal data, card code, point
 * counters and consent flags. It supplies the column names, the CREATE TABLE and CREATE INDEX
 * scripts, a SELECT prefix, and the copying of one server record into ContentValues for an insert
 * or update. Every member is a static constant or a static method, so no state is shared between
 * calls. The index scripts need the table to exist, so they must run after createTableScript. The
 * two createResyncContentValues overloads map the same JSON keys, one for Gson input and one for
 * org.json input.
 */
package it.brasabex.mobipos.database.fidelity;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.utilslibrary.DateController;

import java.text.MessageFormat;

import org.json.JSONObject;

public interface FidelityTable extends BaseColumns {
    String TABLE_NAME = "tb_fidelity";

    String CL_NOME = "nome";
    String CL_COGNOME = "cognome";
    String CL_SESSO = "sesso";
    String CL_DATA_NASCITA = "data_nascita";
    String CL_INDIRIZZO = "indirizzo";
    String CL_CAP = "cap";
    String CL_CITY = "city";
    String CL_PROVINCIA = "provincia";
    String CL_PHONE = "phone";
    String CL_EMAIL = "email";
    String CL_ID_PUNTO_VENDITA = "id_punto_vendita";
    String CL_ID_PUNTO_CASSA = "id_punto_cassa";
    String CL_ID_CASSIERE = "id_cassiere";
    String CL_COUNTRY_ID = "country_id";
    String CL_PUNTI_USATI = "punti_usati";
    String CL_PUNTI_PRESI = "punti_presi";
    String CL_PUNTI_DISPONIBILI = "punti_disponibili";
    String CL_DATA_PUNTI_PRESI = "data_punti_presi";
    String CL_DATA_PUNTI_USATI = "data_punti_usati";
    String CL_PROFESSIONE = "professione";
    String CL_NOTE = "note";
    String CL_FIDELITY_CARD = "fidelity_card";
    String CL_ID_PROFILO_FIDELITY = "id_profilo_fidelity";
    String CL_CREATED = "created";
    String CL_MODIFIED = "modified";
    String CL_ACCEPT_COMMERCIALE = "accept_commerciale";
    String CL_ACCEPT_PROMOZIONALE = "accept_promozionale";
    String CL_ACCEPT_LOYALTY = "accept_loyalty";

    /**
     * The order of these 29 names matches placeholders {1} to {29} in createTableScript. The list
     * is usable as a full-row projection.
     */
    String[] COLUMNS = new String[]{
            _ID,
            CL_NOME,
            CL_COGNOME,
            CL_SESSO,
            CL_DATA_NASCITA,
            CL_INDIRIZZO,
            CL_CAP,
            CL_CITY,
            CL_PROVINCIA,
            CL_PHONE,
            CL_EMAIL,
            CL_ID_PUNTO_VENDITA,
            CL_ID_PUNTO_CASSA,
            CL_ID_CASSIERE,
            CL_COUNTRY_ID,
            CL_PROFESSIONE,
            CL_NOTE,
            CL_FIDELITY_CARD,
            CL_ID_PROFILO_FIDELITY,
            CL_PUNTI_USATI,
            CL_PUNTI_PRESI,
            CL_PUNTI_DISPONIBILI,
            CL_DATA_PUNTI_PRESI,
            CL_DATA_PUNTI_USATI,
            CL_CREATED,
            CL_MODIFIED,
            CL_ACCEPT_COMMERCIALE,
            CL_ACCEPT_PROMOZIONALE,
            CL_ACCEPT_LOYALTY
    };

    /**
     * MessageFormat puts the n-th argument after TABLE_NAME into placeholder {n}. Text defaults
     * are written with double quotes because MessageFormat treats a single quote in the pattern as
     * a quoting character. Text columns default to the empty string, integer columns to 0, and
     * created and modified to CURRENT_TIMESTAMP. _ID is INTEGER PRIMARY KEY without AUTOINCREMENT,
     * so a row can keep the id supplied by the resync record.
     */
    static String createTableScript() {
        return MessageFormat.format("" +
                        "CREATE TABLE {0} (" +
                        "{1} INTEGER NOT NULL PRIMARY KEY," + //1
                        "{2} TEXT NOT NULL DEFAULT \"\"," +
                        "{3} TEXT NOT NULL DEFAULT \"\"," +
                        "{4} TEXT NOT NULL DEFAULT \"\"," +
                        "{5} TEXT NOT NULL DEFAULT \"\"," +
                        "{6} TEXT NOT NULL DEFAULT \"\"," +
                        "{7} TEXT NOT NULL DEFAULT \"\"," +
                        "{8} TEXT NOT NULL DEFAULT \"\"," +
                        "{9} TEXT NOT NULL DEFAULT \"\"," +
                        "{10} TEXT NOT NULL DEFAULT \"\"," + //10
                        "{11} TEXT NOT NULL DEFAULT \"\"," +
                        "{12} INTEGER NOT NULL DEFAULT 0," +
                        "{13} INTEGER NOT NULL DEFAULT 0," +
                        "{14} INTEGER NOT NULL DEFAULT 0," +
                        "{15} INTEGER NOT NULL DEFAULT 0," +
                        "{16} TEXT NOT NULL DEFAULT \"\"," +
                        "{17} TEXT NOT NULL DEFAULT \"\"," +
                        "{18} TEXT NOT NULL DEFAULT \"\"," +
                        "{19} INTEGER NOT NULL DEFAULT 0," +
                        "{20} INTEGER NOT NULL DEFAULT 0," + //20
                        "{21} INTEGER NOT NULL DEFAULT 0," +
                        "{22} INTEGER NOT NULL DEFAULT 0," +
                        "{23} TEXT NOT NULL DEFAULT \"\"," +
                        "{24} TEXT NOT NULL DEFAULT \"\"," +
                        "{25} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," + //25
                        "{26} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} INTEGER NOT NULL DEFAULT 0," +
                        "{29} INTEGER NOT NULL DEFAULT 0" +
                        ");",
                TABLE_NAME,
                _ID,
                CL_NOME,
                CL_COGNOME,
                CL_SESSO,
                CL_DATA_NASCITA,
                CL_INDIRIZZO,
                CL_CAP,
                CL_CITY,
                CL_PROVINCIA,
                CL_PHONE,
                CL_EMAIL,
                CL_ID_PUNTO_VENDITA,
                CL_ID_PUNTO_CASSA,
                CL_ID_CASSIERE,
                CL_COUNTRY_ID,
                CL_PROFESSIONE,
                CL_NOTE,
                CL_FIDELITY_CARD,
                CL_ID_PROFILO_FIDELITY,
                CL_PUNTI_USATI,
                CL_PUNTI_PRESI,
                CL_PUNTI_DISPONIBILI,
                CL_DATA_PUNTI_PRESI,
                CL_DATA_PUNTI_USATI,
                CL_CREATED,
                CL_MODIFIED,
                CL_ACCEPT_COMMERCIALE,
                CL_ACCEPT_PROMOZIONALE,
                CL_ACCEPT_LOYALTY
        );
    }

    /**
     * Fills cv from a Gson object. A missing key makes get return null, so the following getAs
     * call throws NullPointerException. A JSON null gives a JsonNull, whose getAs calls also
     * throw. getAsInt also accepts a numeric string such as "7".
     */
    static void createResyncContentValues(ContentValues cv, JsonObject fidelity, boolean resetPoints) throws Exception {
        cv.put(_ID, fidelity.get("id").getAsLong());
        cv.put(CL_NOME, fidelity.get("nome").getAsString());
        cv.put(CL_COGNOME, fidelity.get("cognome").getAsString());
        cv.put(CL_SESSO, fidelity.get("sesso").getAsString());
        cv.put(CL_DATA_NASCITA, fidelity.get("data_nascita").getAsString());
        cv.put(CL_INDIRIZZO, fidelity.get("indirizzo").getAsString());
        cv.put(CL_CAP, fidelity.get("cap").getAsString());
        cv.put(CL_CITY, fidelity.get("city").getAsString());
        // The server key is "prov", not the column name "provincia".
        cv.put(CL_PROVINCIA, fidelity.get("prov").getAsString());
        cv.put(CL_PHONE, fidelity.get("phone").getAsString());
        cv.put(CL_EMAIL, fidelity.get("email").getAsString());
        cv.put(CL_COUNTRY_ID, fidelity.get("country_id").getAsInt());
        cv.put(CL_PROFESSIONE, fidelity.get("professione").getAsString());
        cv.put(CL_NOTE, fidelity.get("note").getAsString());
        cv.put(CL_FIDELITY_CARD, fidelity.get("fidelity_card").getAsString());
        cv.put(CL_ID_PROFILO_FIDELITY, fidelity.get("id_profilo_fidelity").getAsInt());

        // When resetPoints is false, the three counters are not put into cv. An update with cv
        // then leaves the stored values unchanged, while an insert takes the column default of 0.
        if (resetPoints) {
            cv.put(CL_PUNTI_USATI, fidelity.get("punti_usati").getAsInt());
            cv.put(CL_PUNTI_PRESI, fidelity.get("punti_presi").getAsInt());
            cv.put(CL_PUNTI_DISPONIBILI, fidelity.get("punti_disponibili").getAsInt());
        }

        cv.put(CL_DATA_PUNTI_PRESI, fidelity.get("data_punti_presi").getAsString());
        cv.put(CL_DATA_PUNTI_USATI, fidelity.get("data_punti_usati").getAsString());
        // Only modified is refreshed. created is never put, so an insert gets CURRENT_TIMESTAMP
        // and an update keeps the old value.
        cv.put(CL_MODIFIED, DateController.internToday());
        // The flag is true only when the server sends exactly 1; 0, 2 or -1 all give false.
        // Android stores a Boolean in ContentValues as 1 or 0, which fits the INTEGER DEFAULT 0
        // column.
        cv.put(CL_ACCEPT_COMMERCIALE, fidelity.get("accept_commerciale").getAsInt() == 1);
        cv.put(CL_ACCEPT_PROMOZIONALE, fidelity.get("accept_promozionale").getAsInt() == 1);
        cv.put(CL_ACCEPT_LOYALTY, fidelity.get("accept_loyalty").getAsInt() == 1);
    }

    /**
     * Performs the same mapping as the Gson overload for an org.json object. A missing key or a
     * value that cannot be coerced raises JSONException, which propagates through the throws
     * clause.
     */
    static void createResyncContentValues(ContentValues cv, JSONObject fidelity, boolean resetPoints) throws Exception {
        cv.put(_ID, fidelity.getLong("id"));
        cv.put(CL_NOME, fidelity.getString("nome"));
        cv.put(CL_COGNOME, fidelity.getString("cognome"));
        cv.put(CL_SESSO, fidelity.getString("sesso"));
        cv.put(CL_DATA_NASCITA, fidelity.getString("data_nascita"));
        cv.put(CL_INDIRIZZO, fidelity.getString("indirizzo"));
        cv.put(CL_CAP, fidelity.getString("cap"));
        cv.put(CL_CITY, fidelity.getString("city"));
        cv.put(CL_PROVINCIA, fidelity.getString("prov"));
        cv.put(CL_PHONE, fidelity.getString("phone"));
        cv.put(CL_EMAIL, fidelity.getString("email"));
        cv.put(CL_COUNTRY_ID, fidelity.getInt("country_id"));
        cv.put(CL_PROFESSIONE, fidelity.getString("professione"));
        cv.put(CL_NOTE, fidelity.getString("note"));
        cv.put(CL_FIDELITY_CARD, fidelity.getString("fidelity_card"));
        cv.put(CL_ID_PROFILO_FIDELITY, fidelity.getInt("id_profilo_fidelity"));

        if (resetPoints) {
            cv.put(CL_PUNTI_USATI, fidelity.getInt("punti_usati"));
            cv.put(CL_PUNTI_PRESI, fidelity.getInt("punti_presi"));
            cv.put(CL_PUNTI_DISPONIBILI, fidelity.getInt("punti_disponibili"));
        }

        cv.put(CL_DATA_PUNTI_PRESI, fidelity.getString("data_punti_presi"));
        cv.put(CL_DATA_PUNTI_USATI, fidelity.getString("data_punti_usati"));
        cv.put(CL_MODIFIED, DateController.internToday());
        cv.put(CL_ACCEPT_COMMERCIALE, fidelity.getInt("accept_commerciale") == 1);
        cv.put(CL_ACCEPT_PROMOZIONALE, fidelity.getInt("accept_promozionale") == 1);
        cv.put(CL_ACCEPT_LOYALTY, fidelity.getInt("accept_loyalty") == 1);
    }

    /**
     * Returns a StringBuilder so the caller can append a WHERE or ORDER BY clause, which must
     * start with a space. It lists 23 columns. id_punto_vendita, id_punto_cassa, id_cassiere,
     * punti_disponibili, created and modified are not selected, so a cursor over this query has no
     * index for them.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT ")
                .append(_ID).append(",").append(CL_NOME).append(",").append(CL_COGNOME).append(",").append(CL_SESSO).append(",")
                .append(CL_DATA_NASCITA).append(",").append(CL_INDIRIZZO).append(",").append(CL_CAP).append(",").append(CL_CITY).append(",")
                .append(CL_PROVINCIA).append(",").append(CL_PHONE).append(",").append(CL_EMAIL).append(",")
                .append(CL_PROFESSIONE).append(",").append(CL_NOTE).append(",").append(CL_FIDELITY_CARD).append(",")
                .append(CL_DATA_PUNTI_PRESI).append(",").append(CL_DATA_PUNTI_USATI).append(",")
                .append(CL_COUNTRY_ID).append(",").append(CL_ID_PROFILO_FIDELITY).append(",")
                .append(CL_PUNTI_USATI).append(",").append(CL_PUNTI_PRESI).append(",")
                .append(CL_ACCEPT_COMMERCIALE).append(",").append(CL_ACCEPT_PROMOZIONALE).append(",").append(CL_ACCEPT_LOYALTY)
                .append(" FROM ")
                .append(TABLE_NAME);
    }

    /**
     * INDF004 and INDF005 index the expressions nome || ' ' || cognome and cognome || ' ' || nome.
     * A query benefits from them only if it uses the same expression. The statements have no IF
     * NOT EXISTS, so running them again fails on the first existing index name.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDF001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDF002 ON " + TABLE_NAME + "(" + CL_NOME + ");",
                "CREATE INDEX INDF003 ON " + TABLE_NAME + "(" + CL_COGNOME + ");",
                "CREATE INDEX INDF004 ON " + TABLE_NAME + "(" + CL_NOME + " || ' ' || " + CL_COGNOME + ");",
                "CREATE INDEX INDF005 ON " + TABLE_NAME + "(" + CL_COGNOME + " || ' ' || " + CL_NOME + ");",
                "CREATE INDEX INDF006 ON " + TABLE_NAME + "(" + CL_FIDELITY_CARD + ");",
                "CREATE INDEX INDF007 ON " + TABLE_NAME + "(" + CL_DATA_NASCITA + ");",
                "CREATE INDEX INDF008 ON " + TABLE_NAME + "(" + CL_INDIRIZZO + ");",
                "CREATE INDEX INDF009 ON " + TABLE_NAME + "(" + CL_CITY + ");",
                "CREATE INDEX INDF010 ON " + TABLE_NAME + "(" + CL_PHONE + ");",
                "CREATE INDEX INDF011 ON " + TABLE_NAME + "(" + CL_EMAIL + ");",
                "CREATE INDEX INDF012 ON " + TABLE_NAME + "(" + CL_PUNTI_USATI + ");",
                "CREATE INDEX INDF013 ON " + TABLE_NAME + "(" + CL_PUNTI_PRESI + ");"
        };
    }
}

/*
 * Defines the SQLite product table and converts rows to and from other forms. The column-name
 * constants, the COLUMNS array and the CREATE TABLE script follow one column order.
 * createTableScript and then createIndex build the table and its indexes.
 * createResyncContentValues maps a Gson JsonObject, including its id, to a full row of
 * ContentValues. cv maps a Prodotto to a partial row. select starts a query, and
 * cursorToJSobjProduzione turns one cursor row into a small org.json object. The interface keeps
 * no state beyond these constants.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONObject;

/**
 * BaseColumns supplies _ID ("_id"), which the script makes the INTEGER PRIMARY KEY AUTOINCREMENT.
 * The interface holds only constants and static helpers and is never instantiated.
 */
public interface ProductsTable extends BaseColumns {
    /**
     * These are the SQL column names. A constant's name and its value can differ: CL_TIPO_VENDITA
     * is "a_peso" and CL_RAGP1 is "categoria1". Changing a value renames the column in the schema
     * and in every query built from these constants.
     */
    String TABLE_NAME = "tb_prodotti",
            CL_CODICE = "codice",
            CL_DESCRIZIONE = "descrizione",
            CL_DESCRIZIONE_SCONTRINO = "descrizione_scontrino",
            CL_ID_IVA = "id_iva",
            CL_ID_RAGGRUPPAMENTO_PULSANTE = "id_categoria",
            CL_ID_UM = "id_um",
            CL_ESCLUDI_FISCALE = "escludi_fiscale",
            CL_ABILITATO = "abilitato",
            CL_SCORTA_MIN = "scorta_min",
            CL_SCORTA_MAX = "scorta_max",
            CL_ESISTENZA = "esistenza",
            CL_PEZZIXCONF = "pezzixconf",
            CL_PESO = "peso",
            CL_NOTE = "note",
            CL_SHOW_AS_BUTTON = "show_as_button",
            CL_RAGP1 = "categoria1",
            CL_RAGP2 = "categoria2",
            CL_RAGP3 = "categoria3",
            CL_RAGP4 = "categoria4",
            CL_RAGP5 = "categoria5",
            CL_ID_STP_COMANDA1 = "id_stp_comanda1",
            CL_ID_STP_COMANDA2 = "id_stp_comanda2",
            CL_ID_STP_COMANDA3 = "id_stp_comanda3",
            CL_ID_STP_COMANDA4 = "id_stp_comanda4",
            CL_ID_STP_COMANDA5 = "id_stp_comanda5",
            CL_IMAGEBUTTON = "imagebutton",
            CL_TIPO_VENDITA = "a_peso",
            CL_COUNTER_CLICK = "counter_click",
            CL_SHOW_AS_BUTTON_ORDER = "showasbutton_order",
            CL_ESCLUDI_PRECONTO = "escludi_preconto",
            CL_TIPO_CODICI_BILANCIA = "tipo_codici_bilancia",
            CL_ID_CATMER = "id_catmer",
            CL_ID_SOTTOCATMER = "id_sottocatmer",
            CL_MENU = "menu",
            CL_CREATED = "created",
            CL_MODIFIED = " modified",
            CL_TABACCHI = "tabacchi",
            CL_MENU_TYPE = "menu_type",
            CL_PLU = "plu",
            CL_NOTIFICA_KITCHEN_MONITOR = "notifica_kitchen_monitor",
            CL_CONTRASSEGNA_PRONTO_KITCHEN_MONITOR = "contrasegna_pronto_kitchen_monitor",
            CL_MENU_MULTIMAX = "menu_multimax",
            CL_ID_TIPOLOGIA = "id_tipologia",
            CL_IMPASTO_KG_PAGNOTTA = "impasto_kg_pagnotta",
            CL_TEGLIA_COTTA_KG = "teglia_cotta_kg",
            CL_TURNO_IMMEDIATO = "turno_immediato",
            CL_CIVETTA = "prodotto_civetta",
            CL_MAGAZZINO = "magazzino",
            CL_MOV_DISTINTA = "movimenta_distinta",
            CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA = "descrizione_scontrino_aggiuntiva",
            CL_PRODUZIONE_RISTO = "produzione_risto",
            CL_QTA_MIN_VENDITA = "qta_min_vendita",
            CL_IMPORTO_MINIMO_VENDITA = "importo_minimo_vendita",
            CL_QTA_MULTY = "moltiplicatore_qta",
            CL_MENU_QTA_MODE = "menu_sezioni_mode",
            CL_MENU_VALUE_TYPE = "menu_value_type",
            CL_DESC_COMANDA = "descrizione_comanda",
            CL_TARA = "tara";

    /**
     * Holds 59 names in exactly the order of the script's placeholders {1} to {59}. COLUMNS[0] is
     * _ID and fills {1}, COLUMNS[1] is CL_CODICE and fills {2}, and so on.
     */
    String[] COLUMNS = {_ID, CL_CODICE, CL_DESCRIZIONE, CL_DESCRIZIONE_SCONTRINO, CL_ID_IVA,
            CL_ID_RAGGRUPPAMENTO_PULSANTE, CL_ID_UM, CL_ESCLUDI_FISCALE, CL_ABILITATO,
            CL_SCORTA_MIN, CL_SCORTA_MAX, CL_ESISTENZA, CL_PEZZIXCONF, CL_PESO, CL_NOTE,
            CL_SHOW_AS_BUTTON, CL_RAGP1, CL_RAGP2, CL_RAGP3, CL_RAGP4, CL_RAGP5, CL_IMAGEBUTTON,
            CL_ID_STP_COMANDA1, CL_ID_STP_COMANDA2, CL_ID_STP_COMANDA3, CL_ID_STP_COMANDA4,
            CL_ID_STP_COMANDA5, CL_TIPO_VENDITA, CL_COUNTER_CLICK, CL_SHOW_AS_BUTTON_ORDER,
            CL_ESCLUDI_PRECONTO, CL_TIPO_CODICI_BILANCIA, CL_ID_CATMER, CL_ID_SOTTOCATMER,
            CL_MENU, CL_CREATED, CL_MODIFIED, CL_TABACCHI, CL_MENU_TYPE, CL_PLU,
            CL_NOTIFICA_KITCHEN_MONITOR, CL_CONTRASSEGNA_PRONTO_KITCHEN_MONITOR, CL_MENU_MULTIMAX,
            CL_ID_TIPOLOGIA, CL_IMPASTO_KG_PAGNOTTA, CL_TEGLIA_COTTA_KG, CL_TURNO_IMMEDIATO,
            CL_CIVETTA, CL_MAGAZZINO, CL_MOV_DISTINTA, CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA,
            CL_PRODUZIONE_RISTO, CL_QTA_MIN_VENDITA, CL_IMPORTO_MINIMO_VENDITA, CL_QTA_MULTY,
            CL_MENU_QTA_MODE, CL_MENU_VALUE_TYPE, CL_DESC_COMANDA, CL_TARA};

    /**
     * Builds the CREATE TABLE statement. Boolean flags become INTEGER columns, quantities and
     * weights become DOUBLE, and texts become TEXT. Nearly every column is NOT NULL.
     */
    static String createTableScript() {
        // Placeholder {0} is the table name, so the column at COLUMNS[i] must fill {i+1}. Adding a
        // column needs a new placeholder, an argument in the same position below and an entry in
        // COLUMNS. MessageFormat treats a single quote as quoting, so a literal like DEFAULT 'x'
        // would have to be written with doubled quotes. DEFAULT values apply only to columns that
        // an insert leaves out. For example, neither helper here writes counter_click, so it gets
        // 0.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} TEXT NOT NULL," +
                        "{5} INTEGER NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} INTEGER NOT NULL," +
                        "{10} DOUBLE NOT NULL," +
                        "{11} DOUBLE NOT NULL," +
                        "{12} DOUBLE NOT NULL," +
                        "{13} DOUBLE NOT NULL," +
                        "{14} DOUBLE NOT NULL," +
                        "{15} TEXT NOT NULL," +
                        "{16} INTEGER NOT NULL," +
                        "{17} INTEGER NOT NULL," +
                        "{18} INTEGER NOT NULL," +
                        "{19} INTEGER NOT NULL," +
                        "{20} INTEGER NOT NULL," +
                        "{21} INTEGER NOT NULL," +
                        "{22} TEXT NOT NULL," +
                        "{23} INTEGER NOT NULL DEFAULT 0," +
                        "{24} INTEGER NOT NULL DEFAULT 0," +
                        "{25} INTEGER NOT NULL DEFAULT 0," +
                        "{26} INTEGER NOT NULL DEFAULT 0," +
                        "{27} INTEGER NOT NULL DEFAULT 0," +
                        "{28} INTEGER NOT NULL," +
                        "{29} INTEGER DEFAULT 0," +
                        "{30} INTEGER NOT NULL DEFAULT 1," +
                        "{31} INTEGER NOT NULL," +
                        "{32} INTEGER NOT NULL," +
                        "{33} INTEGER NOT NULL," +
                        "{34} INTEGER NOT NULL," +
                        "{35} INTEGER NOT NULL," +
                        "{36} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{37} DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                        "{38} INTEGER NOT NULL DEFAULT 0," +
                        "{39} INTEGER NOT NULL DEFAULT 0," +
                        "{40} TEXT NOT NULL," +
                        "{41} INTEGER NOT NULL," +
                        "{42} INTEGER NOT NULL," +
                        "{43} INTEGER NOT NULL," +
                        "{44} INTEGER NOT NULL," +
                        "{45} DOUBLE NOT NULL," +
                        "{46} DOUBLE NOT NULL," +
                        "{47} INTEGER NOT NULL DEFAULT 0," +
                        "{48} INTEGER NOT NULL DEFAULT 0," +
                        "{49} INTEGER NOT NULL DEFAULT 0," +
                        "{50} INTEGER NOT NULL DEFAULT 0," +
                        "{51} TEXT NOT NULL," +
                        "{52} INTEGER NOT NULL," +
                        "{53} INTEGER NOT NULL DEFAULT 0," +
                        "{54} DOUBLE NOT NULL DEFAULT 0," +
                        "{55} INTEGER NOT NULL DEFAULT 1," +
                        "{56} INTEGER NOT NULL DEFAULT 0," +
                        " {57} INTEGER NOT NULL DEFAULT 0," +
                        "{58} TEXT NOT NULL," +
                        " {59} DOUBLE NOT NULL DEFAULT 0);",
                TABLE_NAME, _ID, CL_CODICE, CL_DESCRIZIONE, CL_DESCRIZIONE_SCONTRINO, CL_ID_IVA,
                CL_ID_RAGGRUPPAMENTO_PULSANTE, CL_ID_UM, CL_ESCLUDI_FISCALE, CL_ABILITATO,
                CL_SCORTA_MIN, CL_SCORTA_MAX, CL_ESISTENZA, CL_PEZZIXCONF, CL_PESO, CL_NOTE,
                CL_SHOW_AS_BUTTON, CL_RAGP1, CL_RAGP2, CL_RAGP3, CL_RAGP4, CL_RAGP5, CL_IMAGEBUTTON,
                CL_ID_STP_COMANDA1, CL_ID_STP_COMANDA2, CL_ID_STP_COMANDA3, CL_ID_STP_COMANDA4,
                CL_ID_STP_COMANDA5, CL_TIPO_VENDITA, CL_COUNTER_CLICK, CL_SHOW_AS_BUTTON_ORDER,
                CL_ESCLUDI_PRECONTO, CL_TIPO_CODICI_BILANCIA, CL_ID_CATMER, CL_ID_SOTTOCATMER,
                CL_MENU, CL_CREATED, CL_MODIFIED, CL_TABACCHI, CL_MENU_TYPE, CL_PLU,
                CL_NOTIFICA_KITCHEN_MONITOR, CL_CONTRASSEGNA_PRONTO_KITCHEN_MONITOR,
                CL_MENU_MULTIMAX, CL_ID_TIPOLOGIA, CL_IMPASTO_KG_PAGNOTTA, CL_TEGLIA_COTTA_KG,
                CL_TURNO_IMMEDIATO, CL_CIVETTA, CL_MAGAZZINO, CL_MOV_DISTINTA,
                CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA, CL_PRODUZIONE_RISTO, CL_QTA_MIN_VENDITA,
                CL_IMPORTO_MINIMO_VENDITA, CL_QTA_MULTY, CL_MENU_QTA_MODE, CL_MENU_VALUE_TYPE,
                CL_DESC_COMANDA, CL_TARA);
    }

    /**
     * Returns a mutable builder so callers can extend the query. The text has no trailing space,
     * so callers must start with one: appending " WHERE abilitato = 1" yields "SELECT * FROM
     * tb_prodotti WHERE abilitato = 1".
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT * FROM ").append(TABLE_NAME);
    }

    /**
     * Fills the caller's ContentValues with every column, _ID included, so the stored row keeps
     * the item's id. Keys read through a bare get are required. A missing key makes get return
     * null and throws NullPointerException. A JSON null throws UnsupportedOperationException from
     * Gson.
     */
    static void createResyncContentValues(ContentValues values, JsonObject item, String dataModificaProdotto) throws Exception {
        values.put(_ID, item.get("id").getAsLong());
        values.put(CL_CODICE, item.get("codice").getAsString());
        // Both descriptions pass through Utils.replaceSpecialChars before storage. The note field
        // below is stored exactly as received.
        values.put(CL_DESCRIZIONE, Utils.replaceSpecialChars(item.get("descrizione").getAsString()));
        values.put(CL_DESCRIZIONE_SCONTRINO, Utils.replaceSpecialChars(item.get("descrizione_scontrino").getAsString()));
        values.put(CL_ID_IVA, item.get("id_iva").getAsInt());
        values.put(CL_ID_RAGGRUPPAMENTO_PULSANTE, item.get("id_categoria").getAsInt());
        values.put(CL_ID_UM, item.get("id_um").getAsInt());
        // Only the number 1 becomes true; 0, 2 or -1 all store false. Android writes a Boolean
        // into SQLite as the integer 1 or 0.
        values.put(CL_ESCLUDI_FISCALE, item.get("escludi_fiscale").getAsInt() == 1);
        values.put(CL_ABILITATO, item.get("abilitato").getAsInt() == 1);
        values.put(CL_SCORTA_MIN, item.get("scorta_min").getAsDouble());
        values.put(CL_SCORTA_MAX, item.get("scorta_max").getAsDouble());
        values.put(CL_ESISTENZA, item.get("esistenza").getAsDouble());
        // The JSON key pezzi_x_conf differs from the column name pezzixconf.
        values.put(CL_PEZZIXCONF, item.get("pezzi_x_conf").getAsDouble());
        values.put(CL_PESO, item.get("peso").getAsDouble());
        values.put(CL_NOTE, item.get("note").getAsString());
        values.put(CL_SHOW_AS_BUTTON, item.get("showasbutton").getAsInt() == 1);
        // The JSON keys id_categoria1 to id_categoria5 fill the columns categoria1 to categoria5.
        values.put(CL_RAGP1, item.get("id_categoria1").getAsInt());
        values.put(CL_RAGP2, item.get("id_categoria2").getAsInt());
        values.put(CL_RAGP3, item.get("id_categoria3").getAsInt());
        values.put(CL_RAGP4, item.get("id_categoria4").getAsInt());
        values.put(CL_RAGP5, item.get("id_categoria5").getAsInt());
        // The five id_stp_comanda columns are always reset to 0, whatever the item holds.
        values.put(CL_ID_STP_COMANDA1, false);
        values.put(CL_ID_STP_COMANDA2, false);
        values.put(CL_ID_STP_COMANDA3, false);
        values.put(CL_ID_STP_COMANDA4, false);
        values.put(CL_ID_STP_COMANDA5, false);
        values.put(CL_IMAGEBUTTON, item.get("imagebutton").getAsString());
        // a_peso is kept as its number (read as a short) rather than reduced to a true/false flag.
        values.put(CL_TIPO_VENDITA, item.get("a_peso").getAsShort());
        values.put(CL_SHOW_AS_BUTTON_ORDER, item.get("showasbutton_order").getAsInt() == 1);
        values.put(CL_ESCLUDI_PRECONTO, item.get("escludi_preconto").getAsInt() == 1);
        // The JSON key read_peso_barcode fills the tipo_codici_bilancia column.
        values.put(CL_TIPO_CODICI_BILANCIA, item.get("read_peso_barcode").getAsInt());
        values.put(CL_ID_CATMER, item.get("id_catmer").getAsInt());
        values.put(CL_ID_SOTTOCATMER, item.get("id_sottocatmer").getAsInt());
        values.put(CL_MENU, item.get("menu").getAsInt() == 1);
        // Created and modified both take the supplied string, which overrides the
        // CURRENT_TIMESTAMP defaults. Its format is whatever the caller passes.
        values.put(CL_CREATED, dataModificaProdotto);
        values.put(CL_MODIFIED, dataModificaProdotto);
        values.put(CL_TABACCHI, item.get("tabacchi").getAsInt() == 1);
        values.put(CL_MENU_TYPE, item.get("menu_type").getAsShort());
        // From here on, keys may be absent and then take a default. has() is still true for an
        // explicit JSON null, so the keys in this group down to magazzino must hold a value if
        // present. From movimenta_distinta on, isJsonNull is also checked.
        values.put(CL_PLU, item.has("plu") ? item.get("plu").getAsString() : "");
        values.put(CL_NOTIFICA_KITCHEN_MONITOR, item.has("notifica_kitchen_monitor") ? item.get("notifica_kitchen_monitor").getAsShort() : 0);
        values.put(CL_CONTRASSEGNA_PRONTO_KITCHEN_MONITOR, item.has("contrassegna_pronto_kitchen_monitor") ? item.get("contrassegna_pronto_kitchen_monitor").getAsShort() : 0);
        // An item without multimax_menu stores 1, while the other absent short fields here store
        // 0.
        values.put(CL_MENU_MULTIMAX, item.has("multimax_menu") ? item.get("multimax_menu").getAsShort() : 1);
        values.put(CL_ID_TIPOLOGIA, item.has("id_tipologia") ? item.get("id_tipologia").getAsShort() : 0);
        // The JSON key impasto_kg fills impasto_kg_pagnotta, with 0.0 when the key is absent.
        values.put(CL_IMPASTO_KG_PAGNOTTA, item.has("impasto_kg") ? item.get("impasto_kg").getAsDouble() : 0.0);
        values.put(CL_TEGLIA_COTTA_KG, item.has("teglia_cotta_kg") ? item.get("teglia_cotta_kg").getAsDouble() : 0.0);
        // The && stops at has(), so an absent key stores false without calling get.
        values.put(CL_TURNO_IMMEDIATO, (item.has("turno_immediato") && item.get("turno_immediato").getAsInt() == 1));
        values.put(CL_CIVETTA, (item.has("prodotto_civetta") && item.get("prodotto_civetta").getAsInt() == 1));
        values.put(CL_MAGAZZINO, (item.has("magazzino") && item.get("magazzino").getAsInt() == 1));
        // Stores false when the key is absent, holds JSON null, or has any value other than 1.
        values.put(CL_MOV_DISTINTA, (item.has("movimenta_distinta") && !item.get("movimenta_distinta").isJsonNull() && item.get("movimenta_distinta").getAsInt() == 1));
        values.put(CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA, (item.has("descrizione_scontrino_aggiuntiva") && !item.get("descrizione_scontrino_aggiuntiva").isJsonNull() ? item.get("descrizione_scontrino_aggiuntiva").getAsString() : ""));
        values.put(CL_PRODUZIONE_RISTO, (item.has("produzione_risto") && !item.get("produzione_risto").isJsonNull() && item.get("produzione_risto").getAsShort() == 1));
        values.put(CL_QTA_MIN_VENDITA, (item.has("qta_min_vendita") && !item.get("qta_min_vendita").isJsonNull()) ? item.get("qta_min_vendita").getAsShort() : 0);
        values.put(CL_IMPORTO_MINIMO_VENDITA, (item.has("importo_minimo_vendita") && !item.get("importo_minimo_vendita").isJsonNull()) ? item.get("importo_minimo_vendita").getAsDouble() : 0.0);
        // The quantity multiplier defaults to 1, the same value as the column's DEFAULT 1.
        values.put(CL_QTA_MULTY, (item.has("moltiplicatore_qta") && !item.get("moltiplicatore_qta").isJsonNull()) ? item.get("moltiplicatore_qta").getAsShort() : 1);
        values.put(CL_MENU_QTA_MODE, (item.has("menu_sezioni_mode") && !item.get("menu_sezioni_mode").isJsonNull()) ? item.get("menu_sezioni_mode").getAsShort() : 0);
        // Unlike the short fields around it, menu_value_type is read with getAsInt.
        values.put(CL_MENU_VALUE_TYPE, (item.has("menu_value_type") && !item.get("menu_value_type").isJsonNull()) ? item.get("menu_value_type").getAsInt() : 0);
        // Uses descrizione_comanda only when the key exists and holds a non-empty string;
        // otherwise it falls back to descrizione_scontrino. For example,
        // {"descrizione_comanda":"", "descrizione_scontrino":"X"} stores replaceSpecialChars("X").
        // A JSON null here throws from getAsString.
        values.put(CL_DESC_COMANDA, Utils.replaceSpecialChars((item.has("descrizione_comanda") && !item.get("descrizione_comanda").getAsString().isEmpty() ? item.get("descrizione_comanda") : item.get("descrizione_scontrino")).getAsString()));
        // The tare defaults to 0.0 when the key is absent or null.
        values.put(CL_TARA, item.has("tara") && !item.get("tara").isJsonNull() ? item.get("tara").getAsDouble() : 0.0);
    }

    /**
     * Converts the row the cursor currently points at, so the caller must have moved it onto a
     * valid row. The object's keys are the column names, for example "_id" and "menu_type".
     */
    static JSONObject cursorToJSobjProduzione(Cursor cursor) throws Exception{
        JSONObject jsOBJ = new JSONObject();
        // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select the
        // column. The cursor must therefore include all seven columns, as a select() query does.
        jsOBJ.put(_ID, cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
        jsOBJ.put(CL_CODICE, cursor.getString(cursor.getColumnIndexOrThrow(CL_CODICE)));
        jsOBJ.put(CL_DESCRIZIONE, cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        jsOBJ.put(CL_DESCRIZIONE_SCONTRINO, cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_SCONTRINO)));
        // Integer flags become JSON booleans: a stored 1 gives true, anything else gives false.
        // menu_type stays an int.
        jsOBJ.put(CL_ABILITATO, cursor.getInt(cursor.getColumnIndexOrThrow(CL_ABILITATO)) == 1);
        jsOBJ.put(CL_MENU, cursor.getInt(cursor.getColumnIndexOrThrow(CL_MENU)) == 1);
        jsOBJ.put(CL_MENU_TYPE, cursor.getInt(cursor.getColumnIndexOrThrow(CL_MENU_TYPE)));
        return jsOBJ;
    }

    /**
     * Builds a new ContentValues from a Prodotto for the product columns only. _ID, created,
     * tabacchi, menu_type, the kitchen-monitor flags, menu_multimax, id_tipologia, the two kg
     * weights, produzione_risto, the quantity multiplier and the menu modes are not put. An update
     * with these values leaves those columns unchanged. Some of them are NOT NULL with no default,
     * so an insert with only these values would be rejected.
     */
    static ContentValues cv(Prodotto prodotto){
        ContentValues cv = new ContentValues();

        cv.put(ProductsTable.CL_CODICE, prodotto.getCodice());
        cv.put(ProductsTable.CL_DESCRIZIONE, prodotto.getDescrizione());
        cv.put(ProductsTable.CL_DESCRIZIONE_SCONTRINO, prodotto.getDescrizioneScontrino());
        cv.put(ProductsTable.CL_ID_IVA, prodotto.getIdIva());
        cv.put(ProductsTable.CL_ID_RAGGRUPPAMENTO_PULSANTE, prodotto.getIdRaggruppamentoPulsante());
        cv.put(ProductsTable.CL_ID_UM, prodotto.getIdUm());
        cv.put(ProductsTable.CL_ESCLUDI_FISCALE, prodotto.getEscludiFiscale());
        cv.put(ProductsTable.CL_ABILITATO, prodotto.getAbilitato());
        cv.put(ProductsTable.CL_SCORTA_MIN, prodotto.getScortaMin());
        cv.put(ProductsTable.CL_SCORTA_MAX, prodotto.getScortaMax());
        cv.put(ProductsTable.CL_ESISTENZA, prodotto.getEsistenza());
        cv.put(ProductsTable.CL_PEZZIXCONF, prodotto.getPezziXconf());
        cv.put(ProductsTable.CL_PESO, prodotto.getPeso());
        cv.put(ProductsTable.CL_NOTE, prodotto.getNote());
        cv.put(ProductsTable.CL_SHOW_AS_BUTTON, prodotto.getShowAsButton());
        cv.put(ProductsTable.CL_RAGP1, prodotto.getIdRagP1());
        cv.put(ProductsTable.CL_RAGP2, prodotto.getIdRagP2());
        cv.put(ProductsTable.CL_RAGP3, prodotto.getIdRagP3());
        cv.put(ProductsTable.CL_RAGP4, prodotto.getIdRagP4());
        cv.put(ProductsTable.CL_RAGP5, prodotto.getIdRagP5());
        // As in createResyncContentValues, the five id_stp_comanda columns are always written as
        // 0.
        cv.put(ProductsTable.CL_ID_STP_COMANDA1, false);
        cv.put(ProductsTable.CL_ID_STP_COMANDA2, false);
        cv.put(ProductsTable.CL_ID_STP_COMANDA3, false);
        cv.put(ProductsTable.CL_ID_STP_COMANDA4, false);
        cv.put(ProductsTable.CL_ID_STP_COMANDA5, false);
        cv.put(ProductsTable.CL_IMAGEBUTTON, prodotto.getImageButton());
        // The sale type goes in as the integer form from getTipoDiVenditaInt, matching the INTEGER
        // a_peso column.
        cv.put(ProductsTable.CL_TIPO_VENDITA, prodotto.getTipoDiVenditaInt());
        cv.put(ProductsTable.CL_SHOW_AS_BUTTON_ORDER, prodotto.getShowAsButtonOrder());
        cv.put(ProductsTable.CL_ESCLUDI_PRECONTO, prodotto.getEscludiPreconto());
        cv.put(ProductsTable.CL_TIPO_CODICI_BILANCIA, prodotto.getTipoCodiciBilancia());
        cv.put(ProductsTable.CL_ID_CATMER, prodotto.getIdCategoriaMerceologica());
        cv.put(ProductsTable.CL_ID_SOTTOCATMER, prodotto.getIdSottoCategoriaMerceologica());
        cv.put(ProductsTable.CL_MENU, prodotto.isMenu());
        // Only modified is stamped, using DateController.internToday(); created is left as stored.
        cv.put(ProductsTable.CL_MODIFIED, DateController.internToday());
        // A null PLU becomes "" because the plu column is TEXT NOT NULL.
        cv.put(ProductsTable.CL_PLU, prodotto.getPlu() == null ? "" : prodotto.getPlu());
        cv.put(ProductsTable.CL_TURNO_IMMEDIATO, prodotto.isTurnoImmediato());
        cv.put(ProductsTable.CL_CIVETTA, prodotto.isProdottoCivetta());
        cv.put(ProductsTable.CL_MAGAZZINO, prodotto.getMagazzino());
        cv.put(ProductsTable.CL_MOV_DISTINTA, prodotto.getDistinta());
        cv.put(ProductsTable.CL_DESCRIZIONE_SCONTRINO_AGGIUNTIVA, prodotto.getDescrizioneScontrinoAggiuntiva());
        cv.put(ProductsTable.CL_QTA_MIN_VENDITA, prodotto.getQtaMinVendita());
        cv.put(ProductsTable.CL_IMPORTO_MINIMO_VENDITA, prodotto.getImportoMinVendita());
        cv.put(ProductsTable.CL_DESC_COMANDA, prodotto.getDescrizioneComanda());
        cv.put(ProductsTable.CL_TARA, prodotto.getTara());
        return  cv;
    }

    /**
     * Returns the index statements, to be run after createTableScript has created the table.
     */
    static String[] createIndex() {
        // Each of the 36 statements indexes a single column, and they are named INDPR001 to
        // INDPR036. None uses IF NOT EXISTS, so running them again on the same database fails on
        // the names that already exist.
        return new String[]{
                "CREATE INDEX INDPR001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDPR002 ON " + TABLE_NAME + "(" + CL_CODICE + ");",
                "CREATE INDEX INDPR003 ON " + TABLE_NAME + "(" + CL_ID_IVA + ");",
                "CREATE INDEX INDPR004 ON " + TABLE_NAME + "(" + CL_ID_RAGGRUPPAMENTO_PULSANTE + ");",
                "CREATE INDEX INDPR005 ON " + TABLE_NAME + "(" + CL_ID_UM + ");",
                "CREATE INDEX INDPR006 ON " + TABLE_NAME + "(" + CL_ESCLUDI_FISCALE + ");",
                "CREATE INDEX INDPR007 ON " + TABLE_NAME + "(" + CL_ABILITATO + ");",
                "CREATE INDEX INDPR008 ON " + TABLE_NAME + "(" + CL_SHOW_AS_BUTTON + ");",
                "CREATE INDEX INDPR009 ON " + TABLE_NAME + "(" + CL_RAGP1 + ");",
                "CREATE INDEX INDPR010 ON " + TABLE_NAME + "(" + CL_RAGP2 + ");",
                "CREATE INDEX INDPR011 ON " + TABLE_NAME + "(" + CL_RAGP3 + ");",
                "CREATE INDEX INDPR012 ON " + TABLE_NAME + "(" + CL_RAGP4 + ");",
                "CREATE INDEX INDPR013 ON " + TABLE_NAME + "(" + CL_RAGP5 + ");",
                "CREATE INDEX INDPR014 ON " + TABLE_NAME + "(" + CL_DESCRIZIONE + ");",
                "CREATE INDEX INDPR015 ON " + TABLE_NAME + "(" + CL_MENU + ");",
                "CREATE INDEX INDPR016 ON " + TABLE_NAME + "(" + CL_IMAGEBUTTON + ");",
                "CREATE INDEX INDPR017 ON " + TABLE_NAME + "(" + CL_ESCLUDI_PRECONTO + ");",
                "CREATE INDEX INDPR018 ON " + TABLE_NAME + "(" + CL_SCORTA_MAX + ");",
                "CREATE INDEX INDPR019 ON " + TABLE_NAME + "(" + CL_SCORTA_MIN + ");",
                "CREATE INDEX INDPR020 ON " + TABLE_NAME + "(" + CL_ESISTENZA + ");",
                "CREATE INDEX INDPR021 ON " + TABLE_NAME + "(" + CL_MOV_DISTINTA + ");",
                "CREATE INDEX INDPR022 ON " + TABLE_NAME + "(" + CL_MAGAZZINO + ");",
                "CREATE INDEX INDPR023 ON " + TABLE_NAME + "(" + CL_CIVETTA + ");",
                "CREATE INDEX INDPR024 ON " + TABLE_NAME + "(" + CL_TURNO_IMMEDIATO + ");",
                "CREATE INDEX INDPR025 ON " + TABLE_NAME + "(" + CL_MENU_TYPE + ");",
                "CREATE INDEX INDPR026 ON " + TABLE_NAME + "(" + CL_MENU_MULTIMAX + ");",
                "CREATE INDEX INDPR027 ON " + TABLE_NAME + "(" + CL_ID_CATMER + ");",
                "CREATE INDEX INDPR028 ON " + TABLE_NAME + "(" + CL_ID_SOTTOCATMER + ");",
                "CREATE INDEX INDPR029 ON " + TABLE_NAME + "(" + CL_PRODUZIONE_RISTO + ");",
                "CREATE INDEX INDPR030 ON " + TABLE_NAME + "(" + CL_QTA_MIN_VENDITA + ");",
                "CREATE INDEX INDPR031 ON " + TABLE_NAME + "(" + CL_IMPORTO_MINIMO_VENDITA + ");",
                "CREATE INDEX INDPR032 ON " + TABLE_NAME + "(" + CL_QTA_MULTY + ");",
                "CREATE INDEX INDPR033 ON " + TABLE_NAME + "(" + CL_MENU_QTA_MODE + ");",
                "CREATE INDEX INDPR034 ON " + TABLE_NAME + "(" + CL_TABACCHI + ");",
                "CREATE INDEX INDPR035 ON " + TABLE_NAME + "(" + CL_PLU + ");",
                "CREATE INDEX INDPR036 ON " + TABLE_NAME + "(" + CL_SHOW_AS_BUTTON_ORDER + ");",
        };
    }
}

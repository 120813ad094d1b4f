/*
 * Describes the SQLite table of cameriere records and converts them between three forms. Incoming
 * Gson JSON records become ContentValues in createResyncContentValues. Stored rows are read back
 * from a Cursor either into a Cameriere object by cursor or into an org.json object with renamed
 * keys by jsCursor. createTableScript defines the schema those mappers depend on, select gives the
 * base query callers extend, and createQueryDeleteWhereIdNotIn prunes rows whose id is not in a
 * given list. Every mapper looks columns up by the names declared here, so a new column must be
 * added to the script and to each mapper that needs it.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.models.users.Cameriere;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being an interface, each field is implicitly public static final and each method is a static
 * helper called through CamerieriTable; BaseColumns supplies the _ID column used as the primary
 * key.
 */
@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
interface CamerieriTable extends BaseColumns {

    String TABLE_NAME = "tb_camerieri";

    //Nome colonne
    String CL_DESCRIZIONE = "descrizione";
    // CL_ALTRI_TAVOLI and CL_ANNULLO_COMANDE hold the incoming short value as is, not a 0/1 flag,
    // so values other than 0 and 1 survive the resync.
    String CL_ALTRI_TAVOLI = "altri_tavoli";
    String CL_ANNULLO_COMANDE = "annullo_comande";
    String CL_PASSWORD = "password";
    // From here most permission columns are 0/1 flags: createResyncContentValues turns each
    // incoming number into a Boolean, which Android's SQLite binding stores as 1 or 0.
    String CL_PRECONTO = "preconto";
    String CL_SVUOTA_TAVOLI = "svuota_tavoli";
    String CL_DIVIDI_TAVOLI = "dividi_tavoli";
    String CL_SPOSTA_TAVOLI = "sposta_tavoli";
    String CL_UNISCI_TAVOLI = "unisci_tavoli";
    String CL_MESSAGGI = "messaggi";
    String CL_MODIFICA_PRODOTTO = "modifica_prodotto";
    String CL_ELIMINA_PRODOTTO = "elimina_prodotto";
    String CL_CAMBIA_STATO_PRENOTAZIONE = "cambia_stato_prenotazione";
    String CL_RISTAMPA_COMANDA = "ristampa_comanda";
    // Stored as the raw incoming short rather than a flag; the schema declares NOT NULL DEFAULT 0,
    // and resync also writes 0 when the key is missing.
    String CL_STAMPA_COMANDA = "stampa_comanda";
    String CL_STAMPA_TURNI = "stampa_turni";
    String CL_CHIEDI_PASSWORD_TAVOLO = "chiedi_password_tavolo";
    String CL_MESSAGGI_PERSONALIZZATI = "messaggi_personalizzati";
    String CL_VARIANTI = "varianti";
    String CL_VARIANTI_PERSONALIZZATE = "varianti_personalizzate";
    String CL_COMMENTI = "commenti";
    String CL_COMMENTI_PERSONALIZZATI = "commenti_personalizzati";
    String CL_TURNI = "turni";
    String CL_MODIFICA_RIGA_TRASM = "modifica_rigo_trasmesso";
    String CL_SALTA_COPERTO_OBBLIGATORIO = "bypassa_coperto_obbligatorio";
    String CL_GESTIONE_TURNI = "gestione_turni";
    String CL_CONSULTA_PRENOTAZIONI = "consulta_prenotazioni";
    String CL_ASSEGNA_PRENOTAZIONE = "assegna_prenotazione_tavolo";
    // Unlike the flags around it, this column stores the incoming short unchanged, and a resync
    // record without the key writes 2.
    String CL_STAMPA_ANNULLO_COMANDA = "stampa_annullo_comanda";
    String CL_ADD_VARIANTE_ZERO = "flag_add_variante_zero";
    String CL_VIS_SALA_COPERTI = "flag_vis_sala_coperti";
    String CL_VIS_SALA_TOTALE = "flag_vis_sala_totale";
    String CL_VIS_SALA_ULTIMA_OPERAZIONE = "flag_vis_sala_ultima_operazione";
    String CL_VIS_SALA_TIMER_APERTURA = "flag_vis_sala_timer_apertura";
    String CL_VIS_SALA_CONTI = "flag_vis_sala_conti";
    String CL_VIS_SALA_TURNI = "flag_vis_sala_turni";
    // TEXT NOT NULL column; resync writes the literal string "00000" when the record lacks the
    // key.
    String CL_MOTIVAZIONE = "richiedi_motivazione";
    // The only nullable column: it holds the text of a JSON array, or NULL when the incoming
    // record has no array under "sale".
    String CL_SALE_ACTIVE = "sale";
    String CL_PROPONI_VARIANTI = "flag_proponi_varianti_automatico";
    String CL_CHECK_ESISTENZA = "consulta_esistenza";
    // Like CL_STAMPA_COMANDA, stores the incoming short unchanged, with 0 as both the schema
    // default and the resync fallback.
    String CL_SELF_ORDER_PIN = "flag_gestione_pin";

    //Colonne Interessate
    String[] COLUMNS = new String[]{_ID, CL_DESCRIZIONE, CL_ALTRI_TAVOLI, CL_ANNULLO_COMANDE, CL_PASSWORD, CL_PRECONTO,
            CL_SVUOTA_TAVOLI, CL_DIVIDI_TAVOLI, CL_SPOSTA_TAVOLI, CL_UNISCI_TAVOLI, CL_MESSAGGI, CL_MODIFICA_PRODOTTO,
            CL_ELIMINA_PRODOTTO, CL_RISTAMPA_COMANDA, CL_STAMPA_TURNI, CL_CHIEDI_PASSWORD_TAVOLO, CL_MESSAGGI_PERSONALIZZATI,
            CL_VARIANTI, CL_VARIANTI_PERSONALIZZATE, CL_COMMENTI, CL_COMMENTI_PERSONALIZZATI, CL_TURNI, CL_SALTA_COPERTO_OBBLIGATORIO,
            CL_GESTIONE_TURNI, CL_CONSULTA_PRENOTAZIONI, CL_CAMBIA_STATO_PRENOTAZIONE, CL_ASSEGNA_PRENOTAZIONE, CL_STAMPA_ANNULLO_COMANDA,
            CL_MODIFICA_RIGA_TRASM, CL_ADD_VARIANTE_ZERO, CL_VIS_SALA_COPERTI, CL_VIS_SALA_TOTALE, CL_VIS_SALA_ULTIMA_OPERAZIONE,
            CL_VIS_SALA_TIMER_APERTURA, CL_VIS_SALA_CONTI, CL_VIS_SALA_TURNI, CL_MOTIVAZIONE, CL_SALE_ACTIVE, CL_PROPONI_VARIANTI,
            CL_CHECK_ESISTENZA, CL_STAMPA_COMANDA, CL_SELF_ORDER_PIN};

    // Builds the CREATE TABLE statement by filling placeholders {0} to {42} in order: {0} is the
    // table name, {1} the autoincrement _ID key, and each later index maps to the argument in the
    // same position, e.g. {5} is CL_PASSWORD (TEXT) and {38} is CL_SALE_ACTIVE (the one nullable
    // column). Adding a column means appending a placeholder and an argument in matching slots;
    // the last four columns carry DEFAULT 0, so inserts may omit them.
    static String createTableScript() {
        // MessageFormat treats an apostrophe in the pattern as a quote character, so SQL string
        // literals cannot be written into this pattern as is; every argument is a String, so no
        // number formatting is applied.
        return MessageFormat.format("CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "{2} TEXT NOT NULL," +
                        "{3} INTEGER NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} INTEGER NOT NULL," +
                        "{10} INTEGER NOT NULL," +
                        "{11} INTEGER NOT NULL," +
                        "{12} INTEGER NOT NULL," +
                        "{13} INTEGER NOT NULL," +
                        "{14} INTEGER NOT NULL," +
                        "{15} INTEGER NOT NULL," +
                        "{16} INTEGER NOT NULL," +
                        "{17} INTEGER NOT NULL," +
                        "{18} INTEGER NOT NULL," +
                        "{19} INTEGER NOT NULL," +
                        "{20} INTEGER NOT NULL," +
                        "{21} INTEGER NOT NULL," +
                        "{22} INTEGER NOT NULL," +
                        "{23} INTEGER NOT NULL," +
                        "{24} INTEGER NOT NULL," +
                        "{25} INTEGER NOT NULL," +
                        "{26} INTEGER NOT NULL," +
                        "{27} INTEGER NOT NULL," +
                        "{28} INTEGER NOT NULL," +
                        "{29} INTEGER NOT NULL," +
                        "{30} INTEGER NOT NULL," +
                        "{31} INTEGER NOT NULL, " +
                        "{32} INTEGER NOT NULL," +
                        "{33} INTEGER NOT NULL," +
                        "{34} INTEGER NOT NULL," +
                        "{35} INTEGER NOT NULL," +
                        "{36} INTEGER NOT NULL," +
                        "{37} TEXT NOT NULL," +
                        "{38} TEXT," +
                        "{39} INTEGER NOT NULL DEFAULT 0," +
                        "{40} INTEGER NOT NULL DEFAULT 0," +
                        "{41} INTEGER NOT NULL DEFAULT 0," +
                        "{42} INTEGER NOT NULL DEFAULT 0);",
                TABLE_NAME,
                _ID,
                CL_DESCRIZIONE,
                CL_ALTRI_TAVOLI,
                CL_ANNULLO_COMANDE,
                CL_PASSWORD,
                CL_PRECONTO,
                CL_SVUOTA_TAVOLI,
                CL_DIVIDI_TAVOLI,
                CL_SPOSTA_TAVOLI,
                CL_UNISCI_TAVOLI,
                CL_MESSAGGI,
                CL_MODIFICA_PRODOTTO,
                CL_ELIMINA_PRODOTTO,
                CL_RISTAMPA_COMANDA,
                CL_STAMPA_TURNI,
                CL_CHIEDI_PASSWORD_TAVOLO,
                CL_MESSAGGI_PERSONALIZZATI,
                CL_VARIANTI,
                CL_VARIANTI_PERSONALIZZATE,
                CL_COMMENTI,
                CL_COMMENTI_PERSONALIZZATI,
                CL_TURNI,
                CL_SALTA_COPERTO_OBBLIGATORIO,
                CL_GESTIONE_TURNI,
                CL_CONSULTA_PRENOTAZIONI,
                CL_CAMBIA_STATO_PRENOTAZIONE,
                CL_ASSEGNA_PRENOTAZIONE,
                CL_STAMPA_ANNULLO_COMANDA,
                CL_MODIFICA_RIGA_TRASM,
                CL_ADD_VARIANTE_ZERO,
                CL_VIS_SALA_COPERTI,
                CL_VIS_SALA_TOTALE,
                CL_VIS_SALA_ULTIMA_OPERAZIONE,
                CL_VIS_SALA_TIMER_APERTURA,
                CL_VIS_SALA_CONTI,
                CL_VIS_SALA_TURNI,
                CL_MOTIVAZIONE,
                CL_SALE_ACTIVE,
                CL_PROPONI_VARIANTI,
                CL_CHECK_ESISTENZA,
                CL_STAMPA_COMANDA,
                CL_SELF_ORDER_PIN
        );
    }

    // Copies one incoming Gson record into values, keyed by local column names, which sometimes
    // differ from the JSON keys (flag_preconto goes to preconto). The keys from id through turni
    // are read without a has() check and are required: a missing one makes get return null and the
    // following getAs call throws. The remaining keys are optional and fall back to fixed values,
    // so the NOT NULL columns still get a value.
    static void createResyncContentValues(ContentValues values, JsonObject data) throws Exception {
        // The incoming id becomes the row's _ID, so local rows keep the ids of the incoming
        // records.
        values.put(_ID, data.get("id").getAsInt());
        values.put(CL_DESCRIZIONE, data.get("descrizione").getAsString());
        // These two keep their numeric value as a Short instead of being reduced to a flag.
        values.put(CL_ANNULLO_COMANDE, data.get("annullo_comande").getAsShort());
        values.put(CL_ALTRI_TAVOLI, data.get("altri_tavoli").getAsShort());
        values.put(CL_PASSWORD, data.get("password").getAsString());
        // Only an exact 1 gives true: 1 is stored as 1, while 0, 2 or -1 all become false and are
        // stored as 0.
        values.put(CL_PRECONTO, data.get("flag_preconto").getAsInt() == 1);
        values.put(CL_SVUOTA_TAVOLI, data.get("flag_svuota_tavoli").getAsInt() == 1);
        values.put(CL_DIVIDI_TAVOLI, data.get("flag_dividi_tavoli").getAsInt() == 1);
        values.put(CL_SPOSTA_TAVOLI, data.get("flag_sposta_tavoli").getAsInt() == 1);
        values.put(CL_UNISCI_TAVOLI, data.get("flag_unisci_tavoli").getAsInt() == 1);
        values.put(CL_MESSAGGI, data.get("flag_messaggi").getAsInt() == 1);
        values.put(CL_MODIFICA_PRODOTTO, data.get("modifica_prodotto").getAsInt() == 1);
        values.put(CL_ELIMINA_PRODOTTO, data.get("elimina_prodotto").getAsInt() == 1);
        values.put(CL_RISTAMPA_COMANDA, data.get("ristampa_comanda").getAsInt() == 1);
        values.put(CL_STAMPA_TURNI, data.get("stampa_turni").getAsInt() == 1);
        values.put(CL_CHIEDI_PASSWORD_TAVOLO, data.get("chiedi_password_tavolo").getAsInt() == 1);
        values.put(CL_MESSAGGI_PERSONALIZZATI, data.get("messaggi_personalizzati").getAsInt() == 1);
        values.put(CL_VARIANTI_PERSONALIZZATE, data.get("varianti_personalizzate").getAsInt() == 1);
        values.put(CL_VARIANTI, data.get("varianti").getAsInt() == 1);
        values.put(CL_COMMENTI, data.get("commenti").getAsInt() == 1);
        values.put(CL_COMMENTI_PERSONALIZZATI, data.get("commenti_personalizzati").getAsInt() == 1);
        values.put(CL_TURNI, data.get("turni").getAsInt() == 1);
        // Optional flag: if the key is absent the column gets false (0); if it is present, the
        // same equals-1 rule applies.
        values.put(CL_SALTA_COPERTO_OBBLIGATORIO, data.has("bypassa_coperto_obbligatorio") ? data.get("bypassa_coperto_obbligatorio").getAsInt() == 1 : false);
        values.put(CL_GESTIONE_TURNI, data.has("gestione_turni") ? data.get("gestione_turni").getAsInt() == 1 : false);
        values.put(CL_CONSULTA_PRENOTAZIONI, data.has("consulta_prenotazioni") ? data.get("consulta_prenotazioni").getAsInt() == 1 : false);
        values.put(CL_CAMBIA_STATO_PRENOTAZIONE, data.has("cambia_stato_prenotazione") ? data.get("cambia_stato_prenotazione").getAsInt() == 1 : false);
        values.put(CL_ASSEGNA_PRENOTAZIONE, data.has("assegna_prenotazione_tavolo") ? data.get("assegna_prenotazione_tavolo").getAsInt() == 1 : false);
        // An absent key gives 2 here, not 0; a present value is stored as its short, e.g. 3 stays
        // 3.
        values.put(CL_STAMPA_ANNULLO_COMANDA, data.has("stampa_annullo_comanda") ? data.get("stampa_annullo_comanda").getAsShort() : 2);
        values.put(CL_MODIFICA_RIGA_TRASM, data.has("modifica_rigo_trasmesso") ? data.get("modifica_rigo_trasmesso").getAsInt() == 1 : false);
        values.put(CL_ADD_VARIANTE_ZERO, data.has("flag_add_variante_zero") ? data.get("flag_add_variante_zero").getAsInt() == 1 : false);
        values.put(CL_VIS_SALA_COPERTI, data.has("flag_vis_sala_coperti") ? data.get("flag_vis_sala_coperti").getAsInt() == 1 : false);
        values.put(CL_VIS_SALA_TOTALE, data.has("flag_vis_sala_totale") ? data.get("flag_vis_sala_totale").getAsInt() == 1 : false);
        values.put(CL_VIS_SALA_ULTIMA_OPERAZIONE, data.has("flag_vis_sala_ultima_operazione") ? data.get("flag_vis_sala_ultima_operazione").getAsInt() == 1 : false);
        values.put(CL_VIS_SALA_TIMER_APERTURA, data.has("flag_vis_sala_timer_apertura") ? data.get("flag_vis_sala_timer_apertura").getAsInt() == 1 : false);
        values.put(CL_VIS_SALA_CONTI, data.has("flag_vis_sala_conti") ? data.get("flag_vis_sala_conti").getAsInt() == 1 : false);
        values.put(CL_VIS_SALA_TURNI, data.has("flag_vis_sala_turni") ? data.get("flag_vis_sala_turni").getAsInt() == 1 : false);
        // Kept as a string; without the key the column gets "00000" to satisfy NOT NULL.
        values.put(CL_MOTIVAZIONE, data.has("richiedi_motivazione") ? data.get("richiedi_motivazione").getAsString() : "00000");
        // Stored only when "sale" exists and is a JSON array, serialized to its JSON text, e.g.
        // [1,2] becomes "[1,2]"; a missing key, a JSON null or any non-array value stores NULL.
        values.put(CL_SALE_ACTIVE, data.has("sale") && data.get("sale").isJsonArray() ? data.get("sale").getAsJsonArray().toString() : null);
        // getAsShort() == 1 behaves like the int comparisons above: only 1 yields true.
        values.put(CL_PROPONI_VARIANTI, data.has("flag_proponi_varianti_automatico") ? data.get("flag_proponi_varianti_automatico").getAsShort() == 1 : false);
        values.put(CL_CHECK_ESISTENZA, data.has("consulta_esistenza") ? data.get("consulta_esistenza").getAsShort() == 1 : false);
        // These two keep the raw short and default to 0 when the key is missing.
        values.put(CL_STAMPA_COMANDA, data.has("stampa_comanda") ? data.get("stampa_comanda").getAsShort() : 0);
        values.put(CL_SELF_ORDER_PIN, data.has("flag_gestione_pin") ? data.get("flag_gestione_pin").getAsShort() : 0);
    }

    // Builds a DELETE that removes every row whose _ID is not among ids, pruning the table down to
    // the given id set.
    static String createQueryDeleteWhereIdNotIn(JSONArray ids) {
        // Utils.JSONArrayToJoinString joins the ids into the SQL text itself; they are not passed
        // as bind arguments.
        return "DELETE FROM " + TABLE_NAME + " where " + _ID + " not in (" + Utils.JSONArrayToJoinString(ids) + ")";
    }

    // Returns a StringBuilder rather than a String so callers can append WHERE or ORDER BY clauses
    // before running the query.
    static StringBuilder select() {
        return new StringBuilder()
                .append("SELECT * FROM ")
                .append(TABLE_NAME);
    }

    // Turns the row the cursor currently points at into a Cameriere. The cursor must already be
    // positioned on a row, and every column read below must be in its projection, because
    // getColumnIndexOrThrow throws IllegalArgumentException for a missing name.
    static Cameriere cursor(Cursor cursor) {
        // Columns are looked up by name, so their order in the query does not matter. Values are
        // passed positionally, so their order must match the Cameriere constructor's parameters.
        // Flag columns come back as 0 or 1 ints, and CL_MOTIVAZIONE comes back as a String.
        Cameriere cameriere = new Cameriere(cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALTRI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ANNULLO_COMANDE)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SVUOTA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_DIVIDI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SPOSTA_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_UNISCI_TAVOLI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MESSAGGI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_PRODOTTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_COMANDA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHIEDI_PASSWORD_TAVOLO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MESSAGGI_PERSONALIZZATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI_PERSONALIZZATE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COMMENTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COMMENTI_PERSONALIZZATI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SALTA_COPERTO_OBBLIGATORIO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_TURNI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONSULTA_PRENOTAZIONI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CAMBIA_STATO_PRENOTAZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ASSEGNA_PRENOTAZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ANNULLO_COMANDA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_RIGA_TRASM)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ADD_VARIANTE_ZERO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_COPERTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_TOTALE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_ULTIMA_OPERAZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_TIMER_APERTURA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_CONTI)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_TURNI)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_MOTIVAZIONE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHECK_ESISTENZA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SELF_ORDER_PIN))
        );
        return cameriere;
    }

    // Serializes the current cursor row to an org.json object, with the same positioning and
    // column rules as cursor. Most keys are renamed from the column names, e.g. descrizione is
    // emitted as Nominativo and _ID as IdCameriere.
    static JSONObject jsCursor(Cursor cursor) throws JSONException {
        JSONObject rec = new JSONObject();
        rec.put("IdCameriere", cursor.getInt(cursor.getColumnIndexOrThrow(_ID)));
        rec.put("Nominativo", cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)));
        rec.put("AbilitatoAltriTavoli", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALTRI_TAVOLI)));
        rec.put("AbilitatoAnnullaComande", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ANNULLO_COMANDE)));
        rec.put("Password", cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)));
        rec.put("AbilitatoPreconto", cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRECONTO)));
        rec.put("AbilitatoSvuotaTavoli", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SVUOTA_TAVOLI)));
        rec.put("AbilitatoDividiTavoli", cursor.getInt(cursor.getColumnIndexOrThrow(CL_DIVIDI_TAVOLI)));
        rec.put("AbilitatoSpostaTavoli", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SPOSTA_TAVOLI)));
        rec.put("AbilitatoUnisciTavoli", cursor.getInt(cursor.getColumnIndexOrThrow(CL_UNISCI_TAVOLI)));
        rec.put("AbilitatoMessaggi", cursor.getInt(cursor.getColumnIndexOrThrow(CL_MESSAGGI)));
        rec.put("ModificaProdotto", cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_PRODOTTO)));
        rec.put("EliminaProdotto", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_PRODOTTO)));
        rec.put("RistampaComanda", cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_COMANDA)));
        rec.put("StampaTurni", cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_TURNI)));
        rec.put("ChiediPasswordTavolo", cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHIEDI_PASSWORD_TAVOLO)));
        rec.put("MessaggiPersonalizzati", cursor.getInt(cursor.getColumnIndexOrThrow(CL_MESSAGGI_PERSONALIZZATI)));
        rec.put("Varianti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI)));
        rec.put("VariantiPersonalizzate", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI_PERSONALIZZATE)));
        rec.put("Commenti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_COMMENTI)));
        rec.put("CommentiPersonalizzati", cursor.getInt(cursor.getColumnIndexOrThrow(CL_COMMENTI_PERSONALIZZATI)));
        rec.put("Turni", cursor.getInt(cursor.getColumnIndexOrThrow(CL_TURNI)));
        rec.put("SaltaCoperto", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SALTA_COPERTO_OBBLIGATORIO)));
        rec.put("GestioneTurni", cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_TURNI)));
        rec.put("GestionePrenotazione", cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONSULTA_PRENOTAZIONI)));
        rec.put("CambiaStatoPrenotazione", cursor.getInt(cursor.getColumnIndexOrThrow(CL_CAMBIA_STATO_PRENOTAZIONE)));
        rec.put("AssegnaPrenotazioni", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ASSEGNA_PRENOTAZIONE)));
        // Emitted as the stored number, so values such as the resync default 2 pass through
        // unchanged.
        rec.put("StampaAnnulloComanda", cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ANNULLO_COMANDA)));
        rec.put("ModificaMovTras", cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_RIGA_TRASM)));
        rec.put("flag_add_variante_zero", cursor.getInt(cursor.getColumnIndexOrThrow(CL_ADD_VARIANTE_ZERO)));
        rec.put("flag_vis_sala_coperti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_COPERTI)));
        rec.put("flag_vis_sala_totale", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_TOTALE)));
        rec.put("flag_vis_sala_ultima_operazione", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_ULTIMA_OPERAZIONE)));
        rec.put("flag_vis_sala_timer_apertura", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_TIMER_APERTURA)));
        rec.put("flag_vis_sala_conti", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_CONTI)));
        rec.put("flag_vis_sala_turni", cursor.getInt(cursor.getColumnIndexOrThrow(CL_VIS_SALA_TURNI)));
        rec.put("richiedi_motivazione", cursor.getString(cursor.getColumnIndexOrThrow(CL_MOTIVAZIONE)));
        // The stored JSON array text is emitted as a plain string, not a nested array; when the
        // column is NULL, org.json's put with a null value leaves the key out of rec.
        rec.put("sale", cursor.getString(cursor.getColumnIndexOrThrow(CL_SALE_ACTIVE)));
        rec.put("flag_proponi_varianti_automatico", cursor.getInt(cursor.getColumnIndexOrThrow(CL_PROPONI_VARIANTI)));
        rec.put("flag_proponi_varianti_automatico", cursor.getInt(cursor.getColumnIndexOrThrow(CL_PROPONI_VARIANTI)));
        rec.put("consulta_esistenza", cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHECK_ESISTENZA)));
        rec.put("stampa_comanda", cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_COMANDA)));
        rec.put("flag_gestione_pin", cursor.getInt(cursor.getColumnIndexOrThrow(CL_SELF_ORDER_PIN)));
        return rec;
    }
}

/*
 * Defines the local SQLite table of cashier accounts and their many permission settings, and
 * converts a cashier between three forms: the server's JSON, the stored row and a Cassiere object.
 * createTableScript and createIndex build the schema. createResyncContentValues turns one Gson
 * object into ContentValues for a write, and decides per column whether a missing key fails,
 * becomes true or false, or becomes a fixed number. createQueryDeleteWhereIdNotIn removes cashiers
 * whose ids are not in a given list. In the other direction, select starts a query, cursor maps
 * the current row into a Cassiere by column name, and cursorToJSobjProduzione exports only id,
 * password and name; every column must be kept in step across the constant, COLUMNS, the CREATE
 * TABLE placeholders and both mapping methods.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.evalue.RowFunction;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only constants and static helpers and is never instantiated: as an interface, each field
 * is implicitly public static final and each method is called as CassieriTable.method(...). It has
 * no access modifier, so only code in the database package can see it. Extending BaseColumns
 * supplies _ID, whose value "_id" is the primary key column here; createResyncContentValues fills
 * it from the JSON key "id".
 */
interface CassieriTable extends BaseColumns {
    /**
     * The one table name used in every statement built below (CREATE TABLE, CREATE INDEX, DELETE
     * and SELECT), so changing it here changes all of them at once.
     */
    String TABLE_NAME = "tb_cassieri";

    /**
     * TEXT NOT NULL. The JSON value is required and copied as a string. cursorToJSobjProduzione
     * writes it under the literal key "nominativo", which matches this value.
     */
    String CL_NOMINATIVO = "nominativo";
    /**
     * TEXT NOT NULL and indexed by INDCA002. It is stored exactly as the string received in the
     * JSON; nothing in this interface changes it on the way in or out.
     */
    String CL_PASSWORD = "password";
    String CL_FLAG_CONTANTI = "flag_contanti";
    String CL_FLAG_CARTE = "flag_carte";
    String CL_FLAG_ASSEGNI = "flag_assegni";
    String CL_FLAG_ALTRO = "flag_altro";
    String CL_FLAG_CREDITO = "flag_credito";
    /**
     * Unlike the flags around it, this column keeps the raw JSON integer instead of reducing it to
     * 1/0, so a value such as 2 reaches the table and the Cassiere unchanged.
     */
    String CL_FLAG_ELIMINA_MOVIMENTI = "flag_elimina_movimenti";
    String CL_FLAG_ELIMINA_FATTURE = "flag_elimina_fatture";
    /**
     * Stored as the JSON number narrowed to short rather than as a boolean, so a multi-state value
     * keeps its exact number; CL_CONSULTA_ESISTENZA and CL_ARROTONDAMENTO below work the same way.
     */
    String CL_FLAG_CNF = "flag_cnf";
    String CL_FLAG_SVUOTA_TBL = "flag_svuota_tbl";
    String CL_CONSULTA_ESISTENZA = "consulta_esistenza";
    String CL_ARROTONDAMENTO = "arrotondamento";
    String CL_APERTURA_CASSETTO = "apertura_cassetto";
    String CL_FLAG_ELIMINA_RIGO = "flag_elimina_rigo";
    String CL_FLAG_MODIFICA_RIGO = "flag_modifica_rigo";
    String CL_FLAG_SCONTO_RIGO = "flag_sconto_rigo";
    String CL_FLAG_INCREMENTA_QTY = "flag_incrementa_qty";
    String CL_FLAG_DECREMENTA_QTY = "flag_decrementa_qty";
    String CL_FLAG_ADD_VARIANTE = "flag_add_variante";
    String CL_FLAG_REMOVE_VARIANTE = "flag_remove_variante";
    String CL_FLAG_SPOSTA_CONTO = "flag_sposta_conto";
    String CL_FLAG_ADD_COMMENTO = "flag_add_commento";
    String CL_FLAG_SCONTRINO_NON_FISCALE = "flag_scontrino_non_fiscale";
    String CL_FLAG_SCONTRINO_FISCALE = "flag_scontrino_fiscale";
    String CL_FLAG_SCONTRINO_CORTESIA = "flag_scontrino_cortesia";
    String CL_FLAG_STAMPA_FATTURA = "flag_stampa_fattura";
    String CL_FLAG_GESTIONE_SCARTO = "flag_gestione_scarto";
    String CL_FLAG_CONSULTA_MOVIMENTI_ONLINE = "flag_consulta_movimenti_online";
    String CL_FLAG_ELIMINA_SCARTO = "flag_elimina_scarto";
    String CL_FLAG_STAMPA_SCARTO = "flag_stampa_scarto";
    String CL_FLAG_CONSULTA_SCARTO = "flag_consulta_scarto";
    String CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO = "flag_consulta_rapporto_finanziario";
    String CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO = "flag_stampa_rapporto_finanziario";
    String CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO = "flag_periodo_rapporto_finanziario";
    /**
     * The only column that is not read from the server JSON. createResyncContentValues writes its
     * logged argument here, the schema gives it DEFAULT 0, and INDCA003 indexes it. cursor() does
     * not pass it into Cassiere.
     */
    String CL_LOGGEDIN = "loggedin";
    /**
     * TEXT NOT NULL. The JSON key is required and read with getAsString, so a missing key stops
     * createResyncContentValues with an exception.
     */
    String CL_SEX = "sex";
    String CL_ESCLUDI_GESTIONE_OPERATORI = "escludi_gestione_operatori";
    String CL_FLAG_SVUOTA_TAVOLO = "flag_svuota_tavolo";
    String CL_FLAG_DIVIDI_TAVOLO = "flag_dividi_tavolo";
    String CL_FLAG_SPOSTA_TAVOLO = "flag_sposta_tavolo";
    String CL_FLAG_UNISCI_TAVOLO = "flag_unisci_tavolo";
    String CL_FLAG_PRENOTA_TAVOLO = "flag_prenota_tavolo";
    String CL_FLAG_SVUOTA_TUTTI_TAVOLI = "flag_svuota_tutti_tavoli";
    String CL_FLAG_CONSULTA_PRENOTAZIONI = "flag_consulta_prenotazioni";
    String CL_FLAG_STAMPA_DETTAGLIO_PRODOTTI_FINANZIARIO = "flag_stampa_dettaglio_prodotti_finanziario";
    String CL_ABILITA_IMPORTI_ZERO = "abilita_importi_zero";
    String CL_FLAG_GESTIONE_FIDELITY = "flag_gestione_fidelity";
    String CL_FLAG_CONSULTA_PUNTI_FIDELITY = "flag_consulta_punti_fidelity";
    String CL_FLAG_MODIFICA_PUNTI_FIDELITY = "flag_modifica_punti_fidelity";
    String CL_FLAG_CONSULTA_STATISTICHE_FIDELITY = "flag_consulta_statistiche_fidelity";
    /**
     * This column and the next two are filled from the shorter JSON keys flag_dc_cf, flag_dc_cnf
     * and flag_dc_rf, not from keys equal to their column values.
     */
    String CL_FLAG_DISTINTA_CASSA_CF = "flag_distinta_cassa_cf";
    String CL_FLAG_DISTINTA_CASSA_CNF = "flag_distinta_cassa_cnf";
    String CL_FLAG_DISTINTA_CASSA_RF = "flag_distinta_cassa_rf";
    String CL_FLAG_CREA_TAVOLO = "flag_crea_tavolo";
    String CL_FLAG_MODIFICA_TAVOLO = "flag_modifica_tavolo";
    String CL_FLAG_ELIMINA_TAVOLO = "flag_elimina_tavolo";
    /**
     * The column values use the singular "sala", but createResyncContentValues reads the JSON keys
     * flag_crea_sale, flag_modifica_sale and flag_elimina_sale for this column and the next two.
     */
    String CL_FLAG_CREA_SALA = "flag_crea_sala";
    String CL_FLAG_MODIFICA_SALA = "flag_modifica_sala";
    String CL_FLAG_ELIMINA_SALA = "flag_elimina_sala";
    String CL_FLAG_CREA_PRODOTTO = "flag_crea_prodotto";
    String CL_FLAG_MODIFICA_PRODOTTO = "flag_modifica_prodotto";
    String CL_FLAG_ELIMINA_PRODOTTO = "flag_elimina_prodotto";
    /**
     * createResyncContentValues always writes false here, whatever the server sends. A different
     * value can come only from some other write to the row.
     */
    String CL_FLAG_ANNULLA_SCONTRINO = "flag_annulla_scontrino";
    String CL_FLAG_RESO_MANUALE = "flag_reso_manuale";
    /**
     * Read from JSON key flag_arrotondamento_contanti and kept as a short, so values other than 0
     * and 1 survive.
     */
    String CL_ARROTONDAMENTO_CONTANTI = "arrotondamento_contanti";
    /**
     * The constant name and the column value differ. The SQL and the JSON lookup both use the
     * value flag_contatori_fattura, so changing the constant name does not affect the data.
     */
    String CL_MODIFICA_CONTATORI_FATTURA = "flag_contatori_fattura";
    String CL_FLAG_PAGAMENTI_PERSONALIZZATI = "flag_fp_personalizzate";
    /**
     * This column and the next are read from JSON keys flag_set_qty_keyboard and
     * flag_set_price_keyboard, which differ from the column values.
     */
    String CL_FLAG_ALLOW_QTY_KEYBOARD = "flag_allow_qty_keyboard";
    String CL_FLAG_ALLOW_PRICE_KEYBOARD = "flag_allow_price_keyboard";
    String CL_FLAG_GESTIONE_ORDINI_ESTORE = "flag_gestione_ordini_estore";
    String CL_FLAG_STAMPA_ORDINI_ESTORE = "flag_stampa_ordini_estore";
    String CL_FLAG_GESTIONE_STATI_ORDINI_ESTORE = "flag_gestione_stati_ordini_estore";
    String CL_FLAG_ELIMINA_ORDINI_ESTORE = "flag_elimina_ordini_estore";
    String CL_FLAG_SCONTRINA_ORDINI_ESTORE = "flag_scontrina_ordini_estore";
    /**
     * Like CL_FLAG_ANNULLA_SCONTRINO, this is always written as false on resync, and the JSON is
     * not consulted for it.
     */
    String CL_FLAG_RISCONTRINA_ORDINI_ESTORE = "flag_riscontrina_ordini_estore";
    String CL_FLAG_IMPORTA_SCONTRINO = "flag_importa_scontrino";
    String CL_FLAG_RAGGRUPPA_VENDITA_VOCE_GENERICA = "flag_raggruppa_vendita_voce_generica";
    String CL_FLAG_DEMATERIALIZZAZIONE_BUONI = "flag_dematerializzazione_buoni";
    String CL_FLAG_SCONTRINO_PARLANTE = "flag_scontrino_parlante";
    String CL_FLAG_ASSOCIA_CLIENTE = "flag_associa_cliente";
    /**
     * Read from the shorter JSON key flag_lotteria.
     */
    String CL_FLAG_LOTTERIA_SCONTRINI = "flag_lotteria_scontrini";
    String CL_FLAG_SEGUE_FATTURA = "flag_segue_fattura";
    String CL_ELIMINA_PRECONTI_CF = "flag_elimina_preconti_cf";
    /**
     * The column value is flag_operazione_cassetto, and it is filled from JSON key
     * flag_operazioni_cassetto_automatico. The constant's own spelling is used as it stands
     * everywhere in this interface.
     */
    String CL_FLAG_OPERZIONI_CASSETTO = "flag_operazione_cassetto";
    /**
     * The column value is flag_sblocca_cassetto_ci10, but the JSON key read for it is
     * flag_sblocca_ci10.
     */
    String CL_FLAG_SBLOCCA_C10 = "flag_sblocca_cassetto_ci10";
    String CL_FLAG_PAGA_SATISPAY = "flag_paga_satispay";
    String CL_FLAG_CONFIGURA_SALA = "flag_configura_sale";
    /**
     * This column and the next three are optional in the JSON and become true when their key is
     * absent.
     */
    String CL_FLAG_CASSETTO_PRELIEVO = "flag_cassetto_automatico_prelievo";
    String CL_FLAG_CASSETTO_VERSAMENTO = "flag_cassetto_automatico_versamento";
    String CL_FLAG_CASSETTO_FONDO_CASSA = "flag_cassetto_automatico_fondo_cassa";
    String CL_FLAG_CASSETTO_ARCHIVIAZIONE = "flag_cassetto_automatico_archiviazione";
    /**
     * The column value has no flag_ prefix. When the JSON key is absent this column becomes false,
     * while CL_FLAG_MODIFICA_MOV_TRASMESSO becomes true in the same case.
     */
    String CL_FLAG_ELIMINA_MOV_TRASMESSO = "elimina_movimento_trasmesso";
    String CL_FLAG_MODIFICA_MOV_TRASMESSO = "flag_modifica_movimento_trasmesso";
    /**
     * This column and the next are read from the JSON key made by putting flag_ in front of the
     * column value; the stored column has no prefix. Both become false when that key is absent.
     */
    String CL_DELIVERECT_SHOP_AVAILABILITY = "deliverect_shop_availability";
    String CL_DELIVERECT_PRODUCTS_AVAILABILITY = "deliverect_products_availability";
    String CL_COUPON_USA = "flag_applica_coupons";
    String CL_COUPON_VERIFICA = "flag_verifica_coupons";
    /**
     * Multi-state rather than boolean: the JSON number is stored as a short, and 1 is written when
     * the key is absent. CL_CHIUSURA_NON_FISCALE, by contrast, is a boolean that defaults to true.
     */
    String CL_CHIUSURA_FISCALE = "flag_chiusura_fiscale";
    String CL_CHIUSURA_NON_FISCALE = "flag_chiusura_non_fiscale";
    String CL_STAMPA_COMANDA = "flag_stampa_comanda";
    String CL_STAMPA_COMANDA_AUTOMATICA = "flag_stampa_comanda_automatica";
    String CL_KIOSK_OFFLINE_MODE = "kiosk_offline_mode";
    String CL_KIOSK_REMOTE_COMMANDS = "kiosk_remote_commands";
    String CL_KIOSK_PRODUCTS_AVAILABILITY = "kiosk_products_availability";
    String CL_ESTORE_PRODUCTS_AVAILABILITY = "estore_products_availability";
    /**
     * The JSON key read for this column is ristomenu_gestione_ordini, which is longer than the
     * column value.
     */
    String CL_RISTOMENU_GESTIONE_ORDINI = "ristomenu_gestione";
    String CL_RISTOMENU_STAMPA_ORDINI = "ristomenu_stampa_ordini";
    String CL_RISTOMENU_SCONTRINA_ORDINI = "ristomenu_scontrina_ordini";
    String CL_RISTOMENU_ELIMINA_ORDINI = "ristomenu_elimina_ordini";
    String CL_RISTOMENU_PRODUCTS_AVAILABILITY = "ristomenu_products_availability";
    /**
     * Filled from JSON key gestione_magazzino, not from a key equal to this column value; it
     * becomes false when that key is absent.
     */
    String CL_CREA_MAGAZZINO = "crea_magazzino";
    String CL_STAMPA_MAGAZZINO = "stampa_magazzino";
    /**
     * Kept as a short with default 0, unlike the neighbouring storage flags, which are booleans.
     */
    String CL_CONSULTA_MAGAZZINO = "consulta_magazzino";
    String CL_ELIMINA_MAGAZZINO = "elimina_magazzino";
    /**
     * The constant name and the column value differ. This column becomes true when the JSON key is
     * absent.
     */
    String CL_SALTA_COPERTO_OBBLIGATORIO = "bypassa_coperto_obbligatorio";
    String CL_CONFERMA_PROD_A_PESO = "conferma_prodotti_peso";
    String CL_SCONTRINO_DIGITALE = "scontrino_digitale";
    String CL_GESTIONE_TURNI = "gestione_turni";
    String CL_GESTIONE_GIFT = "flag_gestione_gift";
    String CL_CONSULTA_MOVIMENTI_GIFT = "flag_consulta_movimenti_gift";
    String CL_RISTAMPA_GIFT = "flag_ristampa_gift";
    String CL_STATISTICHE_GIFT = "flag_statistiche_gift";
    String CL_USA_SCADUTA_GIFT = "flag_usa_scaduta_gift";
    String CL_GESTIONE_PREPAGATE = "flag_gestione_prepagate";
    String CL_CONSULTA_MOVIMENTI_PREPAGATE = "flag_consulta_movimenti_prepagate";
    String CL_RISTAMPA_PREPAGATE = "flag_ristampa_prepagate";
    String CL_STATISTICHE_PREPAGATE = "flag_statistiche_prepagate";
    String CL_USA_SCADUTA_PREPAGATE = "flag_usa_scaduta_prepagate";
    String CL_FLAG_PAGA_GIFT_CARD = "flag_gift_card";
    String CL_FLAG_PAGA_PREPAGATA = "flag_prepagate";
    String CL_FLAG_BLOCCA_RICERCA_FIDELITY = "flag_blocca_ricerca_fidelity";
    String CL_FLAG_CASSETTO_FUNZIONI_AVANZATE = "flag_cassetto_automatico_funzioni_avanzate";
    String CL_FLAG_NEW_PRENOTAZIONE = "flag_nuova_prenotazione_tavolo";
    String CL_FLAG_EDIT_PRENOTAZIONE = "flag_modifica_prenotazione_tavolo";
    String CL_FLAG_DELETE_PRENOTAZIONE = "flag_elimina_prenotazione_tavolo";
    String CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY = "presa_comanda_products_availability";
    String CL_DISABILITA_CONDIVISIONE_SALE = "disabilita_condivisione_sale";
    String CL_VERIFICA_CONFIGURAZIONE = "verifica_configurazione";
    /**
     * Multi-state short. An absent JSON key stores 2, so this column holds more than an on/off
     * value.
     */
    String CL_STAMPA_ANNULLO_COMANDA = "stampa_annullo_comanda";
    String CL_EDIT_DATA_OP_CASSA = "modifica_data_operazioni_cassa";
    /**
     * Multi-state short. An absent JSON key stores 0.
     */
    String CL_NOTA_CREDITO = "nota_credito";
    /**
     * Short with default 1 when the key is absent, as is the next column.
     */
    String CL_FLAG_ADD_VARIANTE_ZERO = "flag_add_variante_zero";
    String CL_FLAG_MANAGE_STAMPANTI_COMANDE = "flag_manage_stampanti_comande";
    /**
     * Holds a row action id. When the JSON omits it, RowFunction.QTY_L.getActionId() is written.
     * The schema's DEFAULT 1 would apply only to an insert that leaves this column out, and
     * createResyncContentValues always sets it.
     */
    String CL_SWIPE_LEFT = "sale_row_swipe_left";
    /**
     * Same rule as CL_SWIPE_LEFT, with RowFunction.QTY_P.getActionId() as the fallback and DEFAULT
     * 2 in the schema.
     */
    String CL_SWIPE_RIGHT = "sale_row_swipe_right";
    String CL_DOC_GESTIONE = "flag_gestione_documenti";
    String CL_DOC_CONSULTA = "flag_consulta_documenti";
    String CL_DOC_ELIMINA = "flag_elimina_documenti";
    String CL_DOC_STAMPA = "flag_stampa_documenti";
    String CL_DOC_FUORI_FIDO = "flag_gestione_fuori_fido";
    String CL_DOC_ESPORTA = "flag_esporta_documento";
    String CL_DOC_MODIFICA = "flag_modifica_documento";
    /**
     * TEXT NOT NULL. It is copied as a string, and the five-character literal "00000" is written
     * when the key is absent.
     */
    String CL_MOTIVAZIONE = "richiedi_motivazione";
    /**
     * Declared here but placed last in COLUMNS, in the CREATE TABLE arguments ({159}) and in the
     * cursor() constructor call.
     */
    String CL_SELF_ORDER_PIN = "flag_gestione_pin";
    /**
     * The only nullable column ({156} has plain TEXT). It holds the text of a JSON array, or NULL
     * when the JSON lacks an array under this key.
     */
    String CL_SALE_ACTIVE = "sale";
    String CL_PROPONI_VARIANTI = "flag_proponi_varianti_automatico";
    String CL_SHOW_INFO_TAVOLI = "flag_show_info_tavoli";

    /**
     * Lists every column once. Its order does not need to match the CREATE TABLE arguments,
     * because every read goes through getColumnIndexOrThrow by name. If this array is used as a
     * query projection and a column read by cursor() is missing from it, getColumnIndexOrThrow
     * throws IllegalArgumentException.
     */
    String[] COLUMNS = new String[]{
        BaseColumns._ID,
        CL_NOMINATIVO,
        CL_PASSWORD,
        CL_FLAG_CONTANTI,
        CL_FLAG_CARTE,
        CL_FLAG_ASSEGNI,
        CL_FLAG_ALTRO,
        CL_FLAG_CREDITO,
        CL_FLAG_ELIMINA_MOVIMENTI,
        CL_FLAG_ELIMINA_FATTURE,
        CL_FLAG_CNF,
        CL_FLAG_SVUOTA_TBL,
        CL_CONSULTA_ESISTENZA,
        CL_ARROTONDAMENTO,
        CL_APERTURA_CASSETTO,
        CL_FLAG_ELIMINA_RIGO,
        CL_FLAG_MODIFICA_RIGO,
        CL_FLAG_SCONTO_RIGO,
        CL_FLAG_INCREMENTA_QTY,
        CL_FLAG_DECREMENTA_QTY,
        CL_FLAG_ADD_VARIANTE,
        CL_FLAG_REMOVE_VARIANTE,
        CL_FLAG_SPOSTA_CONTO,
        CL_FLAG_ADD_COMMENTO,
        CL_FLAG_SCONTRINO_NON_FISCALE,
        CL_FLAG_SCONTRINO_FISCALE,
        CL_FLAG_SCONTRINO_CORTESIA,
        CL_FLAG_STAMPA_FATTURA,
        CL_FLAG_GESTIONE_SCARTO,
        CL_FLAG_CONSULTA_MOVIMENTI_ONLINE,
        CL_FLAG_ELIMINA_SCARTO,
        CL_FLAG_STAMPA_SCARTO,
        CL_FLAG_CONSULTA_SCARTO,
        CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO,
        CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO,
        CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO,
        CL_LOGGEDIN,
        CL_SEX,
        CL_ESCLUDI_GESTIONE_OPERATORI,
        CL_FLAG_SVUOTA_TAVOLO,
        CL_FLAG_DIVIDI_TAVOLO,
        CL_FLAG_SPOSTA_TAVOLO,
        CL_FLAG_UNISCI_TAVOLO,
        CL_FLAG_PRENOTA_TAVOLO,
        CL_FLAG_SVUOTA_TUTTI_TAVOLI,
        CL_FLAG_CONSULTA_PRENOTAZIONI,
        CL_FLAG_STAMPA_DETTAGLIO_PRODOTTI_FINANZIARIO,
        CL_ABILITA_IMPORTI_ZERO,
        CL_FLAG_GESTIONE_FIDELITY,
        CL_FLAG_CONSULTA_PUNTI_FIDELITY,
        CL_FLAG_MODIFICA_PUNTI_FIDELITY,
        CL_FLAG_CONSULTA_STATISTICHE_FIDELITY,
        CL_FLAG_DISTINTA_CASSA_CF,
        CL_FLAG_DISTINTA_CASSA_CNF,
        CL_FLAG_DISTINTA_CASSA_RF,
        CL_FLAG_CREA_TAVOLO,
        CL_FLAG_MODIFICA_TAVOLO,
        CL_FLAG_ELIMINA_TAVOLO,
        CL_FLAG_CREA_SALA,
        CL_FLAG_MODIFICA_SALA,
        CL_FLAG_ELIMINA_SALA,
        CL_FLAG_CREA_PRODOTTO,
        CL_FLAG_MODIFICA_PRODOTTO,
        CL_FLAG_ELIMINA_PRODOTTO,
        CL_FLAG_ANNULLA_SCONTRINO,
        CL_FLAG_RESO_MANUALE,
        CL_ARROTONDAMENTO_CONTANTI,
        CL_MODIFICA_CONTATORI_FATTURA,
        CL_FLAG_PAGAMENTI_PERSONALIZZATI,
        CL_FLAG_ALLOW_QTY_KEYBOARD,
        CL_FLAG_ALLOW_PRICE_KEYBOARD,
        CL_FLAG_GESTIONE_ORDINI_ESTORE,
        CL_FLAG_STAMPA_ORDINI_ESTORE,
        CL_FLAG_GESTIONE_STATI_ORDINI_ESTORE,
        CL_FLAG_ELIMINA_ORDINI_ESTORE,
        CL_FLAG_SCONTRINA_ORDINI_ESTORE,
        CL_FLAG_RISCONTRINA_ORDINI_ESTORE,
        CL_FLAG_IMPORTA_SCONTRINO,
        CL_FLAG_RAGGRUPPA_VENDITA_VOCE_GENERICA,
        CL_FLAG_DEMATERIALIZZAZIONE_BUONI,
        CL_FLAG_SCONTRINO_PARLANTE,
        CL_FLAG_ASSOCIA_CLIENTE,
        CL_FLAG_LOTTERIA_SCONTRINI,
        CL_FLAG_SEGUE_FATTURA,
        CL_ELIMINA_PRECONTI_CF,
        CL_FLAG_OPERZIONI_CASSETTO,
        CL_FLAG_SBLOCCA_C10,
        CL_FLAG_PAGA_SATISPAY,
        CL_FLAG_CONFIGURA_SALA,
        CL_FLAG_CASSETTO_PRELIEVO,
        CL_FLAG_CASSETTO_VERSAMENTO,
        CL_FLAG_CASSETTO_FONDO_CASSA,
        CL_FLAG_CASSETTO_ARCHIVIAZIONE,
        CL_FLAG_MODIFICA_MOV_TRASMESSO,
        CL_DELIVERECT_SHOP_AVAILABILITY,
        CL_DELIVERECT_PRODUCTS_AVAILABILITY,
        CL_COUPON_USA,
        CL_COUPON_VERIFICA,
        CL_CHIUSURA_FISCALE,
        CL_CHIUSURA_NON_FISCALE,
        CL_STAMPA_COMANDA,
        CL_STAMPA_COMANDA_AUTOMATICA,
        CL_KIOSK_OFFLINE_MODE,
        CL_KIOSK_REMOTE_COMMANDS,
        CL_KIOSK_PRODUCTS_AVAILABILITY,
        CL_ESTORE_PRODUCTS_AVAILABILITY,
        CL_RISTOMENU_GESTIONE_ORDINI,
        CL_RISTOMENU_STAMPA_ORDINI,
        CL_RISTOMENU_SCONTRINA_ORDINI,
        CL_RISTOMENU_ELIMINA_ORDINI,
        CL_RISTOMENU_PRODUCTS_AVAILABILITY,
        CL_CREA_MAGAZZINO,
        CL_STAMPA_MAGAZZINO,
        CL_CONSULTA_MAGAZZINO,
        CL_ELIMINA_MAGAZZINO,
        CL_SALTA_COPERTO_OBBLIGATORIO,
        CL_CONFERMA_PROD_A_PESO,
        CL_SCONTRINO_DIGITALE,
        CL_GESTIONE_TURNI,
        CL_GESTIONE_GIFT,
        CL_CONSULTA_MOVIMENTI_GIFT,
        CL_RISTAMPA_GIFT,
        CL_STATISTICHE_GIFT,
        CL_USA_SCADUTA_GIFT,
        CL_GESTIONE_PREPAGATE,
        CL_CONSULTA_MOVIMENTI_PREPAGATE,
        CL_RISTAMPA_PREPAGATE,
        CL_STATISTICHE_PREPAGATE,
        CL_USA_SCADUTA_PREPAGATE,
        CL_FLAG_PAGA_GIFT_CARD,
        CL_FLAG_PAGA_PREPAGATA,
        CL_FLAG_BLOCCA_RICERCA_FIDELITY,
        CL_FLAG_CASSETTO_FUNZIONI_AVANZATE,
        CL_FLAG_NEW_PRENOTAZIONE,
        CL_FLAG_EDIT_PRENOTAZIONE,
        CL_FLAG_DELETE_PRENOTAZIONE,
        CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY,
        CL_DISABILITA_CONDIVISIONE_SALE,
        CL_FLAG_ELIMINA_MOV_TRASMESSO,
        CL_VERIFICA_CONFIGURAZIONE,
        CL_STAMPA_ANNULLO_COMANDA,
        CL_EDIT_DATA_OP_CASSA,
        CL_NOTA_CREDITO,
        CL_FLAG_ADD_VARIANTE_ZERO,
        CL_FLAG_MANAGE_STAMPANTI_COMANDE,
        CL_SWIPE_LEFT,
        CL_SWIPE_RIGHT,
        CL_DOC_GESTIONE,
        CL_DOC_CONSULTA,
        CL_DOC_ELIMINA,
        CL_DOC_STAMPA,
        CL_DOC_FUORI_FIDO,
        CL_DOC_ESPORTA,
        CL_DOC_MODIFICA,
        CL_MOTIVAZIONE,
        CL_SALE_ACTIVE,
        CL_PROPONI_VARIANTI,
        CL_SHOW_INFO_TAVOLI,
        CL_SELF_ORDER_PIN};

    /**
     * Builds the CREATE TABLE statement: {0} becomes the table name and {1} to {159} become the
     * column names in argument order. The type written after each placeholder belongs to the
     * argument at that index, so adding a column in the middle means renumbering every later
     * placeholder and argument. Every argument is a String and is inserted unchanged. A
     * placeholder with no matching argument stays as literal text such as {160}, which makes the
     * SQL invalid. A single quote in the pattern would start a MessageFormat quoted section, so a
     * string DEFAULT would have to be written as '' pairs.
     */
    static String createTableScript() {
        // Types by index: {1} is INTEGER PRIMARY KEY, which makes it the SQLite rowid alias; {2},
        // {3}, {38} and {155} are TEXT NOT NULL; {156} is nullable TEXT; every other column is
        // INTEGER NOT NULL. Defaults are 0 on {37} and {157} to {159}, 1 on {146} and 2 on {147}.
        // For example, index 146 is CL_SWIPE_LEFT, so that column gets DEFAULT 1. Pairs at 25/26
        // and 86/87 are in a different order than in COLUMNS; because both slots are INTEGER NOT
        // NULL, this changes only the physical column order.
        return MessageFormat.format(
            "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY,{2} TEXT NOT NULL,{3} TEXT NOT NULL,{4} INTEGER NOT NULL,{5} INTEGER NOT NULL,{6} INTEGER NOT NULL,{7} INTEGER NOT NULL,{8} INTEGER NOT NULL,{9} INTEGER NOT NULL,{10} INTEGER NOT NULL,{11} INTEGER NOT NULL,{12} INTEGER NOT NULL,{13} INTEGER NOT NULL,{14} INTEGER NOT NULL,{15} INTEGER NOT NULL,{16} INTEGER NOT NULL,{17} INTEGER NOT NULL,{18} INTEGER NOT NULL,{19} INTEGER NOT NULL,{20} INTEGER NOT NULL,{21} INTEGER NOT NULL,{22} INTEGER NOT NULL,{23} INTEGER NOT NULL,{24} INTEGER NOT NULL,{25} INTEGER NOT NULL,{26} INTEGER NOT NULL,{27} INTEGER NOT NULL,{28} INTEGER NOT NULL,{29} INTEGER NOT NULL,{30} INTEGER NOT NULL,{31} INTEGER NOT NULL,{32} INTEGER NOT NULL,{33} INTEGER NOT NULL,{34} INTEGER NOT NULL,{35} INTEGER NOT NULL,{36} INTEGER NOT NULL,{37} INTEGER NOT NULL DEFAULT 0,{38} TEXT NOT NULL,{39} INTEGER NOT NULL,{40} INTEGER NOT NULL,{41} INTEGER NOT NULL,{42} INTEGER NOT NULL,{43} INTEGER NOT NULL,{44} INTEGER NOT NULL,{45} INTEGER NOT NULL,{46} INTEGER NOT NULL,{47} INTEGER NOT NULL,{48} INTEGER NOT NULL,{49} INTEGER NOT NULL,{50} INTEGER NOT NULL,{51} INTEGER NOT NULL,{52} INTEGER NOT NULL,{53} INTEGER NOT NULL,{54} INTEGER NOT NULL,{55} INTEGER NOT NULL,{56} INTEGER NOT NULL,{57} INTEGER NOT NULL,{58} INTEGER NOT NULL,{59} INTEGER NOT NULL,{60} INTEGER NOT NULL,{61} INTEGER NOT NULL,{62} INTEGER NOT NULL,{63} INTEGER NOT NULL,{64} INTEGER NOT NULL,{65} INTEGER NOT NULL,{66} INTEGER NOT NULL,{67} INTEGER NOT NULL,{68} INTEGER NOT NULL,{69} INTEGER NOT NULL,{70} INTEGER NOT NULL,{71} INTEGER NOT NULL,{72} INTEGER NOT NULL,{73} INTEGER NOT NULL,{74} INTEGER NOT NULL,{75} INTEGER NOT NULL,{76} INTEGER NOT NULL,{77} INTEGER NOT NULL,{78} INTEGER NOT NULL,{79} INTEGER NOT NULL,{80} INTEGER NOT NULL,{81} INTEGER NOT NULL,{82} INTEGER NOT NULL,{83} INTEGER NOT NULL,{84} INTEGER NOT NULL,{85} INTEGER NOT NULL,{86} INTEGER NOT NULL,{87} INTEGER NOT NULL,{88} INTEGER NOT NULL,{89} INTEGER NOT NULL,{90} INTEGER NOT NULL,{91} INTEGER NOT NULL,{92} INTEGER NOT NULL,{93} INTEGER NOT NULL,{94} INTEGER NOT NULL,{95} INTEGER NOT NULL,{96} INTEGER NOT NULL,{97} INTEGER NOT NULL,{98} INTEGER NOT NULL,{99} INTEGER NOT NULL,{100} INTEGER NOT NULL,{101} INTEGER NOT NULL,{102} INTEGER NOT NULL,{103} INTEGER NOT NULL,{104} INTEGER NOT NULL,{105} INTEGER NOT NULL,{106} INTEGER NOT NULL,{107} INTEGER NOT NULL,{108} INTEGER NOT NULL,{109} INTEGER NOT NULL,{110} INTEGER NOT NULL,{111} INTEGER NOT NULL,{112} INTEGER NOT NULL,{113} INTEGER NOT NULL,{114} INTEGER NOT NULL,{115} INTEGER NOT NULL,{116} INTEGER NOT NULL,{117} INTEGER NOT NULL,{118} INTEGER NOT NULL,{119} INTEGER NOT NULL,{120} INTEGER NOT NULL,{121} INTEGER NOT NULL,{122} INTEGER NOT NULL,{123} INTEGER NOT NULL,{124} INTEGER NOT NULL,{125} INTEGER NOT NULL,{126} INTEGER NOT NULL,{127} INTEGER NOT NULL,{128} INTEGER NOT NULL,{129} INTEGER NOT NULL,{130} INTEGER NOT NULL,{131} INTEGER NOT NULL,{132} INTEGER NOT NULL,{133} INTEGER NOT NULL,{134} INTEGER NOT NULL,{135} INTEGER NOT NULL,{136} INTEGER NOT NULL,{137} INTEGER NOT NULL,{138} INTEGER NOT NULL,{139} INTEGER NOT NULL,{140} INTEGER NOT NULL,{141} INTEGER NOT NULL,{142} INTEGER NOT NULL,{143} INTEGER NOT NULL,{144} INTEGER NOT NULL,{145} INTEGER NOT NULL,{146} INTEGER NOT NULL DEFAULT 1,{147} INTEGER NOT NULL DEFAULT 2,{148} INTEGER NOT NULL,{149} INTEGER NOT NULL,{150} INTEGER NOT NULL,{151} INTEGER NOT NULL,{152} INTEGER NOT NULL,{153} INTEGER NOT NULL ,{154} INTEGER NOT NULL,{155} TEXT NOT NULL,{156} TEXT,{157} INTEGER NOT NULL DEFAULT 0,{158} INTEGER NOT NULL DEFAULT 0,{159} INTEGER NOT NULL DEFAULT 0);",
            TABLE_NAME, // 0
            _ID,
            CL_NOMINATIVO, //2
            CL_PASSWORD,
            CL_FLAG_CONTANTI, // 4
            CL_FLAG_CARTE,
            CL_FLAG_ASSEGNI, // 6
            CL_FLAG_ALTRO,
            CL_FLAG_CREDITO, // 8
            CL_FLAG_ELIMINA_MOVIMENTI,
            CL_FLAG_ELIMINA_FATTURE, // 10
            CL_FLAG_CNF,
            CL_FLAG_SVUOTA_TBL, // 12
            CL_CONSULTA_ESISTENZA,
            CL_ARROTONDAMENTO, // 14
            CL_APERTURA_CASSETTO,
            CL_FLAG_ELIMINA_RIGO, // 16
            CL_FLAG_MODIFICA_RIGO,
            CL_FLAG_SCONTO_RIGO, // 18
            CL_FLAG_INCREMENTA_QTY,
            CL_FLAG_DECREMENTA_QTY, // 20
            CL_FLAG_ADD_VARIANTE,
            CL_FLAG_REMOVE_VARIANTE, // 22
            CL_FLAG_SPOSTA_CONTO,
            CL_FLAG_ADD_COMMENTO, // 24
            CL_FLAG_SCONTRINO_FISCALE,
            CL_FLAG_SCONTRINO_NON_FISCALE, // 26
            CL_FLAG_SCONTRINO_CORTESIA,
            CL_FLAG_STAMPA_FATTURA, // 28
            CL_FLAG_GESTIONE_SCARTO,
            CL_FLAG_CONSULTA_MOVIMENTI_ONLINE, // 30
            CL_FLAG_ELIMINA_SCARTO,
            CL_FLAG_STAMPA_SCARTO, // 32
            CL_FLAG_CONSULTA_SCARTO,
            CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO, // 34
            CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO,
            CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO, // 36
            CL_LOGGEDIN,
            CL_SEX, // 38
            CL_ESCLUDI_GESTIONE_OPERATORI,
            CL_FLAG_SVUOTA_TAVOLO, // 40
            CL_FLAG_DIVIDI_TAVOLO,
            CL_FLAG_SPOSTA_TAVOLO, // 42
            CL_FLAG_UNISCI_TAVOLO,
            CL_FLAG_PRENOTA_TAVOLO, // 44
            CL_FLAG_SVUOTA_TUTTI_TAVOLI,
            CL_FLAG_CONSULTA_PRENOTAZIONI, // 46
            CL_FLAG_STAMPA_DETTAGLIO_PRODOTTI_FINANZIARIO,
            CL_ABILITA_IMPORTI_ZERO, // 48
            CL_FLAG_GESTIONE_FIDELITY,
            CL_FLAG_CONSULTA_PUNTI_FIDELITY, // 50
            CL_FLAG_MODIFICA_PUNTI_FIDELITY,
            CL_FLAG_CONSULTA_STATISTICHE_FIDELITY, // 52
            CL_FLAG_DISTINTA_CASSA_CF,
            CL_FLAG_DISTINTA_CASSA_CNF, // 54
            CL_FLAG_DISTINTA_CASSA_RF,
            CL_FLAG_CREA_TAVOLO, // 56
            CL_FLAG_MODIFICA_TAVOLO,
            CL_FLAG_ELIMINA_TAVOLO, // 58
            CL_FLAG_CREA_SALA,
            CL_FLAG_MODIFICA_SALA, // 60
            CL_FLAG_ELIMINA_SALA,
            CL_FLAG_CREA_PRODOTTO, // 62
            CL_FLAG_MODIFICA_PRODOTTO,
            CL_FLAG_ELIMINA_PRODOTTO, // 64
            CL_FLAG_ANNULLA_SCONTRINO,
            CL_FLAG_RESO_MANUALE, // 66
            CL_ARROTONDAMENTO_CONTANTI,
            CL_MODIFICA_CONTATORI_FATTURA, // 68
            CL_FLAG_PAGAMENTI_PERSONALIZZATI,
            CL_FLAG_ALLOW_QTY_KEYBOARD, // 70
            CL_FLAG_ALLOW_PRICE_KEYBOARD,
            CL_FLAG_GESTIONE_ORDINI_ESTORE, // 72
            CL_FLAG_STAMPA_ORDINI_ESTORE,
            CL_FLAG_GESTIONE_STATI_ORDINI_ESTORE, // 74
            CL_FLAG_ELIMINA_ORDINI_ESTORE,
            CL_FLAG_SCONTRINA_ORDINI_ESTORE, // 76
            CL_FLAG_RISCONTRINA_ORDINI_ESTORE,
            CL_FLAG_IMPORTA_SCONTRINO, //78
            CL_FLAG_RAGGRUPPA_VENDITA_VOCE_GENERICA,
            CL_FLAG_DEMATERIALIZZAZIONE_BUONI, //80
            CL_FLAG_SCONTRINO_PARLANTE,
            CL_FLAG_ASSOCIA_CLIENTE, //82
            CL_FLAG_LOTTERIA_SCONTRINI,
            CL_FLAG_SEGUE_FATTURA, //84
            CL_ELIMINA_PRECONTI_CF,
            CL_FLAG_SBLOCCA_C10, //86
            CL_FLAG_OPERZIONI_CASSETTO,
            CL_FLAG_PAGA_SATISPAY, //88
            CL_FLAG_CONFIGURA_SALA,
            CL_FLAG_CASSETTO_PRELIEVO, //90
            CL_FLAG_CASSETTO_VERSAMENTO,
            CL_FLAG_CASSETTO_FONDO_CASSA, //92
            CL_FLAG_CASSETTO_ARCHIVIAZIONE,
            CL_FLAG_MODIFICA_MOV_TRASMESSO, //94
            CL_DELIVERECT_SHOP_AVAILABILITY,
            CL_DELIVERECT_PRODUCTS_AVAILABILITY, //96
            CL_COUPON_USA,
            CL_COUPON_VERIFICA, //98
            CL_CHIUSURA_FISCALE,
            CL_CHIUSURA_NON_FISCALE, //100
            CL_STAMPA_COMANDA,
            CL_STAMPA_COMANDA_AUTOMATICA, //102
            CL_KIOSK_OFFLINE_MODE,
            CL_KIOSK_REMOTE_COMMANDS, //104
            CL_KIOSK_PRODUCTS_AVAILABILITY,
            CL_ESTORE_PRODUCTS_AVAILABILITY, //106
            CL_RISTOMENU_GESTIONE_ORDINI,
            CL_RISTOMENU_STAMPA_ORDINI, //108
            CL_RISTOMENU_SCONTRINA_ORDINI,
            CL_RISTOMENU_ELIMINA_ORDINI, //110
            CL_RISTOMENU_PRODUCTS_AVAILABILITY,
            CL_CREA_MAGAZZINO, //112
            CL_STAMPA_MAGAZZINO,
            CL_CONSULTA_MAGAZZINO, //114
            CL_ELIMINA_MAGAZZINO,
            CL_SALTA_COPERTO_OBBLIGATORIO, //116
            CL_CONFERMA_PROD_A_PESO,
            CL_SCONTRINO_DIGITALE, //118
            CL_GESTIONE_TURNI,
            CL_GESTIONE_GIFT, //120
            CL_CONSULTA_MOVIMENTI_GIFT, //121
            CL_RISTAMPA_GIFT, //122
            CL_STATISTICHE_GIFT, //123
            CL_USA_SCADUTA_GIFT, //124
            CL_GESTIONE_PREPAGATE, //125
            CL_CONSULTA_MOVIMENTI_PREPAGATE, //126
            CL_RISTAMPA_PREPAGATE, //127
            CL_STATISTICHE_PREPAGATE, //128
            CL_USA_SCADUTA_PREPAGATE, //129
            CL_FLAG_PAGA_GIFT_CARD, //130
            CL_FLAG_PAGA_PREPAGATA, //131
            CL_FLAG_BLOCCA_RICERCA_FIDELITY, //132
            CL_FLAG_CASSETTO_FUNZIONI_AVANZATE, //133
            CL_FLAG_NEW_PRENOTAZIONE, //134
            CL_FLAG_EDIT_PRENOTAZIONE, //135
            CL_FLAG_DELETE_PRENOTAZIONE, //136
            CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY, //137
            CL_DISABILITA_CONDIVISIONE_SALE, //138
            CL_FLAG_ELIMINA_MOV_TRASMESSO, //139
            CL_VERIFICA_CONFIGURAZIONE, //140
            CL_STAMPA_ANNULLO_COMANDA, //141
            CL_EDIT_DATA_OP_CASSA, //142
            CL_NOTA_CREDITO, //143
            CL_FLAG_ADD_VARIANTE_ZERO, //144
            CL_FLAG_MANAGE_STAMPANTI_COMANDE, //145
            CL_SWIPE_LEFT, //146
            CL_SWIPE_RIGHT, //147
            CL_DOC_GESTIONE, //148
            CL_DOC_CONSULTA, //149
            CL_DOC_ELIMINA, //150
            CL_DOC_STAMPA, //151
            CL_DOC_FUORI_FIDO, //152
            CL_DOC_ESPORTA, //153
            CL_DOC_MODIFICA, //154
            CL_MOTIVAZIONE, //155
            CL_SALE_ACTIVE, //156
            CL_PROPONI_VARIANTI, //157
            CL_SHOW_INFO_TAVOLI, //158
            CL_SELF_ORDER_PIN //159

        );
    }

    /**
     * Returns three CREATE INDEX statements that must run after the table exists. They have no IF
     * NOT EXISTS, so running them a second time on the same database fails because the index
     * already exists. INDCA001 is on _ID, INDCA002 on the password column and INDCA003 on the
     * logged-in flag.
     */
    static String[] createIndex() {
        // SQLite index names are unique across the whole database, not per table, so any new index
        // here needs a name no other table uses.
        return new String[]{
            "CREATE INDEX INDCA001 ON " + TABLE_NAME + "(" + _ID + ");",
            "CREATE INDEX INDCA002 ON " + TABLE_NAME + "(" + CL_PASSWORD + ");",
            "CREATE INDEX INDCA003 ON " + TABLE_NAME + "(" + CL_LOGGEDIN + ");"
        };
    }

    /**
     * Copies one cashier from a Gson object into cv. It overwrites keys already in cv but does not
     * clear it, so other entries the caller added stay. The keys read before
     * CL_FLAG_CASSETTO_PRELIEVO are required: JsonObject.get returns null for an absent key, and
     * the chained getAsInt or getAsString then throws NullPointerException, leaving cv half
     * filled. Later keys are guarded by has(). Flags are put as Boolean, which Android binds as 1
     * or 0.
     */
    static void createResyncContentValues(ContentValues cv, JsonObject cassiere, boolean logged) throws Exception {
        // The primary key comes from JSON key "id", not "_id". getAsInt keeps it in int range, and
        // the same id is later read back by cursor() with getInt.
        cv.put(_ID, cassiere.get("id").getAsInt());
        cv.put(CL_NOMINATIVO, cassiere.get(CL_NOMINATIVO).getAsString());
        cv.put(CL_PASSWORD, cassiere.get(CL_PASSWORD).getAsString());
        // Worked example of the flag rule: flag_contanti 1 gives true and is stored as 1; 0 or 2
        // gives false and is stored as 0. Gson's getAsInt also parses a JSON string such as "1",
        // so a quoted value passes the same test.
        cv.put(CL_FLAG_CONTANTI, cassiere.get(CL_FLAG_CONTANTI).getAsInt() == 1);
        cv.put(CL_FLAG_CARTE, cassiere.get(CL_FLAG_CARTE).getAsInt() == 1);
        cv.put(CL_FLAG_ASSEGNI, cassiere.get(CL_FLAG_ASSEGNI).getAsInt() == 1);
        cv.put(CL_FLAG_ALTRO, cassiere.get(CL_FLAG_ALTRO).getAsInt() == 1);
        cv.put(CL_FLAG_CREDITO, cassiere.get(CL_FLAG_CREDITO).getAsInt() == 1);
        // This column keeps the raw int: a JSON 2 is stored as 2 here, whereas the same 2 under
        // flag_carte above would be stored as 0.
        cv.put(CL_FLAG_ELIMINA_MOVIMENTI, cassiere.get(CL_FLAG_ELIMINA_MOVIMENTI).getAsInt());
        cv.put(CL_FLAG_ELIMINA_FATTURE, cassiere.get(CL_FLAG_ELIMINA_FATTURE).getAsInt() == 1);
        // getAsShort keeps the number as it is, for example 3 stays 3. This is how the multi-state
        // columns CL_FLAG_CNF, CL_CONSULTA_ESISTENZA and CL_ARROTONDAMENTO keep values beyond 0
        // and 1.
        cv.put(CL_FLAG_CNF, cassiere.get(CL_FLAG_CNF).getAsShort());
        cv.put(CL_FLAG_SVUOTA_TBL, cassiere.get(CL_FLAG_SVUOTA_TBL).getAsInt() == 1);
        cv.put(CL_CONSULTA_ESISTENZA, cassiere.get(CL_CONSULTA_ESISTENZA).getAsShort());
        cv.put(CL_ARROTONDAMENTO, cassiere.get(CL_ARROTONDAMENTO).getAsShort());
        cv.put(CL_APERTURA_CASSETTO, cassiere.get(CL_APERTURA_CASSETTO).getAsInt() == 1);
        cv.put(CL_FLAG_ELIMINA_RIGO, cassiere.get(CL_FLAG_ELIMINA_RIGO).getAsInt() == 1);
        cv.put(CL_FLAG_MODIFICA_RIGO, cassiere.get(CL_FLAG_MODIFICA_RIGO).getAsInt() == 1);
        cv.put(CL_FLAG_SCONTO_RIGO, cassiere.get(CL_FLAG_SCONTO_RIGO).getAsInt() == 1);
        cv.put(CL_FLAG_INCREMENTA_QTY, cassiere.get(CL_FLAG_INCREMENTA_QTY).getAsInt() == 1);
        cv.put(CL_FLAG_DECREMENTA_QTY, cassiere.get(CL_FLAG_DECREMENTA_QTY).getAsInt() == 1);
        cv.put(CL_FLAG_ADD_VARIANTE, cassiere.get(CL_FLAG_ADD_VARIANTE).getAsInt() == 1);
        cv.put(CL_FLAG_REMOVE_VARIANTE, cassiere.get(CL_FLAG_REMOVE_VARIANTE).getAsInt() == 1);
        // These puts may come in any order: ContentValues is keyed by column name, so they do not
        // have to follow COLUMNS or the CREATE TABLE argument order.
        cv.put(CL_FLAG_ADD_COMMENTO, cassiere.get(CL_FLAG_ADD_COMMENTO).getAsInt() == 1);
        cv.put(CL_FLAG_SPOSTA_CONTO, cassiere.get(CL_FLAG_SPOSTA_CONTO).getAsInt() == 1);
        cv.put(CL_FLAG_SCONTRINO_NON_FISCALE, cassiere.get(CL_FLAG_SCONTRINO_NON_FISCALE).getAsInt() == 1);
        cv.put(CL_FLAG_SCONTRINO_FISCALE, cassiere.get(CL_FLAG_SCONTRINO_FISCALE).getAsInt() == 1);
        cv.put(CL_FLAG_SCONTRINO_CORTESIA, cassiere.get(CL_FLAG_SCONTRINO_CORTESIA).getAsInt() == 1);
        cv.put(CL_FLAG_STAMPA_FATTURA, cassiere.get(CL_FLAG_STAMPA_FATTURA).getAsInt() == 1);
        cv.put(CL_FLAG_GESTIONE_SCARTO, cassiere.get(CL_FLAG_GESTIONE_SCARTO).getAsInt() == 1);
        cv.put(CL_FLAG_CONSULTA_MOVIMENTI_ONLINE, cassiere.get(CL_FLAG_CONSULTA_MOVIMENTI_ONLINE).getAsInt() == 1);
        cv.put(CL_FLAG_ELIMINA_SCARTO, cassiere.get(CL_FLAG_ELIMINA_SCARTO).getAsInt() == 1);
        cv.put(CL_FLAG_STAMPA_SCARTO, cassiere.get(CL_FLAG_STAMPA_SCARTO).getAsInt() == 1);
        cv.put(CL_FLAG_CONSULTA_SCARTO, cassiere.get(CL_FLAG_CONSULTA_SCARTO).getAsInt() == 1);
        // The consult permission is read from JSON key flag_rapporto_finanziario, which differs
        // from its column value. The next two keys are written as literals equal to their column
        // values, and all three are required.
        cv.put(CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO, cassiere.get("flag_rapporto_finanziario").getAsInt() == 1);
        cv.put(CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO, cassiere.get("flag_stampa_rapporto_finanziario").getAsInt() == 1);
        cv.put(CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO, cassiere.get("flag_periodo_rapporto_finanziario").getAsInt() == 1);

        // Login state comes from the caller, not from the server. Passing false during a resync
        // stores 0, which marks this cashier as not logged in.
        cv.put(CL_LOGGEDIN, logged);
        // Required string for the TEXT NOT NULL column. An absent key throws before any of the
        // later puts.
        cv.put(CL_SEX, cassiere.get(CL_SEX).getAsString());
        cv.put(CL_ESCLUDI_GESTIONE_OPERATORI, cassiere.get(CL_ESCLUDI_GESTIONE_OPERATORI).getAsInt() == 1);

        cv.put(CL_FLAG_SVUOTA_TAVOLO, cassiere.get(CL_FLAG_SVUOTA_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_DIVIDI_TAVOLO, cassiere.get(CL_FLAG_DIVIDI_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_SPOSTA_TAVOLO, cassiere.get(CL_FLAG_SPOSTA_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_UNISCI_TAVOLO, cassiere.get(CL_FLAG_UNISCI_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_PRENOTA_TAVOLO, cassiere.get(CL_FLAG_PRENOTA_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_SVUOTA_TUTTI_TAVOLI, cassiere.get(CL_FLAG_SVUOTA_TUTTI_TAVOLI).getAsInt() == 1);
        cv.put(CL_FLAG_CONSULTA_PRENOTAZIONI, cassiere.get(CL_FLAG_CONSULTA_PRENOTAZIONI).getAsInt() == 1);
        cv.put(CL_FLAG_STAMPA_DETTAGLIO_PRODOTTI_FINANZIARIO, cassiere.get(CL_FLAG_STAMPA_DETTAGLIO_PRODOTTI_FINANZIARIO).getAsInt() == 1);
        cv.put(CL_ABILITA_IMPORTI_ZERO, cassiere.get(CL_ABILITA_IMPORTI_ZERO).getAsInt() == 1);

        cv.put(CL_FLAG_GESTIONE_FIDELITY, cassiere.get(CL_FLAG_GESTIONE_FIDELITY).getAsInt() == 1);
        cv.put(CL_FLAG_CONSULTA_PUNTI_FIDELITY, cassiere.get(CL_FLAG_CONSULTA_PUNTI_FIDELITY).getAsInt() == 1);
        cv.put(CL_FLAG_MODIFICA_PUNTI_FIDELITY, cassiere.get(CL_FLAG_MODIFICA_PUNTI_FIDELITY).getAsInt() == 1);
        cv.put(CL_FLAG_CONSULTA_STATISTICHE_FIDELITY, cassiere.get(CL_FLAG_CONSULTA_STATISTICHE_FIDELITY).getAsInt() == 1);

        // The three cash-statement permissions use the short keys flag_dc_*, so the JSON key and
        // the column value differ for each of them.
        cv.put(CL_FLAG_DISTINTA_CASSA_CF, cassiere.get("flag_dc_cf").getAsInt() == 1);
        cv.put(CL_FLAG_DISTINTA_CASSA_CNF, cassiere.get("flag_dc_cnf").getAsInt() == 1);
        cv.put(CL_FLAG_DISTINTA_CASSA_RF, cassiere.get("flag_dc_rf").getAsInt() == 1);

        cv.put(CL_FLAG_CREA_TAVOLO, cassiere.get(CL_FLAG_CREA_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_MODIFICA_TAVOLO, cassiere.get(CL_FLAG_MODIFICA_TAVOLO).getAsInt() == 1);
        cv.put(CL_FLAG_ELIMINA_TAVOLO, cassiere.get(CL_FLAG_ELIMINA_TAVOLO).getAsInt() == 1);
        // The JSON uses "sale" where the column values use "sala" for the create, edit and delete
        // room permissions.
        cv.put(CL_FLAG_CREA_SALA, cassiere.get("flag_crea_sale").getAsInt() == 1);
        cv.put(CL_FLAG_MODIFICA_SALA, cassiere.get("flag_modifica_sale").getAsInt() == 1);
        cv.put(CL_FLAG_ELIMINA_SALA, cassiere.get("flag_elimina_sale").getAsInt() == 1);
        cv.put(CL_FLAG_CREA_PRODOTTO, cassiere.get(CL_FLAG_CREA_PRODOTTO).getAsInt() == 1);
        cv.put(CL_FLAG_MODIFICA_PRODOTTO, cassiere.get(CL_FLAG_MODIFICA_PRODOTTO).getAsInt() == 1);
        cv.put(CL_FLAG_ELIMINA_PRODOTTO, cassiere.get(CL_FLAG_ELIMINA_PRODOTTO).getAsInt() == 1);
        // Written as false unconditionally; the JSON is never read for this column.
        cv.put(CL_FLAG_ANNULLA_SCONTRINO, false);
        cv.put(CL_FLAG_RESO_MANUALE, cassiere.get(CL_FLAG_RESO_MANUALE).getAsInt() == 1);
        // Multi-state value from a key that differs from the column value; getAsShort keeps the
        // exact number.
        cv.put(CL_ARROTONDAMENTO_CONTANTI, cassiere.get("flag_arrotondamento_contanti").getAsShort());
        cv.put(CL_MODIFICA_CONTATORI_FATTURA, cassiere.get("flag_contatori_fattura").getAsInt() == 1);
        cv.put(CL_FLAG_PAGAMENTI_PERSONALIZZATI, cassiere.get("flag_fp_personalizzate").getAsInt() == 1);
        // The keyboard permissions come from JSON keys flag_set_qty_keyboard and
        // flag_set_price_keyboard.
        cv.put(CL_FLAG_ALLOW_QTY_KEYBOARD, cassiere.get("flag_set_qty_keyboard").getAsInt() == 1);
        cv.put(CL_FLAG_ALLOW_PRICE_KEYBOARD, cassiere.get("flag_set_price_keyboard").getAsInt() == 1);
        cv.put(CL_FLAG_GESTIONE_ORDINI_ESTORE, cassiere.get(CL_FLAG_GESTIONE_ORDINI_ESTORE).getAsInt() == 1);
        cv.put(CL_FLAG_STAMPA_ORDINI_ESTORE, cassiere.get(CL_FLAG_STAMPA_ORDINI_ESTORE).getAsInt() == 1);
        cv.put(CL_FLAG_GESTIONE_STATI_ORDINI_ESTORE, cassiere.get(CL_FLAG_GESTIONE_STATI_ORDINI_ESTORE).getAsInt() == 1);
        cv.put(CL_FLAG_ELIMINA_ORDINI_ESTORE, cassiere.get(CL_FLAG_ELIMINA_ORDINI_ESTORE).getAsInt() == 1);
        cv.put(CL_FLAG_SCONTRINA_ORDINI_ESTORE, cassiere.get(CL_FLAG_SCONTRINA_ORDINI_ESTORE).getAsInt() == 1);
        // Written as false unconditionally, like CL_FLAG_ANNULLA_SCONTRINO.
        cv.put(CL_FLAG_RISCONTRINA_ORDINI_ESTORE, false);
        cv.put(CL_FLAG_IMPORTA_SCONTRINO, cassiere.get(CL_FLAG_IMPORTA_SCONTRINO).getAsInt() == 1);
        cv.put(CL_FLAG_RAGGRUPPA_VENDITA_VOCE_GENERICA, cassiere.get(CL_FLAG_RAGGRUPPA_VENDITA_VOCE_GENERICA).getAsInt() == 1);
        cv.put(CL_FLAG_DEMATERIALIZZAZIONE_BUONI, cassiere.get(CL_FLAG_DEMATERIALIZZAZIONE_BUONI).getAsInt() == 1);
        cv.put(CL_FLAG_SCONTRINO_PARLANTE, cassiere.get(CL_FLAG_SCONTRINO_PARLANTE).getAsInt() == 1);
        cv.put(CL_FLAG_ASSOCIA_CLIENTE, cassiere.get(CL_FLAG_ASSOCIA_CLIENTE).getAsInt() == 1);
        // The lottery permission uses the shorter JSON key flag_lotteria.
        cv.put(CL_FLAG_LOTTERIA_SCONTRINI, cassiere.get("flag_lotteria").getAsInt() == 1);
        cv.put(CL_FLAG_SEGUE_FATTURA, cassiere.get("flag_segue_fattura").getAsInt() == 1);
        cv.put(CL_ELIMINA_PRECONTI_CF, cassiere.get("flag_elimina_preconti_cf").getAsInt() == 1);
        // The next three read keys that differ from their column values: the C10 column from
        // flag_sblocca_ci10, CL_FLAG_OPERZIONI_CASSETTO from flag_operazioni_cassetto_automatico,
        // and CL_FLAG_PAGA_SATISPAY from a key of its own.
        cv.put(CL_FLAG_SBLOCCA_C10, cassiere.get("flag_sblocca_ci10").getAsInt() == 1);
        cv.put(CL_FLAG_OPERZIONI_CASSETTO, cassiere.get("flag_operazioni_cassetto_automatico").getAsInt() == 1);
        cv.put(CL_FLAG_PAGA_SATISPAY, cassiere.get("flag_satispay_argentea").getAsInt() == 1);
        // The last required key: it matches its column value, and if it is missing the method
        // throws.
        cv.put(CL_FLAG_CONFIGURA_SALA, cassiere.get("flag_configura_sale").getAsInt() == 1);

        // From here on, keys are optional. The pattern !has(k) || value == 1 defaults to true:
        // absent gives true, 1 gives true and 0 gives false. Because of short-circuit evaluation,
        // get is never called when the key is missing. This covers the four drawer columns and
        // CL_FLAG_MODIFICA_MOV_TRASMESSO.
        cv.put(CL_FLAG_CASSETTO_PRELIEVO, !cassiere.has("flag_cassetto_automatico_prelievo") || cassiere.get("flag_cassetto_automatico_prelievo").getAsInt() == 1);
        cv.put(CL_FLAG_CASSETTO_VERSAMENTO, !cassiere.has("flag_cassetto_automatico_versamento") || cassiere.get("flag_cassetto_automatico_versamento").getAsInt() == 1);
        cv.put(CL_FLAG_CASSETTO_FONDO_CASSA, !cassiere.has("flag_cassetto_automatico_fondo_cassa") || cassiere.get("flag_cassetto_automatico_fondo_cassa").getAsInt() == 1);
        cv.put(CL_FLAG_CASSETTO_ARCHIVIAZIONE, !cassiere.has("flag_cassetto_automatico_archiviazione") || cassiere.get("flag_cassetto_automatico_archiviazione").getAsInt() == 1);
        cv.put(CL_FLAG_MODIFICA_MOV_TRASMESSO, !cassiere.has(CL_FLAG_MODIFICA_MOV_TRASMESSO) || cassiere.get(CL_FLAG_MODIFICA_MOV_TRASMESSO).getAsInt() == 1);
        // The pattern has(k) && value == 1 defaults to false: absent gives false, and get is
        // skipped. The key looked up is "flag_" followed by the column value.
        cv.put(CL_DELIVERECT_SHOP_AVAILABILITY, cassiere.has("flag_" + CL_DELIVERECT_SHOP_AVAILABILITY) && cassiere.get("flag_" + CL_DELIVERECT_SHOP_AVAILABILITY).getAsInt() == 1);
        cv.put(CL_DELIVERECT_PRODUCTS_AVAILABILITY, cassiere.has("flag_" + CL_DELIVERECT_PRODUCTS_AVAILABILITY) && cassiere.get("flag_" + CL_DELIVERECT_PRODUCTS_AVAILABILITY).getAsInt() == 1);
        // Both coupon permissions default to false when their keys are absent.
        cv.put(CL_COUPON_USA, cassiere.has(CL_COUPON_USA) && cassiere.get(CL_COUPON_USA).getAsInt() == 1);
        cv.put(CL_COUPON_VERIFICA, cassiere.has(CL_COUPON_VERIFICA) && cassiere.get(CL_COUPON_VERIFICA).getAsInt() == 1);

        // Multi-state rather than boolean: a present key stores its number as a short, and an
        // absent one stores 1.
        cv.put(CL_CHIUSURA_FISCALE, cassiere.has("flag_chiusura_fiscale") ? cassiere.get("flag_chiusura_fiscale").getAsShort()
            : (short) 1);
        // The non-fiscal closing is a plain boolean that defaults to true, unlike the numeric
        // fiscal closing just above.
        cv.put(CL_CHIUSURA_NON_FISCALE, !cassiere.has("flag_chiusura_non_fiscale") || cassiere.get("flag_chiusura_non_fiscale").getAsInt() == 1);

        // Both order-ticket printing flags default to true when their keys are absent.
        cv.put(CL_STAMPA_COMANDA, !cassiere.has(CL_STAMPA_COMANDA) || cassiere.get(CL_STAMPA_COMANDA).getAsInt() == 1);
        cv.put(CL_STAMPA_COMANDA_AUTOMATICA, !cassiere.has(CL_STAMPA_COMANDA_AUTOMATICA) || cassiere.get(CL_STAMPA_COMANDA_AUTOMATICA).getAsInt() == 1);

        // This kiosk and availability group all default to false when their keys are absent.
        cv.put(CL_KIOSK_OFFLINE_MODE, cassiere.has(CL_KIOSK_OFFLINE_MODE) && cassiere.get(CL_KIOSK_OFFLINE_MODE).getAsInt() == 1);
        cv.put(CL_KIOSK_REMOTE_COMMANDS, cassiere.has(CL_KIOSK_REMOTE_COMMANDS) && cassiere.get(CL_KIOSK_REMOTE_COMMANDS).getAsInt() == 1);
        cv.put(CL_KIOSK_PRODUCTS_AVAILABILITY, cassiere.has(CL_KIOSK_PRODUCTS_AVAILABILITY) && cassiere.get(CL_KIOSK_PRODUCTS_AVAILABILITY).getAsInt() == 1);
        cv.put(CL_ESTORE_PRODUCTS_AVAILABILITY, cassiere.has(CL_ESTORE_PRODUCTS_AVAILABILITY) && cassiere.get(CL_ESTORE_PRODUCTS_AVAILABILITY).getAsInt() == 1);
        // The JSON key adds _ordini to the column value; an absent key gives false.
        cv.put(CL_RISTOMENU_GESTIONE_ORDINI, cassiere.has("ristomenu_gestione_ordini") && cassiere.get("ristomenu_gestione_ordini").getAsInt() == 1);
        cv.put(CL_RISTOMENU_STAMPA_ORDINI, cassiere.has(CL_RISTOMENU_STAMPA_ORDINI) && cassiere.get(CL_RISTOMENU_STAMPA_ORDINI).getAsInt() == 1);
        cv.put(CL_RISTOMENU_SCONTRINA_ORDINI, cassiere.has(CL_RISTOMENU_SCONTRINA_ORDINI) && cassiere.get(CL_RISTOMENU_SCONTRINA_ORDINI).getAsInt() == 1);
        cv.put(CL_RISTOMENU_ELIMINA_ORDINI, cassiere.has(CL_RISTOMENU_ELIMINA_ORDINI) && cassiere.get(CL_RISTOMENU_ELIMINA_ORDINI).getAsInt() == 1);
        cv.put(CL_RISTOMENU_PRODUCTS_AVAILABILITY, cassiere.has(CL_RISTOMENU_PRODUCTS_AVAILABILITY) && cassiere.get(CL_RISTOMENU_PRODUCTS_AVAILABILITY).getAsInt() == 1);

        // Filled from JSON key gestione_magazzino and defaults to false.
        cv.put(CL_CREA_MAGAZZINO, cassiere.has("gestione_magazzino") && cassiere.get("gestione_magazzino").getAsInt() == 1);
        cv.put(CL_STAMPA_MAGAZZINO, cassiere.has(CL_STAMPA_MAGAZZINO) && cassiere.get(CL_STAMPA_MAGAZZINO).getAsInt() == 1);
        // Multi-state short that defaults to 0, unlike the boolean storage flags around it.
        cv.put(CL_CONSULTA_MAGAZZINO, cassiere.has(CL_CONSULTA_MAGAZZINO) ? cassiere.get(CL_CONSULTA_MAGAZZINO).getAsShort() : (short) 0);
        cv.put(CL_ELIMINA_MAGAZZINO, cassiere.has(CL_ELIMINA_MAGAZZINO) && cassiere.get(CL_ELIMINA_MAGAZZINO).getAsInt() == 1);
        // Defaults to true when absent, so a server that does not send this key leaves the
        // permission enabled.
        cv.put(CL_SALTA_COPERTO_OBBLIGATORIO, !cassiere.has(CL_SALTA_COPERTO_OBBLIGATORIO) || cassiere.get(CL_SALTA_COPERTO_OBBLIGATORIO).getAsInt() == 1);
        cv.put(CL_CONFERMA_PROD_A_PESO, cassiere.has(CL_CONFERMA_PROD_A_PESO) && cassiere.get(CL_CONFERMA_PROD_A_PESO).getAsInt() == 1);
        cv.put(CL_SCONTRINO_DIGITALE, cassiere.has(CL_SCONTRINO_DIGITALE) && cassiere.get(CL_SCONTRINO_DIGITALE).getAsInt() == 1);
        cv.put(CL_GESTIONE_TURNI, cassiere.has(CL_GESTIONE_TURNI) && cassiere.get(CL_GESTIONE_TURNI).getAsInt() == 1);
        // All gift card permissions default to false when their keys are absent.
        cv.put(CL_GESTIONE_GIFT, cassiere.has(CL_GESTIONE_GIFT) && cassiere.get(CL_GESTIONE_GIFT).getAsInt() == 1);
        cv.put(CL_CONSULTA_MOVIMENTI_GIFT, cassiere.has(CL_CONSULTA_MOVIMENTI_GIFT) && cassiere.get(CL_CONSULTA_MOVIMENTI_GIFT).getAsInt() == 1);
        cv.put(CL_RISTAMPA_GIFT, cassiere.has(CL_RISTAMPA_GIFT) && cassiere.get(CL_RISTAMPA_GIFT).getAsInt() == 1);
        cv.put(CL_STATISTICHE_GIFT, cassiere.has(CL_STATISTICHE_GIFT) && cassiere.get(CL_STATISTICHE_GIFT).getAsInt() == 1);
        cv.put(CL_USA_SCADUTA_GIFT, cassiere.has(CL_USA_SCADUTA_GIFT) && cassiere.get(CL_USA_SCADUTA_GIFT).getAsInt() == 1);

        // All prepaid card permissions default to false when their keys are absent.
        cv.put(CL_GESTIONE_PREPAGATE, cassiere.has(CL_GESTIONE_PREPAGATE) && cassiere.get(CL_GESTIONE_PREPAGATE).getAsInt() == 1);
        cv.put(CL_CONSULTA_MOVIMENTI_PREPAGATE, cassiere.has(CL_CONSULTA_MOVIMENTI_PREPAGATE) && cassiere.get(CL_CONSULTA_MOVIMENTI_PREPAGATE).getAsInt() == 1);
        cv.put(CL_RISTAMPA_PREPAGATE, cassiere.has(CL_RISTAMPA_PREPAGATE) && cassiere.get(CL_RISTAMPA_PREPAGATE).getAsInt() == 1);
        cv.put(CL_STATISTICHE_PREPAGATE, cassiere.has(CL_STATISTICHE_PREPAGATE) && cassiere.get(CL_STATISTICHE_PREPAGATE).getAsInt() == 1);
        cv.put(CL_USA_SCADUTA_PREPAGATE, cassiere.has(CL_USA_SCADUTA_PREPAGATE) && cassiere.get(CL_USA_SCADUTA_PREPAGATE).getAsInt() == 1);

        cv.put(CL_FLAG_PAGA_GIFT_CARD, cassiere.has(CL_FLAG_PAGA_GIFT_CARD) && cassiere.get(CL_FLAG_PAGA_GIFT_CARD).getAsInt() == 1);
        cv.put(CL_FLAG_PAGA_PREPAGATA, cassiere.has(CL_FLAG_PAGA_PREPAGATA) && cassiere.get(CL_FLAG_PAGA_PREPAGATA).getAsInt() == 1);

        cv.put(CL_FLAG_BLOCCA_RICERCA_FIDELITY, cassiere.has(CL_FLAG_BLOCCA_RICERCA_FIDELITY) && cassiere.get(CL_FLAG_BLOCCA_RICERCA_FIDELITY).getAsInt() == 1);
        cv.put(CL_FLAG_CASSETTO_FUNZIONI_AVANZATE, cassiere.has(CL_FLAG_CASSETTO_FUNZIONI_AVANZATE) && cassiere.get(CL_FLAG_CASSETTO_FUNZIONI_AVANZATE).getAsInt() == 1);

        cv.put(CL_FLAG_NEW_PRENOTAZIONE, cassiere.has(CL_FLAG_NEW_PRENOTAZIONE) && cassiere.get(CL_FLAG_NEW_PRENOTAZIONE).getAsInt() == 1);
        cv.put(CL_FLAG_EDIT_PRENOTAZIONE, cassiere.has(CL_FLAG_EDIT_PRENOTAZIONE) && cassiere.get(CL_FLAG_EDIT_PRENOTAZIONE).getAsInt() == 1);
        cv.put(CL_FLAG_DELETE_PRENOTAZIONE, cassiere.has(CL_FLAG_DELETE_PRENOTAZIONE) && cassiere.get(CL_FLAG_DELETE_PRENOTAZIONE).getAsInt() == 1);

        cv.put(CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY, cassiere.has(CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY) && cassiere.get(CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY).getAsInt() == 1);
        cv.put(CL_DISABILITA_CONDIVISIONE_SALE, cassiere.has(CL_DISABILITA_CONDIVISIONE_SALE) && cassiere.get(CL_DISABILITA_CONDIVISIONE_SALE).getAsInt() == 1);

        // Defaults to false, while the matching modify permission above defaults to true.
        cv.put(CL_FLAG_ELIMINA_MOV_TRASMESSO, cassiere.has(CL_FLAG_ELIMINA_MOV_TRASMESSO) && cassiere.get(CL_FLAG_ELIMINA_MOV_TRASMESSO).getAsInt() == 1);

        cv.put(CL_VERIFICA_CONFIGURAZIONE, cassiere.has(CL_VERIFICA_CONFIGURAZIONE) && cassiere.get(CL_VERIFICA_CONFIGURAZIONE).getAsInt() == 1);
        // Multi-state short whose fallback is 2, not 0 or 1.
        cv.put(CL_STAMPA_ANNULLO_COMANDA, cassiere.has(CL_STAMPA_ANNULLO_COMANDA) ? cassiere.get(CL_STAMPA_ANNULLO_COMANDA).getAsShort() : (short) 2);
        // Defaults to true when the key is absent.
        cv.put(CL_EDIT_DATA_OP_CASSA, !cassiere.has(CL_EDIT_DATA_OP_CASSA) || cassiere.get(CL_EDIT_DATA_OP_CASSA).getAsInt() == 1);

        // Multi-state short that falls back to 0; the next two fall back to 1.
        cv.put(CL_NOTA_CREDITO, cassiere.has(CL_NOTA_CREDITO) ? cassiere.get(CL_NOTA_CREDITO).getAsShort() : (short) 0);
        cv.put(CL_FLAG_ADD_VARIANTE_ZERO, cassiere.has(CL_FLAG_ADD_VARIANTE_ZERO) ? cassiere.get(CL_FLAG_ADD_VARIANTE_ZERO).getAsShort() : (short) 1);
        cv.put(CL_FLAG_MANAGE_STAMPANTI_COMANDE, cassiere.has(CL_FLAG_MANAGE_STAMPANTI_COMANDE) ? cassiere.get(CL_FLAG_MANAGE_STAMPANTI_COMANDE).getAsShort() : (short) 1);

        // Action ids for the two row swipes. When a key is absent, the fallback comes from
        // RowFunction, not from the schema DEFAULT, because the column is always set here.
        cv.put(CL_SWIPE_LEFT, cassiere.has(CL_SWIPE_LEFT) ? cassiere.get(CL_SWIPE_LEFT).getAsShort(): RowFunction.QTY_L.getActionId());
        cv.put(CL_SWIPE_RIGHT, cassiere.has(CL_SWIPE_RIGHT) ? cassiere.get(CL_SWIPE_RIGHT).getAsShort(): RowFunction.QTY_P.getActionId());

        // getAsShort() == 1 behaves like the getAsInt checks: 1 gives true, while 0 or 2 gives
        // false. An absent key gives false for all seven document permissions.
        cv.put(CL_DOC_GESTIONE, cassiere.has(CL_DOC_GESTIONE) && cassiere.get(CL_DOC_GESTIONE).getAsShort() == 1);
        cv.put(CL_DOC_CONSULTA, cassiere.has(CL_DOC_CONSULTA) && cassiere.get(CL_DOC_CONSULTA).getAsShort() == 1);
        cv.put(CL_DOC_ELIMINA, cassiere.has(CL_DOC_ELIMINA) && cassiere.get(CL_DOC_ELIMINA).getAsShort() == 1);
        cv.put(CL_DOC_STAMPA, cassiere.has(CL_DOC_STAMPA) && cassiere.get(CL_DOC_STAMPA).getAsShort() == 1);
        cv.put(CL_DOC_FUORI_FIDO, cassiere.has(CL_DOC_FUORI_FIDO) && cassiere.get(CL_DOC_FUORI_FIDO).getAsShort() == 1);
        cv.put(CL_DOC_ESPORTA, cassiere.has(CL_DOC_ESPORTA) && cassiere.get(CL_DOC_ESPORTA).getAsShort() == 1);
        cv.put(CL_DOC_MODIFICA, cassiere.has(CL_DOC_MODIFICA) && cassiere.get(CL_DOC_MODIFICA).getAsShort() == 1);
        // Absent keys store the literal "00000", so the TEXT NOT NULL column is never left empty
        // by this method.
        cv.put(CL_MOTIVAZIONE, cassiere.has(CL_MOTIVAZIONE) ? cassiere.get(CL_MOTIVAZIONE).getAsString() : "00000");
        // && binds tighter than ?:, so the array text is stored only when the key exists and holds
        // a JSON array. Any other value, or no key at all, stores SQL NULL, which this column
        // allows. For example, [1,2] is stored as the text [1,2].
        cv.put(CL_SALE_ACTIVE, cassiere.has(CL_SALE_ACTIVE) && cassiere.get(CL_SALE_ACTIVE).isJsonArray() ? cassiere.get(CL_SALE_ACTIVE).getAsJsonArray().toString() : null);
        cv.put(CL_PROPONI_VARIANTI, cassiere.has(CL_PROPONI_VARIANTI) && cassiere.get(CL_PROPONI_VARIANTI).getAsShort() == 1);
        cv.put(CL_SHOW_INFO_TAVOLI, cassiere.has(CL_SHOW_INFO_TAVOLI) && cassiere.get(CL_SHOW_INFO_TAVOLI).getAsShort() == 1);
        // The last column, matching placeholder {159}; it defaults to false like the two before
        // it.
        cv.put(CL_SELF_ORDER_PIN, cassiere.has(CL_SELF_ORDER_PIN) && cassiere.get(CL_SELF_ORDER_PIN).getAsShort() == 1);
    }

    /**
     * Builds a DELETE that removes every cashier whose _id is not in the array, so only the listed
     * ids remain once it runs. The list text comes from Utils.JSONArrayToJoinString and is pasted
     * into the SQL verbatim, so it must already be valid SQL list syntax. For example, if ids
     * [3,7] give "3,7", the result is DELETE FROM tb_cassieri WHERE _id NOT IN (3,7).
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray array) {
        String query = "DELETE FROM ";
        query += TABLE_NAME;
        // The spaces around each keyword are part of the literals; dropping one would join two
        // tokens into invalid SQL such as WHERE_id.
        query += " WHERE ";
        query += _ID;
        query += " NOT IN (";
        query += Utils.JSONArrayToJoinString(array);
        query += ")";

        // Returns the statement as text; this method does not execute it.
        return query;
    }

    /**
     * Returns a new StringBuilder holding SELECT * FROM tb_cassieri with no trailing space, so a
     * caller that appends a clause must start it with a space, for example " WHERE ...". SELECT *
     * brings back every column, which cursor() needs because it looks each column up by name.
     */
    static StringBuilder select() {
        return new StringBuilder()
            .append("SELECT * FROM ")
            .append(TABLE_NAME);
    }

    /**
     * Exports the current row's id, password and name into an org.json JSONObject; the cursor must
     * already be on a row. getColumnIndexOrThrow throws IllegalArgumentException if one of the
     * three columns is missing from the query, and JSONObject.put may throw JSONException, which
     * is why the method declares Exception.
     */
    static JSONObject cursorToJSobjProduzione(Cursor cursor) throws Exception {
        JSONObject json = new JSONObject();
        // The id is read as a long here, while cursor() reads the same column as an int. The JSON
        // key is "_id".
        json.put(_ID, cursor.getLong(cursor.getColumnIndexOrThrow(_ID)));
        json.put(CL_PASSWORD, cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)));
        // The literal key "nominativo" matches CL_NOMINATIVO, so it lines up with the key that
        // createResyncContentValues reads.
        json.put("nominativo", cursor.getString(cursor.getColumnIndexOrThrow(CL_NOMINATIVO)));
        return json;
    }

    /**
     * Builds a Cassiere from the current row, one constructor argument per column. The arguments
     * are matched to Cassiere's parameters by position only, so this order must follow that
     * constructor and not COLUMNS or the CREATE TABLE order. Flags come back as the 1 or 0 stored
     * by createResyncContentValues, and multi-state columns come back as their stored numbers.
     * CL_LOGGEDIN is the only column not passed.
     */
    static Cassiere cursor(Cursor cursor) throws JSONException {
        Cassiere cassiere;
        // Every column is found by name with getColumnIndexOrThrow, so the table's physical column
        // order does not matter here. Only CL_SALE_ACTIVE can be NULL; getString returns null for
        // it, and that null goes straight to the constructor.
        cassiere = new Cassiere(
            cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
            cursor.getString(cursor.getColumnIndexOrThrow(CL_NOMINATIVO)),
            cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONTANTI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CARTE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ASSEGNI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ALTRO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREDITO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_MOVIMENTI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_FATTURE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CNF)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SVUOTA_TBL)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONSULTA_ESISTENZA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ARROTONDAMENTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_APERTURA_CASSETTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_RIGO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_RIGO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTO_RIGO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_INCREMENTA_QTY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DECREMENTA_QTY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ADD_VARIANTE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_REMOVE_VARIANTE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ADD_COMMENTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SPOSTA_CONTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_NON_FISCALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_FISCALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_CORTESIA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_FATTURA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_SCARTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_MOVIMENTI_ONLINE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_SCARTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_SCARTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_SCARTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_RAPPORTO_FINANZIARIO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_RAPPORTO_FINANZIARIO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PERIODO_RAPPORTO_FINANZIARIO)),
            cursor.getString(cursor.getColumnIndexOrThrow(CL_SEX)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ESCLUDI_GESTIONE_OPERATORI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SVUOTA_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DIVIDI_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SPOSTA_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_UNISCI_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PRENOTA_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SVUOTA_TUTTI_TAVOLI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_PRENOTAZIONI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_DETTAGLIO_PRODOTTI_FINANZIARIO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ABILITA_IMPORTI_ZERO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_FIDELITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_PUNTI_FIDELITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PUNTI_FIDELITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONSULTA_STATISTICHE_FIDELITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DISTINTA_CASSA_CF)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DISTINTA_CASSA_CNF)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DISTINTA_CASSA_RF)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_TAVOLO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_SALA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_SALA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_SALA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CREA_PRODOTTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_PRODOTTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_PRODOTTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ANNULLA_SCONTRINO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RESO_MANUALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ARROTONDAMENTO_CONTANTI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODIFICA_CONTATORI_FATTURA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PAGAMENTI_PERSONALIZZATI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ALLOW_QTY_KEYBOARD)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ALLOW_PRICE_KEYBOARD)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_ORDINI_ESTORE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_STAMPA_ORDINI_ESTORE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_GESTIONE_STATI_ORDINI_ESTORE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_ORDINI_ESTORE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINA_ORDINI_ESTORE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RISCONTRINA_ORDINI_ESTORE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_IMPORTA_SCONTRINO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_RAGGRUPPA_VENDITA_VOCE_GENERICA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DEMATERIALIZZAZIONE_BUONI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SCONTRINO_PARLANTE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ASSOCIA_CLIENTE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_LOTTERIA_SCONTRINI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SEGUE_FATTURA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_PRECONTI_CF)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_SBLOCCA_C10)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_OPERZIONI_CASSETTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PAGA_SATISPAY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CONFIGURA_SALA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MODIFICA_MOV_TRASMESSO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CASSETTO_PRELIEVO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CASSETTO_VERSAMENTO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CASSETTO_FONDO_CASSA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CASSETTO_ARCHIVIAZIONE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DELIVERECT_SHOP_AVAILABILITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DELIVERECT_PRODUCTS_AVAILABILITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_COUPON_USA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_COUPON_VERIFICA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHIUSURA_FISCALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CHIUSURA_NON_FISCALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_COMANDA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_COMANDA_AUTOMATICA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_KIOSK_OFFLINE_MODE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_KIOSK_REMOTE_COMMANDS)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_KIOSK_PRODUCTS_AVAILABILITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ESTORE_PRODUCTS_AVAILABILITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTOMENU_GESTIONE_ORDINI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTOMENU_STAMPA_ORDINI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTOMENU_SCONTRINA_ORDINI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTOMENU_ELIMINA_ORDINI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTOMENU_PRODUCTS_AVAILABILITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CREA_MAGAZZINO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_MAGAZZINO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONSULTA_MAGAZZINO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_MAGAZZINO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_SALTA_COPERTO_OBBLIGATORIO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONFERMA_PROD_A_PESO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_SCONTRINO_DIGITALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_TURNI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_GIFT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONSULTA_MOVIMENTI_GIFT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_GIFT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATISTICHE_GIFT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_SCADUTA_GIFT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_PREPAGATE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONSULTA_MOVIMENTI_PREPAGATE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_RISTAMPA_PREPAGATE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_STATISTICHE_PREPAGATE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_SCADUTA_PREPAGATE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PAGA_GIFT_CARD)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_PAGA_PREPAGATA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_BLOCCA_RICERCA_FIDELITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_CASSETTO_FUNZIONI_AVANZATE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_NEW_PRENOTAZIONE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_EDIT_PRENOTAZIONE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_DELETE_PRENOTAZIONE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRESA_COMANDA_PRODUCTS_AVAILABILITY)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DISABILITA_CONDIVISIONE_SALE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ELIMINA_MOV_TRASMESSO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_VERIFICA_CONFIGURAZIONE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ANNULLO_COMANDA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_EDIT_DATA_OP_CASSA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_NOTA_CREDITO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_ADD_VARIANTE_ZERO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_FLAG_MANAGE_STAMPANTI_COMANDE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_SWIPE_LEFT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_SWIPE_RIGHT)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_GESTIONE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_CONSULTA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_ELIMINA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_STAMPA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_FUORI_FIDO)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_ESPORTA)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_DOC_MODIFICA)),
            cursor.getString(cursor.getColumnIndexOrThrow(CL_MOTIVAZIONE)),
            cursor.getString(cursor.getColumnIndexOrThrow(CL_SALE_ACTIVE)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_PROPONI_VARIANTI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_SHOW_INFO_TAVOLI)),
            cursor.getInt(cursor.getColumnIndexOrThrow(CL_SELF_ORDER_PIN))
        );
        // Returns a new object on each call; the cursor stays on the same row, and the caller
        // moves or closes it.
        return cassiere;
    }
}

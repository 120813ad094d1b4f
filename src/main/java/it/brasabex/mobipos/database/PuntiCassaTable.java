/*
 * Defines one SQLite table of station settings (printers, scale, payment terminal, cash drawer,
 * display, self-order and many 0/1 switches) and moves its data in both directions.
 * createResyncContentValues turns a Gson JsonObject received during sync into ContentValues keyed
 * by the column constants. cursor turns the current row of a query, typically built from select,
 * back into a PuntoCassa, calling private factories that pick the drawer, display, BPE and
 * self-order sub-configurations from id columns and give null when an id is zero or unmapped.
 * createAbstractPos does the same for the payment terminal as a separate entry point.
 * createTableScript must run before createIndex and before any insert;
 * createQueryDeleteWhereIdNotIn removes rows whose ids are outside a given list.
 */
package it.brasabex.mobipos.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.google.gson.JsonObject;

import it.brasabex.mobipos.epayments.argentea.ArgenteaAmoneyBPE;
import it.brasabex.mobipos.epayments.argentea.ArgenteaAmoneySatisPay;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.drawer.AbstractDrawerConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashLogyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CashMaticConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.CimaConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.GloryConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.PagamicoConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.SafeMoneyConfiguration;
import it.brasabex.mobipos.models.configurazione.drawer.VneConfiguration;
import it.brasabex.mobipos.models.configurazione.pos.AbstractPosCF;
import it.brasabex.mobipos.models.configurazione.pos.ApolloCf;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.configurazione.pos.EPay17;
import it.brasabex.mobipos.models.configurazione.pos.SumUpCf;
import it.brasabex.mobipos.models.configurazione.puntocassa.DisplayCf;
import it.brasabex.mobipos.models.configurazione.puntocassa.ScontrinoDigitaleSelfOrderConfig;
import it.brasabex.mobipos.models.model.ModelloBP;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Package-private holder of column names and static helpers; extending BaseColumns supplies _ID,
 * which the table declares as INTEGER PRIMARY KEY. Interface fields are implicitly public static
 * final, and each string value, not the Java constant name, is the real SQLite column name shared
 * by the CREATE TABLE text, the ContentValues keys and every getColumnIndexOrThrow lookup. Several
 * values differ from their constant names (for example versamenti_cassetto or comanda_vai_sale),
 * so queries written by hand must use the values.
 */
@SuppressWarnings("WeakerAccess")
interface PuntiCassaTable extends BaseColumns {
    /**
     * The same name also appears as a literal inside createQueryDeleteWhereIdNotIn and in the FROM
     * clause of select, so changing this constant alone leaves those two queries on the old table
     * name.
     */
    String TABLE_NAME = "tb_punti_cassa";
    String CL_ID_NEGOZIO = "id_negozio";
    String CL_DESCRIZIONE = "descrizione";
    String CL_ID_MODELLO_ECR = "id_modello_ecr";
    String CL_IP_ADDRESS = "ip_address";
    /**
     * The three giornaliero flags are stored as booleans from sync values equal to 1 and read back
     * as ints; createTableScript lists them in the order finanziari, iva, reparti, unlike the
     * order here, and since all three are INTEGER NOT NULL the swap leaves their types unchanged.
     */
    String CL_GIORNALIERO_REPARTI = "giornaliero_reparti";
    String CL_GIORNALIERO_FINANZIARI = "giornaliero_finanziari";
    String CL_GIORNALIERO_IVA = "giornaliero_iva";
    String CL_SERIE_FATTURA = "serie_fattura";
    String CL_ID_LISTINO_VENDITA = "id_listino_vendita";
    String CL_CODICI_BILANCIA = "codici_bilancia";
    /**
     * Filled from the sync key display, not gestione_display, and read back as the int
     * gestioneDisplay.
     */
    String CL_GESTIONE_DISPLAY = "gestione_display";
    String CL_CATEGORY_DEFAULT = "categoria_default";
    String CL_CONTO_UNO_DEFAULT = "conto_uno_default";
    String CL_ID_MODELLO_PRECONTO = "id_modello_preconto";
    String CL_IP_ADDRESS_PRECONTO = "ip_address_preconto";
    String CL_ID_MODELLO_FATTURA = "id_modello_fattura";
    String CL_IP_ADDRESS_FATTURA = "ip_address_fattura";
    String CL_ID_MODELLO_TALLON = "id_modello_tallon";
    String CL_IP_ADDRESS_TALLON = "ip_address_tallon";
    String CL_FUNZIONE_SUBTOTALE = "funzione_subtotale";
    String CL_TASTI_CATEGORIE = "tasti_categorie";
    String CL_ID_IVA_COPERTO = "id_iva_coperto";
    String CL_ID_IVA_SERVIZIO = "id_iva_servizio";
    /**
     * The only DOUBLE column, at placeholder {25}; the sync value is taken with getAsDouble and
     * read with getDouble, so a fractional value such as 10.5 survives the round trip unchanged.
     */
    String CL_SERVIZIO = "servizio";
    String CL_SERVER_ANDROID = "server_android";
    /**
     * Filled from the sync key stampa_contatore and stored as a boolean that is true only for 1.
     */
    String CL_STAMPA_NUMERO_TICKET = "stampa_numero_ticket";
    /**
     * Filled from the sync key acq_peso_diretto as a short code, read back as the int
     * tipo_acquisizione_peso.
     */
    String CL_TIPO_ACQUISIZIONE_PESO = "tipo_acquisizione_peso";
    String CL_IP_BILANCIA = "ip_bilancia";
    String CL_PORTA_BILANCIA = "porta_bilancia";
    String CL_FUNZIONE_PRECONTO = "funzione_preconto";
    String CL_IP_PUNTO_CASSA = "ip_punto_cassa";
    String CL_PORTA_CONDIVISIONE_CONTI = "porta_condivisione_conti";
    /**
     * This column and the next are filled from the sync keys id_modello_scarto and
     * ip_modello_scarto, so the column names do not match the payload names.
     */
    String CL_ID_MODELLO_GESTIONE_SCARTO = "id_modello_gestione_scarto";
    String CL_IP_ADDRESS_GESTIONE_SCARTO = "ip_gestione_scarto";
    String CL_PORTA_GESTIONE_OPERATORI = "porta_gestione_operatori";
    String CL_DISPLAY_BILANCIA = "display_bilancia";
    /**
     * Filled from the sync key codici_bilancia_barcode, stored as a short.
     */
    String CL_BARCODE_CODICI_BILANCIA = "barcode_codici_bilancia";
    String CL_WAITING_TIME_BILANCIA = "waiting_time_bilancia";
    /**
     * Filled from the sync key agg_stato_tavolo_manuale as a boolean, read back into the local
     * stato_tavolo_preconto.
     */
    String CL_AGG_STATO_TAVOLO_CHIUSURA_CONTO = "agg_stato_tavolo_chiusura_conto";
    String CL_VISUALIZZA_PREFERITI = "visualizza_preferiti";
    String CL_BLOCCA_SCONTRINO = "blocca_scontrino";
    /**
     * Filled from the sync key report_sc_termica as a short, not reduced to a boolean.
     */
    String CL_REPORT_ECR_TERMICA = "report_ecr_termica";
    String CL_STAMPA_SITUAZIONE_PUNTI = "stampa_situazione_punti";
    /**
     * Its value selects which AbstractDrawerConfiguration subclass createAbstractDrawer builds; an
     * id that ModelloCassetto.getModelloByID does not map, or a model without a case there, leaves
     * the station with a null drawer.
     */
    String CL_ID_MODELLO_CASSETTO = "id_modello_cassetto";
    String CL_IP_MODELLO_CASSETTO = "ip_modello_cassetto";
    String CL_USERNAME_CASSETTO = "username_cassetto";
    /**
     * Read by the Cashmatic, Glory, Cima, SafeMoney and Pagamico drawer configurations; CashLogy
     * and VNE do not read it.
     */
    String CL_PASSWORD_CASSETTO = "password_cassetto";
    /**
     * Holds the value synced as glory_fondo_mode, stored as a short; only the Glory configuration
     * reads it, and it is turned into a boolean that is true only for 1.
     */
    String CL_GLORY_FONDO_MODE = "versamenti_cassetto";
    String CL_COPIA_SCONTRINO_PRECONTO = "copia_scontrino_preconto";
    String CL_LOCAL_BACKUP = "local_backup";
    /**
     * This column and the next are filled from the sync keys show_contanti and show_subtotale as
     * booleans.
     */
    String CL_VISUALIZZA_TASTO_CONTANTI = "visualizza_tasto_contanti";
    String CL_VISUALIZZA_TASTO_SUBTOTALE = "visualizza_tasto_subtotale";
    String CL_SERIE_FATTURA_DIRETTA = "serie_fattura_diretta";
    String CL_ALERT_TRASMISSIONI_TELEMATICHE = "alert_trasmissioni_telematiche";
    String CL_NUMERAZIONE_FATTURA_STP = "numerazione_fattura_stp";
    /**
     * The four RF report flags from here are filled from the sync keys rf_report_corrispettivi,
     * rf_report_aliquote, rf_report_cassieri and rf_report_categorie.
     */
    String CL_STAMPA_REPORT_CORRISPETTIVI_RF = "stampa_report_corrispettivi_rf";
    String CL_STAMPA_REPORT_ALIQUOTEIVA_RF = "stampa_report_aliquoteiva_rf";
    String CL_STAMPA_REPORT_CASSIERI_RF = "stampa_report_cassieri_rf";
    String CL_STAMPA_REPORT_CATEGORIE_RF = "stampa_report_categorie_rf";
    String CL_GESTIONE_ASPORTO = "gestione_asporto";
    /**
     * Filled from the sync key listino_asporto, not id_listino_asporto.
     */
    String CL_ID_LISTINO_ASPORTO = "id_listino_asporto";
    String CL_ID_IVA_ASPORTO = "id_iva_asporto";
    String CL_STAMPA_BARCODE_SCONTRINO = "barcode_scontrino";
    /**
     * This flag and the next come from keys ending in _order; the flag becomes a boolean, while
     * the autoclose value stays a plain integer.
     */
    String CL_NOTIFICHE_PRECONTO = "notifiche_preconto";
    String CL_AUTOCLOSE_NOTIFICHE_PRECONTO = "autoclose_notifiche_preconto";
    /**
     * Holds JSON array text; cursor parses it with new JSONArray, so a stored value that is not
     * array text makes cursor throw JSONException. The sync copies the key without a default, so
     * it must be present and non-null.
     */
    String CL_CATEGORIE_IVA_ASPORTO = "categorie_iva_asporto";
    String CL_FATTURA_PROFORMA = "fattura_proforma";
    String CL_TIPO_AVVIO_RISTORAZIONE = "tipo_avvio_ristorazione";
    String CL_CONTO_ROMANA = "conto_romana";
    /**
     * Filled from the sync key trasmissione_chiusure_fiscali, without the _cloud suffix.
     */
    String CL_TRASMISSIONE_CHIUSURE_FISCALI_CLOUD = "trasmissione_chiusure_fiscali_cloud";
    String CL_STAMPA_ASSOCIA_CLIENTE = "stampa_associa_cliente";
    /**
     * Its value selects the terminal configuration in createAbstractPos; the ip, port and terminal
     * id columns that follow are read only by the branches that need them.
     */
    String CL_ID_MODELLO_POS = "id_modello_pos";
    String CL_IP_MODELLO_POS = "ip_modello_pos";
    String CL_PORTA_MODELLO_POS = "porta_modello_pos";
    String CL_ID_TERMINALE_POS = "id_terminale_pos";
    /**
     * The four presentation display columns are stored as shorts and read together by
     * createDisplayCf into one DisplayCf.
     */
    String CL_PRESENTATION_DISPLAY = "presentation_display";
    String CL_PRESENTATION_DISPLAY_MODE = "presentation_display_mode";
    String CL_PRESENTATION_DISPLAY_QUADRANT = "presentation_display_quadrant";
    String CL_PRESENTATION_DISPLAY_AUTOHIDE = "presentation_display_autohide";
    String CL_STAMPA_ORDINE_ESTORE = "stampa_ordine_estore";
    String CL_ID_MODELLO_ESTORE = "id_modello_estore";
    String CL_IP_MODELLO_ESTORE = "ip_modello_estore";
    String CL_COPIE_ESTORE = "copie_estore";
    /**
     * This column and the next are filled from the sync keys spooler_request_estore and
     * orders_request_estore as ints.
     */
    String CL_SLEEP_SPOOLER_ESTORE = "sleep_spooler_estore";
    String CL_SLEEP_NEWORDERS_ESTORE = "sleep_neworders_estore";
    String CL_VENDITA_SERVIZI_IMPORTO_ZERO = "vendita_servizi_importo_zero";
    String CL_RAGGRUPPA_VENDITA_VOCE_GENERICA = "raggruppa_vendita_voce_generica";
    String CL_DESCRIZIONE_VOCE_GENERICA = "descrizione_voce_generica";
    String CL_ID_IVA_VOCE_GENERICA = "id_iva_voce_generica";
    /**
     * This id and the ip and port after it are filled from keys ending in _buonipasto; an id of 0
     * makes createAmoneyBPE return null and skip the rest.
     */
    String CL_ID_MODELLO_BP = "id_modello_bp";
    String CL_IP_MODELLO_BP = "ip_modello_bp";
    String CL_PORTA_MODELLO_BP = "porta_modello_bp";
    String CL_ARGENTEA_RUPP = "argentea_rupp";
    String CL_ARGENTEA_MERCHANT_SERVER = "argentea_merchant_server";
    String CL_ARGENTEA_KEY = "argentea_key";
    String CL_LOTTERIA_SCONTRINI = "lotteria_scontrini";
    String CL_XML70 = "xml70";
    String CL_ARROTONDAMENTO = "arrotondamento";
    /**
     * Read only by the ArgenteaCF terminal branch, passed after the terminal port.
     */
    String CL_ARGENTEA_PORTA_BPE = "argentea_porta_bpe";
    String CL_STAMPA_RICEVUTA_POS = "stampa_ricevuta_pos";
    String CL_COPIE_RICEVUTE_POS = "copie_ricevuta_pos";
    /**
     * Filled from the sync key cassetto_automatico_porta; read by the Glory, CashLogy and Pagamico
     * drawers.
     */
    String CL_PORTA_MODELLO_CASSETTO = "porta_modello_cassetto";
    String CL_GLORY_HEARTBEAT = "glory_heartbeat";
    /**
     * Holds the value synced as cassetto_automatico_abbina_apri_cassetto, and every drawer
     * configuration in createAbstractDrawer receives it.
     */
    String CL_FUNZIONI_CASSETTO_AUTOMATICO = "cassetto_automatico_apri_cassetto";
    /**
     * Gate for the Satispay config: 0 makes createAmoneySatispay return null. It and the other
     * Satispay columns are filled from sync keys starting with argentea_satispay.
     */
    String CL_SATISPAY_ACTIVE = "satispay_attivo";
    String CL_SATISPAY_IP_ROUTER = "ip_satispay_router";
    String CL_SATISPAY_PORTA_ROUTER = "porta_satispay_router";
    String CL_SATISPAY_RUPP = "rupp_satispay";
    String CL_SATISPAY_TYPE_QRCODE = "type_qrcode_satispay";
    /**
     * When this is 0, createAmoneySatispay passes 0 copies whatever the copies column holds.
     */
    String CL_SATISPAY_STAMPA_RICEVUTE = "satispay_stampa_ricevute";
    String CL_SATISPAY_COPIE_RICEVUTE = "satispay_copie_ricevute";
    String CL_STAMPA_TALLON_SPOSTA_TAVOLO = "stampa_tallon_sposta_tavolo";
    String CL_VAI_SALA_COMANDA = "comanda_vai_sale";
    /**
     * This id and the next are filled from ingenico17_cassa and ingenico17_device, default to
     * empty text, and are read only by the EPay17 branch.
     */
    String CL_ID_CASSA_POS17 = "id_cassa_pos17";
    String CL_ID_DEVICE_POS17 = "id_device_pos17";
    /**
     * Filled from stampa_barcode_riconoscimento_prodotto, defaulting to 0; the next column comes
     * from stampa_barcode_riconoscimento_codice_generico, defaulting to the text 111111.
     */
    String CL_TERMICA_TALLON_BARCODE = "ecr_termica_tallon_barcode";
    String CL_TERMICA_TALLON_BARCODE_GENERICO = "ecr_termica_barcode_generico";
    String CL_INFO_COMANDA = "informazioni_aggiuntive_comanda";
    String CL_TRASFORMA_ELIMINA_RIGO_COMMENTO = "trasforma_elimina_rigo_commento";
    /**
     * Filled from the sync key server_punti_preparazione, not servizio_punti_preparazione.
     */
    String CL_SERVIZIO_PUNTI_PREPARAZIONE = "servizio_punti_preparazione";
    String CL_AVANZA_TURNO_COMANDA = "avanza_turni_automatico_stampa_comanda";
    String CL_RAGRUPPA_MOVIMENTI = "raggruppa_movimenti_order";
    String CL_DESCRIZIONE_TURNO_IMMEDIATO = "descrizione_turno_immediato";
    /**
     * This flag and the copy count after it are read only by the Pagamico drawer; the flag is
     * compared to 1.
     */
    String CL_POS_CASHDRAWER = "cassetto_automatico_pos";
    String CL_COPIE_POS_CASHDRAWER = "cassetto_automatico_pos_copie";
    /**
     * Holds JSON array text, defaulting to an empty array, and is parsed by cursor into a
     * JSONArray.
     */
    String CL_CANALI_ESTORE = "canali_estore";
    String CL_SCONTRINO_DIGITALE = "scontrino_digitale";
    /**
     * A model id of 0, which is also the default for an absent sync key, makes
     * createConfigSelfOrder return null.
     */
    String CL_ID_MODELLO_ECR_SELFORDER = "id_modello_ecr_selforder";
    String CL_IP_MODELLO_ECR_SELFORDER = "ip_modello_ecr_selforder";
    String CL_MODE_SCONTRINO_DIGITALE_SELFORDER = "mode_scontrino_digitale_selforder";
    /**
     * This id and the next are trimmed on sync and read only by the ApolloCf terminal branch.
     */
    String CL_PAYME_STOREID = "payme_store_id";
    String CL_PAYME_TERMID = "payme_term_id";
    String CL_TESTO_ELIMINA_CODE = "testo_elimina_code";
    String CL_HEADER_ELIMINA_CODE = "header_elimina_code";
    String CL_METODO_STAMPA_COMANDA = "metodo_stampa_comanda";
    String CL_GESTIONE_DISPLAY_ESTERNO = "display_esterno";
    String CL_VISUALIZZA_TASTO_CARTE = "show_carte";
    String CL_STAMPA_REPORT_PRODOTTI_RF = "rf_report_prodotti";
    String CL_STAMPA_REPORT_CAMERIERI_RF = "rf_report_camerieri";
    String CL_RILEVAZIONE_PRESENZE = "rilevazione_presenze";
    String CL_ELIMINA_CODE = "elimina_code";
    String CL_STAMPA_COMANDA_ASPORTO_AUTOMATICA = "stampa_comanda_asporto_automatica";
    String CL_PRESA_COMANDA_LISTINO_SALA = "presa_comanda_listino_sala";
    String CL_USA_ALTRI_PAGAMENTI_CASSETTO = "cassetto_automatico_altri_pagamenti";
    /**
     * The only camelCase value, matching the sync key variantiMagazzino exactly.
     */
    String CL_VARIANTI_MAGAZZINO = "variantiMagazzino";
    String CL_SERVER_RING = "app_ring";
    String CL_NODO_RECOVERY_SALE = "nodo_recovery_condivisione_sale";
    /**
     * Text read whole by the SumUpCf branch, which gets no ip or port.
     */
    String CL_SUMUP_CONFIG = "sumup_config";
    String CL_SERIE_NOTA_CREDITO = "serie_nota_credito";
    String CL_TIPO_MASSIMO_ORDINABILE_ASPORTO = "gestione_massimo_ordinabile";
    String CL_REPORT_VALORI_NUTRIZIONALI_CHANNELS = "report_valori_nutrizionali_channels";
    String CL_REPORT_VALORI_NUTRIZIONALI_CASSA = "report_valori_nutrizionali_cassa";
    String CL_SATISPAY_FATTURE = "satispay_fatture";
    String CL_VISUALIZZA_TASTO_DIVISIONE_CONTO = "show_divisione_conto";
    String CL_SERVICE_CONTA_PERSONE = "servizio_contapersone";
    /**
     * This flag and the next default to 1 both in the table definition and when the sync key is
     * absent, unlike the other flags.
     */
    String CL_PRINT_FISCAL_ZERO = "print_fiscal_zero";
    String CL_PRINT_PRECONTO_ZERO = "print_preconto_zero";
    String CL_REQUEST_DRAWER_PRECONTO = "open_drawer_preconto";
    /**
     * The last column; createTableScript gives it the final placeholder {160}.
     */
    String CL_SERIE_SCONTRINO = "serie_scontrino";

    /**
     * Projection of _ID followed by the column constants. cursor finds every value by name with
     * getColumnIndexOrThrow, so a query used with cursor must return each column cursor reads,
     * whatever order they come in.
     */
    String[] COLUMNS = {
            BaseColumns._ID,
            CL_ID_NEGOZIO,
            CL_DESCRIZIONE,
            CL_ID_MODELLO_ECR,
            CL_IP_ADDRESS,
            CL_GIORNALIERO_REPARTI,
            CL_GIORNALIERO_FINANZIARI,
            CL_GIORNALIERO_IVA,
            CL_SERIE_FATTURA,
            CL_ID_LISTINO_VENDITA,
            CL_CODICI_BILANCIA,
            CL_GESTIONE_DISPLAY,
            CL_CATEGORY_DEFAULT,
            CL_CONTO_UNO_DEFAULT,
            CL_ID_MODELLO_PRECONTO,
            CL_IP_ADDRESS_PRECONTO,
            CL_ID_MODELLO_FATTURA,
            CL_IP_ADDRESS_FATTURA,
            CL_ID_MODELLO_TALLON,
            CL_IP_ADDRESS_TALLON,
            CL_FUNZIONE_SUBTOTALE,
            CL_TASTI_CATEGORIE,
            CL_ID_IVA_COPERTO,
            CL_ID_IVA_SERVIZIO,
            CL_SERVIZIO,
            CL_SERVER_ANDROID,
            CL_STAMPA_NUMERO_TICKET,
            CL_TIPO_ACQUISIZIONE_PESO,
            CL_IP_BILANCIA,
            CL_PORTA_BILANCIA,
            CL_FUNZIONE_PRECONTO,
            CL_IP_PUNTO_CASSA,
            CL_PORTA_CONDIVISIONE_CONTI,
            CL_ID_MODELLO_GESTIONE_SCARTO,
            CL_IP_ADDRESS_GESTIONE_SCARTO,
            CL_PORTA_GESTIONE_OPERATORI,
            CL_DISPLAY_BILANCIA,
            CL_BARCODE_CODICI_BILANCIA,
            CL_WAITING_TIME_BILANCIA,
            CL_AGG_STATO_TAVOLO_CHIUSURA_CONTO,
            CL_VISUALIZZA_PREFERITI,
            CL_BLOCCA_SCONTRINO,
            CL_REPORT_ECR_TERMICA,
            CL_STAMPA_SITUAZIONE_PUNTI,
            CL_ID_MODELLO_CASSETTO,
            CL_IP_MODELLO_CASSETTO,
            CL_USERNAME_CASSETTO,
            CL_PASSWORD_CASSETTO,
            CL_GLORY_FONDO_MODE,
            CL_COPIA_SCONTRINO_PRECONTO,
            CL_LOCAL_BACKUP,
            CL_VISUALIZZA_TASTO_CONTANTI,
            CL_VISUALIZZA_TASTO_SUBTOTALE,
            CL_SERIE_FATTURA_DIRETTA,
            CL_ALERT_TRASMISSIONI_TELEMATICHE,
            CL_NUMERAZIONE_FATTURA_STP,
            CL_STAMPA_REPORT_CORRISPETTIVI_RF,
            CL_STAMPA_REPORT_ALIQUOTEIVA_RF,
            CL_STAMPA_REPORT_CASSIERI_RF,
            CL_STAMPA_REPORT_CATEGORIE_RF,
            CL_GESTIONE_ASPORTO,
            CL_ID_LISTINO_ASPORTO,
            CL_ID_IVA_ASPORTO,
            CL_STAMPA_BARCODE_SCONTRINO,
            CL_NOTIFICHE_PRECONTO,
            CL_AUTOCLOSE_NOTIFICHE_PRECONTO,
            CL_CATEGORIE_IVA_ASPORTO,
            CL_FATTURA_PROFORMA,
            CL_TIPO_AVVIO_RISTORAZIONE,
            CL_CONTO_ROMANA,
            CL_TRASMISSIONE_CHIUSURE_FISCALI_CLOUD,
            CL_STAMPA_ASSOCIA_CLIENTE,
            CL_ID_MODELLO_POS,
            CL_IP_MODELLO_POS,
            CL_PORTA_MODELLO_POS,
            CL_ID_TERMINALE_POS,
            CL_PRESENTATION_DISPLAY,
            CL_PRESENTATION_DISPLAY_MODE,
            CL_PRESENTATION_DISPLAY_QUADRANT,
            CL_PRESENTATION_DISPLAY_AUTOHIDE,
            CL_STAMPA_ORDINE_ESTORE,
            CL_ID_MODELLO_ESTORE,
            CL_IP_MODELLO_ESTORE,
            CL_STAMPA_ORDINE_ESTORE,
            CL_ID_MODELLO_ESTORE,
            CL_IP_MODELLO_ESTORE,
            CL_COPIE_ESTORE,
            CL_SLEEP_SPOOLER_ESTORE,
            CL_SLEEP_NEWORDERS_ESTORE,
            CL_VENDITA_SERVIZI_IMPORTO_ZERO,
            CL_RAGGRUPPA_VENDITA_VOCE_GENERICA,
            CL_DESCRIZIONE_VOCE_GENERICA,
            CL_ID_IVA_VOCE_GENERICA,
            CL_ID_MODELLO_BP,
            CL_IP_MODELLO_BP,
            CL_PORTA_MODELLO_BP,
            CL_ARGENTEA_RUPP,
            CL_ARGENTEA_MERCHANT_SERVER,
            CL_ARGENTEA_KEY,
            CL_LOTTERIA_SCONTRINI,
            CL_XML70,
            CL_ARROTONDAMENTO,
            CL_ARGENTEA_PORTA_BPE,

            CL_STAMPA_RICEVUTA_POS,
            CL_COPIE_RICEVUTE_POS,
            CL_FUNZIONI_CASSETTO_AUTOMATICO,
            CL_GLORY_HEARTBEAT,
            CL_PORTA_MODELLO_CASSETTO,

            CL_SATISPAY_ACTIVE,
            CL_SATISPAY_IP_ROUTER,
            CL_SATISPAY_PORTA_ROUTER,
            CL_SATISPAY_RUPP,
            CL_SATISPAY_TYPE_QRCODE,
            CL_SATISPAY_STAMPA_RICEVUTE,
            CL_SATISPAY_COPIE_RICEVUTE,

            CL_STAMPA_TALLON_SPOSTA_TAVOLO,
            CL_VAI_SALA_COMANDA,
            CL_ID_CASSA_POS17,
            CL_ID_DEVICE_POS17,
            CL_TERMICA_TALLON_BARCODE,
            CL_TERMICA_TALLON_BARCODE_GENERICO,
            CL_INFO_COMANDA,
            CL_TRASFORMA_ELIMINA_RIGO_COMMENTO,
            CL_SERVIZIO_PUNTI_PREPARAZIONE,
            CL_AVANZA_TURNO_COMANDA,
            CL_RAGRUPPA_MOVIMENTI,
            CL_DESCRIZIONE_TURNO_IMMEDIATO,
            CL_POS_CASHDRAWER,
            CL_COPIE_POS_CASHDRAWER,
            CL_CANALI_ESTORE,
            CL_SCONTRINO_DIGITALE,
            CL_ID_MODELLO_ECR_SELFORDER,
            CL_IP_MODELLO_ECR_SELFORDER,
            CL_MODE_SCONTRINO_DIGITALE_SELFORDER,
            CL_PAYME_STOREID,
            CL_PAYME_TERMID,
            CL_TESTO_ELIMINA_CODE,
            CL_HEADER_ELIMINA_CODE,
            CL_METODO_STAMPA_COMANDA,
            CL_GESTIONE_DISPLAY_ESTERNO,
            CL_VISUALIZZA_TASTO_CARTE,
            CL_STAMPA_REPORT_PRODOTTI_RF,
            CL_STAMPA_REPORT_CAMERIERI_RF,
            CL_RILEVAZIONE_PRESENZE,
            CL_ELIMINA_CODE,
            CL_STAMPA_COMANDA_ASPORTO_AUTOMATICA,
            CL_PRESA_COMANDA_LISTINO_SALA,
            CL_USA_ALTRI_PAGAMENTI_CASSETTO,
            CL_VARIANTI_MAGAZZINO,
            CL_SERVER_RING,
            CL_NODO_RECOVERY_SALE,
            CL_SUMUP_CONFIG,
            CL_SERIE_NOTA_CREDITO,
            CL_TIPO_MASSIMO_ORDINABILE_ASPORTO,
            CL_REPORT_VALORI_NUTRIZIONALI_CHANNELS,
            CL_REPORT_VALORI_NUTRIZIONALI_CASSA,
            CL_SATISPAY_FATTURE,
            CL_VISUALIZZA_TASTO_DIVISIONE_CONTO,
            CL_SERVICE_CONTA_PERSONE,
            CL_PRINT_FISCAL_ZERO,
            CL_PRINT_PRECONTO_ZERO,
            CL_REQUEST_DRAWER_PRECONTO,
            CL_SERIE_SCONTRINO,
    };

    /**
     * Builds the CREATE TABLE statement with MessageFormat: the nth argument fills placeholder
     * {n-1}, so each column's SQL type comes from its position in the argument list, not from its
     * name. Example: CL_SERVIZIO is the 26th argument, fills {25} and so becomes the only DOUBLE
     * column; CL_PRINT_FISCAL_ZERO and CL_PRINT_PRECONTO_ZERO land on {157} and {158}, the two
     * DEFAULT 1 columns. Adding a column means adding both a placeholder and an argument at the
     * same position, otherwise every later column shifts to another type.
     */
    static String createTableScript() {
        // Every column is NOT NULL, and only {136} to {148} and {154} to {159} have defaults, so
        // an insert must supply all the others. The template contains no single quotes, which
        // MessageFormat would treat as quoting, and no IF NOT EXISTS, so running it where the
        // table already exists fails.
        return MessageFormat.format("CREATE TABLE {0}" +
                        " ({1} INTEGER PRIMARY KEY," +
                        "{2} INTEGER NOT NULL," +
                        "{3} TEXT NOT NULL," +
                        "{4} INTEGER NOT NULL," +
                        "{5} TEXT NOT NULL," +
                        "{6} INTEGER NOT NULL," +
                        "{7} INTEGER NOT NULL," +
                        "{8} INTEGER NOT NULL," +
                        "{9} TEXT NOT NULL," +
                        "{10} INTEGER NOT NULL," +
                        "{11} INTEGER NOT NULL," +
                        "{12} INTEGER NOT NULL," +
                        "{13} INTEGER NOT NULL," +
                        "{14} INTEGER NOT NULL," +
                        "{15} INTEGER NOT NULL," +
                        "{16} TEXT NOT NULL," +
                        "{17} INTEGER NOT NULL," +
                        "{18} TEXT NOT NULL," +
                        "{19} INTEGER NOT NULL," +
                        "{20} TEXT NOT NULL," +
                        "{21} INTEGER NOT NULL," +
                        "{22} INTEGER NOT NULL," +
                        "{23} INTEGER NOT NULL," +
                        "{24} INTEGER NOT NULL," +
                        "{25} DOUBLE NOT NULL," +
                        "{26} INTEGER NOT NULL," +
                        "{27} INTEGER NOT NULL," +
                        "{28} INTEGER NOT NULL," +
                        "{29} TEXT NOT NULL," +
                        "{30} INTEGER NOT NULL," +
                        "{31} INTEGER NOT NULL," +
                        "{32} TEXT NOT NULL," +
                        "{33} INTEGER NOT NULL," +
                        "{34} INTEGER NOT NULL," +
                        "{35} TEXT NOT NULL," +
                        "{36} INTEGER NOT NULL," +
                        "{37} INTEGER NOT NULL," +
                        "{38} INTEGER NOT NULL," +
                        "{39} INTEGER NOT NULL," +
                        "{40} INTEGER NOT NULL," +
                        "{41} INTEGER NOT NULL," +
                        "{42} INTEGER NOT NULL," +
                        "{43} INTEGER NOT NULL," +
                        "{44} INTEGER NOT NULL," +
                        "{45} INTEGER NOT NULL," +
                        "{46} TEXT NOT NULL," +
                        "{47} TEXT NOT NULL," +
                        "{48} TEXT NOT NULL," +
                        "{49} INTEGER NOT NULL," +
                        "{50} INTEGER NOT NULL," +
                        "{51} INTEGER NOT NULL," +
                        "{52} INTEGER NOT NULL," +
                        "{53} INTEGER NOT NULL," +
                        "{54} TEXT NOT NULL," +
                        "{55} INTEGER NOT NULL," +
                        "{56} INTEGER NOT NULL," +
                        "{57} INTEGER NOT NULL," +
                        "{58} INTEGER NOT NULL," +
                        "{59} INTEGER NOT NULL," +
                        "{60} INTEGER NOT NULL," +
                        "{61} INTEGER NOT NULL," +
                        "{62} INTEGER NOT NULL," +
                        "{63} INTEGER NOT NULL," +
                        "{64} INTEGER NOT NULL," +
                        "{65} INTEGER NOT NULL," +
                        "{66} INTEGER NOT NULL," +
                        "{67} TEXT NOT NULL," +
                        "{68} INTEGER NOT NULL," +
                        "{69} INTEGER NOT NULL," +
                        "{70} INTEGER NOT NULL," +
                        "{71} INTEGER NOT NULL," +
                        "{72} INTEGER NOT NULL," +
                        "{73} INTEGER NOT NULL," +
                        "{74} TEXT NOT NULL," +
                        "{75} INTEGER NOT NULL," +
                        "{76} TEXT NOT NULL," +
                        "{77} INTEGER NOT NULL," +
                        "{78} INTEGER NOT NULL," +
                        "{79} INTEGER NOT NULL," +
                        "{80} INTEGER NOT NULL," +
                        "{81} INTEGER NOT NULL," +
                        "{82} INTEGER NOT NULL," +
                        "{83} TEXT NOT NULL," +
                        "{84} INTEGER NOT NULL," +
                        "{85} INTEGER NOT NULL," +
                        "{86} INTEGER NOT NULL," +
                        "{87} INTEGER NOT NULL," +
                        "{88} INTEGER NOT NULL," +
                        "{89} TEXT NOT NULL," +
                        "{90} INTEGER NOT NULL," +
                        "{91} INTEGER NOT NULL," +
                        "{92} TEXT NOT NULL," +
                        "{93} INTEGER NOT NULL," +
                        "{94} TEXT NOT NULL," +
                        "{95} TEXT NOT NULL," +
                        "{96} TEXT NOT NULL," +
                        "{97} INTEGER NOT NULL," +
                        "{98} INTEGER NOT NULL," +
                        "{99} INTEGER NOT NULL," +
                        "{100} INTEGER NOT NULL," +
                        "{101} INTEGER NOT NULL," +
                        "{102} INTEGER NOT NULL," +
                        "{103} INTEGER NOT NULL," +
                        "{104} INTEGER NOT NULL," +
                        "{105} INTEGER NOT NULL," +
                        "{106} INTEGER NOT NULL," +
                        "{107} TEXT NOT NULL," +
                        "{108} INTEGER NOT NULL," +
                        "{109} TEXT NOT NULL," +
                        "{110} INTEGER NOT NULL," +
                        "{111} INTEGER NOT NULL," +
                        "{112} INTEGER NOT NULL," +
                        "{113} INTEGER NOT NULL," +
                        "{114} INTEGER NOT NULL," +
                        "{115} TEXT NOT NULL," +
                        "{116} TEXT NOT NULL," +
                        "{117} INTEGER NOT NULL," +
                        "{118} TEXT NOT NULL," +
                        "{119} INTEGER NOT NULL," +
                        "{120} INTEGER NOT NULL," +
                        "{121} INTEGER NOT NULL," +
                        "{122} INTEGER NOT NULL," +
                        "{123} INTEGER NOT NULL," +
                        "{124} TEXT NOT NULL," +
                        "{125} INTEGER NOT NULL," +
                        "{126} INTEGER NOT NULL," +
                        "{127} TEXT NOT NULL," +
                        "{128} INTEGER NOT NULL," +
                        "{129} INTEGER NOT NULL," +
                        "{130} TEXT NOT NULL," +
                        "{131} INTEGER NOT NULL," +
                        "{132} TEXT NOT NULL," +
                        "{133} TEXT NOT NULL," +
                        "{134} TEXT NOT NULL," +
                        "{135} TEXT NOT NULL," +
                        "{136} INTEGER NOT NULL DEFAULT 0," +
                        "{137} INTEGER NOT NULL DEFAULT 0," +
                        "{138} INTEGER NOT NULL DEFAULT 0," +
                        "{139} INTEGER NOT NULL DEFAULT 0," +
                        "{140} INTEGER NOT NULL DEFAULT 0," +
                        "{141} INTEGER NOT NULL DEFAULT 0," +
                        "{142} INTEGER NOT NULL DEFAULT 0," +
                        "{143} INTEGER NOT NULL DEFAULT 0," +
                        "{144} INTEGER NOT NULL DEFAULT 0," +
                        "{145} INTEGER NOT NULL DEFAULT 0," +
                        "{146} INTEGER NOT NULL DEFAULT 0," +
                        "{147} INTEGER NOT NULL DEFAULT 0," +
                        "{148} INTEGER NOT NULL DEFAULT 0," +
                        "{149} TEXT NOT NULL," +
                        "{150} TEXT NOT NULL," +
                        "{151} INTEGER NOT NULL," +
                        "{152} INTEGER NOT NULL," +
                        "{153} INTEGER NOT NULL," +
                        "{154} INTEGER NOT NULL DEFAULT 0," +
                        "{155} INTEGER NOT NULL DEFAULT 0," +
                        "{156} INTEGER NOT NULL DEFAULT 0," +
                        "{157} INTEGER NOT NULL DEFAULT 1," +
                        "{158} INTEGER NOT NULL DEFAULT 1," +
                        "{159} INTEGER NOT NULL DEFAULT 0," +
                        "{160} TEXT NOT NULL);",
                TABLE_NAME,
                BaseColumns._ID,
                CL_ID_NEGOZIO,
                CL_DESCRIZIONE,
                CL_ID_MODELLO_ECR,
                CL_IP_ADDRESS,
                CL_GIORNALIERO_FINANZIARI,
                CL_GIORNALIERO_IVA,
                CL_GIORNALIERO_REPARTI,
                CL_SERIE_FATTURA,
                CL_ID_LISTINO_VENDITA,
                CL_CODICI_BILANCIA,
                CL_GESTIONE_DISPLAY,
                CL_CATEGORY_DEFAULT,
                CL_CONTO_UNO_DEFAULT,
                CL_ID_MODELLO_PRECONTO,
                CL_IP_ADDRESS_PRECONTO,
                CL_ID_MODELLO_FATTURA,
                CL_IP_ADDRESS_FATTURA,
                CL_ID_MODELLO_TALLON,
                CL_IP_ADDRESS_TALLON,
                CL_FUNZIONE_SUBTOTALE,
                CL_TASTI_CATEGORIE,
                CL_ID_IVA_COPERTO,
                CL_ID_IVA_SERVIZIO,
                CL_SERVIZIO,
                CL_SERVER_ANDROID,
                CL_STAMPA_NUMERO_TICKET,
                CL_TIPO_ACQUISIZIONE_PESO,
                CL_IP_BILANCIA,
                CL_PORTA_BILANCIA,
                CL_FUNZIONE_PRECONTO,
                CL_IP_PUNTO_CASSA,
                CL_PORTA_CONDIVISIONE_CONTI,
                CL_ID_MODELLO_GESTIONE_SCARTO,
                CL_IP_ADDRESS_GESTIONE_SCARTO,
                CL_PORTA_GESTIONE_OPERATORI,
                CL_DISPLAY_BILANCIA,
                CL_BARCODE_CODICI_BILANCIA,
                CL_WAITING_TIME_BILANCIA,
                CL_AGG_STATO_TAVOLO_CHIUSURA_CONTO,
                CL_VISUALIZZA_PREFERITI,
                CL_BLOCCA_SCONTRINO,
                CL_REPORT_ECR_TERMICA,
                CL_STAMPA_SITUAZIONE_PUNTI,
                CL_ID_MODELLO_CASSETTO,
                CL_IP_MODELLO_CASSETTO,
                CL_USERNAME_CASSETTO,
                CL_PASSWORD_CASSETTO,
                CL_GLORY_FONDO_MODE,
                CL_COPIA_SCONTRINO_PRECONTO,
                CL_LOCAL_BACKUP,
                CL_VISUALIZZA_TASTO_CONTANTI,
                CL_VISUALIZZA_TASTO_SUBTOTALE,
                CL_SERIE_FATTURA_DIRETTA,
                CL_ALERT_TRASMISSIONI_TELEMATICHE,
                CL_NUMERAZIONE_FATTURA_STP,
                CL_STAMPA_REPORT_CORRISPETTIVI_RF,
                CL_STAMPA_REPORT_ALIQUOTEIVA_RF,
                CL_STAMPA_REPORT_CASSIERI_RF,
                CL_STAMPA_REPORT_CATEGORIE_RF,
                CL_GESTIONE_ASPORTO,
                CL_ID_LISTINO_ASPORTO,
                CL_ID_IVA_ASPORTO,
                CL_STAMPA_BARCODE_SCONTRINO,
                CL_NOTIFICHE_PRECONTO,
                CL_AUTOCLOSE_NOTIFICHE_PRECONTO,
                CL_CATEGORIE_IVA_ASPORTO,
                CL_FATTURA_PROFORMA,
                CL_TIPO_AVVIO_RISTORAZIONE,
                CL_CONTO_ROMANA,
                CL_TRASMISSIONE_CHIUSURE_FISCALI_CLOUD,
                CL_STAMPA_ASSOCIA_CLIENTE,
                CL_ID_MODELLO_POS,
                CL_IP_MODELLO_POS,
                CL_PORTA_MODELLO_POS,
                CL_ID_TERMINALE_POS,
                CL_PRESENTATION_DISPLAY,
                CL_PRESENTATION_DISPLAY_MODE,
                CL_PRESENTATION_DISPLAY_QUADRANT,
                CL_PRESENTATION_DISPLAY_AUTOHIDE,
                CL_STAMPA_ORDINE_ESTORE,
                CL_ID_MODELLO_ESTORE,
                CL_IP_MODELLO_ESTORE,
                CL_COPIE_ESTORE,
                CL_SLEEP_SPOOLER_ESTORE,
                CL_SLEEP_NEWORDERS_ESTORE,
                CL_VENDITA_SERVIZI_IMPORTO_ZERO,
                CL_RAGGRUPPA_VENDITA_VOCE_GENERICA,
                CL_DESCRIZIONE_VOCE_GENERICA,
                CL_ID_IVA_VOCE_GENERICA,
                CL_ID_MODELLO_BP,
                CL_IP_MODELLO_BP,
                CL_PORTA_MODELLO_BP,
                CL_ARGENTEA_RUPP,
                CL_ARGENTEA_MERCHANT_SERVER,
                CL_ARGENTEA_KEY,
                CL_LOTTERIA_SCONTRINI,
                CL_XML70,
                CL_ARROTONDAMENTO,
                CL_ARGENTEA_PORTA_BPE,

                CL_STAMPA_RICEVUTA_POS,
                CL_COPIE_RICEVUTE_POS,
                CL_FUNZIONI_CASSETTO_AUTOMATICO,
                CL_GLORY_HEARTBEAT,
                CL_PORTA_MODELLO_CASSETTO,

                CL_SATISPAY_ACTIVE,
                CL_SATISPAY_IP_ROUTER,
                CL_SATISPAY_PORTA_ROUTER,
                CL_SATISPAY_RUPP,
                CL_SATISPAY_TYPE_QRCODE,
                CL_SATISPAY_STAMPA_RICEVUTE,
                CL_SATISPAY_COPIE_RICEVUTE,

                CL_VAI_SALA_COMANDA,
                CL_STAMPA_TALLON_SPOSTA_TAVOLO,
                CL_ID_CASSA_POS17,
                CL_ID_DEVICE_POS17,
                CL_TERMICA_TALLON_BARCODE,
                CL_TERMICA_TALLON_BARCODE_GENERICO,
                CL_INFO_COMANDA,
                CL_TRASFORMA_ELIMINA_RIGO_COMMENTO,
                CL_SERVIZIO_PUNTI_PREPARAZIONE,
                CL_AVANZA_TURNO_COMANDA,
                CL_RAGRUPPA_MOVIMENTI,
                CL_DESCRIZIONE_TURNO_IMMEDIATO,
                CL_POS_CASHDRAWER,
                CL_COPIE_POS_CASHDRAWER,
                CL_CANALI_ESTORE,
                CL_SCONTRINO_DIGITALE,
                CL_ID_MODELLO_ECR_SELFORDER,
                CL_IP_MODELLO_ECR_SELFORDER,
                CL_MODE_SCONTRINO_DIGITALE_SELFORDER,
                CL_PAYME_STOREID,
                CL_PAYME_TERMID,
                CL_TESTO_ELIMINA_CODE,
                CL_HEADER_ELIMINA_CODE,
                CL_METODO_STAMPA_COMANDA,
                CL_GESTIONE_DISPLAY_ESTERNO,
                CL_VISUALIZZA_TASTO_CARTE,
                CL_STAMPA_REPORT_PRODOTTI_RF,
                CL_STAMPA_REPORT_CAMERIERI_RF,
                CL_RILEVAZIONE_PRESENZE,
                CL_ELIMINA_CODE,
                CL_STAMPA_COMANDA_ASPORTO_AUTOMATICA,
                CL_PRESA_COMANDA_LISTINO_SALA,
                CL_USA_ALTRI_PAGAMENTI_CASSETTO,
                CL_VARIANTI_MAGAZZINO,
                CL_SERVER_RING,
                CL_NODO_RECOVERY_SALE,
                CL_SUMUP_CONFIG,
                CL_SERIE_NOTA_CREDITO,
                CL_TIPO_MASSIMO_ORDINABILE_ASPORTO,
                CL_REPORT_VALORI_NUTRIZIONALI_CHANNELS,
                CL_REPORT_VALORI_NUTRIZIONALI_CASSA, CL_SATISPAY_FATTURE,
                CL_VISUALIZZA_TASTO_DIVISIONE_CONTO,
                CL_SERVICE_CONTA_PERSONE,
                CL_PRINT_FISCAL_ZERO,
                CL_PRINT_PRECONTO_ZERO,
                CL_REQUEST_DRAWER_PRECONTO,
                CL_SERIE_SCONTRINO);
    }

    /**
     * Copies one synced record into values keyed by column name. Integer flags become booleans
     * true only for exactly 1 (so 2 stores false), and SQLite stores those as 1 or 0. Keys up to
     * stampa_tallon_sposta_tavolo are required: JsonObject.get returns null for an absent key and
     * the chained getAs call throws, as does a JSON null, so the method ends with an exception and
     * values is left partly filled. Later keys are checked with has() and fall back to defaults.
     */
    static void createResyncContentValues(ContentValues values, JsonObject objects) throws Exception {
        // The sync id becomes the row _id, so local rows carry the payload's ids, which is what
        // createQueryDeleteWhereIdNotIn compares against.
        values.put(PuntiCassaTable._ID, objects.get("id").getAsInt());
        values.put(PuntiCassaTable.CL_ID_NEGOZIO, objects.get("id_negozio").getAsInt());
        values.put(PuntiCassaTable.CL_DESCRIZIONE, objects.get("descrizione").getAsString());
        values.put(PuntiCassaTable.CL_ID_MODELLO_ECR, objects.get("id_modello_ecr").getAsShort());
        values.put(PuntiCassaTable.CL_IP_ADDRESS, objects.get("ip_address").getAsString());
        values.put(PuntiCassaTable.CL_GIORNALIERO_REPARTI, objects.get("giornaliero_reparti").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_GIORNALIERO_IVA, objects.get("giornaliero_iva").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_GIORNALIERO_FINANZIARI, objects.get("giornaliero_finanziari").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_SERIE_FATTURA, objects.get("serie_fattura").getAsString());
        values.put(PuntiCassaTable.CL_ID_LISTINO_VENDITA, objects.get("id_listino_vendita").getAsInt());
        values.put(PuntiCassaTable.CL_CODICI_BILANCIA, objects.get("codici_bilancia").getAsShort());
        values.put(PuntiCassaTable.CL_GESTIONE_DISPLAY, objects.get("display").getAsShort());
        values.put(PuntiCassaTable.CL_CATEGORY_DEFAULT, objects.get("categoria_default").getAsShort());
        values.put(PuntiCassaTable.CL_CONTO_UNO_DEFAULT, objects.get("conto_uno_default").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_ID_MODELLO_PRECONTO, objects.get("id_modello_preconto").getAsShort());
        values.put(PuntiCassaTable.CL_IP_ADDRESS_PRECONTO, objects.get("ip_address_preconto").getAsString());
        values.put(PuntiCassaTable.CL_ID_MODELLO_FATTURA, objects.get("id_modello_fattura").getAsShort());
        values.put(PuntiCassaTable.CL_IP_ADDRESS_FATTURA, objects.get("ip_address_fattura").getAsString());
        values.put(PuntiCassaTable.CL_ID_MODELLO_TALLON, objects.get("id_modello_tallon").getAsShort());
        values.put(PuntiCassaTable.CL_IP_ADDRESS_TALLON, objects.get("ip_address_tallon").getAsString());
        values.put(PuntiCassaTable.CL_FUNZIONE_SUBTOTALE, objects.get("funzione_subtotale").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_TASTI_CATEGORIE, objects.get("tasti_categorie").getAsShort());
        values.put(PuntiCassaTable.CL_ID_IVA_COPERTO, objects.get("id_iva_coperto").getAsInt());
        values.put(PuntiCassaTable.CL_ID_IVA_SERVIZIO, objects.get("id_iva_servizio").getAsInt());
        // Read as a double, the only value here written with a fractional type.
        values.put(PuntiCassaTable.CL_SERVIZIO, objects.get("servizio").getAsDouble());
        values.put(PuntiCassaTable.CL_SERVER_ANDROID, objects.get("server_android").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_STAMPA_NUMERO_TICKET, objects.get("stampa_contatore").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_TIPO_ACQUISIZIONE_PESO, objects.get("acq_peso_diretto").getAsShort());
        values.put(PuntiCassaTable.CL_IP_BILANCIA, objects.get("ip_bilancia").getAsString());
        values.put(PuntiCassaTable.CL_PORTA_BILANCIA, objects.get("porta_bilancia").getAsInt());
        values.put(PuntiCassaTable.CL_FUNZIONE_PRECONTO, objects.get("funzione_preconto").getAsShort());
        values.put(PuntiCassaTable.CL_IP_PUNTO_CASSA, objects.get("ip_punto_cassa").getAsString());
        values.put(PuntiCassaTable.CL_PORTA_CONDIVISIONE_CONTI, objects.get("porta_condivisione_conti").getAsInt());
        values.put(PuntiCassaTable.CL_ID_MODELLO_GESTIONE_SCARTO, objects.get("id_modello_scarto").getAsShort());
        values.put(PuntiCassaTable.CL_IP_ADDRESS_GESTIONE_SCARTO, objects.get("ip_modello_scarto").getAsString());
        values.put(PuntiCassaTable.CL_PORTA_GESTIONE_OPERATORI, objects.get("porta_gestione_operatori").getAsInt());
        values.put(PuntiCassaTable.CL_DISPLAY_BILANCIA, objects.get("display_bilancia").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_BARCODE_CODICI_BILANCIA, objects.get("codici_bilancia_barcode").getAsShort());
        values.put(PuntiCassaTable.CL_WAITING_TIME_BILANCIA, objects.get("waiting_time_bilancia").getAsInt());
        values.put(PuntiCassaTable.CL_AGG_STATO_TAVOLO_CHIUSURA_CONTO, objects.get("agg_stato_tavolo_manuale").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_VISUALIZZA_PREFERITI, objects.get("visualizza_preferiti").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_BLOCCA_SCONTRINO, objects.get("blocca_scontrino").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_REPORT_ECR_TERMICA, objects.get("report_sc_termica").getAsShort());
        values.put(PuntiCassaTable.CL_STAMPA_SITUAZIONE_PUNTI, objects.get("stampa_situazione_punti").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_ID_MODELLO_CASSETTO, objects.get("id_modello_cassetto").getAsShort());
        values.put(PuntiCassaTable.CL_IP_MODELLO_CASSETTO, objects.get("ip_modello_cassetto").getAsString());
        values.put(PuntiCassaTable.CL_USERNAME_CASSETTO, objects.get("username_cassetto").getAsString());
        values.put(PuntiCassaTable.CL_PASSWORD_CASSETTO, objects.get("password_cassetto").getAsString());
        values.put(PuntiCassaTable.CL_GLORY_FONDO_MODE, objects.get("glory_fondo_mode").getAsShort());
        values.put(PuntiCassaTable.CL_COPIA_SCONTRINO_PRECONTO, objects.get("copia_scontrino_preconto").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_LOCAL_BACKUP, objects.get("local_backup").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_VISUALIZZA_TASTO_CONTANTI, objects.get("show_contanti").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_VISUALIZZA_TASTO_SUBTOTALE, objects.get("show_subtotale").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_SERIE_FATTURA_DIRETTA, objects.get("serie_fattura_diretta").getAsString());
        values.put(PuntiCassaTable.CL_ALERT_TRASMISSIONI_TELEMATICHE, objects.get("alert_trasmissioni_telematiche").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_NUMERAZIONE_FATTURA_STP, objects.get("numerazione_fattura_stp").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_STAMPA_REPORT_CORRISPETTIVI_RF, objects.get("rf_report_corrispettivi").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_STAMPA_REPORT_ALIQUOTEIVA_RF, objects.get("rf_report_aliquote").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_STAMPA_REPORT_CASSIERI_RF, objects.get("rf_report_cassieri").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_STAMPA_REPORT_CATEGORIE_RF, objects.get("rf_report_categorie").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_GESTIONE_ASPORTO, objects.get("gestione_asporto").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_ID_IVA_ASPORTO, objects.get("id_iva_asporto").getAsInt());
        values.put(PuntiCassaTable.CL_ID_LISTINO_ASPORTO, objects.get("listino_asporto").getAsInt());
        values.put(PuntiCassaTable.CL_STAMPA_BARCODE_SCONTRINO, objects.get("barcode_scontrino").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_NOTIFICHE_PRECONTO, objects.get("notifiche_preconto_order").getAsInt() == 1);
        // Unlike the notifiche flag above, this stays a plain integer rather than being reduced to
        // a boolean.
        values.put(PuntiCassaTable.CL_AUTOCLOSE_NOTIFICHE_PRECONTO, objects.get("autoclose_notifiche_preconto_order").getAsInt());
        values.put(PuntiCassaTable.CL_CATEGORIE_IVA_ASPORTO, objects.get("categorie_iva_asporto").getAsString());
        values.put(PuntiCassaTable.CL_FATTURA_PROFORMA, objects.get("fattura_proforma").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_TIPO_AVVIO_RISTORAZIONE, objects.get("tipo_avvio_ristorazione").getAsShort());
        values.put(PuntiCassaTable.CL_CONTO_ROMANA, objects.get("conto_romana").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_TRASMISSIONE_CHIUSURE_FISCALI_CLOUD, objects.get("trasmissione_chiusure_fiscali").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_STAMPA_ASSOCIA_CLIENTE, objects.get("stampa_associa_cliente").getAsInt() == 1);
        values.put(PuntiCassaTable.CL_ID_MODELLO_POS, objects.get("id_modello_pos").getAsShort());
        values.put(PuntiCassaTable.CL_IP_MODELLO_POS, objects.get("ip_modello_pos").getAsString());
        values.put(PuntiCassaTable.CL_PORTA_MODELLO_POS, objects.get("porta_modello_pos").getAsInt());
        values.put(PuntiCassaTable.CL_ID_TERMINALE_POS, objects.get("id_terminale_pos").getAsString());
        values.put(CL_PRESENTATION_DISPLAY, objects.get("presentation_display").getAsShort());
        values.put(CL_PRESENTATION_DISPLAY_MODE, objects.get("presentation_display_mode").getAsShort());
        values.put(CL_PRESENTATION_DISPLAY_QUADRANT, objects.get("presentation_display_quadrant").getAsShort());
        values.put(CL_PRESENTATION_DISPLAY_AUTOHIDE, objects.get("presentation_display_autohide").getAsShort());
        values.put(CL_STAMPA_ORDINE_ESTORE, objects.get("stampa_ordine_estore").getAsShort());
        values.put(CL_ID_MODELLO_ESTORE, objects.get("id_modello_estore").getAsShort());
        values.put(CL_IP_MODELLO_ESTORE, objects.get("ip_modello_estore").getAsString());
        values.put(CL_COPIE_ESTORE, objects.get("copie_estore").getAsShort());
        values.put(CL_SLEEP_SPOOLER_ESTORE, objects.get("spooler_request_estore").getAsInt());
        values.put(CL_SLEEP_NEWORDERS_ESTORE, objects.get("orders_request_estore").getAsInt());
        values.put(CL_VENDITA_SERVIZI_IMPORTO_ZERO, objects.get("vendita_servizi_importo_zero").getAsInt() == 1);
        values.put(CL_RAGGRUPPA_VENDITA_VOCE_GENERICA, objects.get("raggruppa_vendita_voce_generica").getAsShort());
        values.put(CL_DESCRIZIONE_VOCE_GENERICA, objects.get("descrizione_voce_generica").getAsString());
        values.put(CL_ID_IVA_VOCE_GENERICA, objects.get("id_iva_voce_generica").getAsShort());
        values.put(CL_ID_MODELLO_BP, objects.get("id_modello_buonipasto").getAsShort());
        values.put(CL_IP_MODELLO_BP, objects.get("ip_modello_buonipasto").getAsString());
        values.put(CL_PORTA_MODELLO_BP, objects.get("porta_modello_buonipasto").getAsInt());
        values.put(CL_ARGENTEA_RUPP, objects.get("argentea_rupp").getAsString());
        values.put(CL_ARGENTEA_MERCHANT_SERVER, objects.get("argentea_merchant_server").getAsString());
        values.put(CL_ARGENTEA_KEY, objects.get("argentea_key").getAsString());
        values.put(CL_LOTTERIA_SCONTRINI, objects.get("lotteria_scontrini").getAsInt() == 1);
        values.put(CL_XML70, objects.get("xml70").getAsInt() == 1);
        values.put(CL_ARROTONDAMENTO, objects.get("arrotondamento").getAsShort());
        values.put(CL_ARGENTEA_PORTA_BPE, objects.get("argentea_porta_bpe").getAsInt());

        values.put(CL_STAMPA_RICEVUTA_POS, objects.get("stampa_ricevuta_pos").getAsShort());
        values.put(CL_COPIE_RICEVUTE_POS, objects.get("copie_ricevuta_pos").getAsShort());
        values.put(CL_PORTA_MODELLO_CASSETTO, objects.get("cassetto_automatico_porta").getAsInt());
        values.put(CL_GLORY_HEARTBEAT, objects.get("glory_heartbeat").getAsShort());
        values.put(CL_FUNZIONI_CASSETTO_AUTOMATICO, objects.get("cassetto_automatico_abbina_apri_cassetto").getAsShort());

        // The raw short is stored, and createAmoneySatispay only tests for 0, so any non-zero
        // value such as 2 counts as active.
        values.put(CL_SATISPAY_ACTIVE, objects.get("argentea_satispay").getAsShort());
        values.put(CL_SATISPAY_IP_ROUTER, objects.get("argentea_satispay_ip").getAsString());
        values.put(CL_SATISPAY_PORTA_ROUTER, objects.get("argentea_satispay_porta").getAsInt());
        values.put(CL_SATISPAY_RUPP, objects.get("argentea_satispay_rupp").getAsString());
        values.put(CL_SATISPAY_TYPE_QRCODE, objects.get("argentea_satispay_qrcode").getAsShort());
        values.put(CL_SATISPAY_STAMPA_RICEVUTE, objects.get("argentea_satispay_stampa_ricevuta").getAsShort());
        values.put(CL_SATISPAY_COPIE_RICEVUTE, objects.get("argentea_satispay_copie_ricevuta").getAsShort());

        values.put(CL_VAI_SALA_COMANDA, objects.get("comanda_vai_sale").getAsShort());
        values.put(CL_STAMPA_TALLON_SPOSTA_TAVOLO, objects.get("stampa_tallon_sposta_tavolo").getAsShort());
        // From here on, keys are tested with has() first, so an absent key gives a literal default
        // instead of an exception; here both ingenico17 ids become empty text.
        values.put(CL_ID_CASSA_POS17, objects.has("ingenico17_cassa") ? objects.get("ingenico17_cassa").getAsString() : "");
        values.put(CL_ID_DEVICE_POS17, objects.has("ingenico17_device") ? objects.get("ingenico17_device").getAsString() : "");
        values.put(CL_TERMICA_TALLON_BARCODE, objects.has("stampa_barcode_riconoscimento_prodotto") ? objects.get("stampa_barcode_riconoscimento_prodotto").getAsShort() : 0);
        // An absent key stores the text 111111 rather than an empty string.
        values.put(CL_TERMICA_TALLON_BARCODE_GENERICO, objects.has("stampa_barcode_riconoscimento_codice_generico") ? objects.get("stampa_barcode_riconoscimento_codice_generico").getAsString() : "111111");

        // has() && value == 1 stores false for an absent key, so these flags default off. has() is
        // still true for a key sent as JSON null, and getAsInt on that null throws.
        values.put(CL_INFO_COMANDA, objects.has("informazioni_aggiuntive_comanda") && objects.get("informazioni_aggiuntive_comanda").getAsInt() == 1);
        values.put(CL_TRASFORMA_ELIMINA_RIGO_COMMENTO, objects.has("trasforma_elimina_rigo_commento") && objects.get("trasforma_elimina_rigo_commento").getAsInt() == 1);
        values.put(CL_SERVIZIO_PUNTI_PREPARAZIONE, objects.has("server_punti_preparazione") && objects.get("server_punti_preparazione").getAsInt() == 1);
        values.put(CL_AVANZA_TURNO_COMANDA, objects.has("avanza_turni_automatico_stampa_comanda") && objects.get("avanza_turni_automatico_stampa_comanda").getAsInt() == 1);
        values.put(CL_RAGRUPPA_MOVIMENTI, objects.has("raggruppa_movimenti_order") && objects.get("raggruppa_movimenti_order").getAsInt() == 1);
        // An absent key stores the fixed text USCITA IMMEDIATA.
        values.put(CL_DESCRIZIONE_TURNO_IMMEDIATO, objects.has("descrizione_turno_immediato") ? objects.get("descrizione_turno_immediato").getAsString() : "USCITA IMMEDIATA");

        values.put(CL_POS_CASHDRAWER, objects.has("cassetto_automatico_pos") ? objects.get("cassetto_automatico_pos").getAsShort() : 0);
        values.put(CL_COPIE_POS_CASHDRAWER, objects.has("cassetto_automatico_pos_copie") ? objects.get("cassetto_automatico_pos_copie").getAsShort() : 0);
        // An absent key stores the text of an empty org.json JSONArray, which cursor parses back
        // into an empty array instead of failing.
        values.put(CL_CANALI_ESTORE, objects.has("canali_estore") ? objects.get("canali_estore").getAsString() : new JSONArray().toString());
        values.put(CL_SCONTRINO_DIGITALE, objects.has("scontrino_digitale") && objects.get("scontrino_digitale").getAsInt() == 1);
        // An absent key stores 0, which later makes createConfigSelfOrder return null for this
        // row.
        values.put(CL_ID_MODELLO_ECR_SELFORDER, objects.has("id_modello_ecr_selforder") ? objects.get("id_modello_ecr_selforder").getAsShort() : 0);
        values.put(CL_IP_MODELLO_ECR_SELFORDER, objects.has("ip_modello_ecr_selforder") ? objects.get("ip_modello_ecr_selforder").getAsString() : "");
        values.put(CL_MODE_SCONTRINO_DIGITALE_SELFORDER, objects.has("mode_scontrino_digitale_selforder") ? objects.get("mode_scontrino_digitale_selforder").getAsShort() : 0);
        // The ternary is evaluated before trim, so both the synced value and the empty default are
        // trimmed; leading or trailing spaces in the payload never reach ApolloCf.
        values.put(CL_PAYME_STOREID, (objects.has("payme_store_id") ? objects.get("payme_store_id").getAsString() : "").trim());
        values.put(CL_PAYME_TERMID, (objects.has("payme_term_id") ? objects.get("payme_term_id").getAsString() : "").trim());
        // These two also test isJsonNull, so a key sent as JSON null stores an empty string
        // instead of throwing as the earlier optional keys would.
        values.put(CL_TESTO_ELIMINA_CODE, (objects.has("testo_elimina_code") && objects.get("testo_elimina_code") != null && !objects.get("testo_elimina_code").isJsonNull() ? objects.get("testo_elimina_code").getAsString() : "").trim());
        values.put(CL_HEADER_ELIMINA_CODE, (objects.has("header_elimina_code") && objects.get("header_elimina_code") != null && !objects.get("header_elimina_code").isJsonNull() ? objects.get("header_elimina_code").getAsString() : "").trim());
        values.put(CL_METODO_STAMPA_COMANDA, objects.has("metodo_stampa_comanda") ? objects.get("metodo_stampa_comanda").getAsShort() : 0);
        values.put(CL_GESTIONE_DISPLAY_ESTERNO, objects.has("display_esterno") && objects.get("display_esterno").getAsInt() == 1);
        values.put(CL_VISUALIZZA_TASTO_CARTE, objects.has("show_carte") && objects.get("show_carte").getAsInt() == 1);
        values.put(CL_STAMPA_REPORT_PRODOTTI_RF, objects.has("rf_report_prodotti") && objects.get("rf_report_prodotti").getAsInt() == 1);
        values.put(CL_STAMPA_REPORT_CAMERIERI_RF, objects.has("rf_report_camerieri") && objects.get("rf_report_camerieri").getAsInt() == 1);
        values.put(CL_RILEVAZIONE_PRESENZE, objects.has("rilevazione_presenze") && objects.get("rilevazione_presenze").getAsInt() == 1);
        values.put(CL_ELIMINA_CODE, objects.has("elimina_code") && objects.get("elimina_code").getAsInt() == 1);
        // Kept as a raw int, not reduced to a boolean, and defaults to 0.
        values.put(CL_STAMPA_COMANDA_ASPORTO_AUTOMATICA, objects.has("stampa_comanda_asporto_automatica") ? objects.get("stampa_comanda_asporto_automatica").getAsInt() : 0);
        values.put(CL_PRESA_COMANDA_LISTINO_SALA, objects.has("presa_comanda_listino_sala") ? objects.get("presa_comanda_listino_sala").getAsShort() : 0);
        values.put(CL_USA_ALTRI_PAGAMENTI_CASSETTO, objects.has("cassetto_automatico_altri_pagamenti") ? objects.get("cassetto_automatico_altri_pagamenti").getAsShort() : 0);
        values.put(CL_VARIANTI_MAGAZZINO, objects.has("variantiMagazzino") && objects.get("variantiMagazzino").getAsInt() == 1);
        values.put(CL_SERVER_RING, objects.has("app_ring") && objects.get("app_ring").getAsInt() == 1);
        values.put(CL_NODO_RECOVERY_SALE, objects.has("nodo_recovery_condivisione_sale") && objects.get("nodo_recovery_condivisione_sale").getAsInt() == 1);
        values.put(CL_SUMUP_CONFIG, objects.has("sumup_config") ? objects.get("sumup_config").getAsString() : "");
        values.put(CL_SERIE_NOTA_CREDITO, objects.has("serie_nota_credito") ? objects.get("serie_nota_credito").getAsString() : "");
        values.put(CL_TIPO_MASSIMO_ORDINABILE_ASPORTO, objects.has("gestione_massimo_ordinabile") ? objects.get("gestione_massimo_ordinabile").getAsShort() : 0);
        values.put(CL_REPORT_VALORI_NUTRIZIONALI_CHANNELS, objects.has("report_valori_nutrizionali_channels") ? objects.get("report_valori_nutrizionali_channels").getAsShort() : 0);
        values.put(CL_REPORT_VALORI_NUTRIZIONALI_CASSA, objects.has("report_valori_nutrizionali_cassa") ? objects.get("report_valori_nutrizionali_cassa").getAsShort() : 0);

        values.put(CL_SATISPAY_FATTURE, objects.has("satispay_fatture") ? objects.get("satispay_fatture").getAsShort() : 0);
        // An absent key defaults to 1, unlike the other optional shorts here that default to 0.
        values.put(CL_VISUALIZZA_TASTO_DIVISIONE_CONTO, objects.has("show_divisione_conto") ? objects.get("show_divisione_conto").getAsShort() : 1);
        // Compared with getAsShort instead of getAsInt, but still stores true only for 1.
        values.put(CL_SERVICE_CONTA_PERSONE, objects.has("servizio_contapersone") && objects.get("servizio_contapersone").getAsShort() == 1);
        // Inverted default: an absent key stores true, and a present key stores true only for 1.
        // Traced: missing gives true, 0 gives false, 1 gives true. This agrees with the DEFAULT 1
        // that the table gives these two columns.
        values.put(CL_PRINT_FISCAL_ZERO, !(objects.has("print_fiscal_zero")) || objects.get("print_fiscal_zero").getAsShort() == 1);
        values.put(CL_PRINT_PRECONTO_ZERO, !(objects.has("print_preconto_zero")) || objects.get("print_preconto_zero").getAsShort() == 1);
        values.put(CL_REQUEST_DRAWER_PRECONTO, objects.has("open_drawer_preconto") ? objects.get("open_drawer_preconto").getAsShort() : 0);
        // Tests isJsonNull like the elimina_code texts, so an absent or null serie_scontrino both
        // store an empty string.
        values.put(CL_SERIE_SCONTRINO, (objects.has("serie_scontrino") && !objects.get("serie_scontrino").isJsonNull() ? objects.get("serie_scontrino").getAsString() : ""));
    }

    /**
     * Builds a DELETE removing every row whose _id is not among the ids in jsonArray, joined by
     * Utils.JSONArrayToJoinString. The joined text is placed directly inside the IN list, so the
     * array should hold only numeric ids for the statement to be valid SQL.
     */
    static String createQueryDeleteWhereIdNotIn(JSONArray jsonArray) {
        return "DELETE FROM tb_punti_cassa WHERE _id NOT IN (" + Utils.JSONArrayToJoinString(jsonArray) + ")";
    }

    /**
     * Returns a mutable builder holding SELECT tb_punti_cassa.* FROM tb_punti_cassa so callers can
     * append WHERE or ORDER BY clauses. Selecting all columns matches cursor, which throws when
     * any column it reads is missing from the result.
     */
    static StringBuilder select() {
        return new StringBuilder("SELECT ")
                .append(TABLE_NAME + ".*")
                .append(" FROM tb_punti_cassa");
    }

    /**
     * Reads the row the cursor is on into a PuntoCassa; it neither moves nor closes the cursor, so
     * the caller must position it first. Each value is found by name via getColumnIndexOrThrow,
     * which throws IllegalArgumentException for an absent column. Sub-configurations come from
     * helpers that may give null, and posCF is passed on unchanged. JSONException escapes when
     * categorie_iva_asporto or canali_estore does not hold JSON array text.
     */
    static PuntoCassa cursor(Cursor cursor, ArrayList<AbstractPosCF> posCF) throws JSONException {
        int idPuntoCassa = cursor.getInt(cursor.getColumnIndexOrThrow(_ID));
        int idNegozio = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_NEGOZIO));
        String descrizione = cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE));
        int idModelloEcr = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_ECR));
        String ipAddress = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_ADDRESS));
        // Flags stored as booleans come back as 0 or 1 ints and are passed on as ints; only a few
        // later flags are turned back into booleans here.
        int giornalieroReparti = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GIORNALIERO_REPARTI));
        int giornalieroIva = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GIORNALIERO_IVA));
        int giornalieroFinanziari = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GIORNALIERO_FINANZIARI));
        String serieFattura = cursor.getString(cursor.getColumnIndexOrThrow(CL_SERIE_FATTURA));
        int idListinoVendita = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO_VENDITA));
        int codiciBilancia = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CODICI_BILANCIA));
        int gestioneDisplay = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_DISPLAY));
        int categoria_default = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CATEGORY_DEFAULT));
        int idModelloPreconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_PRECONTO));
        String ip_address_preconto = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_ADDRESS_PRECONTO));
        int idModelloFattura = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_FATTURA));
        String ip_address_fattura = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_ADDRESS_FATTURA));
        int idModelloTallon = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_TALLON));
        String ip_address_tallon = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_ADDRESS_TALLON));
        int tastiCategorie = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TASTI_CATEGORIE));
        int idIvaCoperto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_IVA_COPERTO));
        int idIvaServizio = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_IVA_SERVIZIO));
        double servizio = cursor.getDouble(cursor.getColumnIndexOrThrow(CL_SERVIZIO));
        int serverAndroid = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SERVER_ANDROID));
        int stampaNumTicket = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_NUMERO_TICKET));
        int tipo_acquisizione_peso = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_ACQUISIZIONE_PESO));
        String ip_bilancia = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_BILANCIA));
        int portaBilancia = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_BILANCIA));
        int funzionePreconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONE_PRECONTO));
        String ipPuntoCassa = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_PUNTO_CASSA));
        int portaCondivisioneConti = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_CONDIVISIONE_CONTI));
        int idModelloGestioneScarto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_GESTIONE_SCARTO));
        String ipGestioneScarto = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_ADDRESS_GESTIONE_SCARTO));
        int portaGestioneOperatori = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_GESTIONE_OPERATORI));
        int displayBilancia = cursor.getInt(cursor.getColumnIndexOrThrow(CL_DISPLAY_BILANCIA));
        int barcodeCodiceBilancia = cursor.getInt(cursor.getColumnIndexOrThrow(CL_BARCODE_CODICI_BILANCIA));
        int waintingTimeBilancia = cursor.getInt(cursor.getColumnIndexOrThrow(CL_WAITING_TIME_BILANCIA));
        int stato_tavolo_preconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_AGG_STATO_TAVOLO_CHIUSURA_CONTO));
        int visualizzaPreferiti = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_PREFERITI));
        int bloccaScontrino = cursor.getInt(cursor.getColumnIndexOrThrow(CL_BLOCCA_SCONTRINO));
        int reportScTermica = cursor.getInt(cursor.getColumnIndexOrThrow(CL_REPORT_ECR_TERMICA));
        int stampaSituazionePunti = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_SITUAZIONE_PUNTI));
        // All drawer columns are read inside createAbstractDrawer, which gives null for a missing
        // or unmapped model and can throw if id_modello_cassetto is absent.
        AbstractDrawerConfiguration drawerConfiguration = createAbstractDrawer(cursor);

        int copiaScontrinoPreconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIA_SCONTRINO_PRECONTO));
        int localBackup = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOCAL_BACKUP));
        int visualizzaTastoContanti = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_TASTO_CONTANTI));
        int visualizzaTastoSubtotale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_TASTO_SUBTOTALE));
        String serieFatturaDiretta = cursor.getString(cursor.getColumnIndexOrThrow(CL_SERIE_FATTURA_DIRETTA));
        int alertTrasmissioniTelematiche = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ALERT_TRASMISSIONI_TELEMATICHE));
        int numerazioneFatturaStp = cursor.getInt(cursor.getColumnIndexOrThrow(CL_NUMERAZIONE_FATTURA_STP));
        int stampaReportCorrispettiviRf = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_REPORT_CORRISPETTIVI_RF));
        int stampaReportAliquoteivaRf = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_REPORT_ALIQUOTEIVA_RF));
        int stampaReportCassieriRf = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_REPORT_CASSIERI_RF));
        int stampaReportCategorieRf = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_REPORT_CATEGORIE_RF));
        int gestioneAsporto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_ASPORTO));
        int idListinoAsporto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_LISTINO_ASPORTO));
        int idIvaAsporto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_IVA_ASPORTO));
        int barcodeScontrino = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_BARCODE_SCONTRINO));
        int notifichePreconto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_NOTIFICHE_PRECONTO));
        int autocloseNotificheConto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_AUTOCLOSE_NOTIFICHE_PRECONTO));
        String categorieIvaAsporto = cursor.getString(cursor.getColumnIndexOrThrow(CL_CATEGORIE_IVA_ASPORTO));
        // Parsed eagerly, so a single malformed value makes the whole row fail to load with
        // JSONException.
        JSONArray categorieIvaAsportoJson = new JSONArray(categorieIvaAsporto);
        int fatturaProforma = cursor.getInt(cursor.getColumnIndexOrThrow(CL_FATTURA_PROFORMA));
        int tipoAvvioRistorazione = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_AVVIO_RISTORAZIONE));
        int contoRomana = cursor.getInt(cursor.getColumnIndexOrThrow(CL_CONTO_ROMANA));
        int trasmissioneChiusureFiscaliCloud = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TRASMISSIONE_CHIUSURE_FISCALI_CLOUD));

        int stampaAssociaCliente = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ASSOCIA_CLIENTE));

        // All four presentation display columns are read inside createDisplayCf.
        DisplayCf displayCf = createDisplayCf(cursor);

        int stampaOrdineEstore = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_ORDINE_ESTORE));
        int idModelloEstore = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_ESTORE));
        String ipModelloEstore = cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_ESTORE));
        int copieEstore = cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_ESTORE));
        int sleepSpoolerEstore = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SLEEP_SPOOLER_ESTORE));
        int sleepNeworderEstore = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SLEEP_NEWORDERS_ESTORE));
        int venditaServiziImportoZero = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VENDITA_SERVIZI_IMPORTO_ZERO));
        int raggruppaVoceGenerica = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RAGGRUPPA_VENDITA_VOCE_GENERICA));
        // Null when id_modello_bp is 0; the BP address and Argentea texts are read only otherwise.
        ArgenteaAmoneyBPE argenteaAmoneyBPE = createAmoneyBPE(cursor);
        int lotteriaScontrini = cursor.getInt(cursor.getColumnIndexOrThrow(CL_LOTTERIA_SCONTRINI));
        int xml70 = cursor.getInt(cursor.getColumnIndexOrThrow(CL_XML70));
        int arrotondamento = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ARROTONDAMENTO));
        int vai_sala_comanda = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VAI_SALA_COMANDA));
        int stampa_tallon_sposta_tavolo = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_TALLON_SPOSTA_TAVOLO));
        int ecrTermicaTallonBarcode = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TERMICA_TALLON_BARCODE));
        String ecrTermicaBarcodeGenerico = cursor.getString(cursor.getColumnIndexOrThrow(CL_TERMICA_TALLON_BARCODE_GENERICO));
        int infoComanda = cursor.getInt(cursor.getColumnIndexOrThrow(CL_INFO_COMANDA));
        int trasformaEliminaRigoCommento = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TRASFORMA_ELIMINA_RIGO_COMMENTO));
        int serverPuntiPreparazione = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SERVIZIO_PUNTI_PREPARAZIONE));
        int avanzaTurniStampaComanda = cursor.getInt(cursor.getColumnIndexOrThrow(CL_AVANZA_TURNO_COMANDA));
        int raggruppaMovimentiOrder = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RAGRUPPA_MOVIMENTI));
        String descrizioneTurnoImmediato = cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE_TURNO_IMMEDIATO));
        String canali_estore = cursor.getString(cursor.getColumnIndexOrThrow(CL_CANALI_ESTORE));
        // An empty array text, the sync default, gives an empty JSONArray rather than an error.
        JSONArray arrayCanaliEstore = new JSONArray(canali_estore);
        int scontrino_digitale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SCONTRINO_DIGITALE));
        // Null when id_modello_ecr_selforder is 0.
        ScontrinoDigitaleSelfOrderConfig configSelfOrder = createConfigSelfOrder(cursor);

        String elementToEliminaCode = cursor.getString(cursor.getColumnIndexOrThrow(CL_TESTO_ELIMINA_CODE));
        String headerEliminaCode = cursor.getString(cursor.getColumnIndexOrThrow(CL_HEADER_ELIMINA_CODE));
        int metodoStampaComanda = cursor.getInt(cursor.getColumnIndexOrThrow(CL_METODO_STAMPA_COMANDA));
        int gestioneDisplayEsterno = cursor.getInt(cursor.getColumnIndexOrThrow(CL_GESTIONE_DISPLAY_ESTERNO));
        int visualizzaTastiCarte = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_TASTO_CARTE));
        int stampaReportCameriereRf = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_REPORT_CAMERIERI_RF));
        int stampaReportProdottiRf = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_REPORT_PRODOTTI_RF));
        // This flag and the next are converted to booleans here, unlike most flags; any stored
        // value other than 1 reads as false.
        boolean rilevazione_presenze = cursor.getInt(cursor.getColumnIndexOrThrow(CL_RILEVAZIONE_PRESENZE)) == 1;
        boolean enableEliminaCode = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ELIMINA_CODE)) == 1;
        int stampaComandaAsportoAutomatica = cursor.getInt(cursor.getColumnIndexOrThrow(CL_STAMPA_COMANDA_ASPORTO_AUTOMATICA));
        int presaComandaSala = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRESA_COMANDA_LISTINO_SALA));
        int useVariantiMagazzino = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VARIANTI_MAGAZZINO));
        int serverRing = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SERVER_RING));
        String serieNotaCredito = cursor.getString(cursor.getColumnIndexOrThrow(CL_SERIE_NOTA_CREDITO));
        int tipoGestioneMassimoOrdinabile = cursor.getInt(cursor.getColumnIndexOrThrow(CL_TIPO_MASSIMO_ORDINABILE_ASPORTO));

        int nodoCondivisioneSale = cursor.getInt(cursor.getColumnIndexOrThrow(CL_NODO_RECOVERY_SALE));

        // Read with getShort and compared to 1, giving a boolean, while the cassa value on the
        // next line stays an int.
        boolean reportValoriNutrizionaliChannels = cursor.getShort(cursor.getColumnIndexOrThrow(CL_REPORT_VALORI_NUTRIZIONALI_CHANNELS)) == 1;
        int reportValoriNutrizionaliCassa = cursor.getInt(cursor.getColumnIndexOrThrow(CL_REPORT_VALORI_NUTRIZIONALI_CASSA));
        int satispayFatture = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SATISPAY_FATTURE));
        int showDivisioneConto = cursor.getInt(cursor.getColumnIndexOrThrow(CL_VISUALIZZA_TASTO_DIVISIONE_CONTO));
        int serviceContaPersone = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SERVICE_CONTA_PERSONE));
        int printFiscalZero = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRINT_FISCAL_ZERO));
        int printPrecontoZero = cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRINT_PRECONTO_ZERO));
        int request_enable_drawer = cursor.getInt(cursor.getColumnIndexOrThrow(CL_REQUEST_DRAWER_PRECONTO));

        String serieScontrino = cursor.getString(cursor.getColumnIndexOrThrow(CL_SERIE_SCONTRINO));

        // Arguments are positional and most are int, so swapping two of them still compiles; the
        // order must follow the PuntoCassa constructor exactly. The literal 0 between
        // trasformaEliminaRigoCommento and serverPuntiPreparazione is not read from any column.
        return new PuntoCassa(idPuntoCassa, idNegozio, descrizione, idModelloEcr, ipAddress, giornalieroReparti,
                giornalieroIva, giornalieroFinanziari, serieFattura, idListinoVendita, codiciBilancia,
                gestioneDisplay, categoria_default, idModelloPreconto, ip_address_preconto, idModelloFattura,
                ip_address_fattura, idModelloTallon, ip_address_tallon, tastiCategorie, idIvaCoperto, idIvaServizio,
                servizio, serverAndroid, stampaNumTicket, tipo_acquisizione_peso, ip_bilancia, portaBilancia,
                funzionePreconto, ipPuntoCassa, portaCondivisioneConti, idModelloGestioneScarto,
                ipGestioneScarto, portaGestioneOperatori, displayBilancia, barcodeCodiceBilancia, waintingTimeBilancia,
                stato_tavolo_preconto, visualizzaPreferiti, bloccaScontrino, reportScTermica, stampaSituazionePunti, drawerConfiguration, copiaScontrinoPreconto, localBackup,
                visualizzaTastoContanti, visualizzaTastoSubtotale, serieFatturaDiretta, alertTrasmissioniTelematiche,
                numerazioneFatturaStp, stampaReportCorrispettiviRf, stampaReportAliquoteivaRf, stampaReportCassieriRf, stampaReportCategorieRf, gestioneAsporto, idListinoAsporto, idIvaAsporto,
                barcodeScontrino, notifichePreconto, autocloseNotificheConto, categorieIvaAsportoJson, fatturaProforma, tipoAvvioRistorazione, contoRomana, trasmissioneChiusureFiscaliCloud,
                stampaAssociaCliente, displayCf, stampaOrdineEstore, idModelloEstore, ipModelloEstore, copieEstore, sleepSpoolerEstore, sleepNeworderEstore, venditaServiziImportoZero,
                raggruppaVoceGenerica, argenteaAmoneyBPE, lotteriaScontrini, xml70, arrotondamento,
                vai_sala_comanda, stampa_tallon_sposta_tavolo, ecrTermicaTallonBarcode, ecrTermicaBarcodeGenerico,
                infoComanda, trasformaEliminaRigoCommento, 0, serverPuntiPreparazione, avanzaTurniStampaComanda, raggruppaMovimentiOrder,
                descrizioneTurnoImmediato, arrayCanaliEstore, scontrino_digitale, configSelfOrder, elementToEliminaCode, headerEliminaCode, metodoStampaComanda, gestioneDisplayEsterno, visualizzaTastiCarte,
                stampaReportCameriereRf, stampaReportProdottiRf, rilevazione_presenze, enableEliminaCode, stampaComandaAsportoAutomatica,
                presaComandaSala, useVariantiMagazzino, serverRing, serieNotaCredito, tipoGestioneMassimoOrdinabile, nodoCondivisioneSale,
                reportValoriNutrizionaliChannels, reportValoriNutrizionaliCassa, satispayFatture, showDivisioneConto, serviceContaPersone, printFiscalZero, printPrecontoZero, request_enable_drawer, posCF, serieScontrino);
    }

    /**
     * Builds the display config in the argument order display, mode, autohide, quadrant, which is
     * not the table's column order, so the DisplayCf constructor's parameter order decides which
     * value lands where.
     */
    private static DisplayCf createDisplayCf(Cursor cursor) {
        return new DisplayCf(
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRESENTATION_DISPLAY)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRESENTATION_DISPLAY_MODE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRESENTATION_DISPLAY_AUTOHIDE)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PRESENTATION_DISPLAY_QUADRANT))
        );
    }

    /**
     * Chooses the payment terminal configuration from id_modello_pos: VERIFONE_VX and
     * INGENICO_TELIUM share ArgenteaCF, PROTOCOLLO_17 gives EPay17, APOLLO gives ApolloCf and
     * SUMUP gives SumUpCf. It returns null when the id maps to no model, when the model is any
     * other enum value, or when a read throws; the exception is logged and not rethrown. Each
     * result gets 0 as its first argument and the model's own description.
     */
    static AbstractPosCF createAbstractPos(Cursor cursor) {

        try {
            // The model lookup sits inside the try, so even a missing id_modello_pos column only
            // logs and yields null.
            ModelloPos modelloPos = ModelloPos.getModelloByID(cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_POS)));
            // Guards the switch, which throws NullPointerException on a null enum value.
            if (modelloPos != null) {
                switch (modelloPos) {
                    case VERIFONE_VX:
                    case INGENICO_TELIUM:
                        // Besides ip, port and receipt copies, the Argentea config carries the BPE
                        // port and a Satispay config that is null when Satispay is off.
                        return new ArgenteaCF(
                                0,
                                modelloPos,
                                modelloPos.getDescrizione(),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_POS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_POS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ARGENTEA_PORTA_BPE)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_RICEVUTE_POS)),
                                createAmoneySatispay(cursor)
                        );
                    // Reads the two ingenico17 id columns, which hold empty text when the sync had
                    // no such keys.
                    case PROTOCOLLO_17:
                        return new EPay17(
                                0,
                                modelloPos,
                                modelloPos.getDescrizione(),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_POS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_POS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_RICEVUTE_POS)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_ID_CASSA_POS17)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_ID_DEVICE_POS17))
                        );
                    // Passes the trimmed store and terminal ids after the receipt copy count.
                    case APOLLO:
                        return new ApolloCf(0,
                                modelloPos,
                                modelloPos.getDescrizione(),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_POS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_POS)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_RICEVUTE_POS)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PAYME_STOREID)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PAYME_TERMID)));
                    // SumUp takes its settings as the single sumup_config text and the row's own
                    // _id instead of an ip and port.
                    case SUMUP:
                        return new SumUpCf(0,
                                modelloPos,
                                modelloPos.getDescrizione(),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_SUMUP_CONFIG)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(_ID)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_RICEVUTE_POS))
                        );
                }
            }
        } catch (Exception e) {
            // Any failure while reading columns or building the config ends here, and the method
            // then returns null.
            DebugLogger.getInstance().writeException(e);
        }

        return null;
    }

    /**
     * Chooses the drawer configuration from id_modello_cassetto; unmapped ids and models without a
     * case give null. Unlike createAbstractPos, the model lookup is outside the try, so a missing
     * id_modello_cassetto column throws out into cursor, while failures inside the switch are
     * logged and give null. Each case reads only the columns its model needs, and every case
     * passes the automatic-drawer functions and the other-payments column.
     */
    private static AbstractDrawerConfiguration createAbstractDrawer(Cursor cursor) {
        ModelloCassetto modelloCassetto = ModelloCassetto.getModelloByID(cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_CASSETTO)));
        if (modelloCassetto != null) {
            try {
                switch (modelloCassetto) {
                    case CASHMATIC:
                        return new CashMaticConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                    // Both Glory models share one configuration; only it reads username, heartbeat
                    // and the fondo mode, the last as a boolean true only for 1.
                    case GLORY_CI5:
                    case GLORY_CI10:
                        return new GloryConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_USERNAME_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_GLORY_HEARTBEAT)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_GLORY_FONDO_MODE)) == 1,
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                    // CashLogy receives the station's own descrizione column in the slot after the
                    // ip, followed by the port.
                    case LOGY:
                        return new CashLogyConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_DESCRIZIONE)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                    // VNE gets only the ip and the two shared columns, with no port or password.
                    case VNE:
                        return new VneConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                    case CIMA:
                        return new CimaConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                    // SafeMoney gets the fixed text PIN in place of any column value.
                    case SAFE_MONEY:
                        return new SafeMoneyConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD_CASSETTO)),
                                "PIN",
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                    // Pagamico is the only drawer that reads the POS cashdrawer flag, true only
                    // for 1, and its copy count.
                    case PAGAMICO:
                        return new PagamicoConfiguration(
                                modelloCassetto,
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_CASSETTO)),
                                cursor.getString(cursor.getColumnIndexOrThrow(CL_PASSWORD_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_CASSETTO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_FUNZIONI_CASSETTO_AUTOMATICO)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_POS_CASHDRAWER)) == 1,
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_COPIE_POS_CASHDRAWER)),
                                cursor.getInt(cursor.getColumnIndexOrThrow(CL_USA_ALTRI_PAGAMENTI_CASSETTO))
                        );
                }
            } catch (Exception e) {
                // Logged only; control then reaches the final return null.
                DebugLogger.getInstance().writeException(e);
            }
        }
        return null;
    }

    /**
     * Returns null when satispay_attivo is 0; any other value builds the config from the router ip
     * and port, the Satispay rupp text and the QR code type.
     */
    private static ArgenteaAmoneySatisPay createAmoneySatispay(Cursor cursor) {
        int attivoSatispay = cursor.getInt(cursor.getColumnIndexOrThrow(CL_SATISPAY_ACTIVE));
        if (attivoSatispay == 0)
            return null;

        // Copies are forced to 0 when receipt printing is off: stampa 0 with copie 2 gives 0,
        // stampa 1 with copie 2 gives 2.
        return new ArgenteaAmoneySatisPay(
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SATISPAY_IP_ROUTER)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SATISPAY_PORTA_ROUTER)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_SATISPAY_RUPP)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_SATISPAY_TYPE_QRCODE)),
                (cursor.getInt(cursor.getColumnIndexOrThrow(CL_SATISPAY_STAMPA_RICEVUTE)) == 0) ? 0 : cursor.getInt(cursor.getColumnIndexOrThrow(CL_SATISPAY_COPIE_RICEVUTE))
        );
    }

    /**
     * Returns null when id_modello_bp is 0; otherwise the same column is read again and mapped
     * with ModelloBP.getModelloByID, then passed with the BP ip and port and the three Argentea
     * text columns.
     */
    private static ArgenteaAmoneyBPE createAmoneyBPE(Cursor cursor) {
        int idModelloBp = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_BP));
        if (idModelloBp == 0)
            return null;

        return new ArgenteaAmoneyBPE(
                ModelloBP.getModelloByID(cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_BP))),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_BP)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_PORTA_MODELLO_BP)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ARGENTEA_RUPP)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ARGENTEA_MERCHANT_SERVER)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_ARGENTEA_KEY))
        );
    }

    /**
     * Returns null when id_modello_ecr_selforder is 0; otherwise builds the config from the model
     * id, its ip and the digital receipt mode.
     */
    private static ScontrinoDigitaleSelfOrderConfig createConfigSelfOrder(Cursor cursor) {
        int idModelloEcrSelforder = cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_ECR_SELFORDER));
        if (idModelloEcrSelforder == 0)
            return null;

        return new ScontrinoDigitaleSelfOrderConfig(
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_ID_MODELLO_ECR_SELFORDER)),
                cursor.getString(cursor.getColumnIndexOrThrow(CL_IP_MODELLO_ECR_SELFORDER)),
                cursor.getInt(cursor.getColumnIndexOrThrow(CL_MODE_SCONTRINO_DIGITALE_SELFORDER))
        );
    }

    /**
     * Returns three index statements, on _id, id_negozio and id_listino_vendita, for the caller to
     * run one by one after the table exists. The names are fixed and lack IF NOT EXISTS, so
     * running them again on the same database fails.
     */
    static String[] createIndex() {
        return new String[]{
                "CREATE INDEX INDCF001 ON " + TABLE_NAME + "(" + _ID + ");",
                "CREATE INDEX INDCF002 ON " + TABLE_NAME + "(" + CL_ID_NEGOZIO + ");",
                "CREATE INDEX INDCF003 ON " + TABLE_NAME + "(" + CL_ID_LISTINO_VENDITA + ");"
        };
    }

}

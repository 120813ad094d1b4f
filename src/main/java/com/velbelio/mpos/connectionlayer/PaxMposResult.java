/*
 * Collects the numeric result codes that POS operations report, as public int constants on a
 * GenericEventResult subclass that adds no fields or methods. Callers compare a returned code
 * against these names instead of raw numbers. The documented codes and the GMX group share one
 * numbering space: together they use every value from 0x00 to 0x31 exactly once. Declaration order
 * is therefore not numeric order; for example, 0x05 is declared after 0x14, and 0x20 before 0x1F.
 * A new code must take 0x32 or higher to stay distinct from every existing name.
 */
package com.velbelio.mpos.connectionlayer;

/**
 * Extends GenericEventResult only so the constants are reachable under this type. Because they are
 * static final ints initialized with literals, they are compile-time constants. Code that reads
 * them gets the value inlined at its own compilation, so changing a number here needs those
 * callers recompiled to see it.
 */
public class PaxMposResult extends GenericEventResult {

    /* Mpos Result Codes */
    /** Codice ritornato in corrispondenza di un esito positivo dell'operazione */
    public static final int MPOS_OPERATION_SUCCESS          = 0x00;
    /** Codice ritornato se viene effettuata una operazione protetta senza login presso la cassa */
    public static final int MPOS_ERR_NOT_AUTHENTICATED      = 0x01;
    /** Codice ritornato se una operazione è stata abortita dal tasto rosso o da uno shutdown */
    public static final int MPOS_ABORTED_BY_USER            = 0x02;
    /** Codice ritornato in caso di errore interno al cb */
    public static final int MPOS_CB2_INTERNAL_ERROR         = 0x03;
    /** Codice ritornato se ad almeno uno dei campi obbligatori (a seconda della funzione) è assente */
    public static final int MPOS_MISSING_MANDATORY_DATA     = 0x04;
    /** Codice ritornato quando lo status della GPOS in una determinata funzione è non corretto, tipicamente ad esempio quando si vuole fare il login da una GPOS che già ha eseguito una fase di login ma non lo ha ancora chiuso */
    public static final int MPOS_INVALID_STATUS             = 0x06;
    /** Codice ritornato quando l'utente ha inserito una password sbagliata */
    public static final int MPOS_INVALID_PASSWORD           = 0x07;
    /** Codice ritornato se, durante la fase di chiusura del POS, la sua applicazione non ha fornito un corretto esito della chiusura giornata, di conseguenza viene bloccata */
    public static final int MPOS_ERR_CLOSURE_FAILED         = 0x08;
    /** Codice ritornato se, durante la fase di chiusura del POS, il giornale risulta in stato "DA LEGGERE" */
    public static final int MPOS_ERR_JOURNAL_ERROR          = 0x09;
    /** Codice ritornato se l'HOST a seguito del tentativo di autenticazione ha restituito un messaggio di autenticazione fallita */
    public static final int MPOS_ERR_AUTHENTICATION         = 0x0A;
    /** Codice ritornato in caso di fallimento dello scaricamento del log */
    public static final int MPOS_ERR_LOG_DOWNLOAD_FAILED    = 0x0B;
    /** Codice ritornato in caso di errore di comunicazione con l'HOST di transazione */
    public static final int MPOS_CONNECTION_ERROR           = 0x0C;
    /** Codice ritornato quando la connessione al POS viene chiusa dal POS stesso */
    public static final int MPOS_CONNECTION_LOST            = 0x0D;
    /** Codice ritornato su lettura di carta chip non compatibile con il sistema transazionale del POS */
    public static final int MPOS_USE_MICROCHIP              = 0x14;
    /** Codice ritornato se il TID su cui si sta tentando di eseguire una transazione non esiste sul POS */
    public static final int MPOS_INVALID_TID                = 0x05;
    /** Codice ritornato in caso di dati carta non corretti */
    public static final int MPOS_INVALID_CARD_DATA          = 0x15;
    /** Codice ritornato quando la valuta non è supportata dal POS */
    public static final int MPOS_ERR_UNSUPPORTED_CURRENCY   = 0x16;
    /** Codice ritornato se la transazione non è stata annullata sul POS sul quale è stata eseguita */
    public static final int MPOS_ERR_REVERSAL_NOT_ALLOWED   = 0x17;
    /** Codice ritornato quando il POS ha terminato lo spazio su disco */
    public static final int MPOS_ERR_NO_DISK_SPACE          = 0x18;
    /** Codice ritornato quando è attivo il controllo della batteria e questa non ha carica sufficiente. */
    public static final int MPOS_ERR_BATTERY_LEVEL          = 0x19;
    /** Codice ritornato in caso di errore di estrazione */
    public static final int MPOS_ERR_EXTRACTION             = 0x1A;
    /** Codice ritornato in caso di errore in fase di aggiornamento software */
    public static final int MPOS_ERR_INSTALL_FAILED         = 0x1B;
    /** Codice ritornato quando ad un aggiornamento del POS deve seguire un riavvio manuale del POS */
    public static final int MPOS_ERR_SHOW_MPOS_MENU         = 0x1C;
    /** Codice ritornato in caso di token non valido */
    public static final int MPOS_ERR_INVALID_TOKEN          = 0x1D;
    /** Codice ritornato quando l'aggiornamento richiede un'azione */
    public static final int MPOS_ERR_UPDATE_ACTION_REQUIRED = 0x1E;
    /** Codice ritornato quando l'applicazione del POS è bloccata. */
    public static final int MPOS_ERR_APPLICATION_BLOCKED    = 0x20;
    /** Codice ritornato quando la carta è bloccata. */
    public static final int MPOS_ERR_CARD_BLOCKED           = 0x1F;
    /** Codice ritornato quando il servizio richiesto non è abilitato sul POS */
    public static final int MPOS_ERR_SERVICE_NOT_ALLOWED    = 0x21;
    /** Codice ritornato quando viene superato il tempo massimo senza risposta */
    public static final int MPOS_ERR_TIME_OUT               = 0x22;
    /** Codice ritornato quando il POS rifiuta il messaggio */
    public static final int MPOS_ERR_INVALID_MSG_DATA       = 0x23;
    /** Codice ritornato quando la carta ha la data scaduta. */
    public static final int MPOS_ERR_CARD_DATE_EXPIRED      = 0x24;
    /** Codice ritornato quando c'è un errore sull'autorizzatività della carta. */
    public static final int MPOS_ERR_CARD_AUTORIZATION_ERROR= 0x25;
    /** Codice ritornato quando la carta è in blacklist. */
    public static final int MPOS_ERR_CARD_BLACKLIST         = 0x26;
    /** Codice ritornato in caso di errore sull'ultimo tap della carta. */
    public static final int MPOS_ERR_CARD_LASTTAP_ERROR     = 0x27;
    /** Codice ritornato quando il tipo di file non è valido. */
    public static final int MPOS_ERR_INVALID_FILE_TYPE      = 0x28;
    /** Codice ritornato quando il nome dell'applicazione non è valido. */
    public static final int MPOS_ERR_INVALID_APP_NAME       = 0x29;
    /** Codice ritornato quando la GPOS non trova il file. */
    public static final int MPOS_ERR_FILE_NOT_FOUND         = 0x2A;
    /** Codice ritornato quando si verifica un qualsiasi tipo di errore sul file. */
    public static final int MPOS_ERR_FILE_ACCESS_ERROR      = 0x2B;
    /** Codice ritornato quando il reset del Tid è fallito */
    public static final int MPOS_ERR_RESET_TID              = 0x2C;
    /** Codice ritornato quando il DRR non è supportato. */
    public static final int MPOS_ERR_DRR_NOTSUPPORTED       = 0x2D;
    /** Codice ritornato quando il kernel non è supportato dal POS */
    public static final int MPOS_ERR_KERNEL_NOTSUPPORTED    = 0x2E;
    /** Codice ritornato quando i dati inviati non sono corretti. */
    public static final int MPOS_ERR_INVALID_DATA           = 0x2F;
    /** Codice ritornato quando si verifica un timeout sull'azione di battitura sull'app */
    public static final int MPOS_ERR_TYPING_TIMEOUT         = 0x30;
    /** Codice ritornato quando sul POS non è disponibile l'ultima ricevuta */
    public static final int MPOS_ERR_NO_LAST_RECEIPT_AVAILABLE = 0x31;
    /* Mpos Result Codes */

    /* GMX Codes */
    public static final int MPOS_HOST_ABORT_AAAA = 0x0E;
    /**
     * MPOS_HOST_ABORT_AAAA, MPOS_HOST_ABORT_BBBB and MPOS_HOST_ABORT_CCCC take the consecutive
     * values 0x0E, 0x0F and 0x10, directly after MPOS_CONNECTION_LOST at 0x0D. A value shared with
     * any code in the block above would make a switch that lists both names as case labels fail to
     * compile.
     */
    public static final int MPOS_HOST_ABORT_BBBB = 0x0F;
    /**
     * 0x10 closes the three MPOS_HOST_ABORT codes. A check for any of them must list all three
     * values, since the names share no bit pattern a mask could test.
     */
    public static final int MPOS_HOST_ABORT_CCCC = 0x10;
    /**
     * Takes 0x11, the next free value after the MPOS_HOST_ABORT codes. Like the rest of the GMX
     * group, it has no description in the block above.
     */
    public static final int MPOS_LOG_FULL        = 0x11;
    /**
     * Uses 0x12; the name is kept exactly as spelled, since callers refer to it by that
     * identifier.
     */
    public static final int MPOS_NO_LAST_PAY_DATA_AVALAIBLE = 0x12;
    /**
     * 0x13 is the last GMX value, and 0x14 already belongs to MPOS_USE_MICROCHIP. The group has no
     * free value left inside its range, so further codes go after 0x31.
     */
    public static final int MPOS_OP_NOT_SUPPORTED = 0x13;

    /* GMX Codes */

}

/*
 * Maps numeric result codes from the printer web service, plus a few codes defined for local use,
 * to Italian messages for display. The constants name the codes the rest of the package compares
 * against. getErrorMessage resolves any code in three stages: one large switch over specific
 * codes, then range-gated switches for the 1050–1056, 5004–5025 and 500–504 blocks, and finally a
 * fixed fallback text. Lookups are stateless and never return null.
 */
package it.brasabex.library.printerlibrary.olivetti;

public class OlivettiWSErrors {

    public static final int OK = 0;

    /**
     * Neither OK nor SUCCESS has a case in getErrorMessage, so asking for either message returns
     * the fallback connection text.
     */
    public static final int SUCCESS = 1000;
    /**
     * PAPER_END shares its message with 1011 and 1017: the user is told to replace the roll and
     * that printing resumes by itself.
     */
    public static final int PAPER_END = 1998;

    //Internal use
    public static final int GENERIC_ERROR = 9999;
    /**
     * EXCEPTION and CONNECTION_ERROR are set by OlivettiWebServiceProtocol itself when a call
     * throws or the HTTP status is not 200. They do not come from a value parsed out of the
     * printer reply.
     */
    public static final int EXCEPTION = 9998;
    public static final int CONNECTION_ERROR = 9997;
    public static final int COVER_OPENED = 9996;
    /**
     * INACTIVE_PERIOD has no case in getErrorMessage and therefore gets the fallback text.
     */
    public static final int INACTIVE_PERIOD = 9995;

    /**
     * Every code resolves either to a case message or to the fallback at the end. For example,
     * 1007 returns from the first switch, 1053 misses it and is resolved by the 1001–1056 block,
     * and 5013 misses every case and gets the fallback.
     */
    public static String getErrorMessage(int errorCode) {
        // This switch is checked first, so a code listed here wins over any range block below. Its
        // top group covers the locally produced codes 9996–9998.
        switch (errorCode) {
            //Errori generali
            case 9997:
                return "Verificare la connessione con la stampante fiscale e riprovare.";
            case 9996:
                return "Coperchio aperto";
            case 9998:
                return "Si è verificata una eccezione. Riprovare.";

            //Errori particolari
            case 1001:
                return "Registratore di cassa non connesso o connessione persa durante l'eleborazione";
            case 1002:
                return "Comando non gestito dal registratore di cassa";
            case 1003:
                return "Valori per il comando non corretti";
            case 1004:
                return "Errore di blocco carta rotolo scontrino";
            case 1005:
                return "Comando non compatibile";
            case 1006:
                return "Sportello del registratore di cassa aperto";
            case 1007:
                return "Fine carta o jam su rotolo scontrino";
            // Three labels share one return: 1998 is the PAPER_END constant, and 1011 and 1017
            // fall through to the same message.
            case 1998:
            case 1011:
            case 1017:
                return "Fine carta. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1010:
                return "Il rotolo dello scontrino e’ prossimo alla fine";
            case 1098:
                return "Anomalia carta. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1012:
                return "Il rotolo del giornale e’ prossimo alla fine";
            case 1013:
                return "Manca il rotolo del giornale. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1014:
                return "Il rotolo scontrino e del giornale sono prossimi alla fine";
            case 1015:
                return "Rotolo scontrino prossimo alla fine. Manca il rotolo giornale. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1016:
                return "Manca il rotolo dello scontrino. Il rotolo giornale e’prossimo alla fine. Sostituire il rotolo, la stampa completerà in automatico.";
            case 1999:
                return "Errore chiave in assetto locale";
            case 1008:
                return "Errore di natura generica";
            case 1033:
                return "Operazione di sconto non valida";
            case 1082:
                return "L'ECR e’ in attesa di restart. E' richiesto l'intervento dell'assistenza tecnica";
            case 1095:
                return "L'ECR e’ in attesa dell'invio dell'identificativo di integrazione";
            case 1035:
                return "Il totale dello scontrino e’minore di zero";
            case 1085:
                return "La memoria fiscale EPROM dell'ECR e’ danneggiata. E' richiesto l'intervento dell'assistenza tecnica";
            case 1038:
                return "La data e’ minore dell 'ultima fiscalizzazione";
            case 1039:
                return "La data e’ maggiore dell 'ultima fiscalizzazione";
            case 1040:
                return "Modulo fiscale in stato di rapporto fiscale aperto";
            case 1041:
                return "Modulo fiscale in stato di Monitor";
            case 1042:
                return "Scontrino fiscale aperto";
            case 1043:
                return "Scontrino non fiscale aperto";
            case 1044:
                return "Modulo fiscale in attesa di pagamento";
            case 1045:
                return "Modulo fiscale in attesa di chiusura scontrino";
            case 1046:
                return "Appendice scontrino aperta";
            case 1030:
                return "Memoria fiscale esaurita";
            case 1031:
                return "Chiamate allo stack oltre il limite supportato";
            case 1032:
                return "L'operazione richiesta ha portato in overflow il registro interno";

            // Only 5000–5003 are resolved here; the range block further down starts at 5004.
            case 5000:
                return "Metodo non riconosciuto!";
            case 5001:
                return "Richiesta di servizio non supportata!";
            case 5002:
                return "Content-Type non valido!";
            case 5003:
                return "Content-Length non valido!";
            case 8008:
                return "Comando non consentito.";
            case 8029:
                return "Codice Fiscale/Lotteria errato";
            case 9999:
                // GENERIC_ERROR returns word for word the same text as the final fallback. From
                // the message alone, a caller can't tell whether the code was known.
                return "Si è verificato un errore. Verificare la connessione con la stampante fiscale e riprovare.";
        }
        // Reached only when the first switch returned nothing. Codes in 1001–1049 that are listed
        // above have already returned, so inside this range only 1050–1056 can match. An unlisted
        // code such as 1020 passes through both switches and ends at the fallback.
        if (errorCode >= 1001 && errorCode <= 1056) {
            switch (errorCode) {
                case 1050:
                    return "Errore fisico di trasmissione dati";
                case 1051:
                    return "Errore fisico di ricezione dati";
                case 1052:
                    return "Errore stato segnali del modem";
                case 1053:
                    return "Errore database non formattato";
                case 1054:
                    return "Errore elemento già presente";
                case 1055:
                    return "Errore elemento non esistente";
                case 1056:
                    return "Errore database pieno";
            }
        } else if (errorCode >= 5004 && errorCode <= 5025) {
            // 5012, 5013 and 5014 lie inside this range but have no case, so they leave the inner
            // switch without returning and reach the fallback.
            switch (errorCode) {
                case 5004:
                    return "Impossibile allocare memoria";
                case 5005:
                    return "Impossibile l'eggere l'ip address del client";
                case 5006:
                    return "Errore nel richiamo del comando. E' stato specificato un comando non valido oppure i parametri associati al comando non sono corretti";
                case 5007:
                    return "Errore di time out verso l'applicazione Server. Impossibile inviare i dati verso il Server";
                case 5008:
                    return "Errore nella firma digitale del file XML";
                case 5009:
                    return "Errore, il file specificato non esiste. Verificare il nome oppure il percorso del file indicato";
                case 5010:
                    return "Errore nell'apertura del file di sessione";
                case 5011:
                    return "Errore nell'apertura del socket di comunicazione con ECR";
                case 5015:
                    return "Errore di trasmissione";
                case 5016:
                    return "Errore di ricezione";
                case 5017:
                    return "Non e' possibile accedere alla periferica perche' in uso da un altro client";
                case 5018:
                    return "Impossibile eseguire l'operazione perche’ vi e' uno scontrino aperto";
                case 5019:
                    return "Impossibile eseguire l'operazione perche’ non sono stati eseguiti i rrapporti";
                case 5020:
                    return "Aggiornamento dei database fallito.Uno o piu ' database non e' correttamente compilato";
                case 5021:
                    return "Creazione del database fallita.Il CRF non e ' in condizione di supportare la richiesta";
                case 5022:
                    return "Impossibile eseguire l'operazione. Non vi e' alcun database disponibile per quella data";
                case 5023:
                    return "Creazione dell 'archivio dei rapporti fallito. Non vi sono rapporti disponibili";
                case 5024:
                    return "Lettura dei dati di maintenance fallita.Non vi sono dati disponibili";
                case 5025:
                    return "La data sul modulo fiscale e’ stata impostata ma non e’ stato possibile modificare la data di sistema";
            }
        } else if (errorCode >= 500 && errorCode <= 504) {
            // 500–504 are below every other code handled here, and this block is the only place
            // they are resolved.
            switch (errorCode) {
                case 500:
                    return "Impossibile trovare la descrizione associata al codice di errore richiesto";
                case 501:
                    return "Errore nell'inizializzazione del parser XML";
                case 502:
                    return "File di rapporto non presente sul CRF. Assicurarsi di vare eseguito il rapporto stesso";
                case 503:
                    return "Errore nel xml di comando. L'elenco riporta un comando non corretto o non gestito";
                case 504:
                    return "Il tag xml riporta un valore costante non corretto";
            }
        }
        // This fallback covers every code not returned above, including 0, 1000, 9995 and gaps
        // such as 5012. The text is identical to the message for 9999.
        return "Si è verificato un errore. Verificare la connessione con la stampante fiscale e riprovare.";
    }

}

/*
 * Italian display texts that share their names with the byte codes in DefinationProtocol.
 * ResultTransaction.traduceMessage and traduceCommand return one of these after matching a reply
 * or command byte.
 */
package it.brasabex.cashmaticalibray.protocol;

/**
 * Package-private, so only classes in this protocol package can read these texts.
 */
interface Message {
    //Errori risposta
    String RESP_OK = "Comando ricevuto con successo!";
    String RESP_RESPONSE_CHECKSUM_ERROR = "Errore nel generazione del comando.";
    String RESP_COMMAND_CANNOT_BE_PROCESSED = "Il comando inviato non può essere processato al momento.Riprovare.";
    String RESP_PARAMETER_OUT_OF_RANGE = "Paremetro troppo lungo.";
    String RESP_WRONG_NO_PARAMETERS = "Parametri non validi.";
    /**
     * Besides naming an unknown command, traduceMessage returns this text for every reply byte it
     * does not recognise.
     */
    String RESP_UNKNOWN = "Comando non valido!";
    // Comandi
    String CMD_SYNC="Sincronizza comandi";
    String CMD_START_TRANSACTION="Inizia transazione";
    String CMD_CANCEL_TRANSACTION="Cancella transazione";
    String CMD_START_REFIL = "Inizio fondo cassa";
    String CMD_STOP_REFIL  = "Stop fondo cassa";
    String CMD_START_WITHDRAWAL = "Inizio Prelievo";
    String CMD_COIN_PARTIAL_WITHDRAWAL = "Svuota monete a livello del fondo cassa";
    String CMD_COIN_TOTAL_WITHDRAWAL = "Svuota monete totale";
    String CMD_NOTE_PARTIAL_TRANSFER = "Tasferimento banconote a livello di fondo cassa";
    String CMD_NOTE_TOTAL_TRANSFER = "Teasferimento baconote totale";
    String CMD_NOTE_TOTAL_WITHDRAWAL = "Azzeramento valore stacker";
    String CMD_TRANSACTION_STATUS = "Controllo stato transazione";
    String CMD_GET_COINS_LEVEL = "Livello monete in ricilatore";
    String CMD_GET_NOTES_LEVEL = "Livello banconote in ricilatore";
    String CMD_GET_STAKER_LEVEL = "Livello banconote in cashbox";
    String CMD_SET_COINS_FLOAT_LEVEL = "Imposta livello di fondo cassa monete";
    String CMD_GET_COINS_FLOAT_LEVEL = "Livello di fondo cassa monete";
    String CMD_SET_NOTES_FLOAT_LEVEL = "Imposta livello di fondo cassa monete";
    String CMD_GET_NOTES_FLOAT_LEVEL = "Livello di fondo cassa monete";
    String CMD_SET_NOTES_MAX_LEVEL = "Imposta livello massimo banconote";
    String CMD_GET_NOTES_MAX_LEVEL = "Ottiene livello massimo banconote";
    String CMD_COMMIT_TRANSACTION = "Completa la transazione";
    String CMD_START_WITHDRAWAL_BY_DENOMINATION = "Prelievo per denominazione";
    String CMD_SET_TCP_KEY = "Imposta chiave HMAC";


}

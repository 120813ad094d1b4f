/*
 * Byte codes of the cash device protocol: command codes to send, reply status codes, a currency
 * code, transaction on/off states and banknote or coin error states. ResultTransaction compares
 * received bytes against these to choose a display text.
 */
package it.brasabex.cashmaticalibray.protocol;

public interface DefinationProtocol {
    byte CMD_SYNC = 33;
    byte CMD_START_TRANSACTION = 34;
    byte CMD_CANCEL_TRANSACTION = 35;
    byte CMD_START_REFIL = 36;
    byte CMD_STOP_REFIL  = 37;
    byte CMD_START_WITHDRAWAL = 38;
    byte CMD_COIN_PARTIAL_WITHDRAWAL = 39;
    byte CMD_COIN_TOTAL_WITHDRAWAL = 40;
    byte CMD_NOTE_PARTIAL_TRANSFER = 41;
    byte CMD_NOTE_TOTAL_TRANSFER = 42;
    byte CMD_NOTE_TOTAL_WITHDRAWAL = 43;
    byte CMD_TRANSACTION_STATUS = 44;
    byte CMD_GET_COINS_LEVEL = 45;
    byte CMD_GET_NOTES_LEVEL = 46;
    byte CMD_GET_STAKER_LEVEL = 47;
    byte CMD_SET_COINS_FLOAT_LEVEL = 48;
    byte CMD_GET_COINS_FLOAT_LEVEL = 49;
    byte CMD_SET_NOTES_FLOAT_LEVEL = 50;
    byte CMD_GET_NOTES_FLOAT_LEVEL = 51;
    byte CMD_SET_NOTES_MAX_LEVEL = 52;
    byte CMD_GET_NOTES_MAX_LEVEL = 53;
    byte CMD_COMMIT_TRANSACTION = 64;
    byte CMD_START_WITHDRAWAL_BY_DENOMINATION = 57;

    byte CMD_SET_TCP_KEY = 56;

    byte COD_EUR = 58;

    /**
     * Codes above 127 need the cast and are held as negative signed bytes (240 becomes -16), so
     * they match only when compared with byte values, not with an int read through & 0xFF.
     */
    byte RESP_OK = (byte) 240;
    byte RESP_RESPONSE_CHECKSUM_ERROR = (byte) 247;
    byte RESP_COMMAND_CANNOT_BE_PROCESSED = (byte) 245;
    byte RESP_PARAMETER_OUT_OF_RANGE = (byte) 244;
    byte RESP_WRONG_NO_PARAMETERS = (byte) 243;
    byte RESP_UNKNOWN = (byte) 242;

    byte STATE_TRANSACTION_ON = (byte) 80 ;
    byte STATE_TRANSACTION_OFF = (byte) 81;

    byte STATE_NO_ERROR = (byte) 170;
    byte STATE_ERROR_BANCONOTE = (byte) 171;
    byte STATE_ERROR_MONETE = (byte) 172;

}

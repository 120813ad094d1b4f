/*
 * Shared protocol constants. The CMD_ strings are the prefixes PagAmico puts at the start of each
 * message written to the device, before any amount, counts or account code. They are also the
 * names Parser.parse is told to decode a reply as. The STD_ values are compared with getResult():
 * STD_SUCCESS gates each multi-reply exchange and STD_PROGRESS keeps the read loops going.
 */
package it.brasabex.pagaamicolibrary.protocol;

public interface DefinationProtocol {
    String CMD_PAGAMENTO =           "PA";
    String CMD_PAGAMENTO_BANCONOTE = "PB";
    String CMD_PAGAMENTO_MONETE = "PM";
    String CMD_PAGAMENTO_BANCONOTE_NEW = "P2";
    String CMD_TRASFERISCI_BANCONOTE = "MB";
    String CMD_TRASFERISCI_BANCONOTE_NEW = "M2";
    String CMD_INCASSO =             "IN";
    String CMD_INCASSOPOS =          "PO";
    String CMD_RICARICA_MONETE =     "RM";
    String CMD_RICARICA_BANCONOTE =  "RB";
    String CMD_FONDO_MONETE =        "R3";
    String CMD_FONDO_BANCONOTE =     "R2";
    String CMD_ANNULLO =             "AN";
    String CMD_COMPLETE_INCASSO =    "CM";
    String CMD_AZZERA_BANCONOTE =    "AZ2";
    String CMD_AZZERA_BTA =          "BT";
    String CMD_AGGIORNA_FONDO_CASSA = "AF";
    String CMD_PRIMO_DLL =           "PP";
    String CMD_RIAVVIO_POS =         "PZ";
    String CMD_PULISCI_SCHERMO =     "CL";
    String CMD_RIAVVIA =             "RI";
    String CMD_ULTIMA_RIC_POS =      "PLF";
    String CMD_LETTURA_TOT_POS =     "PR";
    String CMD_SITUAZIONE =          "ST";
    /**
     * Response code that ends the ultimaOpPos read loop; it differs from the PLF command that is
     * actually sent.
     */
    String CMD_ULTIMA_RIC_POS_RESP = "PL";
    String CMD_CHIUSURA_POS =        "PS";
    String CMD_STOP_INSERIMENTO =    "FR";


    String RSP_INCASSO_PROGRESS =    "p";
    String RSP_ERROR =               "ER";

    int STD_SUCCESS = 0;
    int STD_ERROR = -1;
    int STD_PROGRESS = 10;
    int STD_FINISCH = 1;

}

/*
 * Nine constants with no fields or methods, starting with NO_ERROR; only identity and order tell
 * them apart.
 */
package it.brasabex.mobipos.evalue;

public enum ComunicationErrorSale {
    NO_ERROR,
    NO_CONNECTION,
    LOCKED_TAVOLO,
    EXCEPTION,
    UPDATE_SAL_ERR,
    PC_LOCKED,
    LOCKED_ASPORTO,
    DELETE_ASPORTO,
    UPDATE_ASPORTO
}

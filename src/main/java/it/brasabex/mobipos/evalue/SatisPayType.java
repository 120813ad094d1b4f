/*
 * Four constants with no fields or methods, only their declaration order.
 */
package it.brasabex.mobipos.evalue;

public enum SatisPayType {
    NONE,
    LISTA_PAGAMENTI,
    QRCODE,
    LISTA_OR_QR_CODE

}

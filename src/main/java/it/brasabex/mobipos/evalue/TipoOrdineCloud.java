/*
 * Four cloud order type constants with no fields or methods.
 */
package it.brasabex.mobipos.evalue;

public enum TipoOrdineCloud {
    DELIVERY_MOBIPOS, DELIVERECT, MENU_DIGITALE, KIOSK
}

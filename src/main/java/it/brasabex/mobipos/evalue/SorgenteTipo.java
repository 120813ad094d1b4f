/*
 * Six source constants with no fields or methods.
 */
package it.brasabex.mobipos.evalue;

public enum SorgenteTipo {
    BANCO,
    TAVOLO,
    ASPORTO,
    KIOSK,
    DELIVERY_MOBIPOS,
    DELIVERY_OTHER
}

/*
 * Four booking state constants with no fields or methods.
 */
package it.brasabex.mobipos.evalue;

public enum StatoBooking {
    APERTE_INCORSO,
    CHIUSE,
    NO_SHOW,
    ANNULLATE
}

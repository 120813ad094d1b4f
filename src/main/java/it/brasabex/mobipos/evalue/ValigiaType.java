/*
 * Three constants, NESSUNA first, with no fields or methods.
 */
package it.brasabex.mobipos.evalue;

public enum ValigiaType {
    NESSUNA,
    BANCONOTE,
    MONETE
}

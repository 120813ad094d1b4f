/*
 * Six preparation state constants with no fields or methods.
 */
package it.brasabex.mobipos.evalue;

public enum StatoPreparazioneType {
    VUOTA,
    LIBERA,
    LAVORAZIONE,
    VENDITA,
    NOTFOUND,
    COMPLETA
}

/*
 * Four constants with no fields or methods; only identity and declaration order tell them apart.
 */
package it.brasabex.mobipos.evalue;

public enum FunctionDrawerType {
    DISATTIVATO,
    APRI_CASSETTO,
    IMPORTO_NEGATIVO_VENDITA,
    TUTTE_OPERAZIONI
}

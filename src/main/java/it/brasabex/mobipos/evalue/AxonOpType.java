/*
 * Seven constants with no fields or methods; only identity and declaration order tell them apart.
 */
package it.brasabex.mobipos.evalue;

public enum AxonOpType {
    INTESTAZIONE,
    PIE,
    IVA,
    REPARATI,
    PAGAMENTI,
    PARAMETRIS,
    LOGO
}

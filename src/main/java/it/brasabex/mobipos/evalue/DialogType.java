/*
 * Four constants with no fields or methods; only identity and declaration order tell them apart.
 */
package it.brasabex.mobipos.evalue;

public enum DialogType {
    SUCCESS,
    WARNING,
    ERROR,
    INFO
}

/*
 * Three constants with no fields or methods, NONE first.
 */
package it.brasabex.mobipos.evalue;

public enum SearchProductType {
    NONE,
    SEZIONI_PRODUCT,
    BARCODE
}

/*
 * Four operation type constants with no fields or methods.
 */
package it.brasabex.mobipos.evalue;

public enum TypeOperationStampaDrawer {
    RESTO,
    ERRHARDWARE,
    RIMOZIONEVALIGIA,
    ARCHIVIAZIONE
}

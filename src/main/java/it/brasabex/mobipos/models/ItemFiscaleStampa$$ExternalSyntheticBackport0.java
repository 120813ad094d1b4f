/*
 * Declares an empty final class with no fields or methods.
 */
package it.brasabex.mobipos.models;

public final class ItemFiscaleStampa$$ExternalSyntheticBackport0 {
}

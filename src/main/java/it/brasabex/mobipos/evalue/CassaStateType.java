/*
 * Three constants with no fields or methods; only identity and declaration order tell them apart.
 */
package it.brasabex.mobipos.evalue;

public enum CassaStateType {
    NONE,
    FORCE_ONLINE,
    FORCE_OFFLINE
}

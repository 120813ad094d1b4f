/*
 * Three booking source constants, one of which StatoExtBooking uses.
 */
package it.brasabex.mobipos.evalue;

public enum SorgeteBooking {
    MOBIPOS,
    LASAGNA_MARKETING,
    PLATEFORM
}

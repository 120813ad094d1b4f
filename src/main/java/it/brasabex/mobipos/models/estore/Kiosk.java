/*
 * Holds two int codes for the service type: eat-in is 10 and takeaway is 20.
 */
package it.brasabex.mobipos.models.estore;

public class Kiosk {
    public static final int tipoServizioMangiaQui = 10;
    public static final int tipoServizioAsporto = 20;
}

/*
 * Callback pair that reports either a loaded ContiPuntoVendita or an error code with a message.
 */
package it.brasabex.mobipos.interfaces.banco;

import it.brasabex.mobipos.models.ContiPuntoVendita;

public interface IContoPuntoVenditaCom {
    void successCom(ContiPuntoVendita conto);

    void errorComm(int code, String message);
}

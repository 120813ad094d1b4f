/*
 * Carries a long local id plus point-of-sale and till ids as an immutable holder that exposes each
 * value through a getter.
 */
package it.brasabex.mobipos.models;

public class RefundLocalVenbanBarcodeData {
    private final long localVenbanId;
    private final int idPuntoVendita;
    private final int idPuntoCassa;

    public RefundLocalVenbanBarcodeData(long localVenbanId, int idPuntoVendita, int idPuntoCassa) {
        this.localVenbanId = localVenbanId;
        this.idPuntoVendita = idPuntoVendita;
        this.idPuntoCassa = idPuntoCassa;
    }

    public long getLocalVenbanId() {
        return localVenbanId;
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public int getIdPuntoCassa() {
        return idPuntoCassa;
    }
}

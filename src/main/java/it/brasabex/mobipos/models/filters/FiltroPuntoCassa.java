/*
 * Criteria for till points in one point of sale, with one till id to exclude and a mutable ECR
 * model text.
 */
package it.brasabex.mobipos.models.filters;

public class FiltroPuntoCassa {

    private final int idPuntoVendita;
    /**
     * Id of a till to leave out of the results; the class itself gives no special meaning to 0.
     */
    private final int escludiIdPuntoCassa;
    private String ipModelloEcr;

    public FiltroPuntoCassa(int idPuntoVendita, int escludiIdPuntoCassa, String ipModelloEcr) {
        this.idPuntoVendita = idPuntoVendita;
        this.escludiIdPuntoCassa = escludiIdPuntoCassa;
        this.ipModelloEcr = ipModelloEcr;
    }

    public int getIdPuntoVendita() {
        return idPuntoVendita;
    }

    public int getEscludiIdPuntoCassa() {
        return escludiIdPuntoCassa;
    }

    public String getIpModelloEcr() {
        return ipModelloEcr;
    }

    public void setIpModelloEcr(String ipModelloEcr) {
        this.ipModelloEcr = ipModelloEcr;
    }
}

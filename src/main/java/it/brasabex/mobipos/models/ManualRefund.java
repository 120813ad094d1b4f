/*
 * Immutable reference to a manually entered refund document: matricola, fiscal closure number,
 * document number, date string and refund type string.
 */
package it.brasabex.mobipos.models;

public class ManualRefund {
    public enum TIPO_RESO{
        DOCUMENTO_COMMERCIALE,
        POS,
        VUOTI,
        ND
    }

    private final String matricola;
    private final int chiusuraFiscale;
    private final int numeroDocumento;
    private final String dataDocumento;
    /**
     * Kept as a free string and not converted to TIPO_RESO here.
     */
    private final String tipoReso;

    /**
     * The date argument comes before the document number, which is the reverse of the field order,
     * so callers must follow this parameter list.
     */
    public ManualRefund(String matricola, int chiusuraFiscale, String dataDocumento, int numeroDocumento, String tipoReso) {
        this.matricola = matricola;
        this.chiusuraFiscale = chiusuraFiscale;
        this.dataDocumento = dataDocumento;
        this.numeroDocumento = numeroDocumento;
        this.tipoReso = tipoReso;
    }

    public String getTipoReso() {
        return tipoReso;
    }

    public String getMatricola() {
        return matricola;
    }

    public int getChiusuraFiscale() {
        return chiusuraFiscale;
    }

    public String getDataDocumento(String format) {
        return dataDocumento;
    }

    public int getNumeroDocumento() {
        return numeroDocumento;
    }
}

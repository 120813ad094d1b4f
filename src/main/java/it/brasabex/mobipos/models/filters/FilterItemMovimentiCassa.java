/*
 * Immutable criteria for listing till receipts by barcode, number, fidelity card, receipt type and
 * an optional date range.
 */
package it.brasabex.mobipos.models.filters;

import org.apache.commons.lang3.StringUtils;

public class FilterItemMovimentiCassa {

    private final String barcodeScontrino;
    private final String numeroScontrino;
    private final String fidelityCard;
    private final int tipoScontrino;
    private final String dallaData;
    private final String allaData;

    public FilterItemMovimentiCassa(String barcode, String numero, String fidelityCard, String dallaData, String allaData, int tipoScontrino) {
        this.barcodeScontrino = barcode;
        this.numeroScontrino = numero;
        this.fidelityCard = fidelityCard;
        this.tipoScontrino = tipoScontrino;
        this.dallaData = dallaData;
        this.allaData = allaData;
    }

    public String getBarcodeScontrino() {
        return barcodeScontrino;
    }

    public String getNumeroScontrino() {
        return numeroScontrino;
    }

    public String getFidelityCard() {
        return fidelityCard;
    }

    public String getDallaData() {
        return dallaData;
    }

    public String getAllaData() {
        return allaData;
    }

    public int getTipoScontrino() {
        return tipoScontrino;
    }

    /**
     * Types 1, 2 and 3 map to "SC", "PR" and "CR"; any other value, 0 included, gives an empty
     * string.
     */
    public String getTipo() {
        switch (getTipoScontrino()) {
            case 1:
                return "SC";
            case 2:
                return "PR";
            case 3:
                return "CR";
            default:
                return "";
        }
    }
    
    /**
     * StringUtils.isNotEmpty treats null and "" alike. Both bounds must be present, so one missing
     * bound turns off date filtering entirely instead of giving an open range.
     */
    public boolean filterByDate() {
        return StringUtils.isNotEmpty(getDallaData()) && StringUtils.isNotEmpty(getAllaData());
    }
}

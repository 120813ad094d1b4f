/*
 * Holds one row per aliquota: id, description, taxable, tax and overall totals, rate and a receipt
 * count. Lombok generates a getter and a setter for every field. The only constructor takes all
 * seven values, so there is no no-argument form. totale is stored as passed and is never computed
 * from totaleImponibile and totaleIva.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ItemRFAliquoteIva {
    private int idAliquota;
    private String descrizioneAliquota;
    private double totaleImponibile;
    private double totaleIva;
    private double totale;
    private double aliquotaIva;
    private int numScontrini;

    public ItemRFAliquoteIva(int idAliquota, String descrizioneAliquota, double totaleImponibile, double totaleIva, double totale, double aliquotaIva, int numScontrini) {
        this.idAliquota = idAliquota;
        this.descrizioneAliquota = descrizioneAliquota;
        this.totaleImponibile = totaleImponibile;
        this.totaleIva = totaleIva;
        this.totale = totale;
        this.aliquotaIva = aliquotaIva;
        this.numScontrini = numScontrini;
    }
}

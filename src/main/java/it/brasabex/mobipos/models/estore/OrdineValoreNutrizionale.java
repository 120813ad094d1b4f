/*
 * Mutable holder for one nutritional value of an order: id, description, unit of measure, a value,
 * a total and a count of decimals. Every field can be changed after construction through its
 * setter.
 */
package it.brasabex.mobipos.models.estore;

public class OrdineValoreNutrizionale {
    
    

    private int id;
    private String descrizione;
    private String uom;
    /**
     * valore and totale are stored separately, and nothing here derives one from the other, so
     * callers must keep them consistent.
     */
    private double valore;
    private double totale;
    /**
     * Stored decimal count; no method here applies it to valore or totale.
     */
    private int decimali;

    public OrdineValoreNutrizionale(int id, String descrizione, String uom, double valore, double totale, int decimali) {
        this.id = id;
        this.descrizione = descrizione;
        this.uom = uom;
        this.valore = valore;
        this.totale = totale;
        this.decimali = decimali;
    }

    
    
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public double getValore() {
        return valore;
    }

    public void setValore(double valore) {
        this.valore = valore;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public int getDecimali() {
        return decimali;
    }

    public void setDecimali(int decimali) {
        this.decimali = decimali;
    }
    
    
}

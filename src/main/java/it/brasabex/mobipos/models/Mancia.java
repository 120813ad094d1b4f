/*
 * Tip definition with an id, a screen description, a receipt description, a VAT id, a value and an
 * insertion type. Only the value can change after construction.
 */
package it.brasabex.mobipos.models;

public class Mancia {
    /**
     * The constructor that takes an int maps its index to these constants by ordinal, so their
     * order fixes what stored indexes mean.
     */
    public enum TypeInserimento {
        PERSONALIZZATO,
        PERCENTUALE,
        VALORE
    }

    private final int id;
    private double valore;
    private final String descrizione;
    private final String descrizioneScontrino;
    private final int idIva;
    private final TypeInserimento type;

    public Mancia(int id, String descrizione, String descrizioneScontrino, int idIva, double valore, int typeIndex){
        // The index maps as 0 PERSONALIZZATO, 1 PERCENTUALE, 2 VALORE; any other index throws
        // ArrayIndexOutOfBoundsException.
        this(id, descrizione, descrizioneScontrino, idIva, valore, TypeInserimento.values()[typeIndex]);
    }

    public Mancia(int id, String descrizione, String descrizioneScontrino, int idIva, double valore, TypeInserimento type){
        this.id = id;
        this.descrizione = descrizione;
        this.descrizioneScontrino = descrizioneScontrino;
        this.idIva = idIva;
        this.valore = valore;
        this.type = type;
    }

    public int getId(){
        return id;
    }

    /**
     * The only mutable field, so a tip's amount can be set after creation while its identity and
     * type stay fixed.
     */
    public void setValore(double valore) {
        this.valore = valore;
    }

    public String getDescrizione(){
        return descrizione;
    }

    public String getDescrizioneScontrino(){
        return descrizioneScontrino;
    }

    public int getIdIva(){
        return idIva;
    }

    public double getValore(){
        return valore;
    }

    public TypeInserimento getType() {
        return type;
    }
}

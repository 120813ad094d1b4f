/*
 * Priced extra whose importo can change after creation while the id, descriptions and personalised
 * flag stay fixed.
 */
package it.brasabex.mobipos.models.extra;

public class Variante extends ExtraAbstract {

    private double importo;
    private final boolean isPersonalizzata;

    /**
     * Uses id 0 and the same text for both the display and kitchen descriptions.
     */
    public Variante (String descrizione, double importo, int personalizzata){
        this(0, descrizione, descrizione, importo, personalizzata);
    }

    public Variante(long id, String descrizione, String descComanda, double importo, int personalizzata) {
        super(id, descrizione, descComanda);
        this.importo = importo;
        // Only 1 marks it personalised; 0, 2 or any other value gives false.
        isPersonalizzata = personalizzata == 1;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
    }

    public boolean isPersonalizzata() {
        return isPersonalizzata;
    }
}

/*
 * Holds a free-text note tied to an order id together with an int printed flag. All three values
 * are set in the constructor and can be changed through setters that check nothing.
 */
package it.brasabex.mobipos.models.estore.mobipos;

public class OrdineNoteEstore {
    private long idOrdine;
    private String nota;
    private int printed; //indica se la nota è stata stampata o meno

    /**
     * The printed value is stored as given, with no range enforced.
     */
    public OrdineNoteEstore(long idOrdine, String nota, int printed) {
        this.idOrdine = idOrdine;
        this.nota = nota;
        this.printed = printed;
    }

    public long getIdOrdine() {
        return idOrdine;
    }

    public void setIdOrdine(long idOrdine) {
        this.idOrdine = idOrdine;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public int getPrinted() {
        return printed;
    }

    public void setPrinted(int printed) {
        this.printed = printed;
    }
}

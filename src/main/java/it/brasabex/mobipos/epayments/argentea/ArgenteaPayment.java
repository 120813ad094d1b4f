/*
 * Running tally of payments: it holds a ticket count, a total amount and a description. Each call
 * to addImporto adds one amount to the total and one ticket to the count, so the two values stay
 * in step once the object has been created.
 */
package it.brasabex.mobipos.epayments.argentea;

public class ArgenteaPayment {

    private int numOfTicket;

    private double importoTotale;

    private String descrizione;

    public ArgenteaPayment(int numOfTicket, double importoTotale, String descrizione) {
        this.numOfTicket = numOfTicket;
        this.importoTotale = importoTotale;
        this.descrizione = descrizione;
    }

    /**
     * Example: after new ArgenteaPayment(0, 0.0, d), addImporto(5.5) twice gives a total of 11.0
     * and a count of 2. The sums use double arithmetic, so they can carry binary rounding, as 0.1
     * + 0.2 does.
     */
    public void addImporto(double importo){
        setImportoTotale( importo + getImportoTotale());
        setNumOfTicket(getNumOfTicket() + 1);
    }

    public int getNumOfTicket() {
        return numOfTicket;
    }

    public void setNumOfTicket(int numOfTicket) {
        this.numOfTicket = numOfTicket;
    }

    public double getImportoTotale() {
        return importoTotale;
    }

    public void setImportoTotale(double importoTotale) {
        this.importoTotale = importoTotale;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }
}

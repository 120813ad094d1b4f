/*
 * Holds, for one moth value, a piece count and a total for Now and for Pre. moth is fixed at
 * construction, while the four figures can be replaced through setters.
 */
package it.brasabex.mobipos.models.cards.fidelity;

public class FidelityYearStat {

    private int moth;
    private double pezziNow, pezziPre, totaleNow, totalePre;

    public FidelityYearStat(int moth, double pezziNow, double pezziPre, double totaleNow, double totalePre) {
        this.moth = moth;
        this.pezziNow = pezziNow;
        this.pezziPre = pezziPre;
        this.totaleNow = totaleNow;
        this.totalePre = totalePre;
    }

    public FidelityYearStat(int moth, double pezziNow, double totaleNow) {
        // The short form starts both Pre figures at 0, to be filled in later with setPezziPre and
        // setTotalePre.
        this(moth, pezziNow, 0, totaleNow, 0);
    }

    public void setPezziPre(double pezziPre) {
        this.pezziPre = pezziPre;
    }

    public void setTotaleNow(double totaleNow) {
        this.totaleNow = totaleNow;
    }

    public void setPezziNow(double pezziNow) {
        this.pezziNow = pezziNow;
    }

    public void setTotalePre(double totalePre) {
        this.totalePre = totalePre;
    }

    public int getMoth() {
        return moth;
    }

    public double getPezziNow() {
        return pezziNow;
    }

    public double getPezziPre() {
        return pezziPre;
    }

    public double getTotaleNow() {
        return totaleNow;
    }

    public double getTotalePre() {
        return totalePre;
    }
}

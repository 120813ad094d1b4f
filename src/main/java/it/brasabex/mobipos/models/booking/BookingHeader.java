/*
 * Counts the covers and tables for a single hour. The hour is fixed, and the two counters can be
 * increased or reset to zero.
 */
package it.brasabex.mobipos.models.booking;

public class BookingHeader
{
    private final int ora;
    private int numCoperti;
    private int numTavoli;

    public BookingHeader(int ora, int numCoperti, int numTavoli) {
        this.ora = ora;
        this.numCoperti = numCoperti;
        this.numTavoli = numTavoli;
    }

    public int getOra() {
        return ora;
    }

    public int getNumCoperti() {
        return numCoperti;
    }

    public int getNumTavoli() {
        return numTavoli;
    }

    /**
     * Adds the value to the running total; the value can be negative, and there is no lower bound
     * on the result.
     */
    public void addNumCoperti(int value)
    {
        numCoperti += value;
    }

    public void addNumTavoli(int value)
    {
        numTavoli += value;
    }

    public void resetNumCoperti() {
        this.numCoperti = 0;
    }

    public void resetNumTavoli() {
        this.numTavoli = 0;
    }

}

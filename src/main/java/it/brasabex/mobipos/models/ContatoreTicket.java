/*
 * Mutable pair of a counter and its timestmap string. Both can be replaced through setters after
 * construction, so holders of a shared instance see each other's updates.
 */
package it.brasabex.mobipos.models;

public class ContatoreTicket {
    private long counter;
    private String timestmap;

    public ContatoreTicket(long counter, String timestmap) {
        this.counter = counter;
        this.timestmap = timestmap;
    }

    public long getCounter() {
        return counter;
    }

    public void setCounter(long counter) {
        this.counter = counter;
    }

    public String getTimestmap() {
        return timestmap;
    }

    public void setTimestmap(String timestmap) {
        this.timestmap = timestmap;
    }
}

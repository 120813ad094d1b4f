/*
 * Immutable holder of an int day and three strings, data, fromTime and toTime. They are stored as
 * given, with no parsing or format check.
 */
package it.brasabex.mobipos.models.coupons;

import java.io.Serializable;

public class ScadenzaCouponRegolaGenerazione implements Serializable {

    private static final long serialVersionUID = 9137295370036961273L;

    private final int day;
    /**
     * Kept as raw strings, so any format rule lies with the code that builds and reads them.
     */
    private final String data, fromTime, toTime;

    public ScadenzaCouponRegolaGenerazione(int day, String data, String fromTime, String toTime) {
        this.day = day;
        this.data = data;
        this.fromTime = fromTime;
        this.toTime = toTime;
    }

    public int getDay() {
        return day;
    }

    public String getData() {
        return data;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }
}

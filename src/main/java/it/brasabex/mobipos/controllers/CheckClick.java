/*
 * Throttles repeated clicks per action type by remembering each type's last accepted time, with
 * the TYPE_ constants indexing both static arrays.
 */
package it.brasabex.mobipos.controllers;

public class CheckClick {

    public static final int TYPE_CLICKCONTANTI = 0;
    public static final int TYPE_PAYMENT_SUBTOTAL = 1;
    public static final int TYPE_CALENDAR_MOVE = 2;
    private static final long[] CLICKS_DELAY = {1500, 1500,750};
    private static final long[] CLICK_TIME = {0, 0,0};


    public static boolean isClickEvent(int what) {
        long lastTime = System.currentTimeMillis();
        // Rejected clicks leave CLICK_TIME unchanged, so the waiting window counts from the last
        // accepted click.
        if (lastTime - CLICK_TIME[what] < CLICKS_DELAY[what])
            return false;
        CLICK_TIME[what] = lastTime;
        return true;
    }

}

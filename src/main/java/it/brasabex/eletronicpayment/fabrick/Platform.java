/*
 * Numeric platform codes sent in the platform field when registering an API key.
 */
package it.brasabex.eletronicpayment.fabrick;

public enum Platform {

    WYCASH(10),
    WYNOTE(15),
    WENDY(20),
    WENDYORDER(25),
    OTHERS(50);

    private final int val;

    Platform(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}

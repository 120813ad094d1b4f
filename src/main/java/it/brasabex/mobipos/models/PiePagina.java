/*
 * Holds a text and an int behaviour code; the three short constants give the codes 0, 1 and 2,
 * named for text, QR code and barcode.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.Utils;

public class PiePagina {
    public static final short BehaviourTesto = 0;
    public static final short BehaviourQrCode = 1;
    public static final short BehaviourBarcode = 2;

    private final String pie;
    private final int behaviour;

    public PiePagina(String pie, int behaviour) {
        this.pie = pie;
        this.behaviour = behaviour;
    }

    public String getPie() {
        return pie.trim();
    }

    public String getPie(int length) {
        return Utils.substring(getPie(), length);
    }

    public int getBehaviour() {
        return behaviour;
    }

    /**
     * Tests the raw field, so whitespace-only text is not empty even though getPie returns "" for
     * it.
     */
    public boolean isEmpty() {
        return (pie == null || pie.isEmpty());
    }
}

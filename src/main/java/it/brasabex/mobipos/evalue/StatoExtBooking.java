/*
 * External booking states for the PLATEFORM source, each with its numeric status code. getStato
 * turns a code and source back into a state, and getDesc reads a localized label by ordinal.
 */
package it.brasabex.mobipos.evalue;

import android.content.Context;

import it.brasabex.mobipos.R;

public enum StatoExtBooking {
    NO_CONFERMATO(SorgeteBooking.PLATEFORM, 0),
    CONFERMATO(SorgeteBooking.PLATEFORM, 1),
    RIGETTATO(SorgeteBooking.PLATEFORM, 2),
    ARRIVATO(SorgeteBooking.PLATEFORM, 6),
    NO_ARRIVATO(SorgeteBooking.PLATEFORM, 7),
    ELIMINATO(SorgeteBooking.PLATEFORM, 8),
    CHIUSO(SorgeteBooking.PLATEFORM, 9);

    private final int val;
    private final SorgeteBooking sorgeteBooking;

    StatoExtBooking(SorgeteBooking sorgeteBooking, int val) {
        this.val = val;
        this.sorgeteBooking = sorgeteBooking;
    }

    public int getVal() {
        return val;
    }

    public SorgeteBooking getSorgeteBooking() {
        return sorgeteBooking;
    }

    /**
     * Only the PLATEFORM source is mapped; any other source returns NO_CONFERMATO. Unlisted codes
     * go through default into case 0, so 4 or -1 also give NO_CONFERMATO.
     */
    public static StatoExtBooking getStato(int val, SorgeteBooking sorgeteBooking) {
        switch (sorgeteBooking) {
            case PLATEFORM:
                switch (val) {
                    case 1:
                        return CONFERMATO;
                    case 2:
                        return RIGETTATO;
                    case 6:
                        return ARRIVATO;
                    case 7:
                        return NO_ARRIVATO;
                    case 8:
                        return ELIMINATO;
                    case 9:
                        return CHIUSO;
                    default:
                    case 0:
                        return NO_CONFERMATO;
                }
        }
        return NO_CONFERMATO;
    }

    /**
     * The array is indexed by ordinal, not by val. It must list labels in declaration order and
     * hold at least seven entries; reordering the constants would change every label.
     */
    public String getDesc(Context context) {
        String[] values = context.getResources().getStringArray(R.array.spnTipoCambiaStatoBookingPlatformComplete);
        return values[ordinal()];
    }
}

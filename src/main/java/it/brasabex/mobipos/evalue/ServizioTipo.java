/*
 * Two service kinds, each carrying an int value; getTipo maps a value back.
 */
package it.brasabex.mobipos.evalue;

public enum ServizioTipo {
    MANGIAQUI(10),
    ASPORTO(20);

    private final int value;

    ServizioTipo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any value other than 10 or 20, for example 15, falls back to MANGIAQUI.
     */
    public static ServizioTipo getTipo(int value) {
        for(ServizioTipo tipo : ServizioTipo.values()) {
            if (value == tipo.getValue())
                return tipo;
        }
        return ServizioTipo.MANGIAQUI;
    }
}

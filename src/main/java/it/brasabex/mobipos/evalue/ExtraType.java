/*
 * Extra kinds with stored numeric codes; fromVal reverses getVal for 10, 20 and 30, and turns 0 or
 * any unknown code into PERSONALIZZATA.
 */
package it.brasabex.mobipos.evalue;

public enum ExtraType {
    PERSONALIZZATA(0),
    VARIANTE(10),
    INGREDIENTE(20),
    ALL(30);

    private final int val;

    ExtraType(int val){
        this.val=val;
    }

    public int getVal() {
        return val;
    }

    public static ExtraType fromVal(int val){
        switch (val){
            case 10: return VARIANTE;
            case 20: return INGREDIENTE;
            case 30: return ALL;
            default: case 0: return PERSONALIZZATA;
        }
    }
}

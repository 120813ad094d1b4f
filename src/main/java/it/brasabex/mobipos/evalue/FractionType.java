/*
 * Portion sizes as numerator/denominator pairs: INTERO 1/1, MEZZO 1/2, UNODI3 1/3, UNODI4 1/4,
 * DUEDI3 2/3, TREDI4 3/4. NESSUNO gives 0/0, so any division must exclude it first.
 */
package it.brasabex.mobipos.evalue;

public enum FractionType {
    NESSUNO,
    INTERO,
    MEZZO,
    UNODI3,
    UNODI4,
    DUEDI3,
    TREDI4;

    public int getDenominatore() {
        switch (this){
            case NESSUNO: return 0;
            case INTERO: return 1;
            case MEZZO: return 2;
            case DUEDI3: return 3;
            case TREDI4:
            case UNODI4: return 4;
            case UNODI3: return 3;
            default: return 0;
        }
    }

    public int getNumeratore(){
        switch (this){
            case NESSUNO: return 0;
            case INTERO:
            case MEZZO:
            case UNODI3:
            case UNODI4: return 1;
            case TREDI4: return 3;
            case DUEDI3: return 2;
            default: return 0;
        }
    }
}

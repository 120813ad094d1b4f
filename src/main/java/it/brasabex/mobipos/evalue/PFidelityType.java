/*
 * Card programme types handled by their ordinal: getByValue maps an integer back to a constant,
 * and the two list methods render the same groups that isRaccolta and isFidelity test, as
 * comma-separated ordinals. Reordering or inserting constants changes what every stored number
 * means.
 */
package it.brasabex.mobipos.evalue;

public enum PFidelityType {
    UNKNOW,
    ACCUMULO_PUNTI_VALORE,
    ACCUMULO_PUNTI_PERCENTUALE,
    ACCUMULO_PUNTI_PREMI,
    SCONTO_FISSO_VALORE,
    SCONTO_FISSO_PERCENTUALE,
    GIFT_CARD,
    PREPAGATA,
    ACCUMULO_VALORE_QTA;

    /**
     * Ordinals run from UNKNOW at 0 to ACCUMULO_VALORE_QTA at 8; a negative value or anything
     * above 8 gives UNKNOW.
     */
    public static PFidelityType getByValue(int val) {
        for (PFidelityType type : PFidelityType.values())
            if (type.ordinal() == val)
                return type;
        return PFidelityType.UNKNOW;
    }

    public boolean isRaccolta() {
        switch (this) {
            case ACCUMULO_PUNTI_PERCENTUALE: case ACCUMULO_PUNTI_PREMI: case ACCUMULO_PUNTI_VALORE: case ACCUMULO_VALORE_QTA:
                return true;
        }
        return false;
    }


    public boolean isScontoFisso(){
        switch (this){
            case SCONTO_FISSO_PERCENTUALE: case SCONTO_FISSO_VALORE:
                return true;
        }
        return false;
    }

    /**
     * This is the isRaccolta set plus the two fixed-discount types; GIFT_CARD, PREPAGATA and
     * UNKNOW are in neither set.
     */
    public boolean isFidelity(){
        switch (this) {
            case ACCUMULO_PUNTI_PERCENTUALE:
            case ACCUMULO_PUNTI_PREMI:
            case ACCUMULO_PUNTI_VALORE:
            case SCONTO_FISSO_PERCENTUALE:
            case SCONTO_FISSO_VALORE:
            case ACCUMULO_VALORE_QTA:
                return true;
        }
        return false;
    }

    public static String listRaccolta(){
        // With the current order this yields "3,1,2,8".
        return  ACCUMULO_PUNTI_PREMI.ordinal() + "," +
                ACCUMULO_PUNTI_VALORE.ordinal() + "," +
                ACCUMULO_PUNTI_PERCENTUALE.ordinal() + "," +
                ACCUMULO_VALORE_QTA.ordinal();
    }

    public static String listFidelity(){
        // With the current order this yields "3,1,2,4,5,8".
        return  ACCUMULO_PUNTI_PREMI.ordinal()+","+
                ACCUMULO_PUNTI_VALORE.ordinal()+","+
                ACCUMULO_PUNTI_PERCENTUALE.ordinal()+","+
                SCONTO_FISSO_VALORE.ordinal()+","+
                SCONTO_FISSO_PERCENTUALE.ordinal()+","+
                ACCUMULO_VALORE_QTA.ordinal();
    }
}

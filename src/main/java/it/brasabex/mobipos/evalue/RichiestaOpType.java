package it.brasabex.mobipos.evalue;

public enum RichiestaOpType {
    MAI, A_RICHIESTA, SEMPRE;

    /**
     * Genera il tipo in modo sicuro dal valore se il valore è errato o sconosciuto viene tornato MAI
     * @param val il valore da convertire
     * @return il valore entità associato
     */
    public static RichiestaOpType fromValue(int val) {
        // Codes match the ordinals 0 to 2; any other value maps to MAI.
        switch (val) {
            case 1: return A_RICHIESTA;
            case 2: return SEMPRE;
            case 0: default: return MAI;
        }
    }
}

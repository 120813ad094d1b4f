/*
 * Three sale modes; fromInt maps stored ints onto them, matching their ordinals.
 */
package it.brasabex.mobipos.evalue;

public enum VenditaProdottoType {
    LISTINO,
    PESO,
    LIBERO;

    /**
     * 1 gives PESO, 2 gives LIBERO, and any other value, including 0, gives LISTINO.
     */
    public static VenditaProdottoType fromInt(int value) {
        switch (value) {
            case 1:
                return PESO;
            case 2:
                return LIBERO;
        }
        return LISTINO;
    }
}

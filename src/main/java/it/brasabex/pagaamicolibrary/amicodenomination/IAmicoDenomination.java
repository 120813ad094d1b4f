/*
 * Lists the fixed coin and banknote denominations, each with a value and a slot position, and maps
 * positions or values back to a constant. Banknote positions restart at 1, so the same position
 * means a coin or a note depending on which lookup is called. Every constant reports the same
 * currency type.
 */
package it.brasabex.pagaamicolibrary.amicodenomination;

/**
 * Classe dove ogni monetina/pezzo ha il valore
 */
public enum IAmicoDenomination implements DemonitationInterface {

    /**
     * Coins take positions 1 to 8 in rising value order. The banknotes from E005 on restart at
     * positions 1 to 6, overlapping the coin positions.
     */
    E0D01(1, 1),
    E0D02(2, 2),
    E0D05(5, 3),
    E0D10(10, 4),
    E0D20(20, 5),
    E0D50(50, 6),
    E001(100, 7),
    E002(200, 8),
    // Banconote
    E005(500, 1),
    E010(1000, 2),
    E020(2000, 3),
    E050(5000, 4),
    E100(10000, 5),
    E200(20000, 6);


    final private int value; //Valore della monetina
    final private String typeValue; // Tipo valore della monetina eg. Euro, Dollari etc...
    final private int position; // Posizione Monetina


    IAmicoDenomination(int value, int position) {
        this.value = value;
        // typeValue is not a constructor argument, so no constant can report a currency other than
        // "EUR".
        this.typeValue = "EUR"; // Ritorno di default
        this.position = position;

    }

    // Da posizione a monetina
    public static IAmicoDenomination getEnumCoinByPosition(int pos){
        // Positions outside 1 to 8 return null, so callers must check the result. Example:
        // position 7 gives E001.
        switch (pos){
            case 1: return IAmicoDenomination.E0D01;
            case 2: return IAmicoDenomination.E0D02;
            case 3: return IAmicoDenomination.E0D05;
            case 4: return IAmicoDenomination.E0D10;
            case 5: return IAmicoDenomination.E0D20;
            case 6: return IAmicoDenomination.E0D50;
            case 7: return IAmicoDenomination.E001;
            case 8: return IAmicoDenomination.E002;
        }
        return null;
    }

    // Da posizione a banconota
    public static IAmicoDenomination getEnumBankNotesByPosition(int pos){
        // Positions outside 1 to 6 return null. Position 1 gives the banknote E005, not the coin
        // E0D01.
        switch (pos){
            case 1: return IAmicoDenomination.E005;
            case 2: return IAmicoDenomination.E010;
            case 3: return IAmicoDenomination.E020;
            case 4: return IAmicoDenomination.E050;
            case 5: return IAmicoDenomination.E100;
            case 6: return IAmicoDenomination.E200;
        }
        return null;
    }


    // Da value a Enum
    public static IAmicoDenomination getEnumByValue(int value){

        // Unlike the position lookups, an unknown value falls back to E0D01 instead of null, so a
        // value of 3 yields the smallest coin. Example: 500 gives E005.
        switch (value){

            case 1: return IAmicoDenomination.E0D01;
            case 2: return IAmicoDenomination.E0D02;
            case 5: return IAmicoDenomination.E0D05;
            case 10: return IAmicoDenomination.E0D10;
            case 20: return IAmicoDenomination.E0D20;
            case 50: return IAmicoDenomination.E0D50;
            case 100: return IAmicoDenomination.E001;
            case 200: return IAmicoDenomination.E002;
            case 500: return IAmicoDenomination.E005;
            case 1000: return IAmicoDenomination.E010;
            case 2000: return IAmicoDenomination.E020;
            case 5000: return IAmicoDenomination.E050;
            case 10000: return IAmicoDenomination.E100;
            case 20000: return IAmicoDenomination.E200;

        }
        return IAmicoDenomination.E0D01;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public String getTypeValue() {
        return this.typeValue;
    }

    @Override
    public int getPosition() {
        return this.position;
    }
}

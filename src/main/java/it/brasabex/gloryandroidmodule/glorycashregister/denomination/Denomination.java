package it.brasabex.gloryandroidmodule.glorycashregister.denomination;

/**
 * Pairs a fixed IDenomination with a piece count, plus an optional status and category. Value,
 * device id and currency code are copied from the enum at construction.
 */
public class Denomination implements DemonitationInterface {

    /**
     * These status codes are hexadecimal and not ordered by meaning. For example, UNIT_MISSING is
     * 0x15 (21), while UNIT_FULL is 0x4.
     */
    public static final int UNIT_MISSING = 0x15; //qualora il tipo di valore non sia presente nello specificato peer di scale
    public static final int UNIT_EMPTY = 0x0; //qualora il tipo di valore sia completamente assente dall' unità di stoccaggio
    public static final int UNIT_EXIST = 0x2; //qualora il tipo di valore sia presente nell' unita di stoccaggio
    public static final int UNIT_FULL = 0x4; //qualora il tipo di valore nell' unita di stoccaggio valore superi il is limite delle casette
    public static final int UNIT_NEAR_EMPTY = 0x1; //qualora la quantità del tipo di valore nell' unita di stoccaggio sia inferiore al limite di ristopero inferiore pero ancora non nulli
    public static final int UNIT_NEAR_FULL = 0x3; //qualora la quantità del tipo di valore nell' unità di stoccaggio sia superiore a quello del limite di guardia definito ma inferiore al is limite
    public static final int UNIT_RESTRICTIVE = 0x14;  //qualora la casetta sia in modalità restrittiva, in quando l'opzione 2 sul classe di scala é stata impostata per questo valore
    public static final int UNIT_NA = 0x16; //qualora il tipo di valore sia specificato ma allo stesso tempo non applicabile

    private final IDenomination denomination;
    private final int piece;
    private final int value;
    private final int deviceID;
    private final String typeValue;
    private final int status;
    private final String category;

    /**
     * The status comes from the enum, which is always 0 and therefore equals UNIT_EMPTY. The
     * category is null here, whereas the enum's own category is "".
     */
    public Denomination(IDenomination iDenomination, int piece) {
        this.denomination = iDenomination;
        this.value = iDenomination.getValue();
        this.deviceID = iDenomination.getDeviceID();
        this.typeValue = iDenomination.getTypeValue();
        this.status = iDenomination.getStatus();
        this.piece = piece;
        this.category = null;
    }

    /**
     * The explicit status overrides the enum's status. The category stays null.
     */
    public Denomination(IDenomination iDenomination, int piece, int status) {
        this.denomination = iDenomination;
        this.value = iDenomination.getValue();
        this.deviceID = iDenomination.getDeviceID();
        this.typeValue = iDenomination.getTypeValue();
        this.status = status;
        this.piece = piece;
        this.category = null;
    }

    /**
     * Only this constructor sets a category, and it may be null.
     */
    public Denomination(IDenomination iDenomination, int piece, int status, String category) {
        this.denomination = iDenomination;
        this.value = iDenomination.getValue();
        this.deviceID = iDenomination.getDeviceID();
        this.typeValue = iDenomination.getTypeValue();
        this.status = status;
        this.piece = piece;
        this.category = category;
    }


    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public int getDeviceID() {
        return this.deviceID;
    }

    @Override
    public String getTypeValue() {
        return this.typeValue;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public String getCateogry() {
        return this.category;
    }

    public int getPiece() {
        return this.piece;
    }

    public IDenomination getDenomination() {
        return denomination;
    }
}

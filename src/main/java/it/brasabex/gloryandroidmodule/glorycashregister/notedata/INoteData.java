/*
 * Fixed set of euro denominations, each with an integer value from 1 to 50000 and a deviceID of 2
 * for values up to 200 and 1 for values from 500 up. Every constant reports "EUR", category 0 and
 * an empty serial number, and getEnumByValue maps an integer value back to its constant.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.notedata;

public enum INoteData implements NoteDataInterface {
    E0D01(1, 2),
    E0D02(2, 2),
    E0D05(5, 2),
    E0D10(10, 2),
    E0D20(20, 2),
    E0D50(50, 2),

    E001(100, 2),
    E002(200, 2),

    E005(500, 1),
    E010(1000, 1),
    E020(2000, 1),
    E050(5000, 1),
    E100(10000, 1),
    E200(20000, 1),
    E500(50000, 1);

    private final int value;
    private final int deviceID;
    private final String typeValue;
    private final int cat;
    private final String serialNo;


    /**
     * Only value and deviceID differ between constants; type, category and serial are the same for
     * all, so per-note serial and category are carried by NoteData instead.
     */
    INoteData(int value, int deviceID) {
        this.value = value;
        this.deviceID = deviceID;
        this.typeValue = "EUR";
        this.cat = 0;
        this.serialNo = "";
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public int getDeviceID() {
        return deviceID;
    }

    @Override
    public String getTypeValue() {
        return typeValue;
    }

    @Override
    public int getCat() {
        return cat;
    }

    @Override
    public String getSerialNo() {
        return serialNo;
    }

    public static INoteData getEnumByValue(int value) {
        switch (value) {
            // default shares the case 1 branch, so any value not listed, such as 0, 3 or a
            // negative amount, returns E0D01 rather than failing.
            default:
            case 1:

                return E0D01;
            case 2:

                return E0D02;
            case 5:

                return E0D05;
            case 10:

                return E0D10;
            case 20:

                return E0D20;
            case 50:

                return E0D50;
            case 100:

                return E001;
            case 200:

                return E002;
            case 500:

                return E005;
            case 1000:

                return E010;
            case 2000:

                return E020;
            case 5000:

                return E050;
            case 10000:

                return E100;
            case 20000:

                return E200;
            case 50000:

                return E500;
        }
    }
}

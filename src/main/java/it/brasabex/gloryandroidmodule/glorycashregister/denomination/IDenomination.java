/*
 * Fixed catalogue of fifteen face values, each tagged "EUR" with status 0, an empty category and a
 * device ID. getEnumByValue maps a numeric value back to its constant. The notification classes
 * use it to turn the "fv" attribute of a Denomination element into a constant, which they then
 * wrap in a Denomination together with a piece count.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.denomination;

public enum IDenomination implements DemonitationInterface{
    /**
     * The second argument is the device ID: 2 for values 1 through 200, 1 for values 500 and up.
     */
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
    private final int status;
    private final String category;


    IDenomination(int value, int deviceID) {
        this.value = value;
        this.deviceID = deviceID;
        this.typeValue = "EUR";
        this.status = 0;
        this.category = "";
    }

    /**
     * Matches on value alone; for example 1000 returns E010, while any value not in the table,
     * such as 3 or 0, falls to the default and returns E0D01, so an unknown value and 1 give the
     * same constant.
     */
    public static IDenomination getEnumByValue(int value){
        switch (value){
            case 1:
                return IDenomination.E0D01;
            case 2:
                return IDenomination.E0D02;
            case 5:
                return IDenomination.E0D05;
            case 10:
                return IDenomination.E0D10;
            case 20:
                return IDenomination.E0D20;
            case 50:
                return IDenomination.E0D50;
            case 100:
                return IDenomination.E001;
            case 200:
                return IDenomination.E002;
            case 500:
                return IDenomination.E005;
            case 1000:
                return IDenomination.E010;
            case 2000:
                return IDenomination.E020;
            case 5000:
                return IDenomination.E050;
            case 10000:
                return IDenomination.E100;
            case 20000:
                return IDenomination.E200;
            case 50000:
                return IDenomination.E500;
            default:
                return IDenomination.E0D01;
        }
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
}

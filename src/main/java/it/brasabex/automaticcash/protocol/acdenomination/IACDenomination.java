/*
 * Enumerates the fifteen euro denominations from one cent to five hundred euro, each holding its
 * value in cents and the currency code "EUR". Value lookup and the two name methods map between
 * these constants and the JSON keys the device parsers read. Only the eight lowest denominations,
 * up to two euro, have keys; the others get an empty string.
 */
package it.brasabex.automaticcash.protocol.acdenomination;

public enum IACDenomination implements DemonitationInterface {
    E0D01(1),
    E0D02(2),
    E0D05(5),
    E0D10(10),
    E0D20(20),
    E0D50(50),
    E001(100),
    E002(200),
    E005(500),
    E010(1000),
    E020(2000),
    E050(5000),
    E100(10000),
    E200(20000),
    E500(50000);

    IACDenomination(int value) {
        this.value = value;
        // Every constant shares the same currency code.
        this.typeValue = "EUR";
    }

    private final int value;
    private final String typeValue;

    /**
     * Maps a cents value back to its constant, so 1000 gives E010. The value 1 and any unlisted
     * value (0, 3, 100000, negatives) fall to the default and give E0D01, so the result is never
     * null.
     */
    public static IACDenomination getEnumByValue(int value) {
        switch (value) {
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
            default:
                return E0D01;
        }
    }

    @Override
    public int getValue() {
        return value;
    }

    @Override
    public String getTypeValue() {
        return typeValue;
    }

    @Override
    public String getName() {
        // Looks the constant up again by its own value, which gives back this same constant
        // because every value is distinct and listed. The key is "moneta_" plus the cents value,
        // so E002 gives "moneta_200". E005 and above give an empty string, which Hopper uses to
        // skip them.
        switch (getEnumByValue(getValue())) {
            case E0D01:
                return "moneta_1";
            case E0D02:
                return "moneta_2";
            case E0D05:
                return "moneta_5";
            case E0D10:
                return "moneta_10";
            case E0D20:
                return "moneta_20";
            case E0D50:
                return "moneta_50";
            case E001:
                return "moneta_100";
            case E002:
                return "moneta_200";
            default:
                return "";
        }
    }

    /**
     * Same mapping with a "_min_level" suffix, naming the JSON key that holds the minimum level
     * for that coin; it is empty for E005 and above.
     */
    public String getNameFondo() {
        switch (getEnumByValue(getValue())) {
            case E0D01:
                return "moneta_1_min_level";
            case E0D02:
                return "moneta_2_min_level";
            case E0D05:
                return "moneta_5_min_level";
            case E0D10:
                return "moneta_10_min_level";
            case E0D20:
                return "moneta_20_min_level";
            case E0D50:
                return "moneta_50_min_level";
            case E001:
                return "moneta_100_min_level";
            case E002:
                return "moneta_200_min_level";
            default:
                return "";
        }
    }
}

/*
 * Fixed set of fifteen denominations, each pairing an integer value with the currency label "EUR"
 * and the protocol currency code COD_EUR. getEnumByValue maps an integer back to its constant.
 */
package it.brasabex.cashmaticalibray.maticdenomination;

import it.brasabex.cashmaticalibray.protocol.DefinationProtocol;

public enum IMaticDenomination implements DemonitationInterface {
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

    private final int value;
    private final String typeValue;
    private final byte codeValue;

    /**
     * Every constant gets the same currency label and code; only the integer value differs between
     * them.
     */
    IMaticDenomination(int value) {
        this.value = value;
        this.typeValue = "EUR";
        this.codeValue = DefinationProtocol.COD_EUR;
    }

    /**
     * Exact lookup by integer value. Any value not listed, such as 3 or 0, falls through to the
     * default label and returns E0D01, so an unknown value is never reported as missing.
     */
    public static IMaticDenomination getEnumByValue(int value) {
        switch (value) {
            case 1:
            default:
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


    @Override
    public int getValue() {
        return this.value;
    }

    @Override
    public String getTypeValue() {
        return typeValue;
    }

    @Override
    public byte getCodeValue() {
        return this.codeValue;
    }
}

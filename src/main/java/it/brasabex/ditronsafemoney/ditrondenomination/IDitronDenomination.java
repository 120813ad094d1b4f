/*
 * Lists the fifteen euro denominations from 0.01 to 500.00, with the eight up to 2.00 marked as
 * coins and the seven from 5.00 up marked as notes. Each constant carries its value, its kind and
 * the "EUR" currency code. getByValue turns a decimal amount back into its constant through an
 * integer cent count.
 */
package it.brasabex.ditronsafemoney.ditrondenomination;

public enum IDitronDenomination implements DemonitationInterface {
    E0D01(0.01,DeviceType.COIN), E0D02(0.02,DeviceType.COIN),
    E0D05(0.05,DeviceType.COIN), E0D10(0.10,DeviceType.COIN),
    E0D20(0.20,DeviceType.COIN), E0D50(0.50,DeviceType.COIN),
    E001(1.00,DeviceType.COIN),  E002(2.00,DeviceType.COIN),
    E005(5.00,DeviceType.NOTE),  E010(10.00,DeviceType.NOTE),
    E020(20.00,DeviceType.NOTE), E050(50.00,DeviceType.NOTE),
    E100(100.00,DeviceType.NOTE),E200(200.00,DeviceType.NOTE),
    E500(500.00,DeviceType.NOTE);

    private final double value;
    private final String typeValue;
    private final DeviceType deviceType;


    IDitronDenomination(double value, DeviceType deviceType) {
        this.value = value;
        this.typeValue = "EUR";
        this.deviceType = deviceType;
    }

    @Override
    public String getTypeValue() {
        return typeValue;
    }

    public static IDitronDenomination getByValue(double value) {
        // The cast truncates toward zero, so 20.0 gives 2000 and E020, while 0.059 gives 5 and
        // E0D05.
        final int centValue = (int) (value * 100);

        switch (centValue){
            case 1: return  IDitronDenomination.E0D01;
            case 2: return  IDitronDenomination.E0D02;
            case 5: return  IDitronDenomination.E0D05;
            case 10: return IDitronDenomination.E0D10;
            case 20: return IDitronDenomination.E0D20;
            case 50: return IDitronDenomination.E0D50;
            case 100: return IDitronDenomination.E001;
            case 200:return IDitronDenomination.E002;
            case 500:return IDitronDenomination.E005;
            case 1000:return IDitronDenomination.E010;
            case 2000:return IDitronDenomination.E020;
            case 5000: return IDitronDenomination.E050;
            case 10000: return IDitronDenomination.E100;
            case 20000: return IDitronDenomination.E200;
            case 50000: return IDitronDenomination.E500;
        }

        // Any cent count without a case, for example 300 from 3.00 or a negative amount, falls
        // back to E0D01 rather than failing.
        return  IDitronDenomination.E0D01;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public DeviceType getDeviceType() {
        return deviceType;
    }
}

/*
 * Fixed set of euro coins and banknotes, each constant carrying its face value and cash media
 * type. getDenomination maps a numeric value back to one of these constants.
 */
package it.brasabex.cimalibrary.denomination;

public enum ICimaDenomination implements CimaDenominationInterface {
    E0D01(0.01, CashMediaType.COIN),
    E0D02(0.02, CashMediaType.COIN),
    E0D05(0.05, CashMediaType.COIN),
    E0D10(0.1, CashMediaType.COIN),
    E0D20(0.2, CashMediaType.COIN),
    E0D50(0.5, CashMediaType.COIN),
    E001(1.0, CashMediaType.COIN),
    E002(2.0, CashMediaType.COIN),
    E005(5.0, CashMediaType.BANKNOTE),
    E010(10.0, CashMediaType.BANKNOTE),
    E020(20.0, CashMediaType.BANKNOTE),
    E050(50.0, CashMediaType.BANKNOTE),
    E100(100.0, CashMediaType.BANKNOTE),
    E200(200.0, CashMediaType.BANKNOTE),
    E500(500.0, CashMediaType.BANKNOTE);

    private final double value;
    private final CashMediaType type;
    private final String currency;
    private final String revision;
    private final int machineId;
    private final int stockIndex;

    /**
     * Every constant gets currency EUR, an empty revision, and machine id and stock index 0. These
     * are the defaults CimaDenomination falls back to.
     */
    ICimaDenomination(double value, CashMediaType type) {
        this.value = value;
        this.type = type;
        this.currency = "EUR";
        this.revision = "";
        this.machineId = 0;
        this.stockIndex = 0;
    }

    @Override
    public  Double getValue() {
        return value;
    }

    @Override
    public  CashMediaType getType() {
        return type;
    }

    @Override
    public  String getCurrency() {
        return currency;
    }

    @Override
    public  String getRevision() {
        return revision;
    }

    @Override
    public int getMachineId() {
        return machineId;
    }

    @Override
    public int getStockIndex() {
        return stockIndex;
    }

    /**
     * Scales the value to cents and truncates it to int before switching, so 0.5 gives 50 and
     * returns E0D50. There is no case for 1. E0D01 is reached only through default, which also
     * catches any unlisted value: 3.0 gives 300 and yields E0D01 rather than an error.
     */
    public static ICimaDenomination getDenomination(double value) {

        switch ((int) (value * 100)) {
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

}

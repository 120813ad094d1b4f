/*
 * Holds one money entry with a value, a piece count and a type, always tagged "EUR" with status 0.
 * Two constructors fill the same fields: one takes the TypeCurrency enum directly and one takes a
 * numeric code from 0 to 5. getType turns the enum back into that same code, so codes round-trip.
 * getPiece sits outside CurrencyInterface and is reachable only through Currency itself.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.currency;

public class Currency implements CurrencyInterface {
    public enum TypeCurrency {
        OTHER,
        NOTE,
        COIN,
        CREDICARD,
        CHECK,
        COUPON,
    }

    private final int value;
    private final String typeValue;
    private TypeCurrency type;
    private final int piece;
    private final int status;

    public Currency(int value, int piece, TypeCurrency type) {
        this.value = value;
        this.typeValue = "EUR";
        this.status = 0;
        this.piece = piece;
        this.type = type;
    }

    public Currency(int value, int piece, int type) {
        this.value = value;
        this.typeValue = "EUR";
        this.status = 0;
        this.piece = piece;
        // Codes follow the enum's declaration order: 0 is OTHER, 1 NOTE, 2 COIN, 3 CREDICARD, 4
        // CHECK, 5 COUPON; for example new Currency(500, 3, 2) stores COIN.
        switch (type){
            case 0:
                this.type = TypeCurrency.OTHER;
                break;
            case 1:
                this.type = TypeCurrency.NOTE;
                break;
            case 2:
                this.type = TypeCurrency.COIN;
                break;
            case 3:
                this.type = TypeCurrency.CREDICARD;
                break;
            case 4:
                this.type = TypeCurrency.CHECK;
                break;
            case 5:
                this.type = TypeCurrency.COUPON;
                break;
            default:
                break;
        }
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
    public int getStatus() {
        return this.status;
    }

    @Override
    public int getType() {
        // Inverse of the int constructor's switch, so a Currency built with code 4 returns 4 here.
        switch (this.type){
            case OTHER:
                return 0;
            case NOTE:
                return 1;
            case COIN:
                return 2;
            case CREDICARD:
                return 3;
            case CHECK:
                return 4;
            case COUPON:
                return 5;
            default:
                return 0;
        }
    }

    public int getPiece() {
        return this.piece;
    }
}

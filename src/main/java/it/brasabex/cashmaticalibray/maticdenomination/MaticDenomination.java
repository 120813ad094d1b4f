/*
 * Pairs a denomination constant with a piece count. Value, currency label and code are all
 * delegated to the wrapped constant, so it must be non-null before those getters are called.
 */
package it.brasabex.cashmaticalibray.maticdenomination;

public class MaticDenomination implements DemonitationInterface {
    private IMaticDenomination iMaticDenomination;
    /**
     * Number of pieces; CashMatic sends it in withdrawal requests encoded by Utils.getByteNumero
     * with width 4.
     */
    private int piece;

    public MaticDenomination(IMaticDenomination iMaticDenomination, int piece) {
        this.iMaticDenomination = iMaticDenomination;
        this.piece = piece;
    }

    @Override
    public int getValue() {
        return this.iMaticDenomination.getValue();
    }

    @Override
    public String getTypeValue() {
        return this.iMaticDenomination.getTypeValue();
    }

    @Override
    public byte getCodeValue() {
        return this.iMaticDenomination.getCodeValue();
    }

    public IMaticDenomination getiMaticDenomination() {
        return iMaticDenomination;
    }

    public void setiMaticDenomination(IMaticDenomination iMaticDenomination) {
        this.iMaticDenomination = iMaticDenomination;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }
}

/*
 * Pairs a denomination with two mutable counters, piece and stacker, and forwards value, currency
 * type and position to that denomination. The two-argument constructor starts stacker at zero.
 */
package it.brasabex.pagaamicolibrary.amicodenomination;

public class AmicoDenomination implements DemonitationInterface {

    /**
     * Every DemonitationInterface method delegates to this field, so a null denomination makes
     * them throw NullPointerException.
     */
    private IAmicoDenomination iAmicoDenomination;
    private int piece;
    private int stacker;

    public AmicoDenomination(IAmicoDenomination iAmicoDenomination, int piece) {
        this(iAmicoDenomination, piece, 0);
    }

    public AmicoDenomination(IAmicoDenomination iAmicoDenomination, int piece, int stacker) {
        this.iAmicoDenomination = iAmicoDenomination;
        this.piece = piece;
        this.stacker = stacker;
    }

    @Override
    public int getValue() {
        return iAmicoDenomination.getValue();
    }

    @Override
    public String getTypeValue() {
        return iAmicoDenomination.getTypeValue();
    }

    @Override
    public int getPosition() {
        return iAmicoDenomination.getPosition();
    }

    public IAmicoDenomination getDenomination() {
        return iAmicoDenomination;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getStacker() {
        return stacker;
    }

    public void setStacker(int stacker) {
        this.stacker = stacker;
    }
}

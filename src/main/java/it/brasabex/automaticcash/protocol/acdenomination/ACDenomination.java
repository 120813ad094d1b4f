/*
 * Wraps a currency denomination with a count of pieces, a minimum-level count and an optional
 * display name. Value and currency code are delegated to the wrapped enum constant. The parsers
 * build one entry per drawer or denomination and then adjust its counts through the setters.
 */
package it.brasabex.automaticcash.protocol.acdenomination;

public class ACDenomination implements DemonitationInterface {

    private IACDenomination IACDenomination;
    private int piece;
    private String name;
    private int piece_fondo;

    public ACDenomination(IACDenomination denomination, int piece, int piece_fondo, String name) {
        this.IACDenomination = denomination;
        this.piece = piece;
        this.name = name;
        this.piece_fondo = piece_fondo;
    }

    public ACDenomination(IACDenomination denomination, int piece, int piece_fondo) {
        // Passes the enum's own name, which is empty for E005 and larger, so for those getName
        // falls back to that same empty enum name.
        this(denomination, piece, piece_fondo, denomination.getName());
    }

    @Override
    public int getValue() {
        return IACDenomination.getValue();
    }

    @Override
    public String getTypeValue() {
        return IACDenomination.getTypeValue();
    }

    @Override
    public String getName() {
        // A null or empty stored name falls back to the enum's name, so setName(null) restores the
        // default.
        if (name == null || name.isEmpty()) return IACDenomination.getName();
        return name;
    }

    public IACDenomination getIACDenomination() {
        return IACDenomination;
    }

    public void setIACDenomination(IACDenomination denomination) {
        this.IACDenomination = denomination;
    }

    public int getPiece() {
        return piece;
    }

    public void setPiece(int piece) {
        this.piece = piece;
    }

    public int getPieceFondo() {
        return piece_fondo;
    }

    public void setPieceFondo(int piece_fondo) {
        this.piece_fondo = piece_fondo;
    }

    public void setName(String name) {
        this.name = name;
    }
}

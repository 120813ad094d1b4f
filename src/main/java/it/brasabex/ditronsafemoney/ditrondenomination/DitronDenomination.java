/*
 * Pairs a fixed euro denomination with two mutable piece counts, one for inventory and one for
 * usable pieces. Value, kind and currency are read straight from the wrapped constant. The set
 * methods replace a count, while the update methods add a delta to it.
 */
package it.brasabex.ditronsafemoney.ditrondenomination;

public class DitronDenomination implements DemonitationInterface {
    private final IDitronDenomination iDitronDenomination;
    private int pieceInventario, pieceUsabili;
    public DitronDenomination(IDitronDenomination deno, int pieceInventario, int pieceUsabili) {
        this.iDitronDenomination = deno;
        this.pieceInventario = pieceInventario;
        this.pieceUsabili = pieceUsabili;
    }
    @Override
    public double getValue() {
        return iDitronDenomination.getValue();
    }

    @Override
    public DeviceType getDeviceType() {
        return iDitronDenomination.getDeviceType();
    }

    @Override
    public String getTypeValue() {
        return iDitronDenomination.getTypeValue();
    }

    public  IDitronDenomination getDenomination(){
        return iDitronDenomination;
    }

    public int getPieceInventario() {
        return pieceInventario;
    }

    public void setPieceInventario(int pieceInventario) {
        this.pieceInventario = pieceInventario;
    }

    public int getPieceUsabili() {
        return pieceUsabili;
    }

    public void setPieceUsabili(int pieceUsabili) {
        this.pieceUsabili = pieceUsabili;
    }

    /**
     * The delta is added as given, so a negative one lowers the count: 5 updated with -2 becomes
     * 3.
     */
    public void updatePieceUsabili(int pieceUsabili) {
        this.pieceUsabili += pieceUsabili;
    }

    public void updatePieceInventario(int pieceInventario) {
        this.pieceInventario += pieceInventario;
    }
}

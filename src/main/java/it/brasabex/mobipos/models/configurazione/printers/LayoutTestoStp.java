/*
 * Immutable layout of one printout text element: which element it is, whether it is shown, bold or
 * underlined, plus alignment and size. The int constructor decodes stored numeric codes and hands
 * them to the typed constructor.
 */
package it.brasabex.mobipos.models.configurazione.printers;

public class LayoutTestoStp {
    public enum TestoValue {
        SALAETAV,
        OPERATORI,
        COPERTO,
        ASPORTO,
        TURNO,
        PIETANZE,
        VARECOM,
        DATAEPEZZI,
        INTESTAZIONE
    }
    private final boolean active, bold, underLine;
    private final int allineamento, dimension;
    private final TestoValue value;

    public LayoutTestoStp(int value, int active, int bold, int underLine, int allineamento, int dimension){
        // Only the code 1 means true. The value code indexes TestoValue by declaration order, so 0
        // is SALAETAV and 8 is INTESTAZIONE. Reordering the enum changes how stored codes are
        // read, and any code outside 0..8 throws ArrayIndexOutOfBoundsException.
        this(TestoValue.values()[value], active == 1, bold == 1, underLine == 1, allineamento, dimension);
    }

    public LayoutTestoStp(TestoValue value, boolean active, boolean bold, boolean underLine, int allineamento, int dimension) {
        this.active = active;
        this.bold = bold;
        this.underLine = underLine;
        this.allineamento = allineamento;
        this.dimension = dimension;
        this.value = value;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isUnderLine() {
        return underLine;
    }

    public int getAllineamento() {
        return allineamento;
    }

    public int getDimension() {
        return dimension;
    }

    public TestoValue getValue() {
        return value;
    }
}

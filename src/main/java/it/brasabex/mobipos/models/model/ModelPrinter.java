/*
 * Wraps a printer model enum and its IP address and works out the text layout for that model.
 * Capability checks delegate to ModelloBasePrinter, and getDimensioneEcr chooses characters per
 * row from the concrete enum type and constant. The format helpers then build String.format
 * patterns from that width or from the display width. Every method except displaySize dereferences
 * modelloBase directly.
 */
package it.brasabex.mobipos.models.model;

public class ModelPrinter {
    /**
     * Characters per printed row for each printer family; getDimensioneEcr returns one of these.
     */
    private static final int CHARS_80MM = 42;
    private static final int CHARS_57MM = 32;
    private static final int CHARS_EPSON = 46;
    private static final int CHARS_AXON_RCH = 48;
    private static final int CHARS_AXON_SERV = 32;
    private static final int CHARS_KOZEN = 44;
    private final ModelloBasePrinter modelloBase;
    private final String ip;

    public ModelPrinter(ModelloBasePrinter modello, String ip) {
        this.modelloBase = modello;
        this.ip = ip;
    }

    public ModelloBasePrinter getModello() {
        return modelloBase;
    }

    @Override
    public String toString() {
        return modelloBase.toString();
    }

    public String getIp() {
        return ip;
    }

    public boolean isTermic() {
        return modelloBase.isTermic();
    }

    public boolean isDcrFiscale() {
        return modelloBase.isDcrFiscale();
    }

    /**
     * A NESSUNA model, whose id is 0, counts as not configured.
     */
    public boolean isConfigured() {
        return modelloBase.getId() > 0;
    }

    public boolean isFiscalAxon() {
        return modelloBase.isFiscalAxon();
    }

    public boolean isServiceAxon() {
        return modelloBase.isServiceAxon();
    }

    /**
     * False for Axon service and DCR fiscal models; for example ModelloEcr.AXONSERVICE gives
     * false, and any ModelloComanda gives true.
     */
    public boolean haveAccodamento() {
        return !isServiceAxon() && !isDcrFiscale();
    }

    /**
     * True for DCR fiscal or Axon fiscal models only; a plain ModelloEcr.TERMICA80 gives false
     * despite its name.
     */
    public boolean is80mm() {
        return isDcrFiscale() || isFiscalAxon();
    }

    /**
     * Axon service models get a 20-character sale column and all other models get 30;
     * sizeRowDiscount follows the same split with 15 and 20.
     */
    public int sizeRowSale() {
        if (modelloBase.isServiceAxon())
            return 20;
        return 30;
    }

    public int sizeRowDiscount() {
        if (modelloBase.isServiceAxon())
            return 15;
        return 20;
    }

    public int maxSize() {
        return getDimensioneEcr();
    }

    /**
     * Tests the concrete enum type first and then switches on the constant, because each family
     * lists its own constants. For example, ModelloEcr.AXONSF20 gives 48 and
     * ModelloComanda.TERMICA80 gives 42. Any type that is not matched, and any constant without a
     * case, falls back to 42.
     */
    public int getDimensioneEcr() {
        if (getModello() instanceof ModelloEcr) {
            switch ((ModelloEcr) getModello()) {
                case TERMICA57:
                    return CHARS_57MM;
                case AXONDCRFISCAL:
                case AXONSF20:
                case RCHPRINTF:
                    return CHARS_AXON_RCH;
                case KOZENPRINTER:
                    return CHARS_KOZEN;
                case AXONSERVICE:
                    return CHARS_AXON_SERV;
                case EPSONFP81:
                    return CHARS_EPSON;
                default:
                    return CHARS_80MM;
            }
        } else if (getModello() instanceof ModelloComanda) {
            switch ((ModelloComanda) getModello()) {
                case KOZENPRINTER:
                    return CHARS_KOZEN;
                default:
                    return CHARS_80MM;
            }
        } else if (getModello() instanceof ModelloFattura) {
            switch ((ModelloFattura) getModello()) {
                case AXONDCRFISCAL:
                case AXONSF20:
                case RCHPRINTF:
                    return CHARS_AXON_RCH;
                case KOZENPRINTER:
                    return CHARS_KOZEN;
                case AXONSERVICE:
                    return CHARS_AXON_SERV;
                case EPSONFP81:
                    return CHARS_EPSON;
                default:
                    return CHARS_80MM;
            }
        } else if (getModello() instanceof ModelloPreconto) {
            switch ((ModelloPreconto) getModello()) {
                case AXONDCRFISCAL:
                case AXONSF20:
                case RCHPRINTF:
                    return CHARS_AXON_RCH;
                case KOZENPRINTER:
                    return CHARS_KOZEN;
                case AXONSERVICE:
                    return CHARS_AXON_SERV;
                case EPSONFP81:
                    return CHARS_EPSON;
                default:
                    return CHARS_80MM;
            }
        } else if (getModello() instanceof ModelloEstore) {
            switch ((ModelloEstore) getModello()) {
                case KOZENPRINTER:
                    return CHARS_KOZEN;
                default:
                    return CHARS_80MM;
            }
        } else if (getModello() instanceof ModelloScarto) {
            switch ((ModelloScarto) getModello()) {
                case AXONSF20:
                case RCHPRINTF:
                case AXONDCRFISCAL:
                    return CHARS_AXON_RCH;
                case AXONSERVICE:
                    return CHARS_AXON_SERV;
                case EPSONFP81:
                    return CHARS_EPSON;
                case KOZENPRINTER:
                    return CHARS_KOZEN;
                default:
                    return CHARS_80MM;
            }
        } else return CHARS_80MM;
    }

    /**
     * The only method that tolerates a null modelloBase; it returns 16 for Axon service models and
     * 20 otherwise.
     */
    public int displaySize() {
        return (modelloBase != null && modelloBase.isServiceAxon()) ? 16 : 20;
    }

    /**
     * The width never goes below 1. With maxSize 42 and less 50, the result is 1 rather than -8.
     */
    public int getMaxRowSizeLess(int less) {
        return Math.max(maxSize() - less, 1);
    }

    /**
     * Builds a left-aligned pattern; with maxSize 42 and less 10 the result is "%-32s".
     */
    public String formatToAllingStart(int less) {
        return "%-" + Math.max(maxSize() - less, 1) + "s";
    }

    /**
     * With maxSize 42 and less 10 the result is "%-32s%10s", a 42-character row. Only the left
     * width is clamped, so a less above maxSize yields a row wider than the printer.
     */
    public String formatRow2Param(int less) {
        return "%" + -Math.max(maxSize() - less, 1) + "s%" + less + "s";
    }

    /**
     * Right-aligns against the display width; with displaySize 20 and less 5 the result is "%15s".
     */
    public String formatDisplayToAllingEnd(int less) {
        return "%" + Math.max(displaySize() - less, 1) + "s";
    }
}

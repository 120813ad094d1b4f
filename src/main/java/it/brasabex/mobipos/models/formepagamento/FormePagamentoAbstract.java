/*
 * Holds the fields shared by primary and secondary payment forms, plus two groups of int
 * constants. It keeps a second copy of the minimum cut (taglioMinimo) taken at construction, so a
 * temporary change can be undone with resetTaglioMinimo. The Satispay setting is stored as an int:
 * it is read as a flag by isSatispay and as an index into SatisPayType by getTypeSatispay. uiIndex
 * always starts at 0 and is left for callers to set.
 */
package it.brasabex.mobipos.models.formepagamento;

import it.brasabex.mobipos.evalue.SatisPayType;

public abstract class FormePagamentoAbstract {
    /**
     * The two groups of constants overlap in value: 1 is both TipoPagamentoElettronico and
     * CONTANTI, and 2, 3 and 4 repeat too. So a code must be read against the group it came from.
     */
    public static final int TipoPagamentoContanti = 0;
    public static final int TipoPagamentoElettronico = 1;
    public static final int TipoPagamentoNonRiscosso = 2;
    public static final int TipoPagamentoTicket = 3;
    public static final int TipoPagamentoSegueFattura = 4;
    public static final int TipoPagamentoScontoAPagare = 5;
    public static final int CONTANTI = 1;
    public static final int ASSEGNI = 3;
    public static final int CARTE = 2;
    public static final int MISTO = 11;
    public static final int ALTRO = 12;
    public static final int CREDITO = 4;
    public static final int PAGAMENTO_FTPA = 13;

    protected int id;
    protected String descrizione;
    protected int codiceEcr;
    protected int uiIndex;
    protected int resto;
    protected int corrispettivoNonRiscosso;
    protected int tipo;
    protected double taglioMinimo;
    protected double taglioMinimoDefault;
    protected int qty;
    protected boolean escludiPe;
    protected boolean escludiCassettoAutomatico;
    protected int typeSatispay;

    public FormePagamentoAbstract(int id, String descrizione, int codiceEcr, int resto, int corrispettivoNonRiscosso, int tipo, double taglioMinimo, int qty, boolean escludiPe, boolean escludiCassettoAutomatico, int idtypeSatispay) {
        this.id = id;
        this.descrizione = descrizione;
        this.codiceEcr = codiceEcr;
        // Not a constructor parameter: every instance starts at 0 until setUiIndex is called.
        this.uiIndex = 0;
        this.resto = resto;
        this.corrispettivoNonRiscosso = corrispettivoNonRiscosso;
        this.tipo = tipo;
        this.taglioMinimo = taglioMinimo;
        // Copies the starting cut value so later setTaglioMinimo calls can be undone through
        // resetTaglioMinimo.
        this.taglioMinimoDefault = taglioMinimo;
        this.qty = qty;
        this.escludiPe = escludiPe;
        this.escludiCassettoAutomatico = escludiCassettoAutomatico;
        this.typeSatispay = idtypeSatispay;
    }
    public boolean isEscludiCassettoAutomatico() {
        return escludiCassettoAutomatico;
    }

    public boolean isEscludiPe() {
        return escludiPe;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public int getCodiceEcr() {
        return codiceEcr;
    }

    public int getUiIndex() {
        return uiIndex;
    }

    public void setUiIndex(int uiIndex) {
        this.uiIndex = uiIndex;
    }

    public int getResto() {
        return resto;
    }

    public int getCorrispettivoNonRiscosso() {
        return corrispettivoNonRiscosso;
    }

    public int getTipo() {
        return tipo;
    }

    public double getTaglioMinimo() {
        return taglioMinimo;
    }

    public void setTaglioMinimo(double taglioMinimo) {
        this.taglioMinimo = taglioMinimo;
    }

    public double getTaglioMinimoDefault() {
        return taglioMinimoDefault;
    }

    public int getQty() {
        return qty;
    }

    /**
     * Restores the value given at construction; for example 5.0 changed to 2.0 goes back to 5.0.
     */
    public void resetTaglioMinimo() {
        this.taglioMinimo = this.taglioMinimoDefault;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    /**
     * Any positive value counts as Satispay, and 0 or a negative value does not.
     */
    public boolean isSatispay() {
        return this.typeSatispay > 0;
    }

    /**
     * Uses the stored int as the enum's ordinal, so it must lie between 0 and values().length - 1;
     * a value outside that range throws ArrayIndexOutOfBoundsException. The value 0 maps to the
     * first constant, even though isSatispay() returns false for it.
     */
    public SatisPayType getTypeSatispay() {
        return SatisPayType.values()[this.typeSatispay];
    }
}

/*
 * Wraps one Variante with an ExtraType, a negative flag, a check state and a quantity.
 * Description, price, id, personalisation and kitchen text are all read through the wrapped
 * Variante, so those calls need a non-null extra. Every instance starts UNCHECK with quantity 1,
 * and changing the check state puts the quantity back to 1.
 */
package it.brasabex.mobipos.models.extra;

import it.brasabex.mobipos.evalue.ExtraType;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;

public class VariantiIngredienti {

    private final Variante extra;
    private final ExtraType type;
    private final boolean negativa;
    protected CheckType checkType;
    private int qty;

    /**
     * Only 1 counts as negative; any other int gives false, unlike the boolean overload below.
     */
    public VariantiIngredienti(Variante extra, int negativa, int tipo) {
        this.extra = extra;
        this.type = ExtraType.fromVal(tipo);
        this.negativa = negativa == 1;
        checkType = CheckType.UNCHECK;
        qty = 1;
    }

    public VariantiIngredienti(Variante extra, boolean negativa, int tipo) {
        this.extra = extra;
        this.type = ExtraType.fromVal(tipo);
        this.negativa = negativa;
        checkType = CheckType.UNCHECK;
        qty = 1;
    }

    public String getDescrizione() {
        return getExtra().getDescrizione();
    }

    public double getImporto() {
        return getExtra().getImporto();
    }

    /**
     * Price times quantity rounded half-up to two decimals, e.g. importo 0.333 and qty 3 give
     * 0.999, which rounds to 1.00.
     */
    public double getTotale() {
        return Precision.round(getImporto() * getQty(), 2, BigDecimal.ROUND_HALF_UP);
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public boolean isPersonalizzata() {
        return getExtra().isPersonalizzata();
    }

    /**
     * Both POSITIVE and NEGATIVE count as checked.
     */
    public boolean isChecked() {
        return checkType != CheckType.UNCHECK;
    }

    public long getId() {
        return getExtra().getId();
    }

    public Variante getExtra() {
        return extra;
    }

    public ExtraType getType() {
        return type;
    }

    public boolean isNegativa() {
        return negativa;
    }

    public CheckType getCheckType() {
        return checkType;
    }

    /**
     * Quantity resets to 1 here, so a caller that needs another quantity must call setQty after
     * this, not before.
     */
    public void setCheckType(CheckType checkType) {
        this.checkType = checkType;
        this.qty = 1;
    }

    public String getDescComanda() {
        return getExtra().getDescComanda();
    }

    public enum CheckType {
        UNCHECK, POSITIVE, NEGATIVE;
    }
}

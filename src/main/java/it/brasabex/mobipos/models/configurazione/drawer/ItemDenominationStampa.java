/*
 * One line of a denomination count for printing. It holds a face value stored as integer cents, a
 * piece count, and a source tag such as DV1 or DV2.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class ItemDenominationStampa {

    public static final String DV1 = "device1";
    public static final String DV2 = "device2";

    private int value;
    private int pezzi;
    private String tipo;

    public ItemDenominationStampa(int value, int pezzi, String tipo) {
        this.value = value;
        this.pezzi = pezzi;
        this.tipo = tipo;
    }

    public ItemDenominationStampa(double value, int pezzi, String tipo) {
        // Converts units to cents by rounding value * 100 with ROUND_HALF_UP; for example, 2.5
        // becomes 250.
        this((int) Precision.round(value * 100, 2, BigDecimal.ROUND_HALF_UP), pezzi, tipo);
    }

    public double getValue() {
        // Returns the cents widened to double, not the unit value. getValueDouble returns units,
        // so a stored 250 gives 2.5.
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public double getValueDouble() {
        return Precision.round(value / 100.0, 2, BigDecimal.ROUND_HALF_UP);
    }

    public int getPezzi() {
        return pezzi;
    }

    public void setPezzi(int pezzi) {
        this.pezzi = pezzi;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public boolean equalsValue(double v) {
        // Scales v to cents before comparing, so equalsValue(2.5) matches a stored 250. The int
        // overload compares cents directly.
        return Utils.substract(v * 100, getValue()) == 0;
    }

    public boolean equalsValue(int v) {
        return Utils.substract(v, getValue()) == 0;
    }
}

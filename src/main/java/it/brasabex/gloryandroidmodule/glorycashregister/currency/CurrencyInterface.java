/*
 * Read-only contract for a money entry: its numeric value, currency code text, status and numeric
 * type code.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.currency;

public interface CurrencyInterface {
    public int getValue();
    public String getTypeValue();
    public int getStatus();
    public int getType();
}

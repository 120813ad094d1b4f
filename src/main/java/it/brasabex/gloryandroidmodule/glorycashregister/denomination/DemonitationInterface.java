/*
 * Read-only contract shared by the IDenomination constants and by Denomination, adding a device ID
 * and a category to value, currency text and status.
 */
package it.brasabex.gloryandroidmodule.glorycashregister.denomination;

public interface DemonitationInterface {
    public int getValue();
    public int getDeviceID();
    public String getTypeValue();
    public int getStatus();
    public String getCateogry();
}

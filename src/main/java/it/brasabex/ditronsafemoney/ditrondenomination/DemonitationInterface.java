/*
 * Read-only view of a denomination's value, coin-or-note kind and currency code.
 */
package it.brasabex.ditronsafemoney.ditrondenomination;

interface DemonitationInterface {
    double getValue();
    DeviceType getDeviceType();
    String getTypeValue();
}

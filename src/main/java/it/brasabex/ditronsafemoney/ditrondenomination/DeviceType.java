/*
 * Marks whether a denomination is a coin or a banknote.
 */
package it.brasabex.ditronsafemoney.ditrondenomination;

public enum DeviceType {
    COIN, NOTE
}

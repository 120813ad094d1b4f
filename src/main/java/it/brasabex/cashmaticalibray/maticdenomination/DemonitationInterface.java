/*
 * Common read-only view of a denomination: its integer value, currency label and code byte.
 */
package it.brasabex.cashmaticalibray.maticdenomination;

interface DemonitationInterface {

    int getValue();
    String getTypeValue();
    byte getCodeValue();
}

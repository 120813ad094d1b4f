/*
 * Shared by the enum and the counted wrapper: value in cents, currency code and name.
 */
package it.brasabex.automaticcash.protocol.acdenomination;

interface DemonitationInterface {
    int getValue();
    String getTypeValue();
    String getName();
}

/*
 * Lets a component push a new total and read back the current one.
 */
package it.brasabex.mobipos.interfaces;

public interface IUpdateTotal {
    void update(double total);
    double getCurrentTotale();
}

/*
 * Adds printer capability flags to the device model contract: thermal, DCR fiscal, Axon fiscal,
 * Axon service and USB.
 */
package it.brasabex.mobipos.models.model;

public interface ModelloBasePrinter extends ModelloBase {
    boolean isTermic();

    boolean isDcrFiscale();

    boolean isFiscalAxon();

    boolean isServiceAxon();

    boolean isUsb();
}

/*
 * Empty abstract base for event results such as DataAcquisitionResponse.
 */
package com.velbelio.mpos.connectionlayer;

public abstract class GenericEventResult {
}

/*
 * Lists the device kinds an identifier can name: a stub and the PAX D200.
 */
package com.velbelio.mpos.connectionlayer;

public enum DeviceType {
    DEVICE_TYPE_STUB,
    DEVICE_TYPE_PAX_D200
}

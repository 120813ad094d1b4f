/*
 * Names the host transport protocol: Bluetooth, an IP header, or none.
 */
package com.velbelio.mpos.connectionlayer;

public enum   HostTransportProtocol {
    HOST_TRANSPORT_PROTOCOL_BT,
    HOST_TRANSPORT_PROTOCOL_IP_HEADER,
    HOST_TRANSPORT_PROTOCOL_NONE
}

/*
 * Names the two ways of connecting to a host: plain TCP or SSL.
 */
package com.velbelio.mpos.connectionlayer;

public enum   HostConnectionType {
    HOST_CONNECTION_TYPE_TCP,
    HOST_CONNECTION_TYPE_SSL
}

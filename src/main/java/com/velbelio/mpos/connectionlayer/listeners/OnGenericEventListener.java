package com.velbelio.mpos.connectionlayer.listeners;

/**
 * Marker interface for generic event listeners
 */
public interface OnGenericEventListener {
}

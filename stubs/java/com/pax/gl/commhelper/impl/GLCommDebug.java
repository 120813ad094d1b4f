// Stand-in for the PAX GLComm SDK (com.pax.gl.commhelper, outside code): its debug switch.
package com.pax.gl.commhelper.impl;

public class GLCommDebug {

    public enum EDebugLevel {
        DEBUG_LEVEL_NONE
    }

    private static EDebugLevel debugLevel = EDebugLevel.DEBUG_LEVEL_NONE;

    public static void setDebugLevel(EDebugLevel level) {
        debugLevel = level;
    }
}

/*
 * Assigns each transferable file kind the numeric code that getValue returns. For example,
 * MEDIA_FILE gives 0x10, which is 16.
 */
package com.velbelio.mpos.connectionlayer;

public enum   FileType {
    OS_OTA(0),
    APK(1),
    MEDIA_FILE(0x10),
    MEDIA_PACKAGE(0x11),
    IDLE_LOGO(0x02);

    private final int idx;

    FileType(int idx) { this.idx = idx; }

    public int getValue() {
        return this.idx;
    }

}

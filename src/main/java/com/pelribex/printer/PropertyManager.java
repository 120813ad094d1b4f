package com.pelribex.printer;

public final class PropertyManager {
	/*
	* Get printer speed from Memory Switch Response
	*/
	public static int getSpeed(byte[] data) {
		if (data != null && data.length == 8) {
			byte msb = data[6];
			byte lsb = data[7];

			if (msb == 0x30 && lsb == 0x30)
				return 2;

			if (msb == 0x30 && lsb == 0x31)
				return 1;

			if (msb == 0x31 && lsb == 0x30)
				return 0;
		}
		return 2;
	}

	/*
	* Get printer density from Memory Switch Response
	*/
	public static int getDensity(byte[] data) {
		if (data != null && data.length == 8) {
			byte msb = data[1];
			byte lsb = data[2];

			if (msb == 0x30 && lsb == 0x30)
				return 0;

			if (msb == 0x30 && lsb == 0x31)
				return 1;

			if (msb == 0x31 && lsb == 0x30)
				return 2;
		}
		return 1;
	}

    /*
    * Create a memory switch data for control printer properties
    * - returns the default memory switch data unless the first value is 1
    */
    public static byte[] getMemorySwitch(int speed, int density, int layout) {
        // Nine bytes: a flag byte followed by eight ASCII '0' switch values.
        byte[] ms = { 0x00, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 };

        if (speed == 1) {
            ms[0] = (byte) speed;

            if (density == 0) {
                // Density 0 sets switch byte 7 and density 1 sets byte 8; any other density leaves
                // both at '0'.
                ms[7] = 0x31;
            } else if (density == 1) {
                ms[8] = 0x31;
            }

            if (layout == 1) {
                ms[3] = 0x31;
            } else if (layout == 2) {
                ms[2] = 0x31;
            }
        }

        return ms;
    }

}

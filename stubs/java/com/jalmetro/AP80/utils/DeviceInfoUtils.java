package com.jalmetro.AP80.utils;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in for the Kozen AP80 SDK helper that writes a value to a device control file (sysfs);
 * where the file is not there, nothing is written.
 */
public class DeviceInfoUtils {

    public static boolean write(String path, int value) {
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(String.valueOf(value));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}

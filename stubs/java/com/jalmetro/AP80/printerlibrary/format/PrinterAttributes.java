package com.jalmetro.AP80.printerlibrary.format;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the text attributes of the Kozen AP80 printer SDK: the "key_attributes_*" values
 * that the print helper sets.
 */
public class PrinterAttributes {

    private final Map<String, Integer> values = new HashMap<>();

    public void applyHashMapValues(Map<String, Integer> map) {
        if (map != null)
            values.putAll(map);
    }

    public int getValue(String key, int defaultValue) {
        Integer value = values.get(key);
        return value != null ? value : defaultValue;
    }
}

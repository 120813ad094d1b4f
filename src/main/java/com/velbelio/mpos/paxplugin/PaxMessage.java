package com.velbelio.mpos.paxplugin;

import com.velbelio.mpos.common.Buffer;
import com.velbelio.mpos.common.Utility;
import com.velbelio.mpos.connectionlayer.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class that contains all the fields name/pair and ACQ structs used to communicate with the POS
 * in a structured way.
 */
public class PaxMessage {

    /*
    Logger for this class
     */
    private final Logger logger
            = new Logger("ConnectionLayer:PaxMessage");

    /*
    Hashmap containing all the fields for a message
     */
    final HashMap<String, String> fieldsMap
            = new HashMap<>();

    /*
    Hashmap used to store all the subfields structs used by some fields. Basically a Field and
    its value link to another struct containing a fields/value pair.
     */
    final HashMap<String, ArrayList<HashMap<String, String>>> paxMessageAcquirerStructList
            = new HashMap<>();

    /**
     * Default constructor
     */
    public PaxMessage() {
        // empty constructor
    }

    /**
     * Copy constructor, copies the fields and struct lists of the PaxMessage passed in argument
     * into this instance
     * @param other    The PaxMessage to copy
     */
    public PaxMessage(final PaxMessage other) {
        // Copies the top-level fields one at a time, so later puts on either message stay
        // independent.
        for (String key : other.fieldsMap.keySet()) {
            addStringFieldValue(key, other.getStringFieldValue(key));
        }

        // Struct lists are shared by reference, not deep-copied, so editing a list or its maps is
        // seen by both messages.
        for (String keyStruct : other.paxMessageAcquirerStructList.keySet()) {
            paxMessageAcquirerStructList.put(keyStruct, other.getStructFieldValue(keyStruct));
        }
    }

    /** Add an Acquirer list struct to the list of struct in the PaxMessage
     * @param acqStruct    The Acquirer struct
     * @param fieldNameLink the name of the field to associate the hashmap to
     */
    public void addAcqStruct(final ArrayList<HashMap<String, String>> acqStruct,
                             final String fieldNameLink) {

        // A second struct under the same field name replaces the first.
        paxMessageAcquirerStructList.put(fieldNameLink, acqStruct);
     }

    /** Adds a binary field to the list of field and their corresponding values
     * @param fieldName The name of the field
     * @param fieldValue    The Buffer containing the binary value
     */
    public void addBinaryFieldValue(final String fieldName, final Buffer fieldValue) {
        // Binary data is stored as ASCII hex text, so it round-trips through getBinaryFieldValue.
        addStringFieldValue(fieldName, Utility.byteArrayToAsciiHex(fieldValue.getDataBuffer()));
    }

    /** Adds an integer field to the list of field and their corresponding values
     * @param fieldName The name of the field
     * @param value The integer value of the field
     * @param numberOfDigits    The maximum number of digit to be used to encode the field
     *                          (padded with zeroes) 
     */
    public void addIntegerFieldValue(final String fieldName, final int value
            , final int numberOfDigits) {
        // The value is stored as a zero-padded decimal string, e.g. 42 with 6 digits gives
        // "000042".
        addStringFieldValue(fieldName, Utility.buildNumericStringValueFromIntegerValue(value
                , numberOfDigits));
    }

    /** Adds a long field to the list of field and their corresponding values
     * @param fieldName The name of the field
     * @param value The long value of the field
     * @param numberOfDigits    The maximum number of digit to be used to encode the field
     *                          (padded with zeroes)
     */
    public void addLongFieldValue(final String fieldName, final long value
            , final int numberOfDigits) {
        addStringFieldValue(fieldName, Utility.buildNumericStringValueFromLongValue(value
                , numberOfDigits));
    }

    /** Adds a String field and its corresponding value
     * @param fieldName The name of the field
     * @param fieldValue    The string value of the field
     */
    public void addStringFieldValue(final String fieldName, final String fieldValue) {
        // An existing field of the same name is overwritten, and a null value is stored as given.
        fieldsMap.put(fieldName, fieldValue);
    }

    /**
     * addStringFieldValueInSubField, adds the subfieldPair passed in the vector array sublist
     * @param sublist      Sub portion of the array build outside
     * @param subFieldName Subfield name associated with the fieldValue
     * @param fieldValue   Subfield value associated with the fieldName
     */
    public void addStringFieldValueInSubField(final ArrayList<HashMap<String, String>> sublist,
                                              final String subFieldName, final String fieldValue) {

        // Each subfield gets its own one-entry map, so a sublist is an ordered list of name/value
        // pairs and may hold duplicate names.
        final HashMap<String, String> subFieldPair =
                new HashMap<>();
        subFieldPair.put(subFieldName, fieldValue);
        sublist.add(subFieldPair);
    }

    /** Return the field name located at the indexth position in the list
     * @param index Index of the field to get
     * @return  The field name at this index, if this index is out of bound an empty string is
     *          returned
     */
    public String fieldNameByIndex(final int index) {
        // HashMap iteration order is unspecified, so an index maps to a name only while the map is
        // unchanged, and not in insertion order.
        int count = 0;
        for (final String key : fieldsMap.keySet()) {
            if (count == index) {
                return key;
            }
            count++;
        }
        return "";
    }

    /** Returns the value associated with this field if it is a binary value
     * @param fieldName The name of the field
     * @return  The binary value associated with the field name passed in argument
     */
    public Buffer getBinaryFieldValue(final String fieldName) {
        // A missing field reads as an empty string, which is passed on to the hex decoder.
        final byte[] byteArray = Utility.buildByteArrayFromAsciiHexValue(getStringFieldValue
                (fieldName));
        return new Buffer(byteArray);
    }

    /** Returns an integer value from the field name. If the string value is empty, the method
     * return 0
     * @param fieldName The name of the field
     * @param radix The base number we want to extract the integer from
     * @return  An integer value from the field name, 0 if the value is empty or invalid
     */
    public int getIntegerFieldValue(final String fieldName, final int radix) {
        // Missing, empty and unparsable values all give 0, so a stored "0" cannot be told apart
        // from an absent field.
        final String value = fieldsMap.get(fieldName);

        // Check for null and empty field
        if (value == null) {
            return 0;
        }
        if (value.isEmpty()) {
            return 0;
        }

        int intValue = 0;
        try {
            // Text in the wrong radix, e.g. "1F" with radix 10, or a value beyond int range, fails
            // here and is logged, not thrown.
            intValue = Integer.parseInt(value , radix);
        } catch (final NumberFormatException ex) {
            logger.logError("Error parsing int field " + fieldName + ". Value from fieldsMap = " + value +
                    " Error: " + ex);
        }

        return intValue;
      }

    /**
     * getIntegerFieldValueFromArray, return the requested value associated with the structField
     * struct and its key named fieldName casted as a preferential int value
     *
     * @param structField  Struct field name, the struct identified by this name is used to look
     *                     for field stored inside it, the returned value is the value associated
     *                     with the fieldName key
     * @param fieldName    Name of the key searched for that must be present in the struct
     * @param radix        Base number used to convert the string form of the value into a
     *                     numerical representation
     * @return value associated with the fieldName if found, if it cannot be found in the struct
     * a NumberFormatException is thrown, other error are to be considered as errors and must be
     * reported.
     */
    public int getIntegerFieldValueFromArray(final String structField, final String fieldName,
                                             final int radix) {
        // Unlike the other getters this one throws NumberFormatException, because a missing
        // subfield yields "" and "" cannot be parsed.
        return Integer.parseInt((getNameFieldValueFromArray(structField, fieldName)),
                radix);
    }

    /** Returns an long value from the field name. If the string value is empty, the method return 0
     * @param fieldName The name of the field
     * @param radix The base number we want to extrat the long from
     * @return  An long value from the field name, 0 if the value is empty or invalid
     */
    public long getLongFieldValue(final String fieldName, final int radix) {
        final String value = fieldsMap.get(fieldName);

        // Check for null and empty field
        if (value == null) {
            return 0L;
        }
        if (value.isEmpty()) {
            return 0L;
        }

        long longValue = 0L;
        try {
            // Overflow or a bad digit for the radix is logged and 0 is returned.
            longValue = Long.parseLong(value , radix);
        } catch (NumberFormatException ex) {
            logger.logError("Error parsing long field " + fieldName + ". Value from fieldsMap = " + value +
                    " Error: " + ex);
        }

        return longValue;
    }

    /** 
     * getNameFieldValueFromArray, return the requested value associated with the structField struct
     * and its key named fieldName or an empty String if not found
     * 
     * @param structField struct field name, the struct identified by this name is used to look for
     *                    field stored inside it, the returned value is the value associated with 
     *                    the fieldName key
     * @param fieldName name of the key searched for that must be present in the struct  
     * @return value associated with the fieldName if found, if it cannot be found then an empty 
     *         String is returned
     *         
     * <p><b>NOTE</b> If structField or fieldName is empty or not found then an empty String is 
     * returned</p>
     */
    public String getNameFieldValueFromArray(final String structField, final String fieldName) {        
        // Entries are scanned in list order and the first map holding fieldName wins.
        final ArrayList<HashMap<String, String>> vecStruct = paxMessageAcquirerStructList.get(structField);
        String value = null;
        
        if (vecStruct != null) {
            for (final HashMap<String, String> t : vecStruct) {
                value = t.get(fieldName);
                // A map without the key resets value to "", so if no entry matches the result is
                // empty, not null.
                if (value == null) {
                    value = "";
                    continue;
                }
                break;
            }
        }

        // Both an absent struct and a missing key end up as an empty string, never null.
        if (value == null) {
            return "";
        }
        if (value.isEmpty()) {
            return "";
        }

        return value;
    }

    /** Returns a String value from the field name. If the value is not found, return an empty String
     * @param fieldName The name of the field to search for in the map
     * @return  A String value from the field name, an empty string if the field name is not found
     */
    public String getStringFieldValue(final String fieldName) {
        // An explicitly stored null value is also reported as an empty string.
        if (fieldsMap.get(fieldName) == null) {
            return "";
        }
        return fieldsMap.get(fieldName);
    }

    /**
     * getStructFieldValue, return the requested struct associated with the field named
     * structField or null if not found
     *
     * @param structField Name of the struct field that must search from
     * @return A struct associated with the structField passed in argument if found, otherwise
     * null
     */
    public ArrayList<HashMap<String, String>> getStructFieldValue(final String structField) {
        // Unlike the string getters, an unknown struct name returns null, so callers must check
        // it.
        final ArrayList<HashMap<String, String>> vecStruct = paxMessageAcquirerStructList.get(structField);
        if (vecStruct == null) {
            return null;
        }

        return vecStruct;
    }

    /** Returns the total number of fields available in this PaxMessage
     * @return  The total number of fields in the field map
     */
    public int numberOfFields() {
        return fieldsMap.size();
    }

    /** Returns the toal number of subfields available in this PaxMessage
     * @return  The total number of subfields in the subfield map
     */
    public int numberOfSubFields() {
        // Counts struct names, not the individual subfield pairs inside the lists.
        return paxMessageAcquirerStructList.size();
    }

    /**
     * addBinaryFieldValue, adds a binary field from a raw byte array, stored as ASCII hex
     *
     * @param fieldName The name of the field
     * @param fieldValue The bytes of the binary value
     */
    public void addBinaryFieldValue(final String fieldName, final byte[] fieldValue) {
        addStringFieldValue(fieldName, Utility.byteArrayToAsciiHex(fieldValue));
    }

    /** Returns an integer value from the field name. If the field does not exist in the fieldsMap, return defaultValue
     * @param fieldName The name of the field
     * @param radix The base number we want to extract the integer from
     * @param defaultValue Default value in case the field is not found
     * @return  An integer value from the field name, defaultValue if the value is empty, invalid or not in the fieldsMap
     */
    public int getIntegerFieldValue(final String fieldName, final int radix, final int defaultValue) {
        // Same rules as the two-argument version, but every failure returns defaultValue, and
        // parse errors are not logged.
        final String value = fieldsMap.get(fieldName);

        // Check for null and empty field
        if (value == null) {
            return defaultValue;
        }
        if (value.isEmpty()) {
            return defaultValue;
        }

        int intValue = 0;
        try {
            intValue = Integer.parseInt(value , radix);
        } catch (final NumberFormatException ex) {
            intValue = defaultValue;
        }

        return intValue;
    }
}

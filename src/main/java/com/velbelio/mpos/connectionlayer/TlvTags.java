package com.velbelio.mpos.connectionlayer;

/**
 * TLV tags, each pairing a numeric id with a field name.
 */
public enum TlvTags
{
    /**
     * TOTALS_TYPE
     */
    TOTALS_TYPE_TAG(10454559,"totalsType"),
    /**
     * TOTALS_RESULT
     */
    TOTALS_RESULT_TAG(10454548,"totalsResult"),
    /**
     * TOTALS_REMOTE
     */
    TOTALS_REMOTE_TAG(10454549,"totalsRemote"),
    /**
     * TOTALS_LOCAL
     */
    TOTALS_LOCAL_TAG(10454550,"totalsLocal"),
    /** MATRICOLA TAG*/
    MATRICOLA_TAG(57138,"matricolaTerminale"),

    /**
     * OPERATION_TYPE_TAG
     */
    OPERATION_TYPE_TAG(10454627,"optypeBitmap"),
    /**
     * IMAGE_DISPLAY_FILE_SIZE_TAG
    */
    IMAGE_DISPLAY_FILE_SIZE_TAG(10453860,"imageFileSize"),
    /**
     * IMAGE_DISPLAY_ID_TAG
     */
    IMAGE_DISPLAY_ID_TAG(10453861,"imgID"),
    /**
     * IMAGE_DISPLAY_TIME_TAG
     */
    IMAGE_DISPLAY_TIME_TAG(10454630,"visualizationTime"),
    /**
     * IMAGE_DISPLAY_ACTION_TAG
     */
    IMAGE_DISPLAY_ACTION_TAG(10454631,"codeAction"),

    ID_TRX_EXT_TAG(10454632,"extTrxId");

    private final int id;
    private final String fieldName;

    /**
     * tag constructor
     * @param id tag field id
     * @param description tag field name
     */
    TlvTags(final int id, final String description)
    {
        this.id = id;
        this.fieldName = description;
    }

    /**
     * return field name
     * @return field name
     */
    public String getFieldName(){
        return this.fieldName;
    }

    /**
     * return the integer tag
     * @return the tag in int format
     */
    public int getTag(){
        return this.id;
    }

    /**
     * return the byte array of the tag, calculating the len
     * @return the tag in byte array
     */
    public byte[] getTagArray(){
        int length = 1;
        // Uses the smallest byte count that holds the id: 57138 needs 2 bytes and 10454559 needs
        // 3. A negative id passes the first test and gets length 1.
        if( this.id <= 0xFF )
            length = 1;
        else if( this.id <= 0xFFFF )
            length = 2;
        else if( this.id <= 0xFFFFFF )
            length = 3;
        else
            length = 4;
        return com.velbelio.mpos.common.Utility.buildByteArrayFromNumericValue( this.id, length );
    }
}

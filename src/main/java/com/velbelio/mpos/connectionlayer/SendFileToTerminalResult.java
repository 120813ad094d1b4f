/*
 * Lists the possible outcomes of sending a file to the terminal and translates numeric MPOS result
 * codes into them.
 */
package com.velbelio.mpos.connectionlayer;

public enum SendFileToTerminalResult
{
    SUCCESS,
    ERR_FILE_NOT_FOUND,
    ERR_FILE_ACCESS_DENIED,
    ERR_NO_DISK_SPACE,
    ERR_INVALID_FILE_TYPE,
    ERR_INVALID_OWNER,
    RESULT_POS_BUSY,
    RESULT_POS_COMMUNICATION_ERROR,

    ERR_GENERIC; // generic error

    // maps the numeric MPOS result code to the enumeration; unknown codes map to ERR_GENERIC
    static public SendFileToTerminalResult remapMposResultCode(final int mposResultCode)
    {
        switch (mposResultCode)
        {
            case 0:
                return SUCCESS;

            case 42:
                return ERR_FILE_NOT_FOUND;
            case 43:
                return ERR_FILE_ACCESS_DENIED;
            case 24:
                return ERR_NO_DISK_SPACE;
            case 40:
                return ERR_INVALID_FILE_TYPE;
            case 41:
                return ERR_INVALID_OWNER;

            // Any code not listed above, including negative ones, falls back to ERR_GENERIC; for
            // example 42 yields ERR_FILE_NOT_FOUND, while 44 yields ERR_GENERIC.
            default:
                return ERR_GENERIC;
        }
    }
}

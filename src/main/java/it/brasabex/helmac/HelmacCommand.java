package it.brasabex.helmac;

/**
 * Command codes of the scale's PLU and key-table transfers. A PLU record travels as the code, the
 * network ID (requests only), the 4-digit record index and the 4-digit record count, then the
 * record itself, as the blank record in PLU shows.
 */
final class HelmacCommand {
    static final String PLU_RECEIVE = "A";
    static final String PLU_SEND = "B";
    static final String EXT_SEND = "x";
    static final String TASTI_PLU_SEND = "T";

    private HelmacCommand() {
    }
}

/*
 * Constants for the kiosk's display modes and closing commands, with a lookup that turns a code
 * into an Italian label for the screen.
 */
package it.brasabex.mobipos.models.kiosk;

public class Kiosk {
    public static final int ModeAdvertisingOrders = 0;
    public static final int ModeAdvertising = 10;
    public static final int CommandCF = 20;
    public static final int CommandCNF = 21;
    public static final int CommandCFPos = 22;

    /**
     * isCmd picks which table is searched, so the same number can give different results.
     * getCommand(21, true) gives the non-fiscal closing text, and getCommand(20, false) falls to
     * the default "Advertising + Ordini" because 20 is not a mode. Unknown commands give
     * "Nessuna".
     */
    public static String getCommand(int cmd, boolean isCmd) {
        if (isCmd) {
            switch (cmd) {
                case CommandCF:
                    return "Chiusura Fiscale in corso ...";
                case CommandCNF:
                    return "Chiusura Non Fiscale in corso ...";
                case CommandCFPos:
                    return "Chiusura Pos in corso ...";
                default:
                    return "Nessuna";
            }
        } else {
            switch (cmd) {
                case ModeAdvertising:
                    return "Advertising";
                case ModeAdvertisingOrders:
                default:
                    return "Advertising + Ordini";
            }
        }
    }
}

/*
 * Keeps one authentication token per process in a static field, stamped with its creation time and
 * valid for 6,300,000 ms (105 minutes). New tokens go in through getTokenIstance or resetToken.
 * getStrToken returns the text, discarding the token first once it has expired.
 */
package it.brasabex.cimalibrary.protocol;

import java.util.Calendar;
import java.util.Date;

public class Token {
    public static Token               token;
    private final  long               timeStamp;//millisecondi di creazione
    private final  String             strToken;
    private static final int TOKEN_EXPIRED_TIME = 6300000; //milli secondi pari a 1:45 ore

    /**
     * A non-empty string replaces the token only when none is held or the held one has expired; a
     * still-valid token is kept and the argument ignored.
     */
    public static Token getTokenIstance(String strToken) {
        // 1 creazione nuovo token
        if (token == null) {
            if (!strToken.isEmpty())
                token = new Token(Calendar.getInstance().getTimeInMillis(), strToken);
        } else {
            //2 creazione nuovo token perche scaduto
            if (isExpired(token.timeStamp)) {
                // If the token has expired and the argument is empty, the token is dropped and
                // null is returned.
                if (!strToken.isEmpty())
                    token = new Token(Calendar.getInstance().getTimeInMillis(), strToken);
                else{
                    token = null;
                }
            }
            //3 mantenere uguale il token

        }
        return token;
    }

    public static Token getTokenIstance() {
        return getTokenIstance("");
    }

    /**
     * A token counts as expired only once its creation time plus 6,300,000 ms is strictly before
     * now. For example, a token made at time 0 is still valid at 6,300,000 and expired at
     * 6,300,001.
     */
    private static boolean isExpired(long timeStamp) {
        final Date     expiryDate = new Date(timeStamp + TOKEN_EXPIRED_TIME);
        final Calendar now        = Calendar.getInstance();
        return expiryDate.compareTo(now.getTime())<0;
    }

    private Token(long timeStamp, String strToken){
        this.timeStamp = timeStamp;
        this.strToken  = strToken;
    }

    private String getStringToken(){
        return strToken;
    }

    public static String getStrToken() {
        if(token != null) {
            if (isExpired(token.timeStamp))
                token = null;
        }
        if(token != null)
            return token.getStringToken();
        else
            return "";
    }

    /**
     * Clearing first forces the new string in even while the old token is still valid, and an
     * empty string leaves no token.
     */
    public static void resetToken(String token) {
        Token.token = null;
        Token.getTokenIstance(token);
    }
}

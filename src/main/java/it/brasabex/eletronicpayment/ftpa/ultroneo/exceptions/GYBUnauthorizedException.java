/*
 * Checked exception with no message, cause or extra state; only its type carries meaning for
 * callers that catch it.
 */
package it.brasabex.eletronicpayment.ftpa.ultroneo.exceptions;

public class GYBUnauthorizedException extends Exception {

    public GYBUnauthorizedException() {
    }
}

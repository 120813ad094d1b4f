package it.brasabex.cashmaticalibray;

public final class R {
    private R() {
    } // prevent instantiation
}

package it.brasabex.cashlogy;

public final class R {
    private R() { }
}

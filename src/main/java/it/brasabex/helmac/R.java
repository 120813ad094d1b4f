package it.brasabex.helmac;

public final class R {
    private R() {
    }
}

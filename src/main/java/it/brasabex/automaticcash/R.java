package it.brasabex.automaticcash;

public final class R {
    private R() {}
}

package it.brasabex.kozenlibrary;

public final class R {
    private R() {
    }
}

package it.brasabex.cimalibrary;

public final class R {

    private R() {

    }
}

package it.brasabex.utilslibrary;

public final class R {

    private R() {

    }
}

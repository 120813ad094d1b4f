package it.brasabex.ditronsafemoney;

public final class R {
    private R() {
    }

}

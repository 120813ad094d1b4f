package it.brasabex.pagaamicolibrary;

public final class R {
    private R(){}
}

package it.brasabex.netwrokprinterlibrary;

public final class R {
    private R(){}
}

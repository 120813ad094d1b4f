package it.brasabex.gloryandroidmodule;

public final class R {

    private R() {
    }
}

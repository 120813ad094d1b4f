package it.brasabex.eletronicpayment;

public final class R {
    private R(){}
}

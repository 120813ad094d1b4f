package it.brasabex.mobipos.evalue;

/**
 * Operations after which a shop can log the cashier out. The shop's setting is a string of
 * flags, one character per operation at the operation's position ('1' = log out).
 */
public enum OpCashierType {
    ALTRO("Altro", 3);

    private final String op;
    private final int position;

    OpCashierType(String op, int position) {
        this.op = op;
        this.position = position;
    }

    public String getOp() {
        return op;
    }

    public boolean isLogout(String richiestaCashier) {
        return richiestaCashier != null && richiestaCashier.length() > position && richiestaCashier.charAt(position) == '1';
    }
}

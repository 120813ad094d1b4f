/*
 * Carries the amount, provider, transaction id and issuer code reported for one acknowledgement,
 * all replaceable through setters. The issuer getter translates the stored code into a display
 * name on every call, while the setter stores the raw code unchanged.
 */
package it.brasabex.mobipos.models.epayment;

public class ArgenteaBPAck {
    private double importo;
    private String provider;
    private String transactionId;
    /**
     * Holds the raw code as text, such as "201"; only getIssuerOfBuono turns it into a name.
     */
    private String issuerOfBuono;

    public ArgenteaBPAck(double importo, String provider, String transactionId, String issuerOfBuono) {
        this.importo = importo;
        this.provider = provider;
        this.transactionId = transactionId;
        this.issuerOfBuono = issuerOfBuono;
    }

    public double getImporto() {
        return importo;
    }

    public void setImporto(double importo) {
        this.importo = importo;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getIssuerOfBuono() {
        // Maps the issuer code to the issuer name
        String issuerOfBuono = this.issuerOfBuono;
        // Matches only the exact strings "201" through "215"; any other value, including "0201" or
        // " 201", falls to the default. A null code makes the string switch throw
        // NullPointerException. The field itself is never rewritten, so the mapping runs on each
        // call.
        switch (issuerOfBuono) {
            case "201":
                issuerOfBuono = "BLUETICKET";
                break;
            case "202":
                issuerOfBuono = "DAY";
                break;
            case "203":
                issuerOfBuono = "EDENRED";
                break;
            case "204":
                issuerOfBuono = "PELLEGRINI";
                break;
            case "205":
                issuerOfBuono = "QUITICKET";
                break;
            case "206":
                issuerOfBuono = "REPAS";
                break;
            case "207":
                issuerOfBuono = "RISTOMAT";
                break;
            case "208":
                issuerOfBuono = "SODEXO";
                break;
            case "209":
                issuerOfBuono = "AGAPE";
                break;
            case "210":
                issuerOfBuono = "LUNCH TIME";
                break;
            case "211":
                issuerOfBuono = "QUI WELFARE";
                break;
            case "212":
                issuerOfBuono = "EP";
                break;
            case "213":
                issuerOfBuono = "YES!TICKET";
                break;
            case "214":
                issuerOfBuono = "PASSSHOPPING";
                break;
            case "215":
                issuerOfBuono = "MIG";
                break;
            // Keeps the result non-null for unknown codes, so callers get a printable value
            // instead of the raw code.
            default:
                issuerOfBuono = "NOT FOUND";
        }
        return issuerOfBuono;
    }

    /**
     * Takes a raw code, not a name; passing a name here would make the getter return "NOT FOUND".
     */
    public void setIssuerOfBuono(String issuerOfBuono) {
        this.issuerOfBuono = issuerOfBuono;
    }
}

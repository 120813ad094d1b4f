package it.brasabex.mobipos.models.ftpa;

/**
 * Classe che modella l'elemento riferimento contratto per la fatturazione PA
 *
 */
public class RiferimentoContratto {

    /**
     * Tipo di contratto
     */
    private final String tipoContratto;

    /**
     * Identificativo del contratto
     */
    private final String identificativoContratto;

    /**
     * Data del contratto
     */
    private final String dataContratto;

    /**
     * Codice commessa della convenzione
     */
    private final String codiceCommessaConvenzione;

    /**
     * Codice CIG
     */
    private final String cig;

    /**
     * Codice CUP
     */
    private final String cup;

    /**
     * Costruttore
     *
     * @param tipoContratto             Tipo contratto
     * @param identificativoContratto   Identificativo contratto
     * @param dataContratto             Data contratto
     * @param codiceCommessaConvenzione Codice commessa convenzione
     * @param cig                       CIG contratto
     * @param cup                       CUP contratto
     */
    public RiferimentoContratto(String tipoContratto, String identificativoContratto, String dataContratto, String codiceCommessaConvenzione, String cig, String cup) {
        // All six values are stored as given, with no validation of format or null; the json
        // conversion of Fattura copies each of them to its own key.
        this.tipoContratto = tipoContratto;
        this.identificativoContratto = identificativoContratto;
        this.dataContratto = dataContratto;
        this.codiceCommessaConvenzione = codiceCommessaConvenzione;
        this.cig = cig;
        this.cup = cup;
    }

    /**
     * Restituisce il valore dell'attributo TIPO CONTRATTO
     *
     * @return String
     */
    public String getTipoContratto() {
        // Kept as a string even though the type list in Fattura is indexed by position; conversion
        // between the two is not done here.
        return tipoContratto;
    }

    /**
     * Restituisce il valore dell'attributo IDENTIFICATIVO CONTRATTO
     *
     * @return String
     */
    public String getIdentificativoContratto() {
        return identificativoContratto;
    }

    /**
     * Restituisce il valore dell'attributo DATA CONTRATTO
     *
     * @return String
     */
    public String getDataContratto() {
        return dataContratto;
    }

    /**
     * Restituisce il valore dell'attributo CODICE COMMESSA CONVENZIONE
     *
     * @return String
     */
    public String getCodiceCommessaConvenzione() {
        return codiceCommessaConvenzione;
    }

    /**
     * Restituisce il valore dell'attributo CIG
     *
     * @return String
     */
    public String getCig() {
        return cig;
    }

    /**
     * Restituisce il valore dell'attributo CUP
     *
     * @return String
     */
    public String getCup() {
        return cup;
    }
}

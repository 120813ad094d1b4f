package it.brasabex.mobipos.models.ftpa;

import it.brasabex.mobipos.models.customer.RiferimentoAmministrativo;

/**
 * Classe utilizzata come modello per trattare l'oggetto FtPaData
 * Questo raccoglie al suo interno il riferimento amministrativo e il rifermento contratto per l'emissione della fattura
 *
 */
public class FtPaData {

    /**
     * Riferimento amministrativo
     */
    private final RiferimentoAmministrativo riferimentoAmministrativo;

    /**
     * Rifermento contratto
     */
    private final RiferimentoContratto riferimentoContratto;

    /**
     * Costruttore
     *
     * @param riferimentoAmministrativo RiferimentoAmministrativo
     * @param riferimentoContratto      RiferimentoContratto
     */
    public FtPaData(RiferimentoAmministrativo riferimentoAmministrativo, RiferimentoContratto riferimentoContratto) {
        // Both references are stored as given, with no null check; the json conversion of Fattura
        // reads through both of them.
        this.riferimentoAmministrativo = riferimentoAmministrativo;
        this.riferimentoContratto = riferimentoContratto;
    }

    /**
     * Restituisce il valore dell'attributo RIFERIMENTO AMMINISTRATIVO
     *
     * @return RiferimentoAmministrativo
     */
    public RiferimentoAmministrativo getRiferimentoAmministrativo() {
        // Returns the same instance passed to the constructor; the field is final, so it cannot be
        // replaced after construction.
        return riferimentoAmministrativo;
    }

    /**
     * Restituisce il valore dell'attributo RIFERIMENTO CONTRATTO
     *
     * @return RiferimentoContratto
     */
    public RiferimentoContratto getRiferimentoContratto() {
        return riferimentoContratto;
    }
}

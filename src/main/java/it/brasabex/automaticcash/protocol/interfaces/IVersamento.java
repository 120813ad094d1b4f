package it.brasabex.automaticcash.protocol.interfaces;

/**
 * Interfaccia di versamento
 */
public interface IVersamento {
    /**
     * Inizio versamento
     */
    void StartPagamento();

    /**
     * Condividi il totale versato
     *
     * @param totale contante inserito
     */
    void UpdateTotale(double totale);
}

package it.brasabex.automaticcash.protocol.interfaces;

/**
 * Interfaccia di pagamento
 */
public interface IPayment {
    /**
     * Inizio pagamento
     */
    void StartPagamento(String id);

    /**
     * Aggiornamento inserimento contante
     *
     * @param soldIn totale
     */
    void UpdatePagamento(double soldIn);
}

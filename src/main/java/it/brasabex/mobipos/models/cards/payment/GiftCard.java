package it.brasabex.mobipos.models.cards.payment;

import it.brasabex.mobipos.models.cards.ProfiloFidelity;

public class GiftCard extends PayedCardBasic {

    /**
     * Creates a card that is not yet stored: id 0, not locked, no wallet, and no cash-register
     * lock. Its number is empty until the cloud issues the card.
     */
    public GiftCard(long idCassiere, ProfiloFidelity profilo, String name, String surname, String email, double saldo, double saldoInConto, String dataCreate, String dataScadenza) {
        super(0, idCassiere, profilo.getId(), profilo, "", name, surname, email, false, saldo, saldoInConto, dataCreate, "", dataScadenza, 0L);
    }

    public GiftCard(long id, long idCassiere, ProfiloFidelity profilo, String code, String name, String surname, String email, boolean enabled, double saldo, double saldoInConto, String dataCreate, String walletId, String dataScadenza, long idCassaLockVen) {
        super(id, idCassiere, profilo.getId(), profilo, code, name, surname, email, enabled, saldo, saldoInConto, dataCreate, walletId, dataScadenza, idCassaLockVen);
    }
}

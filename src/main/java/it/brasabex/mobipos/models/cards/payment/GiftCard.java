package it.brasabex.mobipos.models.cards.payment;

import it.brasabex.mobipos.models.cards.ProfiloFidelity;

public class GiftCard extends PayedCardBasic {

    /**
     * Creates a card that is not yet stored: id 0, disabled, no email or wallet, and no
     * cash-register lock. The numCard value becomes the card code.
     */
    public GiftCard(long idCassiere, ProfiloFidelity profilo, String numCard, String name, String surname, double saldo, double saldoInConto, String dataCreate, String dataScadenza) {
        super(0, idCassiere, profilo.getId(), profilo, numCard, name, surname, "", false, saldo, saldoInConto, dataCreate, "", dataScadenza, 0L);
    }

    public GiftCard(long id, long idCassiere, ProfiloFidelity profilo, String email, String code, String name, String surname, boolean enabled, double saldo, double saldoInConto, String dataCreate, String walletId, String dataScadenza, long idCassaLockVen) {
        super(id, idCassiere, profilo.getId(), profilo, code, name, surname, email, enabled, saldo, saldoInConto, dataCreate, walletId, dataScadenza, idCassaLockVen);
    }
}

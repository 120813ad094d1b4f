/*
 * Holds one history movement of a paid card: the card id, the signed amount and the operation
 * type. PayedCardBasic.updateSaldo adds these amounts to the card balance.
 */
package it.brasabex.mobipos.models.cards.payment;

import it.brasabex.mobipos.evalue.CardOperazioneType;

public class ItemStoricoPayedCard {

    private final long idPayedCard;
    private final double importo;
    private final CardOperazioneType operazione;

    /**
     * The numeric operation id is converted with CardOperazioneType.traduce; getIntOperazione
     * converts it back through getValue.
     */
    public ItemStoricoPayedCard(long idPayedCard, double importo, int idOperazione) {
        this(idPayedCard, importo, CardOperazioneType.traduce(idOperazione));
    }

    public ItemStoricoPayedCard(long idPayedCard, double importo, CardOperazioneType operazione) {
        this.idPayedCard = idPayedCard;
        this.importo = importo;
        this.operazione = operazione;
    }

    public long getIdPayedCard() {
        return idPayedCard;
    }

    public double getImporto() {
        return importo;
    }

    public CardOperazioneType getOperazione() {
        return operazione;
    }

    public int getIntOperazione() {
        return operazione.getValue();
    }
}

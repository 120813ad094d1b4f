/*
 * Base class for gift and prepaid cards. It adds to CardBasic a balance, the amount committed to
 * the current sale, an expiry date, a fidelity profile, a wallet id and a register lock id. The
 * expiry string is parsed with the international pattern, and an empty string reads as tomorrow.
 * The card's type and its expiry allowance are derived from the profile.
 */
package it.brasabex.mobipos.models.cards.payment;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.evalue.CardOperazioneType;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.models.cards.CardBasic;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.DateController;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public abstract class PayedCardBasic extends CardBasic {

    /**
     * saldo is the card balance and saldoInConto the amount used in the current sale.
     * updateCaricatoWithInConto moves the latter into the former.
     */
    protected double saldo, saldoInConto;
    protected final long idCassiere, idCassaLockVen;
    protected final String dataCreate;
    protected final ProfiloFidelity profilo;
    protected final String walletId, dataScadenza;
    protected CardOperazioneType typeOperazione;

    public PayedCardBasic(long id, long idCassiere, int idFidelity, ProfiloFidelity profilo, String code, String name, String surname, String email, boolean status, double saldo, double saldoInConto, String dataCreate, String walletId, String dataScadenza, long idCassaLockVen) {
        super(id, idFidelity, code, name, surname, email, status);
        this.saldo = saldo;
        this.idCassiere = idCassiere;
        this.saldoInConto = saldoInConto;
        this.dataCreate = dataCreate;
        this.profilo = profilo;
        this.walletId = walletId;
        this.dataScadenza = dataScadenza;
        this.idCassaLockVen = idCassaLockVen;
    }

    public PFidelityType getType() {
        return profilo.getTipo();
    }

    public long getIdCassiere() {
        return this.idCassiere;
    }

    public ProfiloFidelity getProfilo() {
        return profilo;
    }

    public double getSaldo() {
        return saldo;
    }

    public void setSaldo(double val) {
        this.saldo = val;
    }

    /**
     * Example: a saldo of 30 with 5 in conto becomes 35 with 0 in conto. A second call adds
     * nothing.
     */
    public void updateCaricatoWithInConto() {
        this.saldo += saldoInConto;
        this.saldoInConto = 0.0;
    }

    public double getSaldoInConto() {
        return saldoInConto;
    }

    public void setSaldoInConto(double saldoInConto) {
        this.saldoInConto = saldoInConto;
    }

    public CardOperazioneType getTypeOperazione() {
        return this.typeOperazione;
    }

    public void setTypeOperazione(CardOperazioneType typeOperazione) {
        this.typeOperazione = typeOperazione;
    }

    /**
     * An empty string yields todayAppendsDay(1), so a card without a stored date passes
     * isValidateGift. A malformed string throws ParseException.
     */
    public Date getDataScadenza() throws ParseException {
        if (StringUtils.isEmpty(dataScadenza))
            return DateController.todayAppendsDay(1);
        return DateController.getInternationalPatternData().parse(dataScadenza);
    }

    public String getDataScadenzaStr(Context context) throws ParseException {
        return DateController.getInstance(context).getCurrentPatternData().format(getDataScadenza());
    }

    /**
     * Verifica che la data di scadenza sia valida
     *
     * @return <code>true</code> se valida, <code>false</code> se no
     * @throws ParseException
     */
    public boolean isValidateGift() throws ParseException {
        // The check is a strict before: an expiry equal to the todayAppendsDay(-1) instant counts
        // as invalid.
        return DateController.todayAppendsDay(-1).before(getDataScadenza());
    }

    /**
     * True if a date is stored or the profile's scadenza is positive. Zero or a negative value in
     * the profile adds no expiry.
     */
    public boolean haveScadenza() {
        return !StringUtils.isEmpty(dataScadenza) || getProfilo().getScadenza() > 0;
    }

    /**
     * A valid card returns false, meaning usable. An expired gift card returns true unless the
     * cashier allows expired gifts. An expired prepaid returns true unless the cashier allows
     * expired prepaids. An expired card of any other type returns false. Any exception is logged
     * and blocks the card.
     */
    public boolean cantUseCardWithCassiere(Cassiere c) {
        try {
            if (isValidateGift()) {
                return false;
            } else if (getType().equals(PFidelityType.GIFT_CARD) && !c.getUsaScadutaGift()) {
                return true;
            } else if (!getType().equals(PFidelityType.PREPAGATA) || c.getUsaScadutaPrepagate()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return true;
        }
    }

    /**
     * The gift label is fixed, while the prepaid label comes from resources. The text is trimmed,
     * then uppercased.
     */
    public String getDescRigo(final Context context) {
        String toRet = getType().equals(PFidelityType.GIFT_CARD) ? "GIFT CARD " : context.getString(R.string.prepagata) + " ";
        return (toRet + numCard).trim().toUpperCase();
    }

    /**
     * The leading space is kept because nothing trims it.
     */
    public String getDescScontrino() {
        return (" CARD " + numCard).toUpperCase();
    }

    /**
     * Adds every history amount to the current saldo, then rounds half up to 2 decimals. For
     * example, 10.00 + (-3.333) + 1.0 = 7.667, which becomes 7.67. Adding to 0.0 turns a -0.0 sum
     * into 0.0.
     */
    public void updateSaldo(ArrayList<ItemStoricoPayedCard> storicos) {
        double toRetS = getSaldo();
        for (ItemStoricoPayedCard storico : storicos) {
            toRetS += storico.getImporto();
        }
        setSaldo(Precision.round(0.0 + toRetS, 2, BigDecimal.ROUND_HALF_UP));
    }

    public String getWalletId() {
        return walletId;
    }

    /**
     * True when either the wallet id or the email is empty.
     */
    public boolean notHaveWallet() {
        return walletId.isEmpty() || email.isEmpty();
    }

    public long getIdCassaLockVen() {
        return idCassaLockVen;
    }
}

/*
 * Collects the gift cards and prepaid cards applied to one sale, filters and totals them by kind,
 * and turns each one into a receipt row with a negative amount. All operations share the
 * usedPayCards list. The index field is only a cursor for the unlock chain, which removeLockCards
 * must start: it resets the cursor and then unlocks the cards one at a time on background workers.
 * The caller is notified through its listener once the chain ends.
 */
package it.brasabex.mobipos.models.cards.payment;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.PFidelityType;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.models.vendite.Venban;
import it.brasabex.mobipos.models.vendite.VenbanRow;
import it.brasabex.mobipos.workers.cards.payed.CheckLockCardWorker;
import it.brasabex.utilslibrary.DateController;

import java.util.ArrayList;

public class ItemPagamentoCards {

    /**
     * addAll skips cards already present according to equals, but getUsedPayCards() exposes the
     * live list, so callers can still insert duplicates directly.
     */
    private final ArrayList<PayedCardBasic> usedPayCards;
    /**
     * Position of the card being unlocked. removeLockCards sets it to 0 and each worker callback
     * advances it by one.
     */
    private int index;

    public ItemPagamentoCards() {
        this.usedPayCards = new ArrayList<>();
    }

    /**
     * Filters by runtime class, so a card that is neither GiftCard nor Prepagata is returned by
     * neither this method nor getOnlyPrepagate.
     */
    public ArrayList<PayedCardBasic> getOnlyGift() {
        ArrayList<PayedCardBasic> dta = new ArrayList<>();
        for (PayedCardBasic pb : usedPayCards) {
            if (pb instanceof GiftCard) {
                dta.add(pb);
            }
        }
        return dta;
    }

    public ArrayList<PayedCardBasic> getOnlyPrepagate() {
        ArrayList<PayedCardBasic> dta = new ArrayList<>();
        for (PayedCardBasic pb : usedPayCards) {
            if (pb instanceof Prepagata) {
                dta.add(pb);
            }
        }
        return dta;
    }

    /**
     * Returns the live list, not a copy. removeBy relies on this to remove cards in place.
     */
    public ArrayList<PayedCardBasic> getUsedPayCards() {
        return usedPayCards;
    }

    /**
     * A card that appears twice in coll is added once: its second occurrence is already contained
     * by then.
     */
    public void addAll(ArrayList<PayedCardBasic> coll) {
        for (PayedCardBasic pb : coll) {
            if (!usedPayCards.contains(pb))
                usedPayCards.add(pb);
        }
    }

    /**
     * removeAll drops every element equal to any card of the selected kind.
     */
    public void removeBy(PFidelityType type) {
        final ArrayList<PayedCardBasic> result = getUsedPayCards(type);
        getUsedPayCards().removeAll(result);
    }

    /**
     * Any type other than GIFT_CARD selects the prepaid cards. A null type throws a
     * NullPointerException.
     */
    public ArrayList<PayedCardBasic> getUsedPayCards(PFidelityType type) {
        if (type.equals(PFidelityType.GIFT_CARD))
            return getOnlyGift();
        else
            return getOnlyPrepagate();
    }

    /**
     * Sums saldoInConto, the amount taken from each card for this sale, not the card balance. The
     * result is not rounded, so 10.0 and 5.5 give 15.5.
     */
    public double getTotale() {
        double toret = 0.0;
        for (PayedCardBasic pb : usedPayCards) {
            toret += pb.getSaldoInConto();
        }
        return toret;
    }

    public double getTotale(PFidelityType type) {
        double toret = 0.0;
        for (PayedCardBasic pb : getUsedPayCards(type)) {
            toret += pb.getSaldoInConto();
        }
        return toret;
    }

    /**
     * Builds one row per card. SCONTO_A_VALORE profiles get code SGF or SPP and keep their plain
     * descriptions. Other profiles get GF or PP, and their description gets a "- " prefix that is
     * also reused as the receipt text.
     */
    public ArrayList<VenbanRow> getRowCards(final Context context, final Venban venban, final Cassiere cassiere) {
        final ArrayList<VenbanRow> rows = new ArrayList<>();
        for (PayedCardBasic pb : usedPayCards) {
            String desc = pb.getDescRigo(context), descScont = pb.getDescScontrino();
            String cod;
            if (pb.getProfilo().getTipoUtilizzo().equals(ProfiloFidelity.TypeOfUse.SCONTO_A_VALORE)) {
                if (pb instanceof GiftCard)
                    cod = "SGF";
                else
                    cod = "SPP";
            } else {
                if (pb instanceof GiftCard)
                    cod = "GF";
                else
                    cod = "PP";
                desc = "- " + desc;
                descScont = desc;
            }
            // The three amount arguments are the negated saldoInConto, so a card contributing
            // 12.50 yields -12.50. Both date arguments are today.
            VenbanRow venbanRow = new VenbanRow(
                    0,
                    venban.getId(),
                    cod,
                    -1,
                    pb.getProfilo().getIdIva(),
                    0,
                    0,
                    0,
                    cassiere.getId(),
                    "",
                    "",
                    DateController.internToday(),
                    DateController.internToday(),
                    0,
                    1.0,
                    -pb.getSaldoInConto(),
                    -pb.getSaldoInConto(),
                    -pb.getSaldoInConto(),
                    desc,
                    descScont,
                    0,
                    1,
                    0,
                    0,
                    0,
                    "",
                    0,
                    "",
                    0,
                    0,
                    0,
                    0,
                    false,
                    0
            );
            rows.add(venbanRow);
        }
        return rows;
    }

    public void clear() {
        usedPayCards.clear();
    }

    /**
     * Returns true when there is nothing to unlock, so the caller continues at once. Otherwise it
     * starts the asynchronous chain, returns false, and the listener is called later with a null
     * view.
     */
    public boolean removeLockCards(final Context context, final View.OnClickListener listener) {
        if (!usedPayCards.isEmpty()) {
            this.index = 0;
            removeAllCards(context, listener, null);
            return false;
        }
        return true;
    }

    /**
     * Requires index < size. Each worker's callback advances index and starts the next worker with
     * the dialog it received, so unlocks run one after another in list order. The callback ignores
     * code and message, so a failed unlock does not stop the chain.
     */
    private void removeAllCards(final Context context, final View.OnClickListener listener, final CustomProgressDialog dialog) {
        new CheckLockCardWorker(
                context,
                dialog,
                usedPayCards.get(index),
                (dialog1, code, message) -> {
                    index++;
                    if (usedPayCards.size() > index)
                        removeAllCards(context, listener, dialog1);
                    else {
                        if (dialog1 != null && dialog1.isShowing())
                            dialog1.dismiss();
                        // Runs only after the last card, once any showing dialog has been
                        // dismissed.
                        listener.onClick(null);
                    }
                },
                CheckLockCardWorker.StatoType.SBLOCCA
        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

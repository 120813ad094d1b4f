/*
 * Ties a card to its loyalty profile for the sale in progress and keeps three running amounts:
 * available, used, and earned by this sale. calcValPuntiByMov filters the sale rows and adds to
 * the earned amount using the profile's earning rules. The text methods then combine that amount
 * with the card's balance for display, switching on the profile type. ACCUMULO_VALORE_QTA amounts
 * are held in hundredths and divided by 100 for display, while the points types use whole numbers.
 * The static calcolaTotaleConCategorieEscluse recomputes a sale total without the excluded
 * categories.
 */
package it.brasabex.mobipos.models.cards.fidelity;

import android.content.Context;
import android.util.SparseArray;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.models.PuntoVendita;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.cards.ProfiloFidelity;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FidelitySaleObject {

    private Fidelity fidelity;
    private ProfiloFidelity profiloFidelity;
    /**
     * All three start at 0. valPuntiGuadagnati grows inside calcValPuntiByMov, while the other two
     * change only through their setters.
     */
    private int valPuntiDisp, valPuntiUsati, valPuntiGuadagnati;

    public FidelitySaleObject(Fidelity fidelity, ProfiloFidelity profiloFidelity) {
        this.fidelity = fidelity;
        this.profiloFidelity = profiloFidelity;
        this.valPuntiDisp = 0;
        this.valPuntiUsati = 0;
        this.valPuntiGuadagnati = 0;
    }

    public Fidelity getFidelity() {
        return fidelity;
    }

    public void setFidelity(Fidelity fidelity) {
        this.fidelity = fidelity;
    }

    public ProfiloFidelity getProfiloFidelity() {
        return profiloFidelity;
    }

    public void setProfiloFidelity(ProfiloFidelity profiloFidelity) {
        this.profiloFidelity = profiloFidelity;
    }

    public int getValPuntiUsati() {
        return valPuntiUsati;
    }

    public void setValPuntiUsati(int valPuntiUsati) {
        this.valPuntiUsati = valPuntiUsati;
    }

    public int getValPuntiGuadagnati() {
        return valPuntiGuadagnati;
    }

    public void setPuntiGuadagnati(int valPuntiGuadagnati) {
        this.valPuntiGuadagnati = valPuntiGuadagnati;
    }

    public int getValPuntiDisp() {
        return valPuntiDisp;
    }

    public String getShowValCurrent(Context context){
        switch (getProfiloFidelity().getTipo()){
            case ACCUMULO_VALORE_QTA:
                // Adds this sale's earned amount to the card's balance before dividing by 100. For
                // example, a balance of 250 plus 100 earned shows as 3.5 in currency.
                return context.getString(R.string.valAvaibleBanco, DigitUtils.currencyName(), Utils.decimalFormat((getFidelity().getPuntiDisponibli() + getValPuntiGuadagnati()) / 100d));
            case ACCUMULO_PUNTI_PERCENTUALE:
            case ACCUMULO_PUNTI_VALORE:
            case ACCUMULO_PUNTI_PREMI:
                return context.getString(R.string.pointAvaibleBanco, String.valueOf(getFidelity().getPuntiDisponibli() + getValPuntiGuadagnati()));
        }
        // Profile types the switch does not list fall through to an empty string.
        return "";
    }

    /**
     * Ottieni l'amount da mostrare nelle textView
     * @return La stringa da mettere nelle textView
     */
    public String getStringValDisp(){
        switch (getProfiloFidelity().getTipo()){
            case ACCUMULO_VALORE_QTA:
                // Unlike getShowValCurrent, this reads valPuntiDisp as last set by the caller, not
                // the card balance plus earnings. For the value type the amount is again in
                // hundredths.
                return Utils.decimalFormat(getValPuntiDisp() / 100d);
            case ACCUMULO_PUNTI_PERCENTUALE:
            case ACCUMULO_PUNTI_VALORE:
            case ACCUMULO_PUNTI_PREMI:
                return String.valueOf(getValPuntiDisp());
        }
        return "";
    }

    public void setValPuntiDisp(int valPuntiDisp) {
        this.valPuntiDisp = valPuntiDisp;
    }

    public String createMessageWinnerDialog(Context context, ProfiloFidelityItem profiloFidelityItem){
        switch (getProfiloFidelity().getTipo()){
            case ACCUMULO_VALORE_QTA:
                return context.getString(R.string.valRaggiuntoFidelity, getFidelity().getNome(), getFidelity().getCognome(), getFidelity().getNumCard(),Utils.decimalFormat(profiloFidelityItem.getSconto()), DigitUtils.currencySymbol());
            case ACCUMULO_PUNTI_PERCENTUALE:
                // The percentage and fixed-value cases share one message resource. They differ
                // only in the last argument, which is a percent sign or the currency symbol shown
                // after the discount.
                return context.getString(R.string.premioFidelityPercEVal, getFidelity().getNome(), getFidelity().getCognome(), getFidelity().getNumCard(), getValPuntiDisp(), profiloFidelityItem.getPuntiAssegnati(),Utils.decimalFormat(profiloFidelityItem.getSconto()), "%");
            case ACCUMULO_PUNTI_VALORE:
                return context.getString(R.string.premioFidelityPercEVal, getFidelity().getNome(), getFidelity().getCognome(), getFidelity().getNumCard(), getValPuntiDisp(), profiloFidelityItem.getPuntiAssegnati(),Utils.decimalFormat(profiloFidelityItem.getSconto()), DigitUtils.currencySymbol());
            case ACCUMULO_PUNTI_PREMI:
                return context.getString(R.string.premioFidelityPremio, getFidelity().getNome(), getFidelity().getCognome(), getFidelity().getNumCard(), getValPuntiDisp(), profiloFidelityItem.getPuntiAssegnati(), profiloFidelityItem.getPremio().getDescrizione());
        }
        return "";
    }

    /**
     * Calcola il valore totale disponibile per acquisire punti oppure per il riscatto sconto o premio
     * @param dbHandler Database handler
     * @param movimentoRistos Movimenti della tastiera usato per il calcolo
     */
    public void calcValPuntiByMov(DBHandler dbHandler, ArrayList<MovimentoRisto> movimentoRistos){
        // Works on a copy so the removeIf calls below leave the caller's list intact. Rows not
        // flagged for fidelity calculation are dropped first.
        List<MovimentoRisto> movimentoRistoList = new ArrayList<>(movimentoRistos);
        movimentoRistoList.removeIf(risto -> !risto.isRowToCalPuntiFid());

        // When the profile does not apply to promotions, rows whose type is "PR", in any letter
        // case, are also left out.
        if(!getProfiloFidelity().getApplicaPromo())
            movimentoRistoList.removeIf(risto -> risto.getTipo().equalsIgnoreCase("PR"));


        switch (profiloFidelity.getTipo()){
            case ACCUMULO_VALORE_QTA:
                // Groups the remaining rows by product id and sums their quantities. Each step
                // builds a fresh MovimentoRisto from the running value and sets the quantity on
                // that new object, so setQty is never called on the sale rows themselves.
                Map<Long, MovimentoRisto> mapProdQty =
                        movimentoRistoList.stream().collect(Collectors.groupingBy(RigaVenditaAbstract::getIdProdotto,
                                Collectors.reducing(new MovimentoRisto(), (a, b) -> {
                                    MovimentoRisto summed = new MovimentoRisto(0,a);
                                    summed.setQty(summed.getQty() + b.getQty());
                                    return summed;
                                })));

                /*Carica i punti in base alla quantità acquistata dei prodotti**/
                for (long idProd : mapProdQty.keySet()){
                    // For this type, idValToCheck is matched against product ids. The first
                    // matching rule wins, and a product with no rule earns nothing.
                    for (ProfiloFidelityCalcValItem profiloFidelityCalcValItem : getProfiloFidelity().getProfiloFidelityCalcValItems()){
                        if(profiloFidelityCalcValItem.getIdValToCheck() == idProd) {
                            // Earns prendiVal, scaled to hundredths, for each whole valIncre of
                            // quantity. For example, quantity 7 with valIncre 3 and prendiVal 0.5
                            // gives floor(7/3) = 2 steps times 50, so 100 is added. The result is
                            // added to the existing value, so a second call over the same rows
                            // counts them again.
                            setPuntiGuadagnati(getValPuntiGuadagnati() +
                                    (int) (Math.floor(mapProdQty.get(idProd).getQty() / profiloFidelityCalcValItem.getValIncre()) * (profiloFidelityCalcValItem.getPrendiVal() * 100d)));
                            break;
                        }
                    }
                }
                break;
            case ACCUMULO_PUNTI_PERCENTUALE:
            case ACCUMULO_PUNTI_VALORE:
            case ACCUMULO_PUNTI_PREMI:
                /*Totali per categoria merceologica**/
                SparseArray<Double> categoryTotals = new SparseArray<>();

                /*Ottieni i totali per categoria merceologica**/
                for (MovimentoRisto movimentoRisto : movimentoRistoList){
                    // Each row's product is looked up to find its merchandise category. Rows whose
                    // product is not found are skipped, and each category's sum starts from 0.
                    Prodotto prodotto = dbHandler.getProductById(movimentoRisto.getIdProdotto());

                    if(prodotto == null)
                        continue;

                    categoryTotals.put(prodotto.getIdCategoriaMerceologica(), categoryTotals.get(prodotto.getIdCategoriaMerceologica(), 0d) + movimentoRisto.getTotale());
                }

                /*Calcola i punti guadagnati per ogni categoria merceologica**/
                for (int i = 0; i < categoryTotals.size(); i++) {
                    int idCategoryMer = categoryTotals.keyAt(i);

                    // Here idValToCheck is matched against category ids, and only the first
                    // matching rule is used. Categories with no rule earn nothing.
                    ProfiloFidelityCalcValItem calcValItem = getProfiloFidelity().getProfiloFidelityCalcValItems().stream().filter(calcPunti -> calcPunti.getIdValToCheck() == idCategoryMer).findFirst().orElse(null);

                    if(calcValItem == null)
                        continue;

                    // Both the number of whole valIncre steps and prendiVal are truncated to int.
                    // For example, a category total of 47.5 with valIncre 10 and prendiVal 2 gives
                    // 4 steps times 2, so 8 points are added.
                    setPuntiGuadagnati(getValPuntiGuadagnati() + (((int) (categoryTotals.get(idCategoryMer) / calcValItem.getValIncre())) * (int)calcValItem.getPrendiVal()));
                }
                break;
        }
    }

    /**
     * Calcola il totale della vendita con le categorie merceologiche escluse eliminate
     * @param idFidelity Id fidelity per il quale calcolare il totale al netto delle categorie merceologiche escluse
     * @param totale The totale to filter
     * @param rowsToContro The rows to calculate the totale
     * @param dbHandler The database handler
     * @param puntoVendita Un riferimento al pdv attuale
     * @return The total amount taking into account excluded merceological categories
     */
    public static double calcolaTotaleConCategorieEscluse(int idFidelity, double totale, ArrayList<? extends RigaVenditaAbstract> rowsToContro, DBHandler dbHandler, PuntoVendita puntoVendita){
        ArrayList<Integer> catRemoveFromTotal = dbHandler.getIdCategorieEscluseFidelity(idFidelity);
        // With no excluded categories (null or empty list), the passed totale comes back
        // unchanged. Otherwise the result is rebuilt from the rows alone and totale is ignored.
        if(catRemoveFromTotal != null && !catRemoveFromTotal.isEmpty()){
            double totaleReturn = 0d;
            for(RigaVenditaAbstract rigaMovimentoTastiera : rowsToContro){

                Prodotto prodotto = dbHandler.getProductById(rigaMovimentoTastiera.getIdProdotto());

                // Rows whose product is not found are also left out of the rebuilt total.
                if(prodotto == null)
                    continue;

                boolean inException = false;
                for(int idCatException : catRemoveFromTotal)
                    if(prodotto.getIdCategoriaMerceologica() == idCatException) {
                        inException = true;
                        break;
                    }

                if(inException)
                    continue;

                // For example, rows of 10 in category 3 and 5 in category 7, with 7 excluded, give
                // 10.
                totaleReturn += rigaMovimentoTastiera.getTotale();
            }
            return totaleReturn;
        }else
            return totale;
    }
}

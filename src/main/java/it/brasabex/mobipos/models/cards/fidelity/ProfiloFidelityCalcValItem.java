/*
 * Immutable earning rule read by FidelitySaleObject.calcValPuntiByMov. idValToCheck is compared
 * with product ids or with category ids depending on the profile type, and prendiVal is earned
 * once for each whole valIncre reached.
 */
package it.brasabex.mobipos.models.cards.fidelity;

public class ProfiloFidelityCalcValItem {

    private final int id;
    private final double prendiVal, valIncre;
    private final int idValToCheck;

    public ProfiloFidelityCalcValItem(int id, double prendiVal, double valIncre, int idValToCheck) {
        this.id = id;
        this.prendiVal = prendiVal;
        this.valIncre = valIncre;
        this.idValToCheck = idValToCheck;
    }

    public int getId() {
        return id;
    }

    public double getPrendiVal() {
        return prendiVal;
    }

    public double getValIncre() {
        return valIncre;
    }

    public int getIdValToCheck() {
        return idValToCheck;
    }
}

/*
 * A mutable pair of a quantity and a total, both doubles, with plain getters and setters.
 */
package it.brasabex.mobipos.models;

public class ItemResocontoUm {
	private double qty;
	private double totale;

	public ItemResocontoUm(double qty, double totale) {
		this.qty = qty;
		this.totale = totale;
	}

	public double getQty() {
		return qty;
	}

	public void setQty(double qty) {
		this.qty = qty;
	}

	public double getTotale() {
		return totale;
	}

	public void setTotale(double totale) {
		this.totale = totale;
	}

}

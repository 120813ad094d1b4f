/*
 * Immutable order-detail row for display, holding type, description, quantity, unit price, total,
 * remark and product type. It also formats the quantity without decimals when it is whole.
 */
package it.brasabex.mobipos.models.estore;

import it.brasabex.utilslibrary.Utils;

public class DettaglioOrdineItemDialog {

    private final String tipo;
    private final String descrizione;
    /**
     * Quantity is a double here, unlike the int quantities of order rows, so fractional amounts
     * can be carried.
     */
    private final double qty;
    private final double singlePrice;
    private final double totale;
    private final String remark;
    private final int productType;
    
    
    
    public DettaglioOrdineItemDialog(String tipo, String descrizione, double qty, double singlePrice, double totale,String remark,int productType) {
        this.tipo = tipo;
        this.descrizione = descrizione;
        this.qty = qty;
        this.singlePrice = singlePrice;
        this.totale = totale;
        this.remark = remark;
        this.productType = productType;
    }
   
    /**
     * Shorter form that sets productType to 0.
     */
    public DettaglioOrdineItemDialog(String tipo, String descrizione, double qty, double singlePrice, double totale,String remark) {
        this(tipo, descrizione, qty, singlePrice, totale, remark, 0);
    }

    public int getProductType() {
        return productType;
    }
    
    public double getSinglePrice() {
        return singlePrice;
    }
    
    public String getRemark() {
        return remark;
    }

    public String getTipo() {
        return tipo;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public double getQty() {
        return qty;
    }
    
    /**
     * A whole quantity prints as an int, for example 3.0 gives "3"; any other value, such as 2.5,
     * goes through Utils.threeDecimalFormat.
     */
    public String getQtyToPrint() {
        return getQty() % 1 == 0 ? String.valueOf((int) getQty()) : Utils.threeDecimalFormat(getQty());
    }

    public double getTotale() {
        return totale;
    }
    
    
}

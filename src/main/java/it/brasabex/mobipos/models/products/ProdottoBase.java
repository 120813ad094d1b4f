/*
 * Shared core of a product: id, code, original description, unit, sale type, quantity and flat
 * price, with optional tiered prices in a PriceListino. getPriceByQta chooses between the flat
 * price and the tier for a cart quantity, and getQty treats a stored quantity of 0 as 1. The
 * nested interface supplies default readers for a product's basic JSON fields.
 */
package it.brasabex.mobipos.models.products;

import it.brasabex.mobipos.evalue.VenditaProdottoType;
import it.brasabex.utilslibrary.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProdottoBase {

    /**
     * Not final, so setId can replace it after construction.
     */
    protected long id;
    protected final String codice;
    protected String descrizioneOriginale;
    protected final int idUm,
            tipoDiVendita;
    protected double qty,
            price;
    protected PriceListino priceDetails;//se nullo vuol dire prezzo = price

    public ProdottoBase(long id, String codice, String descrizioneOriginale, int idUm, int tipoDiVendita, double qty, double price, PriceListino priceDetails) {
        this.id = id;
        this.codice = codice;
        this.descrizioneOriginale = descrizioneOriginale;
        this.idUm = idUm;
        this.tipoDiVendita = tipoDiVendita;
        this.qty = qty;
        this.price = price;
        this.priceDetails = priceDetails;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getCodice() {
        return codice;
    }

    public String getDescrizioneOriginale() {
        return descrizioneOriginale;
    }

    public String getDescrizione() {
        return descrizioneOriginale;
    }

    public int getIdUm() {
        return idUm;
    }

    public int getTipoDiVenditaInt() {
        return tipoDiVendita;
    }

    public VenditaProdottoType getTipoDiVendita() {
        return VenditaProdottoType.fromInt(getTipoDiVenditaInt());
    }

    public void setQty(double qty) {
        this.qty = qty;
    }

    public double getQty() {
        // 0 counts as unset, so a product built with qty 0 reports and prints 1.
        if (qty == 0) {
            return 1;
        }
        return qty;
    }

    /**
     * Whole quantities print without decimals, e.g. 2.0 gives "2"; fractional ones such as 1.5 go
     * through Utils.threeDecimalFormat.
     */
    public String getQtyToPrint() {
        if (getQty() % 1 == 0) {
            return String.valueOf((int) getQty());
        }
        return Utils.threeDecimalFormat(getQty());
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceDetails(PriceListino priceDetails) {
        this.priceDetails = priceDetails;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Uses the tiers only when priceDetails exists and its listino is scalare; otherwise returns
     * the flat price, ignoring any key-0 price held in priceDetails.
     */
    public double getPriceByQta(double qtaInCarrello) {
        return priceDetails != null && priceDetails.getListino().isScalare() ? priceDetails.getPrezzo(qtaInCarrello) : getPrice();
    }

    public PriceListino getPriceDetails() {
        return priceDetails;
    }

    public void setDescrizioneOriginale(String descrizioneOriginale) {
        this.descrizioneOriginale = descrizioneOriginale;
    }

    /**
     * The int sale type decides this through VenditaProdottoType.fromInt, compared with PESO.
     */
    public boolean getaPeso() {
        return getTipoDiVendita().equals(VenditaProdottoType.PESO);
    }

    /**
     * Each default reads one key with getString, which throws JSONException when the key is
     * absent.
     */
    public interface ProdottoBasicByJs {
        default String getCodice(JSONObject item) throws JSONException {
            return item.getString("codice");
        }

        default String getDescrizione(JSONObject item) throws JSONException {
            return item.getString("descrizione");
        }

        default String getUom(JSONObject item) throws JSONException {
            return item.getString("codiceUom");
        }
    }
}

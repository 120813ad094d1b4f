package it.brasabex.mobipos.models.products;

import java.util.ArrayList;

public class Barcode {

    private final int id;
    private final int idProdotto;
    private String barcode;
    private TipoBarcode tipoBarcode;
    private final double qty;
    private final ArrayList<Integer> keyCodes;
    private int decimaliPeso;

    public static String cleanBarcodeString(String barcodeReal) {
        return barcodeReal.replace("\"", "").replace("]", "").replace("[", "").replace(")", "").replace("\u0000\u0000", "\u0000");
    }

    public Barcode(String barcode) {
        this(barcode, 1.0);
    }

    public Barcode(String barcode, double qty) {
        this(0, 0, barcode, qty);
    }

    public Barcode(int id, int idProdotto, String barcode, double qty) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.barcode = barcode;
        this.qty = qty;
        this.tipoBarcode = TipoBarcode.Nothing;
        this.keyCodes = new ArrayList<>();
        this.decimaliPeso = 3;
    }

    public int getDecimaliPeso() {
        return decimaliPeso;
    }

    public void setDecimaliPeso(int decimaliPeso) {
        this.decimaliPeso = decimaliPeso;
    }

    public TipoBarcode getTipoBarcode() {
        return tipoBarcode;
    }

    public void setTipoBarcode(TipoBarcode tipoBarcode) {
        this.tipoBarcode = tipoBarcode;
    }

    public ArrayList<Integer> getKeyCodes() {
        return keyCodes;
    }

    public int getId() {
        return id;
    }

    public double getQty() {
        return qty;
    }

    public String getBarcode() {
        return cleanBarcodeString(barcode).trim();
    }

    public String getBarcodeNoTrim() {
        return cleanBarcodeString(barcode);
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getIdProdotto() {
        return idProdotto;
    }

    public boolean isTipoCodiceBilancia() {
        return tipoBarcode.equals(TipoBarcode.HELMAC) ||
                tipoBarcode.equals(TipoBarcode.DIGI) ||
                tipoBarcode.equals(TipoBarcode.BIZERBA) ||
                tipoBarcode.equals(TipoBarcode.DIBAL) ||
                tipoBarcode.equals(TipoBarcode.WAAGE);
    }

    public enum TipoBarcode {
        CashCarry, GS128, Nothing, MobiKiosk, RowByPreconto, HELMAC, DIGI, BIZERBA, DIBAL, WAAGE
    }
}

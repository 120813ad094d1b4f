/*
 * Parses fixed-width records produced by scales in the HELMAC, DIGI, DIBAL and WAAGE layouts and
 * turns each into a saved sale row. Field getters read a slice of the row at an offset from pos,
 * except WAAGE, which uses absolute offsets. They convert the digits to numbers, scaled by 100 for
 * money and by 1000 for weight. Each getMovimento method combines its getters into quantity, unit
 * price and total, builds the row through IBanco.newRigaVendita from the product's identifiers and
 * descriptions, saves it, and returns true when saveRiga reports more than zero rows.
 */
package it.brasabex.mobipos.controllers;

import it.brasabex.mobipos.interfaces.banco.IBanco;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import java.math.BigDecimal;

public class CodiciBilanciaController {
    /**
     * Record lengths for the header and the row of each scale layout.
     */
    public static final int HEAD_LENGHT_BIZERBA = 35, HEAD_LENGHT_DIGI = 35,
            HEAD_LENGHT_DIBAL = 17, ROW_LENGHT_BIZERBA = 20, ROW_LENGHT_DIGI = 28, ROW_LENGHT_DIBAL = 17, ROW_LENGHT_HELMAC = 54;
    //HELMAC
    public static int getCodiceBilanciaHelmac(String row) {
        // The scale code is the first two characters of the row, read as an integer.
        return Utils.zeroIfNullOrEmptyToInt(Utils.substring(row, 0, 2));
    }

    public static String getPLUHELMAC(String row, int pos) {
        return Utils.substring(row, pos + 2, pos + 6);
    }

    public static double getPesoHELMAC(String row, int pos, Prodotto prodotto) {
        // When the product is sold by weight the field is in thousandths, so 001250 becomes 1.250;
        // otherwise the raw number is used as the quantity.
        double peso = Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 30, pos + 36));
        return prodotto.getCodiceBilanciaApeso() ? Precision.round(peso / 1000f, 3, BigDecimal.ROUND_HALF_UP) : peso;
    }

    public static double getPrezzoHELMAC(String row, int pos) {
        // Prices are in cents: 000299 becomes 2.99, rounded half-up to two decimals.
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 36, pos + 42)) / 100f, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static double getPrezzoTotaleHELMAC(String row, int pos) {
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 42, pos + 48)) / 100f, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static boolean getMovimentoHELMAC(IBanco db, String row, int pos, Prodotto prodotto) {
        double peso = getPesoHELMAC(row, pos, prodotto);
        double prezzo = getPrezzoHELMAC(row, pos);
        double totale = getPrezzoTotaleHELMAC(row, pos);

        // When the scale sent no weight, the quantity is derived from total and unit price, for
        // example 5.98 / 2.99 = 2.
        if (peso == 0 && prezzo != 0) {
            peso = totale / prezzo;
        }

        // The unit price is passed twice. The other literal arguments are the same in every
        // layout.
        RigaVenditaAbstract rva = db.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                0, 0, 0L,
                0, "P", prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(),
                prodotto.getDescrizioneComanda(), "", "", 0,
                peso, prezzo, prezzo, totale, 1,
                0L, false,
                prodotto.isTurnoImmediato());

        long numRows = db.saveRiga(rva);

        // True only when the save reported at least one row.
        return numRows > 0;
    }


    // DIGI
    public static int getRepartoDIGI(String row) {
        // The department number sits at offsets 1 to 4, independent of pos.
        return Utils.zeroIfNullOrEmptyToInt(Utils.substring(row, 1, 4));
    }

    public static String getEANDIGI(String row, int pos) {
        return Utils.substring(row, pos, pos + 7);
    }

    public static double getImportoDIGI(String row, int pos) {
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 7, pos + 12)) / 100f, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static double getPesoDIGI(String row, int pos) {
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 12, pos + 17)) / 1000f, 3, BigDecimal.ROUND_HALF_UP);
    }

    public static int getPezziDigi(String row, int pos) {
        // The piece count is the three-digit integer that follows the weight.
        return Utils.zeroIfNullOrEmptyToInt(Utils.substring(row, pos + 17, pos + 20));
    }

    public static boolean getMovimentoDIGI(IBanco db, String row, int pos, Prodotto prodotto) {
        double peso = getPesoDIGI(row, pos);
        double totale = getImportoDIGI(row, pos);
        double qta = getPezziDigi(row, pos);

        // A single piece with a weight is treated as a weighed item, so the weight becomes the
        // quantity; with 3 pieces the quantity stays 3 whatever the weight.
        if (qta == 1 && peso > 0) {
            qta = peso;
        }
        // The unit price is derived: a total of 3.00 over a weight of 0.500 gives 6.00.
        double prezzo = Precision.round(totale / qta, 2, BigDecimal.ROUND_HALF_UP);

        RigaVenditaAbstract rva = db.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                0, 0, 0L,
                0, "P", prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(),
                prodotto.getDescrizioneComanda(), "", "", 0,
                qta, prezzo, prezzo, totale, 1,
                0L, false,
                prodotto.isTurnoImmediato());

        long numRows = db.saveRiga(rva);

        return numRows > 0;
    }

    //DIBAL
    public static double getPesoDibal(String row, int pos, Prodotto prodotto) {
        double peso = Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 12, pos + 17));
        return prodotto.getCodiceBilanciaApeso() ? Precision.round(peso / 1000f, 3, BigDecimal.ROUND_HALF_UP) : peso;
    }

    public static double getImportoDibal(String row, int pos) {
        // Still in cents but rounded to three decimals, unlike the other amounts: 00450 becomes
        // 4.5.
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, pos + 7, pos + 12)) / 100f, 3, BigDecimal.ROUND_HALF_UP);
    }

    public static String getEanDibal(String row, int pos) {
        // The code field is six characters starting one position after pos.
        return Utils.substring(row, pos + 1, pos + 7);
    }

    public static boolean getMovimentoDibal(IBanco db, String row, int pos, Prodotto prodotto) {
        double peso = getPesoDibal(row, pos, prodotto);
        double totale = getImportoDibal(row, pos);
        // Price per unit is total over weight, for example 4.50 / 1.500 = 3.00.
        double prezzo = Precision.round(totale / peso, 2, BigDecimal.ROUND_HALF_UP);

        RigaVenditaAbstract rva = db.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                0, 0, 0L,
                0, "P", prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(),
                prodotto.getDescrizioneComanda(), "", "", 0,
                peso, prezzo, prezzo, totale, 1,
                0L, false,
                prodotto.isTurnoImmediato());

        long numRows = db.saveRiga(rva);

        return numRows > 0;
    }

    //WAAGE
    public static String getCodWaage(String row) {
        return Utils.substring(row, 1, 7);
    }

    public static double getPrezzoWaage(String row) {
        // WAAGE rows use fixed offsets: weight at 33, tare at 39 and price at 45, each six
        // characters long.
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, 45, 51)) / 100f, 2, BigDecimal.ROUND_HALF_UP);
    }

    public static double getPesoWaage(String row) {
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, 33, 39)) / 1000f, 3, BigDecimal.ROUND_HALF_UP);
    }

    public static double getTaraWaage(String row) {
        return Precision.round(Utils.zeroIfNullOrEmpty(Utils.substring(row, 39, 45)) / 1000f, 3, BigDecimal.ROUND_HALF_UP);
    }

    public static boolean getMovimentoWaage(IBanco db, String row, Prodotto prodotto) {
        double peso = getPesoWaage(row);
        // A zero weight is treated as one unit, so the total equals the price.
        if (Double.compare(peso, 0) == 0)
            peso = 1;
        double prezzo = getPrezzoWaage(row);
        double tara = getTaraWaage(row);

        // The total is computed here rather than read from the row: 0.750 * 12.00 = 9.00.
        double totale = Precision.round(peso * prezzo, 2, BigDecimal.ROUND_HALF_UP);

        RigaVenditaAbstract rva = db.newRigaVendita(prodotto.getId(), prodotto.getIdIva(),
                0, 0, 0L,
                0, "P", prodotto.getDescrizione(), prodotto.getDescrizioneScontrino(),
                prodotto.getDescrizioneComanda(), "", "", 0,
                peso, prezzo, prezzo, totale, 1,
                0L, false,
                prodotto.isTurnoImmediato());

        // Tare is set after the row is built and before saving, so saveRiga receives it.
        rva.setTara(tara);

        long numRows = db.saveRiga(rva);

        return numRows > 0;
    }

}

package it.brasabex.pagaamicolibrary.model;

import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.pagaamicolibrary.amicodenomination.IAmicoDenomination;
import it.brasabex.pagaamicolibrary.protocol.Precision;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.math.BigDecimal;

public class PagAmicoResultSituazione extends PagAmicoResultAbstract {

    // Double che mantiene in memoria il totale dispensabile
    private double totalDispensabile;
    // Double che mantiene in memoria il totale non dispensabile
    private double totalValigia;
    // Array con tutte le monete | banconote dispensabili
    private final ArrayList<AmicoDenomination> dispensabili;
    // Array con tutte le monete | banconote non dispensabili
    private final ArrayList<AmicoDenomination> nonDispensabili;
    // Numero di cassetti banconote in uso
    private final int stackerUsageBank;

    /**
     * Costruttore del risultato della situazione. Analizza tutto il vettore json e crea due lista di dati:
     * dispensabili e non dispensabili
     *
     * @param json     JSON della situazione
     * @param response status-code
     * @throws JSONException error-json
     */
    public PagAmicoResultSituazione(JSONObject json, int response) throws JSONException {
        // The totals are summed from raw counts; every value is divided by 100 to turn cents into
        // currency units.
        super(json, response, "ST");

        // Monete dispensabili
        JSONArray coins = json.getJSONArray(Parser.MONETE);


        totalDispensabile = 0;
        totalValigia = 0;
        // Ciclo per creare l'elemnento
        dispensabili = new ArrayList<>();
        for (int i = 0; i < coins.length(); i++) {
            // The array index is the denomination position; positions with no denomination are
            // skipped and not counted.
            IAmicoDenomination denomination = IAmicoDenomination.getEnumCoinByPosition(i);

            // Se l'elemnto è valido, lo aggiungo
            if (denomination != null) {
                dispensabili.add(new AmicoDenomination(denomination, coins.getInt(i)));
                // Each addend is rounded to two decimals before summing, e.g. value 50 with 3
                // pieces gives 1.50.
                totalDispensabile += Precision.round((double) denomination.getValue() * coins.getInt(i) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
            }
        }

        nonDispensabili = new ArrayList<>();

        // Monete banconote nella valigia
        JSONArray banconoteBTA = json.getJSONArray(Parser.BANCONOTE_VALIGIA);
        for (int i = 0; i < banconoteBTA.length(); i++) {
            // The index is shifted by one, so element 0 maps to position -1 and is skipped if that
            // lookup returns null.
            IAmicoDenomination denomination = IAmicoDenomination.getEnumBankNotesByPosition(i - 1);

            // Se l'elemnto è valido, lo aggiungo
            if (denomination != null) {
                nonDispensabili.add(new AmicoDenomination(denomination, banconoteBTA.getInt(i)));
                totalValigia += Precision.round((double) denomination.getValue() * banconoteBTA.getInt(i) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
            }
        }

        // Monete nel fondo
        JSONArray monete_fondo = json.getJSONArray(Parser.MONETE_FONDO);
        for (int i = 0; i < monete_fondo.length(); i++) {
            IAmicoDenomination denomination = IAmicoDenomination.getEnumCoinByPosition(i);

            // Se l'elemnto è valido, lo aggiungo
            if (denomination != null) {
                // Stock coins are listed with a count of 0 whatever the JSON holds, so they add
                // nothing to the total.
                nonDispensabili.add(new AmicoDenomination(denomination, 0));
                totalValigia += Precision.round(denomination.getValue() * 0.0 / 100.0, 2, BigDecimal.ROUND_HALF_UP);
            }
        }

        // Banconote nei cassetti
        JSONArray banconote = json.getJSONArray(Parser.BANCONOTE);
        int counter = 0;
        for (int i = 0; i < banconote.length(); i++) {
            JSONArray bancomatCassetto = banconote.getJSONArray(i);

            // Each cassette is [value in units, count]; a value of 0 marks an unused cassette that
            // is neither listed nor counted.
            if (bancomatCassetto.getInt(0) != 0) {
                // The value is multiplied by 100 to match denominations stored in cents, e.g. 20
                // becomes 2000; a null lookup would throw on the next line.
                IAmicoDenomination denomination = IAmicoDenomination.getEnumByValue(bancomatCassetto.getInt(0) * 100);
                dispensabili.add(new AmicoDenomination(denomination, bancomatCassetto.getInt(1), i));
                totalDispensabile += Precision.round((double) denomination.getValue() * bancomatCassetto.getInt(1) / 100.0, 2, BigDecimal.ROUND_HALF_UP);
                // Only non-empty cassettes are counted, so this can be lower than the array
                // length.
                counter++;
            }
        }
        // Ultima parte è quella che parla di StackerUsageBank
        stackerUsageBank = counter;
    }

    /**
     * Ritorna l'arrayList di AmicoDenomination contenenti tutti i dati dispensabili
     *
     * @return arrayList<AmicoDenomination>
     */
    public ArrayList<AmicoDenomination> getDispensabili() {
        return dispensabili;
    }

    /**
     * Ritorna il numero di cassetti banconote in uso
     *
     * @return integer-cassetti
     */
    public int getStackerUsageBank() {
        return stackerUsageBank;
    }

    /**
     * Ritorna l'arrayList di AmicoDenomination contenenti tutti i dati non dispensabili
     *
     * @return arrayList<AmicoDenomination>
     */
    public ArrayList<AmicoDenomination> getNonDispensabili() {
        return nonDispensabili;
    }

    /**
     * Ritorna il totale dispensabile arrotondato a 2 cifre dopo la virgola
     *
     * @return double-totale
     */
    public double getTotalDispensabile() {
        // The total is rounded again because summing rounded doubles can leave binary residue.
        return Precision.round(totalDispensabile, 2, BigDecimal.ROUND_HALF_UP);
    }


    /**
     * Ritorna il totale non dispensabile arrotondato a 2 cifre dopo la virgola
     *
     * @return double-totale
     */
    public double getTotalValigia() {
        return Precision.round(totalValigia, 2, BigDecimal.ROUND_HALF_UP);
    }
}

/*
 * Links a price list id and description to a list of room ids. The room ids arrive either as a
 * ready list or as comma-separated text parsed by traduceStringToInteger.
 */
package it.brasabex.mobipos.models;

import it.brasabex.utilslibrary.DateController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PianificazioneListini {
    public static final SimpleDateFormat formatOre = DateController.getInternationalPatterHour();

    private final long id;
    private final int idListino;
    private final String descrizione;
    private final ArrayList<Long> idSale;

    public PianificazioneListini(long id, int idListino, String descrizione, ArrayList<Long> idSale) {
        this.id = id;
        this.idListino = idListino;
        this.descrizione = descrizione;
        this.idSale = idSale;
    }

    public PianificazioneListini(long id, int idListino, String descrizione, String idSale) {
        this(id, idListino, descrizione, traduceStringToInteger(idSale));
    }

    /**
     * Splits on commas and parses each piece as a long, so "3,7" gives [3, 7]. A blank, spaced or
     * non-numeric piece makes Long.parseLong throw NumberFormatException, and the object is not
     * built.
     */
    private static ArrayList<Long> traduceStringToInteger(String idSale) {
        ArrayList<Long> result = new ArrayList<>();

        for (String item : idSale.split(",")) {
            result.add(Long.parseLong(item));
        }

        return result;
    }

    public long getId() {
        return id;
    }

    public int getIdListino() {
        return idListino;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public ArrayList<Long> getIdSale() {
        return idSale;
    }
}

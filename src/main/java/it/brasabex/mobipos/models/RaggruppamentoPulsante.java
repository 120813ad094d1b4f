/*
 * Describes a group of buttons, with id, label, template name, colours, sort order and parent id,
 * and can write itself into a JSONObject. A factory builds the bookmarks group with a reserved id
 * and a localised label.
 */
package it.brasabex.mobipos.models;

import android.content.Context;

import it.brasabex.mobipos.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RaggruppamentoPulsante {
    /**
     * Reserved id given to the bookmarks group built by Preferiti.
     */
    public static final int ID_PREFERITI = -11;
    private final int id;
    private final int ordinamento;
    private final int idPadre;
    private final String descrizione;
    private final String buttonTemplate;
    private final String background;
    private final String foregound;

    public RaggruppamentoPulsante(int id, String descrizione, String buttonTemplate, String background, String foregound, int ordinamento, int idPadre) {
        this.id = id;
        this.descrizione = descrizione;
        this.buttonTemplate = buttonTemplate;
        this.ordinamento = ordinamento;
        this.background = background;
        this.foregound = foregound;
        this.idPadre = idPadre;
    }

    public static RaggruppamentoPulsante Preferiti(Context context) {
        // The bookmarks group uses template "BOOKMARKS", empty colours and 0 for order and parent,
        // so getForegound reports black for it.
        return new RaggruppamentoPulsante(ID_PREFERITI, context.getString(R.string.bookmarks), "BOOKMARKS", "", "", 0, 0);
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getButtonTemplate() {
        return buttonTemplate;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public String getBackground() {
        return background;
    }

    public String getForegound() {
        // An empty foreground falls back to black; the stored field stays empty.
        if (foregound.isEmpty())
            return "#000000";
        return foregound;
    }

    public int getIdPadre() {
        return idPadre;
    }

    /**
     * Writes Foreground through getForegound, so an empty colour becomes "#000000", while
     * Background is written exactly as stored, possibly empty.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("Id", getId());
        data.put("Descrizione", getDescrizione());
        data.put("ButtonTemplate", getButtonTemplate());
        data.put("Ordinamento", getOrdinamento());
        data.put("Background", getBackground());
        data.put("Foreground", getForegound());
        data.put("IdPadre", getIdPadre());
        return data;
    }
}

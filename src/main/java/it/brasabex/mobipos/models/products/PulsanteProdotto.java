/*
 * Describes one product button on a category grid: which product and category it belongs to, its
 * sort order, the empty-row value, its colours and a customisation kind. The colour getters fall
 * back to white background and black text when no colour was given, so the no-argument constructor
 * yields a plain button.
 */
package it.brasabex.mobipos.models.products;

import org.apache.commons.lang3.StringUtils;

public class PulsanteProdotto{
    private final int id;
    private final int idProdotto;
    private final String backgroundColour;
    private final int ordinamento;
    private final int idCategoria;
    private final int rigaVuota;
    private final String foregroundColour;
    private final int tipoPersonalizzazione;
    /**
     * These codes are the possible values of tipoPersonalizzazione. They are declared as short,
     * while the field and the constructors take an int.
     */
    public static final short tipoPersonalizzazioneNessuna = -1;
    public static final short tipoPersonalizzazioneColore = 0;
    public static final short tipoPersonalizzazioneImmagine = 1;
    public static final short tipoPersonalizzazionePaletteColori = 2;

    public PulsanteProdotto(int id, int idProdotto, String pulsanteColor, int ordinamento, int idCategoria,
                            int rigaVuota, String fontColor, int tipoPersonalizzazione) {
        this.id = id;
        this.idProdotto = idProdotto;
        this.backgroundColour = pulsanteColor;
        this.ordinamento = ordinamento;
        this.idCategoria = idCategoria;
        this.rigaVuota = rigaVuota;
        this.foregroundColour = fontColor;
        this.tipoPersonalizzazione = tipoPersonalizzazione;
    }

    public PulsanteProdotto(int idProdotto, String pulsanteColor, int ordinamento, int idCategoria,
                            int rigaVuota, String fontColor, int tipoPersonalizzazione) {
        // Buttons built without an id get id 0.
        this(0, idProdotto, pulsanteColor, ordinamento, idCategoria, rigaVuota, fontColor, tipoPersonalizzazione);
    }

    /**
     * The empty colour strings make the getters return the default colours.
     */
    public PulsanteProdotto() { this(0,"",0, 0, 0, "", 0); }

    public int getTipoPersonalizzazione() {
        return tipoPersonalizzazione;
    }

    public String getBackgroundColour() {
        // StringUtils.isEmpty is true for both null and "", so either one falls back to white. A
        // string of spaces is returned as it is.
        if (StringUtils.isEmpty(backgroundColour))
            return "#ffffff";
        else
            return backgroundColour;
    }

    public String getForegroundColour() {
        // Null or an empty string falls back to black, the same rule as the background.
        if (StringUtils.isEmpty(foregroundColour))
            return "#000000";
        else
            return foregroundColour;
    }

    public int getRigaVuota() {
        return rigaVuota;
    }

    public int getId() {
        return id;
    }

    public int getIdProdotto() {
        return idProdotto;
    }

    public int getOrdinamento() {
        return ordinamento;
    }

    public int getIdCategoria() {
        return idCategoria;
    }
}

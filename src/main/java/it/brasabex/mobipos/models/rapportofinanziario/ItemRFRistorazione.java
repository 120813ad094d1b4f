/*
 * Holds one row per room or service type: a total, a receipt count, a percentage and an average,
 * plus cover figures set after construction. getDescrizione turns the room id and tipo into a
 * localized label, using the passed room list to find a name. The averages are rounded to two
 * decimals, half up, through Precision; valorePercentuale is returned as passed.
 */
package it.brasabex.mobipos.models.rapportofinanziario;

import android.content.Context;

import com.google.common.collect.Iterables;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.Sala;
import it.brasabex.utilslibrary.Precision;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ItemRFRistorazione {

    private final long idSala;
    private final String tipo;
    private final double mediaValore;
    private final double valorePercentuale;
    /**
     * totaleCoperti and numCoperti are the only mutable fields. They start at zero and are filled
     * through their setters after construction.
     */
    private double totaleCoperti;
    private final float totale;
    private final int numScontrini;
    private int numCoperti;

    public ItemRFRistorazione(long idSala, String tipo, float totale, int numScontrini, double valorePercentuale, double mediaValore){
        this.idSala = idSala;
        this.tipo = tipo;
        this.mediaValore = mediaValore;
        this.valorePercentuale = valorePercentuale;
        this.totale = totale;
        this.numScontrini = numScontrini;
        this.totaleCoperti = 0.0;
        this.numCoperti = 0;
    }

    /**
     * An id of 0 with tipo "A" or "B", in any case, picks a fixed string; every other combination
     * is treated as a room. tipo must be non-null when idSala is 0, since equalsIgnoreCase is
     * called on it.
     */
    public String getDescrizione(Context context, ArrayList<Sala> listSale) {
        if(getIdSala() == 0 && getTipo().equalsIgnoreCase("A"))
            return context.getString(R.string.takeAway1);
        else if(getIdSala() == 0 && getTipo().equalsIgnoreCase("B"))
            return context.getString(R.string.banco);
        else{
            // Takes the first Sala whose id matches, or null when none does. With no match the
            // label falls back to the numeric id, so room 7 gives the sala string followed by " :
            // 7".
            Sala s = Iterables.find(listSale, sala -> sala.getId() == getIdSala(), null);
            return (s != null ? context.getString(R.string.sala) + " : " + s.getDescrizione() : context.getString(R.string.sala) + " : " + getIdSala());
        }
    }

    public long getIdSala() {
        return idSala;
    }

    public String getTipo() {
        return tipo;
    }

    public float getTotale() {
        return totale;
    }

    public double getValorePercentuale() {
        return valorePercentuale;
    }

    public double getMediaValore() {
        return Precision.round(mediaValore, 2, BigDecimal.ROUND_HALF_UP);
    }

    public int getNumScontrini() {
        return numScontrini;
    }

    public int getNumCoperti() {
        return numCoperti;
    }

    public void setNumCoperti(int numCoperti) {
        this.numCoperti = numCoperti;
    }

    public double getTotaleCoperti() {
        return totaleCoperti;
    }

    public void setTotaleCoperti(double totaleCoperti) {
        this.totaleCoperti = totaleCoperti;
    }

    /**
     * The zero check avoids a float division by zero, which would give Infinity. Otherwise the
     * float total is divided by the count in float arithmetic and then rounded: a total of 100.0
     * over 3 covers gives 33.33.
     */
    public double getMediaValorePerCoperti() {
        if(numCoperti == 0)
            return 0.0;
        else
            return Precision.round(getTotale() / numCoperti, 2, BigDecimal.ROUND_HALF_UP);
    }
}

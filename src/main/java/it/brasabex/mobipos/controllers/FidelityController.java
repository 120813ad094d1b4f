/*
 * Maps the text labels of the fidelity-card generation methods to numeric codes and back. One
 * method turns a chosen label into a code, and the other builds the list of allowed labels from a
 * restriction value.
 */
package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.mobipos.R;

public class FidelityController {

    /**
     * Codes returned by getMetodoGenerazioneFidelityByStringAdapter: manual 3, automatic 1,
     * pre-generated 5.
     */
    public final static short METODO_GENERAZIONE_MANUALE = 3;
    public final static short METODO_GENERAZIONE_AUTOMATICO = 1;
    public final static short METODO_PRE_GENERATO = 5;

    /**
     * Compares value with the three localized labels, ignoring case. Any other text falls back to
     * METODO_PRE_GENERATO, and value must not be null.
     */
    public static int getMetodoGenerazioneFidelityByStringAdapter(Context context,String value){
        if (value.equalsIgnoreCase(context.getString(R.string.tipoGenerazioneFidAuto)))return METODO_GENERAZIONE_AUTOMATICO;
        else if (value.equalsIgnoreCase(context.getString(R.string.tipoGenerazioneFidPre)))return METODO_PRE_GENERATO;
        else if (value.equalsIgnoreCase(context.getString(R.string.tipoGenerazioneFidManuale)))return METODO_GENERAZIONE_MANUALE;
        return METODO_PRE_GENERATO;
    }

    /**
     * Each case value equals the sum of the codes of the labels it returns, e.g. 8 = 5 + 3 gives
     * pre-generated and manual, and 9 = 5 + 3 + 1 gives all three. Any other value offers only
     * pre-generated.
     */
    public static String[] getAdapterMetodoGenerazioneFidelityByRestrizionePV(int restrizionePV, Context context){
        switch (restrizionePV){
            case 1:
                return new String[]{context.getString(R.string.tipoGenerazioneFidAuto)};
            case 3:
                return new String[]{context.getString(R.string.tipoGenerazioneFidManuale)};
            case 6:
                return new String[]{context.getString(R.string.tipoGenerazioneFidPre),context.getString(R.string.tipoGenerazioneFidAuto)};
            case 4:
                return new String[]{context.getString(R.string.tipoGenerazioneFidManuale),context.getString(R.string.tipoGenerazioneFidAuto)};
            case 8:
                return new String[]{context.getString(R.string.tipoGenerazioneFidPre),context.getString(R.string.tipoGenerazioneFidManuale)};
            case 9:
                return new String[]{context.getString(R.string.tipoGenerazioneFidPre), context.getString(R.string.tipoGenerazioneFidAuto), context.getString(R.string.tipoGenerazioneFidManuale)};
            default:
                return new String[]{context.getString(R.string.tipoGenerazioneFidPre)};
        }
    }
}

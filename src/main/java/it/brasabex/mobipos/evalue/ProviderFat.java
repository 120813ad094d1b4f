/*
 * Providers selectable by integer code, with per-provider checks and localized strings.
 */
package it.brasabex.mobipos.evalue;

import android.content.Context;

import it.brasabex.mobipos.R;

public enum ProviderFat {
    DISATTIVO,
    FAT_ONCLICK,
    FAT_CON_ME,
    FAC_HELLO;

    /**
     * 1 to 3 map to the constant with that ordinal; 0 and every other value give DISATTIVO.
     */
    public static ProviderFat fromInt(int val) {
        switch (val) {
            case 1: return ProviderFat.FAT_ONCLICK;
            case 2: return ProviderFat.FAT_CON_ME;
            case 3: return ProviderFat.FAC_HELLO;
        }
        return ProviderFat.DISATTIVO;
    }

    /**
     * True only for FAT_ONCLICK and FAT_CON_ME; FAC_HELLO and DISATTIVO give false.
     */
    public boolean isCheckCrediti() {
        switch (this) {
            case FAT_ONCLICK: case FAT_CON_ME: return true;
        }
        return false;
    }


    /**
     * FAC_HELLO and DISATTIVO have no case and return an empty string; getNameContratto covers
     * FAC_HELLO too, leaving only DISATTIVO empty there.
     */
    public String getCodUnivoco(Context context) {
        switch (this) {
            case FAT_CON_ME: return context.getString(R.string.CUFatturaConMe);
            case FAT_ONCLICK: return context.getString(R.string.CUFatturaOnClick);
        }
        return "";
    }

    public String getNameContratto(Context context) {
        switch (this) {
            case FAT_CON_ME: return context.getString(R.string.contrattoFatturaConMe);
            case FAT_ONCLICK: return context.getString(R.string.contrattoFatturaOnClick);
            case FAC_HELLO: return context.getString(R.string.contrattoFatcturHello);
        }
        return "";
    }
}

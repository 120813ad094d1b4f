/*
 * Lists the supported scale models, each with a numeric id, a description, a short model code and
 * a default maximum PLU count. Besides the id lookup, it supplies per-model values: the default
 * network port, the PLU codes that are not allowed, and the PLU limit, which can be overridden
 * through a preference.
 */
package it.brasabex.mobipos.models.bilance;

import android.content.Context;

import it.brasabex.mobipos.models.model.ModelloBase;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public enum ModelloBaseBilancia implements ModelloBase
{
    NESSUNA(0,"Nessuna","N",0),
    WAAGE(2,"Checkout02-waage","WAAGE",0),
    HELMAC(3, "Helmac-Trasferimento Plu (escluso plus) ","HELMAC",3000);

    private final String desc;
    private final String modello;
    private final int id;
    private final long maxPlu;

    ModelloBaseBilancia(int id, String desc, String modello, long maxPlu)
    {
        this.desc = desc;
        this.modello = modello;
        this.id = id;
        this.maxPlu = maxPlu;
    }

    /**
     * Only ids 2 and 3 map to a real model. For example, 1, 0 or any unknown id all return
     * NESSUNA.
     */
    public static ModelloBaseBilancia getModelloById(int id)
    {
        switch (id)
        {
            case 2:
                return WAAGE;
            case 3:
                return HELMAC;
            default:
                return NESSUNA;
        }
    }

    public int getId()
    {
        return id;
    }

    public String getDescrizione() { return desc; }

    /**
     * Only HELMAC has a port (20410); every other model returns 0.
     */
    public int getPorta()
    {
        switch (this)
        {
            case HELMAC:
                return 20410;
        }
        return 0;
    }

    public boolean isConfigured()
    {
        // Every model except NESSUNA counts as configured.
        return !this.equals(NESSUNA);
    }

    public boolean isHelmac() { return this.equals(HELMAC); }

    public String getModello()
    {
        return modello;
    }

    public String getDesc()
    {
        return desc;
    }


    public boolean isWaage()
    {
        return this.equals(WAAGE);
    }

    /**
     * Returns a new list on each call, so callers can change it. For any model other than HELMAC
     * the result is null, not an empty list.
     */
    public ArrayList<String> pluNonValidi()
    {
        switch (this)
        {
            case HELMAC:
                return new ArrayList<>(Arrays.asList("0000","9999","9998"));
            default:
                return null;
        }
    }

    public long getMaxPlu(Context context)
    {
        // The PLU_BILANCIA preference wins when it is set; otherwise the enum's own limit is used,
        // for example 3000 for HELMAC and 0 for the others.
        return (long) Utils.LoadPreferences("PLU_BILANCIA",context, "long", getMaxPlu());
    }

    public long getMaxPlu()
    {
        return this.maxPlu;
    }
}

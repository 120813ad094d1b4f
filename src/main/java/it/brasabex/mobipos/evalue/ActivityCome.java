/*
 * Maps each origin to an activity class: getActivity returns GestioneSaleActivity for GESTIONESALE
 * and TavoloActivity for everything else, including TAVOLO.
 */
package it.brasabex.mobipos.evalue;

import it.brasabex.mobipos.activities.GestioneSaleActivity;
import it.brasabex.mobipos.activities.TavoloActivity;

public enum ActivityCome {
    TAVOLO,
    GESTIONESALE;

    public Class<?> getActivity(){
        switch (this) {
            case GESTIONESALE:
                return GestioneSaleActivity.class;
            case TAVOLO:
            default:
                return TavoloActivity.class;
        }
    }
}

/*
 * Drawer configuration that takes no password argument. It offers power off, restart, status check
 * and, for cashiers allowed to unlock, an unlock action. Its enum starts with SPEGNI, so its
 * ordinals differ from those of the other drawer enums.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class VneConfiguration extends AbstractDrawerConfiguration {

    public VneConfiguration(ModelloCassetto modelloCassetto, String ip, int functionDrawer, int usaAltroPagamenti) {
        super(modelloCassetto, ip, "", functionDrawer, usaAltroPagamenti);
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        ArrayList<ChoiceModel> values = new ArrayList<>();
        for (DrawerFeatures t : DrawerFeatures.values()) {
            // UNLOCK is listed only when c.isSbloccaCassetto() is true. The list is SPEGNI 0,
            // RIAVVIO 1 and CHECKSTATO 2, plus UNLOCK 3 when allowed.
            if (t.equals(DrawerFeatures.UNLOCK) && !c.isSbloccaCassetto())
                continue;

            // Each choice carries the constant's ordinal, so reordering the constants changes the
            // stored choice values.
            values.add(new ChoiceModel(t.getName(), t.ordinal()));
        }
        return values;
    }

    public enum DrawerFeatures {
        SPEGNI,
        RIAVVIO,
        CHECKSTATO,
        UNLOCK;

        public int getName() {
            switch (this) {
                case SPEGNI:
                    return R.string.spegni;

                case RIAVVIO:
                    return R.string.reload;

                case CHECKSTATO:
                // Default shares the CHECKSTATO label here, but in getLoading it shares the UNLOCK
                // loading message.
                default:
                    return R.string.checkStatus;

                case UNLOCK:
                    return R.string.sbloccaDrawer;
            }
        }

        public int getLoading() {
            switch (this) {
                case SPEGNI:
                    return R.string.drawerPoweOffLoading;

                case RIAVVIO:
                    return R.string.drawerReloadLoading;

                case CHECKSTATO:
                    return R.string.drawerStatusLoading;

                case UNLOCK:
                default:
                    return R.string.loadingSbloccaDrawer;
            }
        }

    }

}

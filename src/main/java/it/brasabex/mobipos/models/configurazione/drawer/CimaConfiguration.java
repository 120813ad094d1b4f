/*
 * Drawer configuration that reads its app id from the password slot. It offers reset, status check
 * and, for cashiers allowed to unlock the drawer, unlock. Each enum constant supplies a label and
 * a loading message as string resources.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class CimaConfiguration extends AbstractDrawerConfiguration {

    public CimaConfiguration(ModelloCassetto modelloCassetto, String ip, String password, int functionDrawer, int usaAltroPagamenti) {
        super(modelloCassetto, ip, password, functionDrawer, usaAltroPagamenti);
    }

    public String getAppId() {
        // The app id is kept in the base class password field.
        return getPassword();
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        ArrayList<ChoiceModel> values = new ArrayList<>();
        for (DrawerFeatures t : DrawerFeatures.values()) {
            // UNLOCK (ordinal 2) is listed only when c.isSbloccaCassetto() is true, so a cashier
            // without that flag sees only RESET and CHECKSTATO.
            if (t.equals(DrawerFeatures.UNLOCK) && !c.isSbloccaCassetto())
                continue;

            values.add(new ChoiceModel(t.getName(), t.ordinal()));
        }
        return values;
    }

    public enum DrawerFeatures {
        RESET,
        CHECKSTATO,
        UNLOCK;

        public int getName() {
            switch (this) {
                case RESET:
                    return R.string.resetCash;

                case CHECKSTATO:
                // Default shares the CHECKSTATO branch, so a constant without its own case gets
                // the status label. The order of cases does not affect matching.
                default:
                    return R.string.checkStatus;

                case UNLOCK:
                    return R.string.sbloccaDrawer;
            }
        }

        public int getLoading() {
            switch (this) {
                case RESET:
                    return R.string.loadingResettingDrawer;

                case CHECKSTATO:
                default:
                    return R.string.drawerStatusLoading;

                case UNLOCK:
                    return R.string.loadingSbloccaDrawer;
            }
        }
    }

}

/*
 * Drawer configuration that adds a username to the shared settings and always offers four actions:
 * reset, restart, status check and power off. Each action maps to a label and a loading message as
 * string resources.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class SafeMoneyConfiguration extends AbstractDrawerConfiguration {
    private final String userName;

    public SafeMoneyConfiguration(ModelloCassetto modelloCassetto, String ip, String password, String userName, int functionDrawer, int usaAltroPagamenti) {
        super(modelloCassetto, ip, password, functionDrawer, usaAltroPagamenti);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        ArrayList<ChoiceModel> values = new ArrayList<>();
        // Nothing is filtered here: the cashier argument is ignored, so every constant is listed
        // with its ordinal, from RESET 0 through SPEGNI 3.
        for (DrawerFeatures t : DrawerFeatures.values())
            values.add(new ChoiceModel(t.getName(), t.ordinal()));
        return values;
    }

    public enum DrawerFeatures {
        RESET,
        RIAVVIO,
        CHECKSTATO,
        SPEGNI;

        public int getName() {
            switch (this) {
                case RESET:
                    return R.string.resetCash;

                case RIAVVIO:
                    return R.string.reload;

                // SPEGNI is declared last among the constants, but the order of cases in the
                // switch does not affect matching.
                case SPEGNI:
                    return R.string.spegni;

                case CHECKSTATO:
                // CHECKSTATO shares the default branch, so any unmatched constant gets the status
                // label.
                default:
                    return R.string.checkStatus;
            }
        }

        public int getLoading() {
            switch (this) {
                case RESET:
                    return R.string.loadingResettingDrawer;

                case RIAVVIO:
                    return R.string.drawerReloadLoading;

                case SPEGNI:
                    return R.string.drawerPoweOffLoading;

                case CHECKSTATO:
                // In the same way, any unmatched constant gets the status loading message.
                default:
                    return R.string.drawerStatusLoading;

            }
        }
    }

}

/*
 * Drawer configuration whose action menu is built from an enum with a single constant, so it
 * always offers only the reset action.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class CashMaticConfiguration extends AbstractDrawerConfiguration {

    public CashMaticConfiguration(ModelloCassetto modelloCassetto, String ip, String password, int functionDrawer, int usaAltroPagamenti) {
        super(modelloCassetto, ip, password, functionDrawer, usaAltroPagamenti);
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        ArrayList<ChoiceModel> values = new ArrayList<>();
        for (DrawerFeatures t : DrawerFeatures.values())
            values.add(new ChoiceModel(t.getName(), t.ordinal()));
        return values;
    }

    public enum DrawerFeatures {
        RESET;

        public int getName() {
            switch (this) {
                case RESET:
                // RESET and default share one branch, so any constant added later without its own
                // case gets the reset label.
                default:
                    return R.string.resetCash;
            }
        }
    }

}

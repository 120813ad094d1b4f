/*
 * Drawer configuration that adds a port, username, heartbeat and a fondoGlory flag to the shared
 * settings. Its action menu filters an enum of five actions by the cashier's unlock flag and hides
 * one action entirely.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class GloryConfiguration extends AbstractDrawerConfiguration {
    private final int porta;
    private final String username;
    private final int heartbeat;
    private final boolean fondoGlory;

    public GloryConfiguration(ModelloCassetto modelloCassetto, String ip, int porta, String username, String password, int heartbeat, int functionDrawer, boolean fondoGlory, int usaAltroPagamenti) {
        super(modelloCassetto, ip, password, functionDrawer, usaAltroPagamenti);
        this.porta = porta;
        this.username = username;
        this.heartbeat = heartbeat;
        this.fondoGlory = fondoGlory;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public int getPorta() {
        return porta;
    }

    public boolean isFondoGlory() {
        return fondoGlory;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        ArrayList<ChoiceModel> values = new ArrayList<>();
        for (DrawerFeatures t : DrawerFeatures.values()) {
            // UNLOCK appears only for cashiers with isSbloccaCassetto. The cashier is read only
            // when the loop reaches this constant.
            if (t.equals(DrawerFeatures.UNLOCK) && !c.isSbloccaCassetto())
                continue;

            // VERIFY_COLLECT is always skipped, so it is never offered in the menu, even though it
            // keeps a label and a loading message.
            if (t.equals(DrawerFeatures.VERIFY_COLLECT))
                continue;

            // Ordinals are kept as the choice values. With the unlock flag the list is RESET 0,
            // RIAVVIO 1, CHECKSTATO 2 and UNLOCK 3; without it, UNLOCK is absent.
            values.add(new ChoiceModel(t.getName(), t.ordinal()));
        }
        return values;
    }

    public enum DrawerFeatures {
        RESET,
        RIAVVIO,
        CHECKSTATO,
        UNLOCK,
        VERIFY_COLLECT;

        public int getName() {
            switch (this) {
                case RESET:
                    return R.string.resetCash;

                case RIAVVIO:
                    return R.string.reload;

                case CHECKSTATO:
                    return R.string.checkStatus;

                case UNLOCK:
                    // Uses the sblocca string, unlike the sbloccaDrawer label used by the other
                    // configurations.
                    return R.string.sblocca;

                case VERIFY_COLLECT:
                // VERIFY_COLLECT and default reuse the status-check label. Only their loading
                // message, drawerCheckOutLoading, differs from CHECKSTATO.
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

                case CHECKSTATO:
                    return R.string.drawerStatusLoading;

                case UNLOCK:
                    return R.string.loadingSbloccaDrawer;

                case VERIFY_COLLECT:
                default:
                    return R.string.drawerCheckOutLoading;
            }
        }
    }

}

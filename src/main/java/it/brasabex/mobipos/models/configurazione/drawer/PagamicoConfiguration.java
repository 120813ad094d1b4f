/*
 * Drawer configuration that can also act as a bank POS terminal on the same address. The
 * posBancario flag decides whether getPosCf builds a PagAmicoPos from the IP, port and receipt
 * setting. The same flag decides which POS actions appear in the feature menu. A zero port falls
 * back to the library default.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.configurazione.pos.PagAmicoPos;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.pagaamicolibrary.protocol.PagAmico;

import java.util.ArrayList;

public class PagamicoConfiguration extends AbstractDrawerConfiguration {
    private final boolean posBancario;
    private final int ricevutePos;
    private final int porta;

    public PagamicoConfiguration(ModelloCassetto modelloCassetto, String ip, String password, int porta, int functionDrawer, boolean posBancario, int ricevutePos, int usaAltroPagamenti) {
        super(modelloCassetto, ip, password, functionDrawer, usaAltroPagamenti);
        this.posBancario = posBancario;
        this.ricevutePos = ricevutePos;
        this.porta = porta;
    }

    public PagAmicoPos getPosCf() {
        // Returns null when posBancario is false, so callers must check the result before using
        // the POS configuration.
        if (isPosBancario())
            return new PagAmicoPos(getIp(), getPorta(), getRicevutePos());
        else
            return null;
    }

    public boolean isPosBancario() {
        return posBancario;
    }

    public int getRicevutePos() {
        return ricevutePos;
    }

    public int getPorta() {
        // Zero means unset: getPorta then returns PagAmico.DEFUALT_PORT_CASSETTO, and getPosCf
        // uses this value too.
        return porta == 0 ? PagAmico.DEFUALT_PORT_CASSETTO : porta;
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        ArrayList<ChoiceModel> values = new ArrayList<>();
        for (DrawerFeatures t : DrawerFeatures.values()) {
            // Without a bank POS, the four POS actions are skipped, which leaves RESET (0) and
            // RIAVVIA (1). With a bank POS, all six actions are offered with ordinals 0 to 5.
            if (!isPosBancario() && (t.equals(DrawerFeatures.RIAVVIA_POS) || t.equals(DrawerFeatures.CHIUSURA_POS) || t.equals(DrawerFeatures.PRIMO_DLL) || t.equals(DrawerFeatures.ULTIMA_OP_POS)))
                continue;
            values.add(new ChoiceModel(t.getName(), t.ordinal()));
        }
        return values;
    }

    public enum DrawerFeatures {
        RESET,
        RIAVVIA,
        RIAVVIA_POS,
        CHIUSURA_POS,
        PRIMO_DLL,
        ULTIMA_OP_POS;

        public int getName() {
            switch (this) {
                case RESET:
                    return R.string.resetCash;

                case RIAVVIA:
                    return R.string.reload;

                case RIAVVIA_POS:
                    return R.string.riavviaPos;

                case CHIUSURA_POS:
                    return R.string.closePos;

                case PRIMO_DLL:
                    return R.string.primoDll;

                case ULTIMA_OP_POS:
                    return R.string.stampaUltOpPos;

                // Not reached by the current constants, since each one has its own case. Any new
                // constant would get the reset label.
                default:
                    return R.string.resetCash;
            }
        }

        /**
         * Named getLoadingStr here, unlike getLoading in the other drawer enums. It returns the
         * string resource shown while the action runs.
         */
        public int getLoadingStr() {
            switch (this) {
                case RESET:
                    return R.string.drawerResetLoading;

                case RIAVVIA:
                    return R.string.drawerReloadLoading;

                case RIAVVIA_POS:
                    return R.string.drawerPosReloadLoading;

                case CHIUSURA_POS:
                    return R.string.loadingclosePos;

                case PRIMO_DLL:
                    return R.string.loadingDll;

                case ULTIMA_OP_POS:
                    return R.string.printLastOpPos;

                // A constant without its own case would show the POS restart loading message.
                default:
                    return R.string.drawerPosReloadLoading;
            }
        }

    }

}

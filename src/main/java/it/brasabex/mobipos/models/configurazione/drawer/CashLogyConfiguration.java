/*
 * Drawer configuration that adds a port and exposes the password slot as a description. It turns
 * off both the action menu and negative-total opening.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public class CashLogyConfiguration extends AbstractDrawerConfiguration {
    private final int porta;

    public CashLogyConfiguration(ModelloCassetto modelloCassetto, String ip, String pwd, int porta, int functionDrawer, int usaAltroPagamenti) {
        super(modelloCassetto, ip, pwd, functionDrawer, usaAltroPagamenti);
        this.porta = porta;
    }

    public String getDesc() {
        // The description is stored in the base class password field.
        return getPassword();
    }

    public int getPorta() {
        return porta;
    }

    @Override
    public boolean haveDrawerFeatures() {
        return false;
    }

    @Override
    public boolean isApertureTotaleNegativo() {
        return false;
    }

    @Override
    public ArrayList<ChoiceModel> getDrawerFeatures(Cassiere c) {
        // Always empty, which matches haveDrawerFeatures returning false.
        return new ArrayList<>();
    }
}

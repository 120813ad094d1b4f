/*
 * Holds the settings that every cash drawer configuration shares: model, IP, password and two
 * option codes decoded into enums. Subclasses add their own device fields. Each subclass builds
 * its own menu of drawer actions through getDrawerFeatures, using the cashier passed in.
 */
package it.brasabex.mobipos.models.configurazione.drawer;

import it.brasabex.mobipos.evalue.FunctionDrawerType;
import it.brasabex.mobipos.evalue.RichiestaOpType;
import it.brasabex.mobipos.models.ChoiceModel;
import it.brasabex.mobipos.models.model.ModelloCassetto;
import it.brasabex.mobipos.models.users.Cassiere;

import java.util.ArrayList;

public abstract class AbstractDrawerConfiguration {
    protected ModelloCassetto modelloCassetto;
    protected String ip;
    protected String password;
    protected FunctionDrawerType functionDrawer;
    protected RichiestaOpType usaAltroPagamenti;

    public AbstractDrawerConfiguration(ModelloCassetto modelloCassetto, String ip, String password, int functionDrawer, int usaAltroPagamenti) {
        this.modelloCassetto = modelloCassetto;
        this.ip = ip;
        this.password = password;
        // The ints are enum ordinals. A code outside the constant range throws
        // ArrayIndexOutOfBoundsException, and reordering FunctionDrawerType or RichiestaOpType
        // changes what stored codes mean.
        this.functionDrawer = FunctionDrawerType.values()[functionDrawer];
        this.usaAltroPagamenti = RichiestaOpType.values()[usaAltroPagamenti];
    }

    public ModelloCassetto getModelloCassetto() {
        return modelloCassetto;
    }

    public String getIp() {
        return ip;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAbbinaFunzioneApriCassetto() {
        // TUTTE_OPERAZIONI turns on both this check and isApertureTotaleNegativo.
        return functionDrawer.equals(FunctionDrawerType.APRI_CASSETTO) || functionDrawer.equals(FunctionDrawerType.TUTTE_OPERAZIONI);
    }

    public boolean isApertureTotaleNegativo() {
        return functionDrawer.equals(FunctionDrawerType.IMPORTO_NEGATIVO_VENDITA) || functionDrawer.equals(FunctionDrawerType.TUTTE_OPERAZIONI);
    }

    /**
     * Subclasses that have no action menu override this to return false.
     */
    public boolean haveDrawerFeatures() {
        return true;
    }

    public RichiestaOpType getUsaAltroPagamenti() {
        return usaAltroPagamenti;
    }

    public abstract ArrayList<ChoiceModel> getDrawerFeatures(Cassiere cassiere);
}

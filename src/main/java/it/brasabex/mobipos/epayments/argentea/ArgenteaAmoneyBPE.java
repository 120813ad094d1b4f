/*
 * Immutable holder of the connection and credential values for the A-money BPE service, filled
 * once through the constructor. ArgenteaController.writeArgenteaGiftIni reads the merchant server
 * id, key, RUPP, IP and port through these getters to fill the GCS keys of GiftCardConfig.ini.
 */
package it.brasabex.mobipos.epayments.argentea;

import it.brasabex.mobipos.models.model.ModelloBP;

public class ArgenteaAmoneyBPE {

    private final ModelloBP modelloBP;
    private final String ip;
    private final int porta;
    private final String rupp;
    private final String merchantServerId;
    private final String argenteakey;

    public ArgenteaAmoneyBPE(ModelloBP modelloBP, String ip, int porta, String rupp, String merchantServerId, String argenteakey) {
        this.modelloBP = modelloBP;
        this.ip = ip;
        this.porta = porta;
        this.rupp = rupp;
        this.merchantServerId = merchantServerId;
        this.argenteakey = argenteakey;
    }

    public ModelloBP getModelloBP() {
        return modelloBP;
    }

    public String getIp() {
        return ip;
    }

    public int getPorta() {
        return porta;
    }

    public String getRupp() {
        return rupp;
    }

    public String getMerchantServerId() {
        return merchantServerId;
    }

    public String getArgenteakey() {
        return argenteakey;
    }
}

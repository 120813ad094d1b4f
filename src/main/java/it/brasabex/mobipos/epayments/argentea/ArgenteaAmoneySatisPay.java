/*
 * Immutable set of router and receipt settings for SatisPay payments. ArgenteaController takes it
 * from the POS configuration and uses the router IP and port, the RUPP and the QR code flag as
 * values of MONETICA.INI.
 */
package it.brasabex.mobipos.epayments.argentea;

public class ArgenteaAmoneySatisPay {

    /**
     * Costante che serve per identificare il pagamento SatisPay
     */
    public static int PAGAMENTO_SATISPAY = 4;

    private final String ipRouter;
    private final int portaRouterPos;
    private final String RUPP;
    private final int qrcode;
    private final int copie;

    public ArgenteaAmoneySatisPay(String ipRouter, int portaRouterPos, String RUPP, int qrcode, int copie) {
        this.ipRouter = ipRouter;
        this.portaRouterPos = portaRouterPos;
        this.RUPP = RUPP;
        this.qrcode = qrcode;
        this.copie = copie;
    }

    public int getCopie() {
        return copie;
    }

    public String getIpRouter() {
        return ipRouter;
    }

    public String getRUPP() {
        return RUPP;
    }

    public int getPortaRouterPos() {
        return portaRouterPos;
    }

    public int getQrcode() {
        return qrcode;
    }
}

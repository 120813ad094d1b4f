/*
 * Writes the two INI files MONETICA.INI and GiftCardConfig.ini into the EPP2 folder on external
 * storage. The values come from the till's POS terminal configuration, its ArgenteaAmoneySatisPay
 * settings and its ArgenteaAmoneyBPE settings. The constructor captures these three sources once
 * from the PuntoCassa. Each writer method then rebuilds its file from scratch, logs any exception
 * and returns false. Where a source is null, each key gets an empty value or a fixed default
 * instead, so the writers share no state besides these fields and can be called in either order.
 */
package it.brasabex.mobipos.epayments.argentea;

import android.os.Environment;

import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.configurazione.pos.ArgenteaCF;
import it.brasabex.mobipos.models.model.ModelloPos;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.io.FileWriter;

public class ArgenteaController {

    /**
     * Single folder directly under the external storage root; both writers create it on demand and
     * place their file inside it.
     */
    public static final String CONFIGURATION_DIR = "EPP2";

    public static final String MONETICA_INI = "MONETICA.INI";

    public static final String GIFTCARD_INI = "GiftCardConfig.ini";

    /**
     * Null when the till has no Verifone VX or Ingenico Telium configuration; every read of it in
     * the writers is guarded by a null check.
     */
    private final ArgenteaCF argenteaCF;

    /**
     * May be null; only writeArgenteaGiftIni reads it, and each of its uses falls back to an empty
     * value.
     */
    private final ArgenteaAmoneyBPE argenteaAmoneyBPE;

    /**
     * Null both when there is no POS configuration and when that configuration carries no SatisPay
     * settings, so the SatisPay-derived keys then take their defaults.
     */
    private final ArgenteaAmoneySatisPay satisPay;


    public ArgenteaController(PuntoCassa cassa) {
        // Takes the first POS configuration of either supported model. If the list is empty,
        // the configuration is null and the null checks below write the default values.
        this.argenteaCF = cassa.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).isEmpty() ? null
                : (ArgenteaCF) cassa.getPosCfBy(ModelloPos.VERIFONE_VX, ModelloPos.INGENICO_TELIUM).get(0);
        // Taken from the till independently of the POS configuration, so the gift card file can
        // carry BPE values even when no POS terminal is configured.
        this.argenteaAmoneyBPE = cassa.getArgenteaAmoneyBPE();
        this.satisPay = argenteaCF != null ? argenteaCF.getSatisPay() : null;
    }

    /**
     * Rebuilds MONETICA.INI one key=value line at a time in a fixed order, returning true once the
     * file is written and closed. If any step throws, it returns false after logging.
     */
    public boolean writeArgenteaMoneticaIni(){
        try {

            // mkdir creates only the last folder of this path; if that fails, createNewFile below
            // throws and the method returns false through the catch.
            File rootFile = new File(Environment.getExternalStorageDirectory() + File.separator + CONFIGURATION_DIR);

            if(!rootFile.exists())
                rootFile.mkdir();

            File file = new File(rootFile, File.separator + MONETICA_INI);

            // Deleting and recreating the file means the append-mode writer starts on an empty
            // file, so no lines from an earlier run survive.
            if (file.exists())
                file.delete();

            file.createNewFile();

            FileWriter fw = new FileWriter(file, true);

            // The int port is formatted through %s, so an absent configuration gives "PORTA_POS="
            // with an empty value rather than a zero.
            fw.write(String.format("IP_POS=%s%s", argenteaCF != null ? argenteaCF.getIp() : "",  System.lineSeparator()));
            fw.write(String.format("PORTA_POS=%s%s", argenteaCF != null ? argenteaCF.getPorta() : "",  System.lineSeparator()));

            // The gift card server keys are left empty here; their real values go into
            // GiftCardConfig.ini.
            fw.write(String.format("IPGCS=%s", System.lineSeparator()));
            fw.write(String.format("PortGCS=%s", System.lineSeparator()));

            // Three-level fallback: the SatisPay router IP wins, then the POS terminal IP, then
            // empty. With a POS configuration but no SatisPay settings, IP1 equals IP_POS.
            fw.write(String.format("IP1=%s%s", satisPay != null ? satisPay.getIpRouter() : (argenteaCF != null ? argenteaCF.getIp() : ""),  System.lineSeparator()));
            fw.write(String.format("IP1_BU=%s%s", argenteaCF != null ? argenteaCF.getIp() : "",  System.lineSeparator()));
            fw.write(String.format("IP2=%s%s", argenteaCF != null ? argenteaCF.getIp() : "",  System.lineSeparator()));

            // Uses the SatisPay router port when present, otherwise the fixed "9000".
            fw.write(String.format("PORTA1=%s%s", satisPay != null ? satisPay.getPortaRouterPos() : "9000",  System.lineSeparator()));
            fw.write(String.format("PORTA1_BU=%s%s", "0001",  System.lineSeparator()));
            fw.write(String.format("PORTA2=%s%s", argenteaCF != null ? argenteaCF.getPorta() : "",  System.lineSeparator()));
            // A BPE port of 0 counts as unset: a configuration with getPortaBPE() == 0 writes
            // "PORTA_BPE=2571", the same as having no configuration.
            fw.write(String.format("PORTA_BPE=%s%s", argenteaCF != null && argenteaCF.getPortaBPE() != 0 ? argenteaCF.getPortaBPE() : "2571",  System.lineSeparator()));

            fw.write(String.format("SERVER1=%s%s", "S1",  System.lineSeparator()));
            fw.write(String.format("SERVER2=%s%s", "S2",  System.lineSeparator()));

            fw.write(String.format("SERIAL_PORT=%s%s", "COM1",  System.lineSeparator()));

            fw.write(String.format("RUPP=%s%s", "0000000000000000", System.lineSeparator()));

            fw.write(String.format("MERCHANT_SERVER=%s%s", "MERCHANT_SERVER_ID_PLACEHOLDER", System.lineSeparator()));
            fw.write(String.format("CHIAVE=%s%s", "CHIAVE_PLACEHOLDER", System.lineSeparator()));
            fw.write(String.format("DATI_CLIENTE=%s%s", "argentea test", System.lineSeparator()));

            fw.write(String.format("DEBUG=%s%s", "y", System.lineSeparator()));

            fw.write(String.format("IP_RICARICHE=%s%s", argenteaCF != null ? argenteaCF.getIp() : "", System.lineSeparator()));
            fw.write(String.format("PORTA_RICARICHE=%s%s", argenteaCF != null ? argenteaCF.getPorta() : "", System.lineSeparator()));
            fw.write(String.format("IP_RICARICHE_BU=%s%s", argenteaCF != null ? argenteaCF.getIp() : "", System.lineSeparator()));
            fw.write(String.format("PORTA_RICARICHE_BU=%s%s", "0001", System.lineSeparator()));

            fw.write(String.format("CHIAVE_RICARICHE=%s%s", "CHIAVE_RICARICHE_PLACEHOLDER", System.lineSeparator()));

            fw.write(String.format("MERCHANT_SERVER_RIC=%s%s", "MERCHANT_SERVER_RIC_PLACEHOLDER", System.lineSeparator()));

            // Written without String.format because it has no placeholder. Like every "SCELTE
            // POSSIBILI" or "POSSIBILI" line below, it lists options, and the key written right
            // after it holds one of them. Here that key is POS, whose values VERIFONE_VX and
            // INGENICOTELIUM both appear in the list.
            fw.write("SCELTE POSSIBILI=INGENICO3070,GEMALTO,DANETWORKS,INGENICOTELIUM,VERIFONE," +
                    "PINPAD_INTUBATA,VERIFONE_VX,CASTLES_V3_TOUCH" + System.lineSeparator());

            // Only a Verifone VX model writes VERIFONE_VX; Ingenico Telium, any other model and a
            // missing configuration all end up as INGENICOTELIUM.
            if(argenteaCF != null && argenteaCF.getModello().equals(ModelloPos.VERIFONE_VX))
                fw.write(String.format("POS=%s%s", "VERIFONE_VX", System.lineSeparator()));
            else if (argenteaCF != null && argenteaCF.getModello().equals(ModelloPos.INGENICO_TELIUM))
                fw.write(String.format("POS=%s%s", "INGENICOTELIUM", System.lineSeparator()));
            else
                //Default
                fw.write(String.format("POS=%s%s", "INGENICOTELIUM", System.lineSeparator()));

            fw.write("GRASSETTO=" + System.lineSeparator());
            fw.write("NORMALE=" + System.lineSeparator());

            fw.write(String.format("TMO_IMP=%s%s", "30", System.lineSeparator()));
            fw.write(String.format("TMO_PGB=%s%s", "180", System.lineSeparator()));
            fw.write(String.format("TMO_STN=%s%s", "60", System.lineSeparator()));
            fw.write(String.format("TMO_TOT=%s%s", "120", System.lineSeparator()));
            fw.write(String.format("TMO_CHI=%s%s", "120", System.lineSeparator()));
            fw.write(String.format("TMO_BPE=%s%s", "120", System.lineSeparator()));

            fw.write(String.format("INVIO_NACK_KO=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ABIL_CHIUS_SCON=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("TMO_ATT_CHIUS_SCON=%s%s", "05", System.lineSeparator()));
            fw.write(String.format("STAMPANTE_BACKUP=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ABIL_SCON_DETT=%s%s", "1", System.lineSeparator()));
            fw.write(String.format("SCELTE_ENC=%s%s", "TDES,DES", System.lineSeparator()));
            fw.write(String.format("ENCRYPTION_ALGO=%s%s", "DES", System.lineSeparator()));
            fw.write(String.format("SSA_NOTIFICATIONS=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("CHIUSURA_LEGACY=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("SET_SERIALNUMBER=%s%s", "0", System.lineSeparator()));
            // Option list for PROTOCOLLO_ECR, whose value 25 is taken from it. The same key name
            // appears again further down before PROVIDER_PROD_ATTIVAZIONE, so the file holds
            // duplicate keys and their position matters.
            fw.write(String.format("POSSIBILI=%s%s", "17,25", System.lineSeparator()));
            fw.write(String.format("PROTOCOLLO_ECR=%s%s", "25", System.lineSeparator()));
            fw.write(String.format("VERIFONE_PRINT_SCONTRINO=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("VERIFONE_CONFIRM_AMOUNT=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ENABLE_ESITO_OX=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ABIL_SCON_DETT_FINANZIARIO_INTUBATA=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ABIL_SCON_DETT_SERVIZIO_INTUBATA=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("DELETE_LOG_OLDER_THAN_DAYS=%s%s", "365", System.lineSeparator()));
            fw.write(String.format("TMO_PAGAMENTO_DTP=%s%s", "120", System.lineSeparator()));
            // The e-commerce RUPP comes from the SatisPay settings when present; otherwise it
            // takes the same fixed value written for RUPP.
            fw.write(String.format("RUPP_ECOMM=%s%s", satisPay != null ? satisPay.getRUPP() : "0000000000000000", System.lineSeparator()));
            fw.write(String.format("IP_SERV_BOLLETE=%s%s", argenteaCF != null ? argenteaCF.getIp() : "", System.lineSeparator()));
            fw.write(String.format("PORTA_SERV_BOLLETE=%s%s", argenteaCF != null ? argenteaCF.getPorta() : "", System.lineSeparator()));
            fw.write(String.format("ENABLED_TRANSID_VARIATION=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("SCELTE POSSIBILI=%s%s", "RS232,ETHERNET", System.lineSeparator()));
            fw.write(String.format("TIPO_SCAMBIO_IMPORTO=%s%s", "ETHERNET", System.lineSeparator()));
            fw.write(String.format("ENABLE_SIGNATURE_FLAG=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("TOTALI_CHIUSURA_SCONTRINO_INSIEME=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ENABLE_RETRY_ESITO=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("TMO_RETRY_ESITO=%s%s", "30", System.lineSeparator()));
            fw.write(String.format("ENABLE_SSL_CONNECTION_GT_INTUBATA=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("ENABLE_EVENT_LOG=%s%s", "0", System.lineSeparator()));
            fw.write(String.format("STAMPA_TICKET_ECR_PROT_17=%s%s", "1", System.lineSeparator()));
            fw.write(String.format("POSSIBILI=%s%s", "EURONET,TS", System.lineSeparator()));
            fw.write(String.format("PROVIDER_PROD_ATTIVAZIONE=%s%s", "EURONET", System.lineSeparator()));
            fw.write(String.format("IP_SERVER_NEW_PROTOCOL_EN=%s%s", "10.168.2.34", System.lineSeparator()));
            fw.write(String.format("PORTA_SERVER_NEW_PROTOCOL_EN=%s%s", "0001", System.lineSeparator()));
            fw.write(String.format("AUTH_CODE_PATTERNS=%s%s", "|AUT. N.:|,|AUT. N. |", System.lineSeparator()));
            fw.write(String.format("TMO_ACK=%s%s", "3", System.lineSeparator()));
            fw.write(String.format("BPE_PROTOCOL_V2=%s%s", "1", System.lineSeparator()));
            fw.write(String.format("IP_LOCAL_SERVICE=%s%s", "127.0.0.1", System.lineSeparator()));
            fw.write(String.format("PORT_LOCAL_SERVICE=%s%s", "40003", System.lineSeparator()));
            // The SatisPay int qrcode is written as-is; without SatisPay settings the flag is "0".
            fw.write(String.format("POS_SHOW_QRCODE=%s%s", satisPay != null ? satisPay.getQrcode() : "0", System.lineSeparator()));
            fw.write(String.format("TSP_EAN_CODE_MAPPING=%s%s", "0", System.lineSeparator()));

            // Closing marker line written after the last key.
            fw.write(String.format("[****************ENF OF FILE *********************]%s", System.lineSeparator()));

            // Flushing and closing before returning true ensures the file is complete on disk when
            // callers see success.
            fw.flush();
            fw.close();

            return true;

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }

    /**
     * Rebuilds GiftCardConfig.ini in the same way as writeArgenteaMoneticaIni: same folder, delete
     * and recreate, and false with a logged exception on failure. Most values here are fixed; only
     * the five GCS keys come from the till's BPE settings.
     */
    public boolean writeArgenteaGiftIni(){
        try {

            File rootFile = new File(Environment.getExternalStorageDirectory() + File.separator + CONFIGURATION_DIR);

            if(!rootFile.exists())
                rootFile.mkdir();

            File file = new File(rootFile, File.separator + GIFTCARD_INI);

            if (file.exists())
                file.delete();

            file.createNewFile();

            FileWriter fw = new FileWriter(file, true);

            fw.write(String.format("SERIAL_PORT=%s%s", "COM1", System.lineSeparator()));

            fw.write(String.format("TMO_CR=%s%s", "20", System.lineSeparator()));
            fw.write(String.format("TMO_SER=%s%s", "40", System.lineSeparator()));
            fw.write(String.format("TMO_DISPLAY=%s%s", "30", System.lineSeparator()));

            // Each of these five BPE values becomes empty when the till has no BPE settings; the
            // port is formatted through %s for the same reason.
            fw.write(String.format("MERCHANTSERVERGCS=%s%s", argenteaAmoneyBPE != null ? argenteaAmoneyBPE.getMerchantServerId() : "", System.lineSeparator()));
            fw.write(String.format("Key=%s%s", argenteaAmoneyBPE != null ? argenteaAmoneyBPE.getArgenteakey() : "", System.lineSeparator()));
            fw.write(String.format("RUPPGCS=%s%s", argenteaAmoneyBPE != null ? argenteaAmoneyBPE.getRupp() : "", System.lineSeparator()));
            fw.write(String.format("IPGCS=%s%s", argenteaAmoneyBPE != null ? argenteaAmoneyBPE.getIp() : "", System.lineSeparator()));
            fw.write(String.format("PortGCS=%s%s", argenteaAmoneyBPE != null ? argenteaAmoneyBPE.getPorta() : "", System.lineSeparator()));
            fw.write(String.format("SCELTE_ENC=%s%s", "TDES,DES", System.lineSeparator()));
            // This file selects TDES, while MONETICA.INI selects DES from the same option list;
            // each file carries its own choice.
            fw.write(String.format("ENCRYPTION_ALGO=%s%s", "TDES", System.lineSeparator()));
            fw.write(String.format("TERMID=%s%s", "90000001", System.lineSeparator()));

            // Option lists pair with the key that follows, as in MONETICA.INI: SSB, SI and
            // BUONO_CHIARO are each taken from the list just before them.
            fw.write(String.format("SCELTE POSSIBILI=%s%s", "EURONET,SSB,EPIPOLIISO,STORE2GIFT,ARGENTEA_GIFT,EPIPOLI", System.lineSeparator()));

            fw.write(String.format("GIFTCARDSERVICE=%s%s", "SSB", System.lineSeparator()));

            fw.write(String.format("SCELTE POSSIBILI=%s%s", "SI,NO", System.lineSeparator()));

            fw.write(String.format("ARGENTEA_BUONO=%s%s", "SI", System.lineSeparator()));

            fw.write(String.format("SCELTE POSSIBILI=%s%s", "VERIFONE,BUONO_CHIARO", System.lineSeparator()));

            fw.write(String.format("BUONO_SERVICE=%s%s", "BUONO_CHIARO", System.lineSeparator()));

            fw.write(String.format("DEBUG=%s%s", "y", System.lineSeparator()));

            fw.write(String.format("SKIP_RUPP_CHECK=%s%s", "1", System.lineSeparator()));

            fw.write(String.format("EAN_GIFT_WHITELIST=%s%s", "1", System.lineSeparator()));

            fw.flush();
            fw.close();

            return true;

        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            return false;
        }
    }

}

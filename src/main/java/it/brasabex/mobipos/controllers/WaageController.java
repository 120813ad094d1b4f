package it.brasabex.mobipos.controllers;

import android.content.Context;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.PuntoCassa;
import it.brasabex.mobipos.models.bilance.ModelBilancia;
import it.brasabex.mobipos.models.cards.fidelity.FidelitySaleObject;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.models.products.PromozioneProdotto;
import it.brasabex.mobipos.models.waage.WaageResponse;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Precision;
import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.math.BigDecimal;

/**
 * The Checkout02 ("waage") scale of the till, reached over TCP at the scale address and port of
 * the till, in the frames of the weighing dialogs (ProductPesoImportAbstractDialog,
 * NewEditProductCloudDialog): each command is 0x7F and a command byte, followed by its data and
 * CR LF when it has some, and the scale answers one line. The weight (0x7E) comes as five digits,
 * kilograms and grams (01235), and one checksum digit (Utils.waageChecksum); the till answers
 * 0x7F 0x00 when the checksum is right, 0x7F 0x01 when it is not, with no answer. The scale's
 * errors are E01 to E09. The display takes a text (0x69) and the price (0x77, six digits with the
 * cents). The other commands: the weight on the pan as tare (0x74, answered like a weight), clear
 * the tare (0x63), zero (0x7A), lock (0x62) and unlock (0x73) the tare, a preset tare locked (0x70,
 * five digits like a weight). Before a weight the till waits the settling time of the scale (ms).
 * The answer becomes a WaageResponse whose message is COMPLETED (with the weight, or the line the
 * scale answered) or the error, as the weighing dialogs name it.
 */
public class WaageController {
    public static final String COMPLETED = "COMPLETED";
    public static final String NOT_CONFIGURED = "NOT_CONFIGURED";
    public static final String INVALID_CHECKSUM = "INVALID_CHECKSUM";
    public static final String EXCEPTION = "EXCEPTION";

    private static final int CMD = 0x7F, PESO = 0x7E, CRC_OK = 0x00, CRC_KO = 0x01, DISPLAY_TESTO = 0x69, DISPLAY_PREZZO = 0x77,
            TARA = 0x74, CLEAR_TARA = 0x63, ZERO = 0x7A, BLOCCA_TARA = 0x62, SBLOCCA_TARA = 0x73, TARA_PREIMPOSTATA = 0x70;
    private static final int TIMEOUT = 7000;

    private final Context mContext;

    private interface Scambio {
        WaageResponse esegui(DataOutputStream out, BufferedReader in) throws IOException;
    }

    public WaageController(Context context) {
        this.mContext = context;
    }

    /**
     * The weight on the pan becomes the tare; the answer is that weight.
     */
    public WaageResponse setTara(PuntoCassa pc) {
        return send(pc, true, (out, in) -> peso(out, in, TARA));
    }

    public WaageResponse clearTara(PuntoCassa pc) {
        return send(pc, false, (out, in) -> comando(out, in, CLEAR_TARA, null));
    }

    public WaageResponse setZeroBalance(PuntoCassa pc) {
        return send(pc, false, (out, in) -> comando(out, in, ZERO, null));
    }

    /**
     * bloccaTara is the lock the tare has now (the counter passes its TaraObj.isBloccaTara()): a
     * locked tare is unlocked, an unlocked one locked, as BloccaSbloccaTaraWorker then shows.
     */
    public WaageResponse sbloccaTara(PuntoCassa pc, boolean bloccaTara) {
        return send(pc, false, (out, in) -> comando(out, in, bloccaTara ? SBLOCCA_TARA : BLOCCA_TARA, null));
    }

    /**
     * Sets a preset tare (kg) and locks it.
     */
    public WaageResponse setAndBloccaTaraPreimpostata(PuntoCassa pc, double tara) {
        return send(pc, false, (out, in) -> comando(out, in, TARA_PREIMPOSTATA, StringUtils.leftPad(String.valueOf(Math.round(tara * 1000)), 5, "0")));
    }

    public WaageResponse writeSubtotalOnDisplay(PuntoCassa pc, double totale) {
        return send(pc, false, (out, in) -> {
            comando(out, in, DISPLAY_TESTO, mContext.getString(R.string.subtotalLower));
            return comando(out, in, DISPLAY_PREZZO, prezzo(totale));
        });
    }

    public WaageResponse writeOnDisplay(PuntoCassa pc, String qty, double price, double totale, String descrizione) {
        return send(pc, false, (out, in) -> {
            comando(out, in, DISPLAY_TESTO, (qty.isEmpty() ? "" : qty + " ") + descrizione);
            return comando(out, in, DISPLAY_PREZZO, prezzo(price));
        });
    }

    /**
     * Weighs the product: the answer is the weight; when it is above zero the scale shows the
     * product (when it has a display) and its unit price after the promotion that applies, as the
     * weighing dialog does.
     */
    public WaageResponse checkout02(PuntoCassa pc, Prodotto prodotto, PromozioneProdotto promo, FidelitySaleObject fidelity) {
        double price = Precision.round(prodotto.getPrice(), 2, BigDecimal.ROUND_HALF_UP);
        if (promo != null && (!promo.isSoloFidelizzati() || fidelity != null)) {
            switch (promo.getTipoOfferta()) {
                case OFFERTAEURO:
                    price = Math.min(promo.getScontoEuro(), price);
                    break;
                case OFFERTAPERCENTUALE:
                    price = price - (price * promo.getPercentualeSconto() / 100.0);
                    break;
            }
        }
        final double prezzo = Precision.round(price, 2, BigDecimal.ROUND_HALF_UP);
        return send(pc, true, (out, in) -> {
            WaageResponse peso = peso(out, in, PESO);
            if (peso.getMessage().equals(COMPLETED) && Double.parseDouble(MobiposController.waageToPeso(peso.getReceivedString(), null)) > 0) {
                if (pc.getModelloBilancia().getDisplayBilancia())
                    comando(out, in, DISPLAY_TESTO, prodotto.getDescrizioneScontrino());
                comando(out, in, DISPLAY_PREZZO, prezzo(prezzo));
            }
            return peso;
        });
    }

    /**
     * The text to show for a failed operation, as the weighing dialogs show it.
     */
    public String manageWaageError(WaageResponse response) {
        switch (response.getMessage()) {
            case "ERROR_TARA":
                return mContext.getString(R.string.bil14);
            case "BLOCKED_TARA":
                return mContext.getString(R.string.bil16);
            case "ERROR_TARA_RANGE":
                return mContext.getString(R.string.bil15);
            case "ERROR_WEIGHT_RANGE":
                return mContext.getString(R.string.bil12);
            case "ERROR_WEIGHT":
                return mContext.getString(R.string.bil13);
            case INVALID_CHECKSUM:
                return mContext.getString(R.string.bil26);
            case NOT_CONFIGURED:
            case "DATA_NOT_VALID":
            case "RECORD_LENGHT_NOT_VALID":
                return mContext.getString(R.string.waage1);
            case "COMMAND_NOT_VALID":
                return mContext.getString(R.string.waage2);
            default:
                return mContext.getString(R.string.waage4);
        }
    }

    private WaageResponse send(PuntoCassa pc, boolean pesata, Scambio scambio) {
        ModelBilancia bilancia = pc != null ? pc.getModelloBilancia() : null;
        if (bilancia == null || !bilancia.isWaage() || bilancia.getIp() == null || bilancia.getIp().trim().isEmpty())
            return new WaageResponse(NOT_CONFIGURED);
        try {
            if (pesata && bilancia.getWaitingTimeBilancia() != 0) {
                MainLogger.getInstance(mContext).writeLog("WAAGE - TEMPO DI ASSESTAMENTO " + bilancia.getWaitingTimeBilancia() + " ms");
                Thread.sleep(bilancia.getWaitingTimeBilancia());
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(bilancia.getIp(), bilancia.getPorta()), TIMEOUT);
                socket.setSoTimeout(TIMEOUT);
                WaageResponse response = scambio.esegui(new DataOutputStream(socket.getOutputStream()),
                        new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)));
                MainLogger.getInstance(mContext).writeLog("WAAGE <- " + response.getMessage() + " " + response.getReceivedString());
                return response;
            }
        } catch (Exception e) {
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("WAAGE EXCEPTION " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
            return new WaageResponse(EXCEPTION, e.getMessage() != null ? e.getMessage() : "");
        }
    }

    /**
     * A weight: checked against its checksum digit and acknowledged.
     */
    private WaageResponse peso(DataOutputStream out, BufferedReader in, int command) throws IOException {
        String received = riga(out, in, command, null);
        String errore = errore(received);
        if (errore != null)
            return new WaageResponse(errore, received);
        String peso = Utils.substring(received, 5);
        boolean crc = received.length() > 5 && received.substring(5, 6).equals(Utils.waageChecksum(peso));
        MainLogger.getInstance(mContext).writeLog("WAAGE - WEIGHT " + peso + " CRC " + (crc ? "OK" : "CRACKED"));
        out.write(CMD);
        out.write(crc ? CRC_OK : CRC_KO);
        out.flush();
        return crc ? new WaageResponse(COMPLETED, peso) : new WaageResponse(INVALID_CHECKSUM, received);
    }

    private WaageResponse comando(DataOutputStream out, BufferedReader in, int command, String data) throws IOException {
        String received = riga(out, in, command, data);
        String errore = errore(received);
        return new WaageResponse(errore != null ? errore : COMPLETED, received);
    }

    private String riga(DataOutputStream out, BufferedReader in, int command, String data) throws IOException {
        out.write(CMD);
        out.write(command);
        if (data != null)
            out.writeBytes(data + "\r\n");
        out.flush();
        String received = in.readLine();
        if (received == null)
            throw new IOException("WAAGE - nessuna risposta");
        DebugLogger.getInstance().write("WAAGE", "received " + received);
        return received.trim();
    }

    private static String errore(String received) {
        switch (received.toUpperCase()) {
            case "E01":
                return "COMMAND_NOT_VALID";
            case "E02":
                return "DATA_NOT_VALID";
            case "E03":
                return "RECORD_LENGHT_NOT_VALID";
            case "E04":
                return "ERROR_WEIGHT_RANGE";
            case "E05":
                return "ERROR_WEIGHT";
            case "E07":
                return "ERROR_TARA";
            case "E08":
                return "ERROR_TARA_RANGE";
            case "E09":
                return "BLOCKED_TARA";
            default:
                return null;
        }
    }

    /**
     * The price as the display takes it: the digits with the cents, six at least (2,50 is 000250).
     */
    private static String prezzo(double prezzo) {
        return StringUtils.leftPad(Utils.decimalFormat(prezzo).replace(",", "").replace(".", ""), 6, "0").trim();
    }
}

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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * The Checkout02 ("waage") scale of the till, reached over TCP at the scale address and port of
 * the till. Each operation sends one command line ({@code COMMAND;arg;...}) and reads one answer
 * line: {@code OK} or {@code OK;<data>} when done (the data of a weighing is the weight as five
 * digits, kilograms and grams, e.g. 01235), otherwise the error of the scale. The answer becomes a
 * WaageResponse whose message is COMPLETED, or the error (NOT_CONFIGURED, TIMEOUT,
 * CONNECTION_ERROR or the scale's own).
 */
public class WaageController {
    public static final String COMPLETED = "COMPLETED";
    public static final String NOT_CONFIGURED = "NOT_CONFIGURED";
    public static final String TIMEOUT = "TIMEOUT";
    public static final String CONNECTION_ERROR = "CONNECTION_ERROR";

    private static final int CONNECT_TIMEOUT = 3000;

    private final Context mContext;

    public WaageController(Context context) {
        this.mContext = context;
    }

    public WaageResponse setTara(PuntoCassa pc) {
        return send(pc, "TARA");
    }

    public WaageResponse clearTara(PuntoCassa pc) {
        return send(pc, "CLEARTARA");
    }

    public WaageResponse setZeroBalance(PuntoCassa pc) {
        return send(pc, "ZERO");
    }

    /**
     * Locks the tare when bloccaTara is true, unlocks it otherwise.
     */
    public WaageResponse sbloccaTara(PuntoCassa pc, boolean bloccaTara) {
        return send(pc, bloccaTara ? "LOCKTARA" : "UNLOCKTARA");
    }

    /**
     * Sets a preset tare (kg) and locks it.
     */
    public WaageResponse setAndBloccaTaraPreimpostata(PuntoCassa pc, double tara) {
        return send(pc, "PRESETTARA;" + format(tara, 3));
    }

    public WaageResponse writeSubtotalOnDisplay(PuntoCassa pc, double totale) {
        return send(pc, "SUBTOTAL;" + format(totale, 2));
    }

    public WaageResponse writeOnDisplay(PuntoCassa pc, String qty, double price, double totale, String descrizione) {
        return send(pc, "DISPLAY;" + clean(qty) + ";" + format(price, 2) + ";" + format(totale, 2) + ";" + clean(descrizione));
    }

    /**
     * Weighs the product: the scale shows the product with its unit price (after the promotion
     * that applies) and answers the weight.
     */
    public WaageResponse checkout02(PuntoCassa pc, Prodotto prodotto, PromozioneProdotto promo, FidelitySaleObject fidelity) {
        double price = prodotto.getPrice();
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
        return send(pc, "WEIGH;" + clean(prodotto.getCodice()) + ";" + clean(prodotto.getDescrizioneScontrino()) + ";" + format(price, 2));
    }

    /**
     * The text to show for a failed operation.
     */
    public String manageWaageError(WaageResponse response) {
        if (response == null)
            return mContext.getString(R.string.waage2);
        switch (response.getMessage()) {
            case NOT_CONFIGURED:
                return mContext.getString(R.string.waage1);
            case TIMEOUT:
            case CONNECTION_ERROR:
                return mContext.getString(R.string.waage2);
            default:
                return response.getMessage() + (response.getReceivedString().isEmpty() ? "" : " - " + response.getReceivedString());
        }
    }

    private WaageResponse send(PuntoCassa pc, String command) {
        ModelBilancia bilancia = pc != null ? pc.getModelloBilancia() : null;
        if (bilancia == null || !bilancia.isWaage() || bilancia.getIp() == null || bilancia.getIp().trim().isEmpty())
            return new WaageResponse(NOT_CONFIGURED);
        MainLogger.getInstance(mContext).writeLog("WAAGE -> " + command);
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(bilancia.getIp(), bilancia.getPorta()), CONNECT_TIMEOUT);
            // the waiting time of the till is in seconds; the operator has that long to weigh
            socket.setSoTimeout(Math.max(bilancia.getWaitingTimeBilancia(), 1) * 1000 + CONNECT_TIMEOUT);
            PrintWriter out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            out.print(command + "\r\n");
            out.flush();
            String answer = in.readLine();
            MainLogger.getInstance(mContext).writeLog("WAAGE <- " + answer);
            if (answer == null)
                return new WaageResponse(CONNECTION_ERROR);
            String[] parts = answer.trim().split(";", 2);
            if (parts[0].equalsIgnoreCase("OK"))
                return new WaageResponse(COMPLETED, parts.length > 1 ? parts[1] : "");
            return new WaageResponse(parts[0], parts.length > 1 ? parts[1] : "");
        } catch (SocketTimeoutException e) {
            DebugLogger.getInstance().writeException(e);
            return new WaageResponse(TIMEOUT);
        } catch (IOException e) {
            DebugLogger.getInstance().writeException(e);
            return new WaageResponse(CONNECTION_ERROR, e.getMessage() != null ? e.getMessage() : "");
        }
    }

    private static String format(double value, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    private static String clean(String value) {
        return value == null ? "" : value.replace(";", ",").replace("\r", " ").replace("\n", " ");
    }
}

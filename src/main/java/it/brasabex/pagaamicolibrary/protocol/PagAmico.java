/*
 * Builds device command strings from amounts and denomination counts, sends them through the
 * shared PagAmicoProtocol connection and turns each JSON reply into a result with Parser.parse.
 * Single-reply commands use sendCommand. Longer operations use sendCommandWithMultyResponse, then
 * call readReplyPacket repeatedly: they first require a STD_SUCCESS acknowledgement and then read
 * until a final, non-progress packet arrives. Most of those operations raise the socket read
 * timeout to 120 seconds for their duration and drop it back to 60 afterwards. Some methods close
 * the connection when done; others leave it open for the next call, which reconnects only if
 * needed.
 */
package it.brasabex.pagaamicolibrary.protocol;

import com.google.common.collect.Iterables;

import it.brasabex.pagaamicolibrary.amicodenomination.AmicoDenomination;
import it.brasabex.pagaamicolibrary.amicodenomination.IAmicoDenomination;
import it.brasabex.pagaamicolibrary.interfaces.IUpdateState;
import it.brasabex.pagaamicolibrary.interfaces.UpdateAmountInsert;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultAbstract;
import it.brasabex.pagaamicolibrary.model.PagAmicoResultIncasso;
import it.brasabex.pagaamicolibrary.model.Parser;

import java.io.BufferedInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

public class PagAmico {
    /**
     * Port used by the constructor that takes no port argument.
     */
    public static int DEFUALT_PORT_CASSETTO = 9100;

    /**
     * Shared instance from getInstance; if one already exists, the address, port and logger passed
     * to the constructor are ignored.
     */
    private final PagAmicoProtocol pagAmicoProtocol;
    /**
     * Number of 3-digit count fields in the bill commands, one per stacker index 0 to 5.
     */
    private static final int DEFAULT_STACKER = 6;
    /**
     * Stream of the last multi-reply command sent by pagamento, the POS read methods or
     * completePagamento; the pagamento error path reads the cancellation reply from it.
     */
    private BufferedInputStream inputStream = null;

    public PagAmico(String ipAndress, int port, IPagamicoLogger iPagamicoLogger) {
        pagAmicoProtocol = PagAmicoProtocol.getInstance(ipAndress, port, iPagamicoLogger);
    }

    public PagAmico(String ipAndress, IPagamicoLogger iPagamicoLogger) {
        pagAmicoProtocol = PagAmicoProtocol.getInstance(ipAndress, DEFUALT_PORT_CASSETTO, iPagamicoLogger);
    }

    /**
     * The amount is sent in cents, zero-padded to 10 digits, for example 12.5 becomes
     * "0000001250". The cents are rounded, so 37.30 (3729.9999... as a double) sends 3730.
     */
    public PagAmicoResultAbstract prelievo(String codContoTrasf, double importo) throws Exception {
        String cmd =
                DefinationProtocol.CMD_PAGAMENTO +
                        Utils.addCharFirst(String.valueOf(Math.round(importo * 100)), 10, '0') +
                        codContoTrasf;
        // sendCommand writes the command and reads one reply packet; the connection is left open
        // afterwards.
        String reply = pagAmicoProtocol.sendCommand(cmd);
        return Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_PAGAMENTO);
    }

    public PagAmicoResultAbstract prelievoBanconote(String codContoTrasf, ArrayList<AmicoDenomination> listStacker) throws Exception {
        try {
            StringBuilder cmd = new StringBuilder(DefinationProtocol.CMD_PAGAMENTO_BANCONOTE_NEW);
            // Builds six fields in stacker order. Example: 5 pieces in stacker 1 and 12 in stacker
            // 4 give 000005000000012000 after P2. Iterables.find takes the first entry per
            // stacker, so later entries for the same stacker are dropped, and stackers outside 0
            // to 5 are never sent.
            for (int i = 0; i < DEFAULT_STACKER; i++) {
                int finalI = i;
                AmicoDenomination amicoDenomination = Iterables.find(listStacker, amicoDenomination1 -> amicoDenomination1.getStacker() == finalI, null);
                if (amicoDenomination != null)
                    cmd.append(Utils.addCharFirst(String.valueOf(amicoDenomination.getPiece()), 3, '0'));
                else
                    cmd.append(Utils.addCharFirst("", 3, '0'));
            }
            cmd.append(codContoTrasf);
            String reply = pagAmicoProtocol.sendCommand(cmd.toString());
            return Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_PAGAMENTO_BANCONOTE_NEW);
        } finally {
            // Resets the read timeout to 60 seconds on every path, including when parsing throws.
            pagAmicoProtocol.updateTimeoutPagamento(false);
        }
    }

    public PagAmicoResultAbstract trasferisciBanconote(String codContoTrasf, ArrayList<AmicoDenomination> listStacker) throws Exception {
        try {
            // Same six-field payload as prelievoBanconote, with the M2 prefix instead.
            StringBuilder cmd = new StringBuilder(DefinationProtocol.CMD_TRASFERISCI_BANCONOTE_NEW);
            for (int i = 0; i < DEFAULT_STACKER; i++) {
                int finalI = i;
                AmicoDenomination amicoDenomination = Iterables.find(listStacker, amicoDenomination1 -> amicoDenomination1.getStacker() == finalI, null);
                if (amicoDenomination != null)
                    cmd.append(Utils.addCharFirst(String.valueOf(amicoDenomination.getPiece()), 3, '0'));
                else
                    cmd.append(Utils.addCharFirst("", 3, '0'));
            }
            cmd.append(codContoTrasf);
            // The 120-second value is either applied to the open socket or picked up by the
            // connect inside the send that follows.
            pagAmicoProtocol.updateTimeoutPagamento(true);
            BufferedInputStream stream = pagAmicoProtocol.sendCommandWithMultyResponse(cmd.toString());
            // readReplyPacket stops as soon as no bytes are buffered, so this pause lets the first
            // reply arrive before reading starts.
            Thread.sleep(1300);
            PagAmicoResultAbstract firstReplay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(stream)), DefinationProtocol.CMD_TRASFERISCI_BANCONOTE_NEW);
            // The first packet is the acknowledgement. Anything but STD_SUCCESS, or a packet
            // Parser maps to null, ends the exchange and is returned as is.
            if (firstReplay == null || firstReplay.getResult() != DefinationProtocol.STD_SUCCESS) {
                pagAmicoProtocol.updateTimeoutPagamento(false);
                pagAmicoProtocol.disconnect();
                return firstReplay;
            }
            PagAmicoResultAbstract replay;
            // Null and STD_PROGRESS packets are skipped; the first other result is returned and
            // the connection stays open.
            do {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(stream)), DefinationProtocol.CMD_TRASFERISCI_BANCONOTE_NEW);
            } while (replay == null || replay.getResult() == DefinationProtocol.STD_PROGRESS);
            return replay;
        } finally {
            pagAmicoProtocol.updateTimeoutPagamento(false);
        }
    }

    public PagAmicoResultAbstract prelievoMonete(String codContoTrasf, ArrayList<AmicoDenomination> amicoDenominations) throws Exception {
        try {
            StringBuilder cmd = new StringBuilder(DefinationProtocol.CMD_PAGAMENTO_MONETE);
            // Writes one 3-digit field per coin, in the enum's declaration order, skipping E0D01,
            // E0D02 and any value of 500 or more. A coin is matched to the caller's list by
            // getValue, and a coin missing from the list sends 000.
            for (IAmicoDenomination coin : IAmicoDenomination.values()) {
                if (!coin.equals(IAmicoDenomination.E0D01) && !coin.equals(IAmicoDenomination.E0D02) && coin.getValue() < 500) {
                    AmicoDenomination amicoDenomination = Iterables.find(amicoDenominations, coin1 -> coin1.getValue() == coin.getValue(), null);
                    if (amicoDenomination != null)
                        cmd.append(Utils.addCharFirst(String.valueOf(amicoDenomination.getPiece()), 3, '0'));
                    else
                        cmd.append(Utils.addCharFirst("", 3, '0'));
                }
            }
            cmd.append(codContoTrasf);
            // The timeout is raised only for this single reply and reset in finally.
            pagAmicoProtocol.updateTimeoutPagamento(true);
            String reply = pagAmicoProtocol.sendCommand(cmd.toString());
            return Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_PAGAMENTO_MONETE);
        } finally {
            pagAmicoProtocol.updateTimeoutPagamento(false);
        }
    }

    /**
     * Amount in cents, zero-padded to 6 digits and rounded. Progress packets report the inserted
     * amount to amountInsert until a non-progress result ends the loop.
     */
    public PagAmicoResultAbstract pagamento(double importo, UpdateAmountInsert amountInsert) throws Exception {
        // Example: 12.5 gives the message IN001250.
        String cmd = DefinationProtocol.CMD_INCASSO + Utils.addCharFirst(String.valueOf(Math.round(importo * 100)), 6, '0');
        PagAmicoResultAbstract replay = null;
        try {
            pagAmicoProtocol.updateTimeoutPagamento(true);
            // Stored in the field so the catch block can read the cancellation reply from it.
            inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(cmd);
            Thread.sleep(1300);
            replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_INCASSO);
            // A first packet other than STD_SUCCESS is returned without calling startOperation.
            if (replay == null || replay.getResult() != DefinationProtocol.STD_SUCCESS) {
                pagAmicoProtocol.updateTimeoutPagamento(false);
                pagAmicoProtocol.disconnect();
                return replay;
            }
            amountInsert.startOperation();
            replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_INCASSO);
            // Progress packets are cast to PagAmicoResultIncasso, so Parser has to return that
            // type for IN progress replies; null packets are skipped without an update.
            while (replay == null || replay.getResult() == DefinationProtocol.STD_PROGRESS) {
                if (replay != null)
                    amountInsert.updateStatusAmount(((PagAmicoResultIncasso) replay).getAmountIncassato());
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_INCASSO);
            }
        } catch (Exception e) {
            // Any failure cancels the operation with AN and, if a stream exists, returns the
            // parsed cancellation reply instead; an exception thrown inside this block propagates.
            e.printStackTrace();
            pagAmicoProtocol.updateTimeoutPagamento(false);
            annulloPagamento();
            if (inputStream != null) {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_ANNULLO);
            }
        }
        // Reached after the loop or the catch: resets the timeout and closes the connection.
        pagAmicoProtocol.updateTimeoutPagamento(false);
        pagAmicoProtocol.disconnect();
        return replay;
    }

    public PagAmicoResultAbstract pagamentoPos(double importo, IUpdateState iUpdateState) throws Exception {
        // Rounds half up through Precision before truncating to int: 0.125 gives 12.5, rounded to
        // 13, sent as PO000013.
        String cmd = DefinationProtocol.CMD_INCASSOPOS + Utils.addCharFirst(String.valueOf((int) Precision.round(importo * 100, 0, BigDecimal.ROUND_HALF_UP)), 6, '0');
        PagAmicoResultAbstract replay = null;
        // Local stream; the inputStream field is left untouched by this method.
        BufferedInputStream inputStream = null;
        try {
            pagAmicoProtocol.updateTimeoutPagamento(true);
            inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(cmd);
            Thread.sleep(1300);
            replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_INCASSOPOS);
            // StartOperation runs after the first packet, whatever its result.
            iUpdateState.StartOperation();
            // Only one packet follows a successful acknowledgement, with no loop over progress
            // results, and that packet becomes the result.
            if (replay != null && replay.getResult() == DefinationProtocol.STD_SUCCESS) {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_INCASSOPOS);
            }
            // A null from either read counts as failure: the operation is stopped, AN is sent and
            // its reply replaces the result.
            if (replay == null) {
                pagAmicoProtocol.updateTimeoutPagamento(false);
                iUpdateState.StoppedOperation();
                annulloPagamento();
                if (inputStream != null) {
                    replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_ANNULLO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            iUpdateState.StoppedOperation();
            pagAmicoProtocol.updateTimeoutPagamento(false);
            annulloPagamento();
            if (inputStream != null) {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_ANNULLO);
            }
        }
        pagAmicoProtocol.updateTimeoutPagamento(false);
        pagAmicoProtocol.disconnect();
        return replay;
    }

    public PagAmicoResultAbstract azzerraCassettoBanconote(String codContoTrasf) throws Exception {
        // Single reply; the connection is left open.
        String cmd = DefinationProtocol.CMD_AZZERA_BTA + codContoTrasf;
        String reply = pagAmicoProtocol.sendCommand(cmd);
        return Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_AZZERA_BTA);
    }

    public PagAmicoResultAbstract azzerraBanconoteStacker(String codContoTrasf) throws Exception {
        String cmd = DefinationProtocol.CMD_AZZERA_BANCONOTE + codContoTrasf;
        String reply = pagAmicoProtocol.sendCommand(cmd);
        return Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_AZZERA_BANCONOTE);
    }

    public PagAmicoResultAbstract aggiornaFondoCassa(String codContoTrasf) throws Exception {
        // A fixed 9 sits between the command and the account code.
        String cmd = DefinationProtocol.CMD_AGGIORNA_FONDO_CASSA + "9" + codContoTrasf;
        String reply = pagAmicoProtocol.sendCommand(cmd);
        return Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_AGGIORNA_FONDO_CASSA);
    }

    public PagAmicoResultAbstract ultimaOpPos() throws Exception {
        PagAmicoResultAbstract replay = null;
        try {
            pagAmicoProtocol.updateTimeoutPagamento(true);
            inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(DefinationProtocol.CMD_ULTIMA_RIC_POS);
            // A shorter 100 ms pause before the first read than the payment commands use.
            Thread.sleep(100);
            replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_ULTIMA_RIC_POS);
            if (replay == null || replay.getResult() != DefinationProtocol.STD_SUCCESS) {
                pagAmicoProtocol.updateTimeoutPagamento(false);
                pagAmicoProtocol.disconnect();
                return replay;
            }
            // Intermediate packets are read and discarded until one whose response field is PL
            // arrives.
            do {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_ULTIMA_RIC_POS);
            } while (replay == null || !replay.getResponse().equalsIgnoreCase(DefinationProtocol.CMD_ULTIMA_RIC_POS_RESP));
        } catch (Exception e) {
            // Exceptions are swallowed: the last reply parsed, or null, is returned after the
            // timeout reset and disconnect below.
            e.printStackTrace();
            pagAmicoProtocol.updateTimeoutPagamento(false);
        }
        pagAmicoProtocol.updateTimeoutPagamento(false);
        pagAmicoProtocol.disconnect();
        return replay;
    }

    public PagAmicoResultAbstract chiusuraPos() throws Exception {
        PagAmicoResultAbstract replay = null;
        try {
            pagAmicoProtocol.updateTimeoutPagamento(true);
            inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(DefinationProtocol.CMD_CHIUSURA_POS);
            Thread.sleep(100);
            replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_CHIUSURA_POS);
            if (replay == null || replay.getResult() != DefinationProtocol.STD_SUCCESS) {
                pagAmicoProtocol.updateTimeoutPagamento(false);
                pagAmicoProtocol.disconnect();
                return replay;
            }
            // Reads until a packet's response field matches the PS command itself.
            do {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_CHIUSURA_POS);
            } while (replay == null || !replay.getResponse().equalsIgnoreCase(DefinationProtocol.CMD_CHIUSURA_POS));
        } catch (Exception e) {
            e.printStackTrace();
            pagAmicoProtocol.updateTimeoutPagamento(false);
        }
        pagAmicoProtocol.updateTimeoutPagamento(false);
        pagAmicoProtocol.disconnect();
        return replay;
    }

    public PagAmicoResultAbstract letturaTotaliPos() throws Exception {
        PagAmicoResultAbstract replay = null;
        try {
            pagAmicoProtocol.updateTimeoutPagamento(true);
            inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(DefinationProtocol.CMD_LETTURA_TOT_POS);
            Thread.sleep(100);
            replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_LETTURA_TOT_POS);
            if (replay == null || replay.getResult() != DefinationProtocol.STD_SUCCESS) {
                pagAmicoProtocol.updateTimeoutPagamento(false);
                pagAmicoProtocol.disconnect();
                return replay;
            }
            // Reads until a packet's response field matches the PR command itself.
            do {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_LETTURA_TOT_POS);
            } while (replay == null || !replay.getResponse().equalsIgnoreCase(DefinationProtocol.CMD_LETTURA_TOT_POS));
        } catch (Exception e) {
            e.printStackTrace();
            pagAmicoProtocol.updateTimeoutPagamento(false);
        }
        pagAmicoProtocol.updateTimeoutPagamento(false);
        pagAmicoProtocol.disconnect();
        return replay;
    }

    /**
     * Closes the socket and clears the shared PagAmicoProtocol instance.
     */
    public void disconnect() {
        pagAmicoProtocol.disconnect();
    }

    public int versamentoMonete() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_RICARICA_MONETE);
    }

    public int versamentoBanconote() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_RICARICA_BANCONOTE);
    }

    public int fondoMonete() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_FONDO_MONETE);
    }

    public int fondoBanconote() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_FONDO_BANCONOTE);
    }

    public int riavvia() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_RIAVVIA);
    }

    public int riavviaPos() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_RIAVVIO_POS);
    }

    public int primoPosDll() throws Exception {
        return genericNoResponse(DefinationProtocol.CMD_PRIMO_DLL);
    }

    /**
     * The parsed reply is discarded; the method reports STD_SUCCESS whenever no exception is
     * thrown.
     */
    public int cancellaMonitor() throws Exception {
        String reply = pagAmicoProtocol.sendCommand(DefinationProtocol.CMD_PULISCI_SCHERMO);
        Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_PULISCI_SCHERMO);
        pagAmicoProtocol.disconnect();
        return DefinationProtocol.STD_SUCCESS;
    }

    /**
     * Sends without reading: the result is STD_SUCCESS once the write succeeds, and any reply
     * stays unread on the open connection.
     */
    private int genericNoResponse(String cmd) throws Exception {
        pagAmicoProtocol.sendCommandWithMultyResponse(cmd);
        return DefinationProtocol.STD_SUCCESS;
    }

    public PagAmicoResultAbstract completaInserimento() throws Exception {
        // No timeout change on the success path; only the failure branch resets it.
        BufferedInputStream inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(DefinationProtocol.CMD_STOP_INSERIMENTO);
        PagAmicoResultAbstract replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_STOP_INSERIMENTO);
        if (replay != null && replay.getResult() == DefinationProtocol.STD_SUCCESS) {
            // If the acknowledgement already carries FR as its response, it is the final answer.
            if (replay.getResponse().equalsIgnoreCase(DefinationProtocol.CMD_STOP_INSERIMENTO)) {
                pagAmicoProtocol.disconnect();
                return replay;
            }
            // Otherwise skips null and progress packets until a final result, then closes.
            do {
                replay = Parser.parse(new JSONObject(pagAmicoProtocol.readReplyPacket(inputStream)), DefinationProtocol.CMD_STOP_INSERIMENTO);
            } while (replay == null || replay.getResult() == DefinationProtocol.STD_PROGRESS);
            pagAmicoProtocol.disconnect();
        } else {
            pagAmicoProtocol.updateTimeoutPagamento(false);
            pagAmicoProtocol.disconnect();
        }
        return replay;
    }

    /**
     * Write only; callers that want the reply read it from their own stream, as pagamento does.
     */
    public void annulloPagamento() throws Exception {
        pagAmicoProtocol.sendCommandWithMultyResponse(DefinationProtocol.CMD_ANNULLO);
    }

    /**
     * Write only; the stream is kept in the field and nothing is read.
     */
    public void completePagamento() throws Exception {
        inputStream = pagAmicoProtocol.sendCommandWithMultyResponse(DefinationProtocol.CMD_COMPLETE_INCASSO);
    }

    /**
     * Single-reply status query that closes the connection after parsing.
     */
    public PagAmicoResultAbstract controllatoStato() throws Exception {
        String reply = pagAmicoProtocol.sendCommand(DefinationProtocol.CMD_SITUAZIONE);
        PagAmicoResultAbstract pagAmicoResultAbstract = Parser.parse(new JSONObject(reply), DefinationProtocol.CMD_SITUAZIONE);
        pagAmicoProtocol.disconnect();
        return pagAmicoResultAbstract;
    }
}

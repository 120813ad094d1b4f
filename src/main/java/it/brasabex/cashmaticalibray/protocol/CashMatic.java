/*
 * High-level commands for the cash device, each built as a byte payload that starts with a command
 * code and is handed to the shared CashMaticProtocol, which frames, signs and sends it and returns
 * the raw reply. Single-step commands return byte 4 of the reply as a status, or 0xF2 when the
 * reply is null or has four bytes or fewer. Payment, float, withdrawal and note-transfer
 * operations send one start command. Only if it answers 0xF0 do they poll the transaction status
 * every 400 ms until the device signals the end or another status, then pack the last amounts into
 * a ResultTransaction. Inventory calls parse level replies into MaticDenomination lists through
 * Utils.
 */
package it.brasabex.cashmaticalibray.protocol;

import it.brasabex.cashmaticalibray.interfaces.UpdateAmountInsert;
import it.brasabex.cashmaticalibray.maticdenomination.MaticDenomination;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class CashMatic {

    private final CashMaticProtocol cashMaticProtocol;
    private final CashMaticProtocolLogger logger;

    /**
     * Obtains the process-wide CashMaticProtocol through getInstance, so only the first
     * construction's address, password and logger configure the connection. Later instances share
     * that connection and its message id, while the logger kept here is used only by disconnect.
     */
    public CashMatic(String ipAndress, String password, CashMaticProtocolLogger loggerCallBack) {
        this.cashMaticProtocol = CashMaticProtocol.getInstance(ipAndress, password, loggerCallBack);
        this.logger = loggerCallBack;
    }

    /**
     * Same as the main constructor, with CashMaticProtocol.DEFAULT_PASSWORD as the signing key.
     */
    public CashMatic(String ipAndress, CashMaticProtocolLogger loggerCallBack) {
        this(ipAndress, CashMaticProtocol.DEFAULT_PASSWORD, loggerCallBack);
    }

    /**
     * SYNC TERMINALE
     */
    public byte sync() throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_SYNC);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            // A status of 0xF0 also resets the message id to 0x20, so packets after a successful
            // sync restart their numbering.
            if (response.get(4) == (byte) 0xF0)
                cashMaticProtocol.resetMessageId();
            return response.get(4);
        } else {
            // 0xF2 is the local result for a missing or too-short reply; the other
            // status-returning commands here use the same value.
            return (byte) 0xF2;
        }
    }

    /**
     * PRIVATE START PAGAMENTO
     */
    private byte startPagamento(double insertAmount, int idTransaction) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_START_TRANSACTION);
        // Payload order is the command, the amount bytes from Utils.getByteImporto, the 0x3A byte,
        // then the transaction id from Utils.getByteNumero with width 4.
        data.addAll(Utils.getByteImporto(insertAmount));
        data.add((byte) 0x3A);
        data.addAll(Utils.getByteNumero(idTransaction, 4));
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * ANNULLA PAGAMENTO
     */
    public byte deletePagamento() throws Exception {
        // The cancel request is just the command byte; its status is byte 4 of the reply.
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_CANCEL_TRANSACTION);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * CONCLUDI PAGAMENTO
     */
    public ArrayList<Byte> finishPagamento() throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_COMMIT_TRANSACTION);
        // Returns the whole reply as sendCommand gives it, without extracting a status byte, so
        // callers must check its length and byte 4 themselves.
        return cashMaticProtocol.sendCommand(data);
    }

    /**
     * START FONDO CASSA
     */
    private byte startFondoCassa() throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_START_REFIL);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * END FONDO CASSA
     */
    public byte finishFondoCassa() throws Exception {
        // Ends float loading; unlike the polling in fondoCassa, it returns only the status byte.
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_STOP_REFIL);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * PAGAMENTO
     */
    private byte prelievo(double importo) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_START_WITHDRAWAL);
        // Same layout as a payment start but without a transaction id: the command, the amount
        // bytes, then 0x3A.
        data.addAll(Utils.getByteImporto(importo));
        data.add((byte) 0x3A);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    public void disconnect() {
        // Any exception from closing is swallowed after being printed and logged, not rethrown.
        try {
            this.cashMaticProtocol.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            logger.writeLog("Errore durante la disconessione della socket");
        }
    }

    /**
     * PAGAMENTO della singola denominazione
     */
    private byte prelievo(ArrayList<MaticDenomination> listMaticDenomination) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_START_WITHDRAWAL_BY_DENOMINATION);
        // Payload is the command, the entry count with width 2, then for each entry the
        // denomination value with width 8, the piece count with width 4 and a 0x3A byte. For
        // example, two entries give the command, the count, then two groups of value, count and
        // 0x3A.
        data.addAll(Utils.getByteNumero(listMaticDenomination.size(), 2));
        for (MaticDenomination singleDenomination : listMaticDenomination) {
            data.addAll(Utils.getByteNumero(singleDenomination.getValue(), 8));
            data.addAll(Utils.getByteNumero(singleDenomination.getPiece(), 4));
            data.add((byte) 0x3A);
        }
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * RICEVE IN ENTRATA IL PAGAMENTO CON IL VALORE ESATTO DEL NUMERARIO
     */
    public ResultTransaction prelievoInventario(ArrayList<MaticDenomination> listToRemove) throws Exception {
        byte status = prelievo(listToRemove);
        boolean flag = false;
        double added = 0.0;
        double requested = 0.0;
        double remaining = 0.0;
        // These defaults are returned when the start is refused: error code 0xAA, command 0x24,
        // all amounts 0.0, and a status equal to the start reply.
        byte errorCode = (byte) 0xAA;
        byte command = (byte) 0x24;
        if (status == (byte) 0xF0) {
            while (!flag) {
                // Each poll first waits 400 ms, including after a skipped reply. Null replies or
                // replies of four bytes or fewer are ignored and polling goes on.
                Thread.sleep(400);
                ArrayList<Byte> responseTransaction = getStatusTransaction();
                if (responseTransaction != null && responseTransaction.size() > 4) {
                    if (responseTransaction.get(4) == (byte) 0xF0) {
                        // A 0xF0 reply shorter than 39 bytes cannot hold the three 8-byte amounts
                        // at offsets 15, 23 and 31, so it is skipped; for example, a 20-byte reply
                        // just triggers another poll.
                        if (responseTransaction.size() < 39)
                            continue;
                        status = (byte) 0xF0;
                        added = Utils.getImportoByte(responseTransaction.subList(15, 23));
                        requested = Utils.getImportoByte(responseTransaction.subList(23, 31));
                        remaining = Utils.getImportoByte(responseTransaction.subList(31, 39));
                        // Byte 5 equal to 0x51 ends the loop once this reply's amounts and error
                        // code are stored; any other value keeps polling.
                        if (responseTransaction.get(5) == (byte) 0x51)
                            flag = true;
                        errorCode = responseTransaction.get(6);
                    } else if (responseTransaction.get(4) != (byte) 0xF5) {
                        command = (byte) 0x2C;
                        status = responseTransaction.get(4);
                        flag = true;
                    }
                }
            }
        }
        // The id passed is the one the next packet will use, since sendCommand advances it after
        // each send. The amounts go in the order offset 15, offset 31, offset 23.
        return new ResultTransaction(cashMaticProtocol.getMessageId(), status, command, errorCode, added, remaining, requested);
    }

    /**
     * RICEVE IN ENTRATA IL PAGAMENTO CON IL VALORE ESATTO DEL NUMERARIO
     */
    public ResultTransaction prelievoInventario(double amount) throws Exception {
        // Same polling and result rules as the list form, but the start command withdraws a plain
        // amount.
        byte status = prelievo(amount);
        boolean flag = false;
        double added = 0.0;
        double requested = 0.0;
        double remaining = 0.0;
        byte errorCode = (byte) 0xAA;
        byte command = (byte) 0x24;
        if (status == (byte) 0xF0) {
            while (!flag) {
                Thread.sleep(400);
                ArrayList<Byte> responseTransaction = getStatusTransaction();
                if (responseTransaction != null && responseTransaction.size() > 4) {
                    if (responseTransaction.get(4) == (byte) 0xF0) {
                        if (responseTransaction.size() < 39)
                            continue;
                        status = (byte) 0xF0;
                        added = Utils.getImportoByte(responseTransaction.subList(15, 23));
                        requested = Utils.getImportoByte(responseTransaction.subList(23, 31));
                        remaining = Utils.getImportoByte(responseTransaction.subList(31, 39));
                        if (responseTransaction.get(5) == (byte) 0x51)
                            flag = true;
                        errorCode = responseTransaction.get(6);
                    } else if (responseTransaction.get(4) != (byte) 0xF5) {
                        command = (byte) 0x2C;
                        status = responseTransaction.get(4);
                        flag = true;
                    }
                }
            }
        }
        return new ResultTransaction(cashMaticProtocol.getMessageId(), status, command, errorCode, added, remaining, requested);
    }

    /**
     * RIMUOVE LE MONETE DALLE VASCHE DEI RIFIUTI
     */
    public byte removeAllMonete(boolean isAll) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        // isAll picks the total coin withdrawal command and false picks the partial one; no
        // payload follows the command byte.
        if (isAll)
            data.add(DefinationProtocol.CMD_COIN_TOTAL_WITHDRAWAL);
        else
            data.add(DefinationProtocol.CMD_COIN_PARTIAL_WITHDRAWAL);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * TRASFERISCIBANCONOTE
     */
    private byte collectAllBanconote(boolean isAll) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        // Same choice for notes: total transfer when isAll is true, partial otherwise.
        if (isAll)
            data.add(DefinationProtocol.CMD_NOTE_TOTAL_TRANSFER);
        else
            data.add(DefinationProtocol.CMD_NOTE_PARTIAL_TRANSFER);
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * RICAVTA LO STATO DELLA TRASAZIONE
     */
    public ArrayList<Byte> getStatusTransaction() throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_TRANSACTION_STATUS);
        // Returns the raw status reply that every polling loop here reads: status at 4, end flag
        // at 5, error code at 6 and amounts from offset 15 to 39.
        return cashMaticProtocol.sendCommand(data);
    }

    /**
     * AGGIORNA IL CODICE MAC
     */
    public byte updateChiaveMac(String password) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        data.add(DefinationProtocol.CMD_SET_TCP_KEY);
        // The new key goes out as UTF-8 bytes and is stored locally only when the reply status is
        // 0xF0, so later packets are signed with it.
        data.addAll(Utils.getArrayList(password.getBytes(StandardCharsets.UTF_8)));
        // The request itself is still signed with the old key, since the stored password changes
        // only after the reply arrives.
        ArrayList<Byte> response = cashMaticProtocol.sendCommand(data);
        if (response != null && response.size() > 4) {
            if (response.get(4) == (byte) 0xF0)
                cashMaticProtocol.setPassword(password);
            return response.get(4);
        } else {
            return (byte) 0xF2;
        }
    }

    /**
     * RICEVE IN ENTRATA IL PAGAMENTO
     *
     * @param listener sottoscrive qualsiasi cambiamento dello stato
     */
    public ResultTransaction pagamento(double insertAmount, int idTransaction, UpdateAmountInsert listener) throws Exception {
        // Starts a payment for insertAmount tagged with idTransaction; polling follows the same
        // rules as prelievoInventario.
        byte status = startPagamento(insertAmount, idTransaction);
        boolean flag = false;
        double newRestante = 0.0;
        double lastRestante = 0.0;
        double lastInsertAmount = 0.0;
        byte errCoce = (byte) 0xAA;
        // The default command here is 0x22, replaced by 0x2C if polling ends on a status other
        // than 0xF0 or 0xF5.
        byte command = (byte) 0x22;
        if (status == (byte) 0xF0)
        {
            // The listener is called only after the start is accepted with 0xF0, so it must be
            // non-null in that case; a refused start never touches it.
            listener.startOperarition();
            while (!flag) {
                Thread.sleep(400);
                ArrayList<Byte> responseTransaction = getStatusTransaction();
                if (responseTransaction != null && responseTransaction.size() > 4) {
                    if (responseTransaction.get(4) == (byte) 0xF0) {
                        if (responseTransaction.size() < 39)
                            continue;
                        status = (byte) 0xF0;
                        newRestante = Utils.getImportoByte(responseTransaction.subList(15, 23));
                        lastRestante = Utils.getImportoByte(responseTransaction.subList(23, 31));
                        lastInsertAmount = Utils.getImportoByte(responseTransaction.subList(31, 39));
                        if (responseTransaction.get(5) == (byte) 0x51)
                            flag = true;
                        errCoce = responseTransaction.get(6);
                        // The listener gets the first amount field, offsets 15 to 23, after every
                        // complete 0xF0 reply, including the final one.
                        listener.updateStatusAmount(newRestante);
                    } else if (responseTransaction.get(4) != (byte) 0xF5) {
                        command = (byte) 0x2C;
                        status = responseTransaction.get(4);
                        flag = true;
                    }
                }
            }
        }
        // The three amounts are passed in the order offset 15, offset 31, offset 23.
        return new ResultTransaction(cashMaticProtocol.getMessageId(), status, command, errCoce, newRestante, lastInsertAmount, lastRestante);
    }

    /**
     * Attiva la modalita FONDO CASSA
     *
     * @param listener sottoscrive qualsiasi cambiamento dello stato
     */
    public ResultTransaction fondoCassa(UpdateAmountInsert listener) throws Exception {
        // Starts float loading and polls like pagamento, reporting the first amount field to the
        // listener; the default command is 0x24.
        byte status = startFondoCassa();
        boolean flag = false;
        double addUpdate = 0.0;
        double newRequested = 0.0;
        double lastRemaining = 0.0;
        byte errorCode = (byte) 0xAA;
        byte lastCommand = (byte) 0x24;
        if (status == (byte) 0xF0)
        {
            listener.startOperarition();
            while (!flag) {
                Thread.sleep(400);
                ArrayList<Byte> responseTransaction = getStatusTransaction();
                if (responseTransaction != null && responseTransaction.size() > 4) {
                    if (responseTransaction.get(4) == (byte) 0xF0) {
                        if (responseTransaction.size() < 39)
                            continue;
                        status = (byte) 0xF0;
                        addUpdate = Utils.getImportoByte(responseTransaction.subList(15, 23));
                        newRequested = Utils.getImportoByte(responseTransaction.subList(23, 31));
                        lastRemaining = Utils.getImportoByte(responseTransaction.subList(31, 39));
                        if (responseTransaction.get(5) == (byte) 0x51)
                            flag = true;
                        errorCode = responseTransaction.get(6);
                        listener.updateStatusAmount(addUpdate);
                    } else if (responseTransaction.get(4) != (byte) 0xF5) {
                        lastCommand = (byte) 0x2C;
                        status = responseTransaction.get(4);
                        flag = true;
                    }
                }
            }
        }
        // Amounts are passed in the order offset 15, offset 31, offset 23, as in the other polling
        // methods.
        return new ResultTransaction(cashMaticProtocol.getMessageId(), status, lastCommand, errorCode, addUpdate, lastRemaining, newRequested);
    }

    /**
     * TRASFERISCI LE BANCONOTE
     *
     * @param amProgress sottoscrive qualsiasi cambiamento dello stato
     */
    public ResultTransaction trasferisciBanconote(boolean isAll, UpdateAmountInsert amProgress) throws Exception {
        // Starts a total or partial note transfer and polls like pagamento. The default command is
        // 0x2A, and amProgress receives the first amount field.
        byte status = collectAllBanconote(isAll);
        boolean flag = false;
        double added = 0.0;
        double requested = 0.0;
        double remaining = 0.0;
        byte errorCode = (byte) 0xAA;
        byte lastCommand = (byte) 0x2A;
        if (status == (byte) 0xF0)
        {
            amProgress.startOperarition();
            while (!flag) {
                Thread.sleep(400);
                ArrayList<Byte> responseTransaction = getStatusTransaction();
                if (responseTransaction != null && responseTransaction.size() > 4) {
                    if (responseTransaction.get(4) == (byte) 0xF0) {
                        if (responseTransaction.size() < 39)
                            continue;
                        status = (byte) 0xF0;
                        added = Utils.getImportoByte(responseTransaction.subList(15, 23));
                        requested = Utils.getImportoByte(responseTransaction.subList(23, 31));
                        remaining = Utils.getImportoByte(responseTransaction.subList(31, 39));
                        if (responseTransaction.get(5) == (byte) 0x51)
                            flag = true;
                        errorCode = responseTransaction.get(6);
                        amProgress.updateStatusAmount(added);
                    } else if (responseTransaction.get(4) != (byte) 0xF5) {
                        lastCommand = (byte) 0x2C;
                        status = responseTransaction.get(4);
                        flag = true;
                    }
                }
            }
        }
        return new ResultTransaction(cashMaticProtocol.getMessageId(), status, lastCommand, errorCode, added, remaining, requested);
    }

    /**
     * RICHIEDE LO STATO DEL NUMERARIO PER IL PAGAMENTO
     */
    private ArrayList<Byte> getInventario(boolean vaschaPagamenti) throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        // true requests the coin level and false the note level.
        if (vaschaPagamenti)
            data.add(DefinationProtocol.CMD_GET_COINS_LEVEL);
        else
            data.add(DefinationProtocol.CMD_GET_NOTES_LEVEL);
        return cashMaticProtocol.sendCommand(data);
    }

    /**
     * RICHIEDE LO STATO DEL NUMERARIO PER IL FONDO CASSA
     */
    private ArrayList<Byte> banconoteFondo() throws Exception {
        ArrayList<Byte> data = new ArrayList<>();
        // Single-byte request for the stacker level; the caller parses the raw reply.
        data.add(DefinationProtocol.CMD_GET_STAKER_LEVEL);
        return cashMaticProtocol.sendCommand(data);
    }

    /**
     * RICEVE IL NUMERARIO CHE NON PUO ESSERE DISPENSATO
     */
    public ResultTransaction inventarioNotDispensabile() throws Exception {
        ArrayList<MaticDenomination> denominations = new ArrayList<>();
        //BANCONOTE
        ArrayList<MaticDenomination> penconoteInventory = Utils.getDenominationByRespons(banconoteFondo(), true);
        denominations.addAll(penconoteInventory);
        // Message id 0 and status 0xF0 are fixed here and do not come from the reply; the command
        // byte is 0x2F.
        return new ResultTransaction((byte) 0x0, (byte) 0xF0, (byte) 0x2F, (byte) 0x0, denominations);
    }

    /**
     * RICEVE IL NUMERARIO CHE PUO ESSERE DISPENSATO
     */
    public ResultTransaction inventarioDispensabile() throws Exception {
        ArrayList<MaticDenomination> denominations = new ArrayList<>();
        //COINS
        ArrayList<MaticDenomination> vaschePagamenti = Utils.getDenominationByRespons(getInventario(true), false);
        ArrayList<MaticDenomination> tubetiRiserva = Utils.getDenominationByRespons(getInventario(false), true);
        denominations.addAll(vaschePagamenti);
        denominations.addAll(tubetiRiserva);
        // Uses the same fixed id 0 and status 0xF0 as the other inventory call, with command byte
        // 0x5B.
        return new ResultTransaction((byte) 0x0, (byte) 0xF0, (byte) 0x5B, (byte) 0x0, denominations);
    }
}

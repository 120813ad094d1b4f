/*
 * Holds one parsed device reply: message id, result, command and error bytes, plus an optional
 * denomination list and three amounts. Every shorter constructor delegates to the full one, which
 * stores a null list and zero amounts for whatever was not supplied. The static traduceMessage and
 * traduceCommand turn reply and command bytes into Message texts by comparing them with the
 * DefinationProtocol codes, and toString combines the two texts.
 */
package it.brasabex.cashmaticalibray.protocol;

import it.brasabex.cashmaticalibray.maticdenomination.MaticDenomination;

import java.util.ArrayList;

public class ResultTransaction {
    private final byte messageId;
    private final byte result;
    private final byte command;
    private final byte error;
    /**
     * Null whenever the object was built by a constructor that takes no list, so callers must
     * check before iterating.
     */
    private final ArrayList<MaticDenomination> maticDenominations;
    private final double amount;
    private final double amountNotDispense;
    private final double amountDispense;




    public ResultTransaction(byte messageId, byte result, byte command, byte error, ArrayList<MaticDenomination> maticDenominations, double amount, double amountNotDispense, double amountDispense) {
        this.messageId = messageId;
        this.result = result;
        this.command = command;
        this.error = error;
        this.maticDenominations = maticDenominations;
        this.amount = amount;
        this.amountNotDispense = amountNotDispense;
        this.amountDispense = amountDispense;
    }

    /**
     * For amount-only replies; the denomination list is left null.
     */
    public ResultTransaction(byte messageId, byte result, byte command, byte error, double amount, double amountNotDispense, double amountDispense) {
        this(messageId,result,command,error,null,amount,amountNotDispense,amountDispense);
    }

    /**
     * For plain status replies: no list, and all three amounts are 0.
     */
    public ResultTransaction(byte messageId, byte result, byte command, byte error) {
        this(messageId,result,command,error,null,0,0,0);
    }

    /**
     * The list reference is stored as given, not copied; the amounts are 0.
     */
    public ResultTransaction(byte messageId, byte result, byte command, byte error,  ArrayList<MaticDenomination> maticDenominations) {
        this(messageId,result,command,error,maticDenominations,0,0,0);
    }


    public byte getMessageId() {
        return messageId;
    }

    public byte getResult() {
        return result;
    }

    public byte getCommand() {
        return command;
    }

    public byte getError() {
        return error;
    }

    public double getAmount() {
        return amount;
    }

    public double getAmountNotDispense() {
        return amountNotDispense;
    }

    public double getAmountDispense() {
        return amountDispense;
    }

    /**
     * Returns the stored list itself, so changes made by the caller are visible here; it can be
     * null.
     */
    public ArrayList<MaticDenomination> getMaticDenominations() {
        return maticDenominations;
    }

    /**
     * Checks the key against each response code in turn; because both sides are bytes, (byte) 244
     * matches RESP_PARAMETER_OUT_OF_RANGE and yields its text. A value that matches none of the
     * five codes falls through to the unknown-command text.
     */
    public static String traduceMessage(byte key){
        if(key == DefinationProtocol.RESP_OK)   return Message.RESP_OK;
        if(key == DefinationProtocol.RESP_RESPONSE_CHECKSUM_ERROR)   return Message.RESP_RESPONSE_CHECKSUM_ERROR;
        if(key == DefinationProtocol.RESP_COMMAND_CANNOT_BE_PROCESSED)   return Message.RESP_COMMAND_CANNOT_BE_PROCESSED;
        if(key == DefinationProtocol.RESP_PARAMETER_OUT_OF_RANGE)   return Message.RESP_PARAMETER_OUT_OF_RANGE;
        if(key == DefinationProtocol.RESP_WRONG_NO_PARAMETERS)   return Message.RESP_WRONG_NO_PARAMETERS;
        return Message.RESP_UNKNOWN;

    }

    /**
     * Linear scan over the command codes. For example, 57 returns the withdrawal-by-denomination
     * text. Any byte that matches no code returns the sync text, so an unknown command looks the
     * same as a sync.
     */
    public static String traduceCommand(byte key){
        if(key == DefinationProtocol.CMD_SYNC)   return Message.CMD_SYNC;
        if(key == DefinationProtocol.CMD_START_TRANSACTION)   return Message.CMD_START_TRANSACTION;
        if(key == DefinationProtocol.CMD_CANCEL_TRANSACTION)   return Message.CMD_CANCEL_TRANSACTION;
        if(key == DefinationProtocol.CMD_START_REFIL)   return Message.CMD_START_REFIL;
        if(key == DefinationProtocol.CMD_STOP_REFIL)   return Message.CMD_STOP_REFIL;
        if(key == DefinationProtocol.CMD_START_WITHDRAWAL)   return Message.CMD_START_WITHDRAWAL;
        if(key == DefinationProtocol.CMD_COIN_PARTIAL_WITHDRAWAL)   return Message.CMD_COIN_PARTIAL_WITHDRAWAL;
        if(key == DefinationProtocol.CMD_COIN_TOTAL_WITHDRAWAL)   return Message.CMD_COIN_TOTAL_WITHDRAWAL;
        if(key == DefinationProtocol.CMD_NOTE_PARTIAL_TRANSFER)   return Message.CMD_NOTE_PARTIAL_TRANSFER;
        if(key == DefinationProtocol.CMD_NOTE_TOTAL_TRANSFER)   return Message.CMD_NOTE_TOTAL_TRANSFER;
        if(key == DefinationProtocol.CMD_NOTE_TOTAL_WITHDRAWAL)   return Message.CMD_NOTE_TOTAL_WITHDRAWAL;
        if(key == DefinationProtocol.CMD_TRANSACTION_STATUS)   return Message.CMD_TRANSACTION_STATUS;
        if(key == DefinationProtocol.CMD_GET_COINS_LEVEL)   return Message.CMD_GET_COINS_LEVEL;
        if(key == DefinationProtocol.CMD_GET_NOTES_LEVEL)   return Message.CMD_GET_NOTES_LEVEL;
        if(key == DefinationProtocol.CMD_GET_STAKER_LEVEL)   return Message.CMD_GET_STAKER_LEVEL;
        if(key == DefinationProtocol.CMD_SET_COINS_FLOAT_LEVEL)   return Message.CMD_SET_COINS_FLOAT_LEVEL;
        if(key == DefinationProtocol.CMD_GET_COINS_FLOAT_LEVEL)   return Message.CMD_GET_COINS_FLOAT_LEVEL;
        if(key == DefinationProtocol.CMD_SET_NOTES_FLOAT_LEVEL)   return Message.CMD_SET_NOTES_FLOAT_LEVEL;
        if(key == DefinationProtocol.CMD_GET_NOTES_FLOAT_LEVEL)   return Message.CMD_GET_NOTES_FLOAT_LEVEL;
        if(key == DefinationProtocol.CMD_SET_NOTES_MAX_LEVEL)   return Message.CMD_SET_NOTES_MAX_LEVEL;
        if(key == DefinationProtocol.CMD_GET_NOTES_MAX_LEVEL)   return Message.CMD_GET_NOTES_MAX_LEVEL;
        if(key == DefinationProtocol.CMD_COMMIT_TRANSACTION)   return Message.CMD_COMMIT_TRANSACTION;
        if(key == DefinationProtocol.CMD_START_WITHDRAWAL_BY_DENOMINATION)   return Message.CMD_START_WITHDRAWAL_BY_DENOMINATION;
        if(key == DefinationProtocol.CMD_SET_TCP_KEY)   return Message.CMD_SET_TCP_KEY;
        return  Message.CMD_SYNC;

    }

    @Override
    public String toString() {
        // messageId is printed as a signed decimal and also used as the key for traduceMessage;
        // the command text comes last.
        return "transaction : "+messageId+" - "+traduceMessage(messageId)+" - "+traduceCommand(command);
    }
}

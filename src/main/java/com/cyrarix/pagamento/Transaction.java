package com.cyrarix.pagamento;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import androidx.annotation.NonNull;

/**
 * A notification for the SSA server that could not be sent yet: kept in TransactionsDatabase and
 * sent again later; the key is a random id, the message is the text to send.
 */
@Entity
public class Transaction {

    @PrimaryKey
    @NonNull
    private final String transactionId;

    private final String transaction;

    public Transaction(@NonNull String transactionId, String transaction) {
        this.transactionId = transactionId;
        this.transaction = transaction;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    public String getTransaction() {
        return transaction;
    }

    @Override
    public String toString() {
        return "Transaction{transactionId='" + transactionId + "', transaction='" + transaction + "'}";
    }
}

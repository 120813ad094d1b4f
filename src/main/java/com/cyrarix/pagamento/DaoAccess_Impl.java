/*
 * Implements DaoAccess on a RoomDatabase: the constructor builds one statement adapter each for
 * insert, delete and update of Transaction, and each write method runs its adapter inside a
 * database transaction. getAllTransactions runs a plain query and maps every cursor row to a new
 * Transaction. The entity has two text columns, transactionId, which delete and update match on,
 * and transaction.
 */
package com.cyrarix.pagamento;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DaoAccess_Impl implements DaoAccess {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfTransaction;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfTransaction;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfTransaction;

    /**
     * Adapters are built once per DAO and each holds the SQL and value binding for one kind of
     * write.
     */
    public DaoAccess_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfTransaction = new EntityInsertionAdapter<Transaction>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT matches the ABORT strategy: a conflicting row fails the statement, the
                // exception skips setTransactionSuccessful, and nothing is committed.
                return "INSERT OR ABORT INTO `Transaction`(`transactionId`,`transaction`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Transaction value) {
                // A null getter value is bound as SQL NULL rather than passed to bindString.
                if (value.getTransactionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getTransactionId());
                }
                if (value.getTransaction() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTransaction());
                }
            }
        };
        this.__deletionAdapterOfTransaction = new EntityDeletionOrUpdateAdapter<Transaction>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Transaction` WHERE `transactionId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Transaction value) {
                if (value.getTransactionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getTransactionId());
                }
            }
        };
        this.__updateAdapterOfTransaction = new EntityDeletionOrUpdateAdapter<Transaction>(__db) {
            @Override
            public String createQuery() {
                // The id is bound twice, as the new value and as the WHERE key, so an update can
                // change the transaction text but never the id; an id with no row changes nothing
                // and raises no error.
                return "UPDATE OR ABORT `Transaction` SET `transactionId` = ?,`transaction` = ? WHERE `transactionId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Transaction value) {
                if (value.getTransactionId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getTransactionId());
                }
                if (value.getTransaction() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTransaction());
                }
                if (value.getTransactionId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTransactionId());
                }
            }
        };
    }

    @Override
    public void insertSingleTransaction(Transaction transaction) {
        // endTransaction in finally commits only if setTransactionSuccessful was reached, so an
        // exception from the adapter rolls the write back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfTransaction.insert(transaction);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertMultipleTransactions(List<Transaction> transactionList) {
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction, so one conflicting row rolls back the entire
            // batch; an empty list writes nothing.
            __insertionAdapterOfTransaction.insert(transactionList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteTransaction(Transaction transaction) {
        __db.beginTransaction();
        try {
            // Deletes by id only; an id with no matching row changes nothing.
            __deletionAdapterOfTransaction.handle(transaction);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateTransaction(Transaction transaction) {
        __db.beginTransaction();
        try {
            __updateAdapterOfTransaction.handle(transaction);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Transaction> getAllTransactions() {
        final String _sql = "SELECT * FROM `transaction`";
        // The query has no bind arguments, hence 0; the pooled statement must be released after
        // use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // IllegalArgumentException.
            final int _cursorIndexOfTransactionId = _cursor.getColumnIndexOrThrow("transactionId");
            final int _cursorIndexOfTransaction = _cursor.getColumnIndexOrThrow("transaction");
            // Sized to the row count so the list never grows while filling.
            final List<Transaction> _result = new ArrayList<Transaction>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Transaction _item;
                final String _tmpTransactionId;
                _tmpTransactionId = _cursor.getString(_cursorIndexOfTransactionId);
                final String _tmpTransaction;
                _tmpTransaction = _cursor.getString(_cursorIndexOfTransaction);
                _item = new Transaction(_tmpTransactionId,_tmpTransaction);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and releasing the statement here runs even if mapping throws, so
            // neither is left open.
            _cursor.close();
            _statement.release();
        }
    }
}

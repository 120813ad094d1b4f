/*
 * Room data-access interface for Transaction rows: it inserts one or many, deletes, updates and
 * reads the whole table, with inserts and updates aborting on a conflict.
 */
package com.cyrarix.pagamento;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface DaoAccess {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertSingleTransaction(Transaction transaction);

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insertMultipleTransactions(List<Transaction> transactionList);

    @Delete
    void deleteTransaction(Transaction transaction);

    @Update(onConflict = OnConflictStrategy.ABORT)
    void updateTransaction(Transaction transaction);

    /**
     * Returns every row in no set order; the lowercase table name still matches, as SQLite
     * identifiers ignore case.
     */
    @Query("SELECT * FROM `transaction`")
    public List<Transaction> getAllTransactions();

}

/*
 * Room database at schema version 2 whose only entity is Transaction, reached through daoAccess().
 */
package com.cyrarix.pagamento;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

@Database(entities = {Transaction.class}, version = 2, exportSchema = false)
public abstract class TransactionsDatabase extends RoomDatabase {
    public abstract DaoAccess daoAccess();
}

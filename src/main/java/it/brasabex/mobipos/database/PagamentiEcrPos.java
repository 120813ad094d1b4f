/*
 * Defines the tb_forme_pagamento_pos table, an autoincrementing id plus two NOT NULL integers, and
 * builds its CREATE TABLE statement.
 */
package it.brasabex.mobipos.database;

import android.provider.BaseColumns;

import java.text.MessageFormat;

interface PagamentiEcrPos extends BaseColumns {
    String TABLE_NAME = "tb_forme_pagamento_pos";

    String CL_CODICE_ECR = "codice_ecr";
    String CL_POS_DISABLED = "pos_disabilitato";

    String[] COLUMNS = new String[]{_ID, CL_CODICE_ECR, CL_POS_DISABLED};

    /**
     * Metodo per la creazione della tabella
     */
    static String createTableScript() {
        // Neither integer has a default, so every insert must supply both.
        final String script = "CREATE TABLE {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} INTEGER NOT NULL, {3} INTEGER NOT NULL);";
        return MessageFormat.format(script, TABLE_NAME, _ID, CL_CODICE_ECR, CL_POS_DISABLED);
    }
}

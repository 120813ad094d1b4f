package it.brasabex.mobipos.models.users;

import java.io.Serializable;

/**
 * What cashiers and waiters share: id, name, password and code.
 */
public abstract class OperatoreAbstract implements Serializable {
    protected final int id;
    protected final String nominativo;
    protected final String password;
    protected final String codice;

    public OperatoreAbstract(int id, String nominativo, String password, String codice) {
        this.id = id;
        this.nominativo = nominativo;
        this.password = password;
        this.codice = codice;
    }

    public int getId() {
        return id;
    }

    public String getNominativo() {
        return nominativo;
    }

    public String getPassword() {
        return password;
    }

    public String getCodice() {
        return codice;
    }
}

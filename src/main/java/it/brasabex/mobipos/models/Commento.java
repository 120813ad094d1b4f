package it.brasabex.mobipos.models;

import java.io.Serializable;

/**
 * A comment that can be added to a dish: stored (tb_commenti) or typed by the operator.
 */
public class Commento implements Serializable {
    private final int id;
    private final String descrizione;
    private final boolean personalizzato;
    private boolean checked;

    public Commento(int id, String descrizione, boolean personalizzato) {
        this.id = id;
        this.descrizione = descrizione;
        this.personalizzato = personalizzato;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public boolean isPersonalizzato() {
        return personalizzato;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

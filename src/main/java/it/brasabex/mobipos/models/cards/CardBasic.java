package it.brasabex.mobipos.models.cards;

import java.io.Serializable;

/**
 * Data shared by fidelity, gift and prepaid cards: id, profile, card number, holder and lock.
 */
public abstract class CardBasic implements Serializable {
    protected long id;
    protected final int idProfilo;
    protected String numCard, nome, cognome, email;
    protected boolean locked;

    public CardBasic(long id, int idProfilo, String numCard, String nome, String cognome, String email, boolean locked) {
        this.id = id;
        this.idProfilo = idProfilo;
        this.numCard = numCard;
        this.nome = nome;
        this.cognome = cognome;
        this.email = email;
        this.locked = locked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIdProfilo() {
        return idProfilo;
    }

    public String getNumCard() {
        return numCard;
    }

    public void setNumCard(String numCard) {
        this.numCard = numCard;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCognome() {
        return cognome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}

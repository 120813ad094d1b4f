/*
 * Holds a ContaPersone device record. The int model code is resolved once, at construction,
 * through ModelloContaPersone.getModelloByID.
 */
package it.brasabex.mobipos.models;

import it.brasabex.mobipos.models.model.ModelloContaPersone;

import org.apache.commons.lang3.StringUtils;

public class ContaPersone {
    private final int id;
    private final String descrizione, ip;
    private final ModelloContaPersone modello;

    public ContaPersone(int id, int modello, String descrizione, String ip) {
        this.id = id;
        this.descrizione = descrizione;
        this.ip = ip;
        this.modello = ModelloContaPersone.getModelloByID(modello);
    }

    public int getId() {
        return id;
    }

    public ModelloContaPersone getModello() {
        return modello;
    }

    public String getDescrizione() {
        // StringUtils.capitalize upper-cases only the first character and returns null for null.
        // The stored descrizione is left as it is.
        return StringUtils.capitalize(descrizione);
    }

    public String getIp() {
        return ip;
    }
}

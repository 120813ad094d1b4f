/*
 * Maps each command constant to a fixed integer code, which the request classes send as the tipo
 * field, and turns a received integer back into a constant. No two constants share a code, and the
 * codes are not contiguous: 4 and 6 to 9 have no constant.
 */
package it.brasabex.automaticcash.protocol.models.evalue;

public enum EComandi {


    NOTHING(0),
    PAGAMENTO(1),
    PAGAMENTO_PO(2),
    PAGAMENTO_ANNULLA(3),
    LISTA_SCONTRINI(5),
    PRELIEVO(10),
    PRELIEVO_PO(11),
    PRELIEVO_FINE(12),
    STATO(20),
    VERSAMENTO(30),
    VERSAMENTO_FINE(31),
    VERSAMENTO_MANUALE(32),
    VERSAMENTO_PO(33),
    LOGIN(40),
    LOGOUT(41),
    SVUOTAMENTO_HOPPER(50),
    SVUOTAMENTO_RICICLATORE(51),
    CANCELLA_CONTENUTO_STACKER(52),
    SVUOTAMENTO_PO(53),
    APERTURA(55),
    CHIUSURA_CASSA(60),
    RIMBORSO(65),
    RIMBORSO_PO(66),
    LISTA_PRELIEVI(70),
    LISTA_PAGAMENTI(71),
    LISTA_APERTURA(72),
    LISTA_CHIUSURA_CASSA(73),
    ACCESSO_CONFIGURAZIONE(80),
    RELOAD(81),
    VERSIONE_MACCHINA(82),
    CONFIGURAZIONE_PERIFERICHE(90),
    CONFIGURAZIONE_SOFTWARE(91),
    FONDO_CASSA(92);

    private final int cdc_command;

    EComandi(int command) {
        cdc_command = command;
    }


    /**
     * Scans values() in order, and the first match is the only one. Any unmatched code, such as 4
     * or -1, falls back to NOTHING, the same result as 0.
     */
    public static EComandi getByInt(int command) {
        for (EComandi comandi : values()) {
            if (comandi.getCommand() == command)
                return comandi;
        }
        return NOTHING;
    }

    public int getCommand() {
        return cdc_command;
    }

}

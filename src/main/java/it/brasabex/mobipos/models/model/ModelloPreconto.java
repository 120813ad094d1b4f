/*
 * Enumerates the printer models for this print role, each with an id, label, port number and
 * manufacturer tag, and resolves persisted ids to constants. The ids follow their own numbering,
 * separate from the other printer enums. The predicates test this constant's id against specific
 * constants: thermal means TERMICA80 or KOZENPRINTER, fiscal-Axon means AXONDCRFISCAL or AXONSF20,
 * and USB is always false.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloPreconto implements ModelloBasePrinter {
    NESSUNA(0, "NESSUNA", 0, ""),
    TERMICA80(8, "Stampante termica 80mm", 9100, "Escpos"),
    EPSONFP81(10, "Epson FP81II RT", 9100, "Epson"),
    AXONSF20(11, "Axon SF20 RT", 9101, "AXON"),
    RCHPRINTF(12, "RCH-PrintF RT", 0, "RCH"),
    AXONDCRFISCAL(13, "WYCASH 1300", 0, "AXON"),
    KOZENPRINTER(14, "WYCASH 600", 0, "AXON"),
    AXONSERVICE(15, "WYCASH 800", 0, "AXON");

    private final int id;
    private final int porta;
    private final String desc;
    private final String produttore;

    ModelloPreconto(int id, String desc, int porta, String produttore) {
        this.id = id;
        this.porta = porta;
        this.desc = desc;
        this.produttore = produttore;
    }

    public String getProduttore() {
        return produttore;
    }

    public int getId() {
        return id;
    }

    public String getDescrizione() {
        return desc;
    }

    public int getPorta() {
        return porta;
    }

    /**
     * Id 9 is also accepted for AXONSF20, besides its own id 11. Any unmatched id, including 0,
     * yields NESSUNA rather than null.
     */
    public static ModelloPreconto getModelloByID(int id) {
        switch (id) {
            case 8:
                return TERMICA80;
            case 9:
            case 11:
                return AXONSF20;
            case 10:
                return EPSONFP81;
            case 12:
                return RCHPRINTF;
            case 13:
                return AXONDCRFISCAL;
            case 14:
                return KOZENPRINTER;
            case 15:
                return AXONSERVICE;
            default:
                return NESSUNA;
        }
    }

    @Override
    public boolean isDcrFiscale() {
        return id == AXONDCRFISCAL.id;
    }

    @Override
    public boolean isUsb() {
        return false;
    }

    @Override
    public boolean isTermic() {
        // KOZENPRINTER is grouped with the generic 80mm printer as thermal, even though its
        // manufacturer tag is "AXON".
        return id == TERMICA80.id || id == KOZENPRINTER.id;
    }

    @Override
    public boolean isFiscalAxon() {
        return id == AXONDCRFISCAL.id || id == AXONSF20.id;
    }

    @Override
    public boolean isServiceAxon() {
        // True only for AXONSERVICE; the other AXON-tagged models answer through isFiscalAxon or
        // isTermic instead.
        return id == AXONSERVICE.id;
    }

    @Override
    public String toString() {
        return "ModelloPreconto {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}

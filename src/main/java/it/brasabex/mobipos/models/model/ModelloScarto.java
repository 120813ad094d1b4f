/*
 * Enumerates the printer models for this print role, each with an id, label, port number and
 * manufacturer tag, and resolves persisted ids to constants. The capability predicates compare
 * this constant's id with chosen constants, giving the same classification as the sibling printer
 * enums. The numeric ids differ from those enums, however.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloScarto implements ModelloBasePrinter {
    NESSUNA(0, "NESSUNA", 0, ""),
    TERMICA80(10, "Stampante termica 80mm", 9100, "Escpos"),
    EPSONFP81(14, "Epson FP81II RT", 9100, "Epson"),
    AXONSF20(15, "Axon SF20 RT", 9101, "AXON"),
    RCHPRINTF(16, "RCH-PrintF RT", 0, "RCH"),
    AXONDCRFISCAL(17, "WYCASH 1300", 0, "AXON"),
    KOZENPRINTER(18, "WYCASH 600", 0, "AXON"),
    AXONSERVICE(19, "WYCASH 800", 0, "AXON");

    private final int id;
    private final int porta;
    private final String desc;
    private final String produttore;

    ModelloScarto(int id, String desc, int porta, String produttore) {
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
     * Id 11 is also accepted for AXONSF20, besides 15. The numbering is specific to this enum: 14
     * means EPSONFP81 here, but KOZENPRINTER in ModelloPreconto. Unmatched ids fall back to
     * NESSUNA.
     */
    public static ModelloScarto getModelloByID(int id) {
        switch (id) {
            case 10:
                return TERMICA80;
            case 14:
                return EPSONFP81;
            case 15:
            case 11:
                return AXONSF20;
            case 16:
                return RCHPRINTF;
            case 17:
                return AXONDCRFISCAL;
            case 18:
                return KOZENPRINTER;
            case 19:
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
        return id == TERMICA80.id || id == KOZENPRINTER.id;
    }

    @Override
    public boolean isFiscalAxon() {
        // True for AXONDCRFISCAL and AXONSF20 only.
        return id == AXONDCRFISCAL.id || id == AXONSF20.id;
    }

    @Override
    public boolean isServiceAxon() {
        return id == AXONSERVICE.id;
    }

    @Override
    public String toString() {
        return "ModelloScarto {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}

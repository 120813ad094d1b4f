/*
 * Enumerates the printer models that can be assigned to this print role, each with an id, label,
 * port number and manufacturer tag, and maps persisted ids back to constants. The capability
 * predicates compare this constant's id with the ids of specific constants. This lets callers
 * branch on thermal, fiscal-Axon, DCR-fiscal or Axon-service handling without switching on the
 * enum themselves. The ids are unique across constants, so each id comparison picks out exactly
 * one constant.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloFattura implements ModelloBasePrinter {
    NESSUNA(0, "NESSUNA", 0, ""),
    TERMICA80(9, "Stampante termica 80mm", 9100, "Escpos"),
    EPSONFP81(14, "Epson FP81II RT", 9100, "Epson"),
    AXONSF20(12, "Axon SF20 RT", 9101, "AXON"),
    RCHPRINTF(13, "RCH-PrintF RT", 0, "RCH"),
    AXONDCRFISCAL(15, "WYCASH 1300", 0, "AXON"),
    KOZENPRINTER(16, "WYCASH 600", 0, "AXON"),
    AXONSERVICE(17, "WYCASH 800", 0, "AXON");

    private final int id;
    private final int porta;
    private final String desc;
    private final String produttore;

    ModelloFattura(int id, String desc, int porta, String produttore) {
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
     * Ids 1, 5 and 10 are also accepted and resolve to RCHPRINTF, EPSONFP81 and AXONSF20,
     * alongside those constants' own ids 13, 14 and 12. Any other unmatched id, for example 2 or
     * 0, yields NESSUNA.
     */
    public static ModelloFattura getModelloByID(int id) {
        switch (id) {
            case 1:
            case 13:
                return RCHPRINTF;
            case 5:
            case 14:
                return EPSONFP81;
            case 10:
            case 12:
                return AXONSF20;
            case 9:
                return TERMICA80;
            case 15:
                return AXONDCRFISCAL;
            case 16:
                return KOZENPRINTER;
            case 17:
                return AXONSERVICE;
            default:
                return NESSUNA;
        }
    }

    /**
     * False only for NESSUNA, because no other constant shares its id 0.
     */
    public boolean isConfigured() {
        return id != ModelloFattura.NESSUNA.id;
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
        // Both the generic 80mm printer and KOZENPRINTER count as thermal.
        return id == TERMICA80.id || id == KOZENPRINTER.id;
    }

    @Override
    public boolean isFiscalAxon() {
        // Only AXONSF20 and AXONDCRFISCAL qualify. KOZENPRINTER and AXONSERVICE carry the same
        // "AXON" tag but return false here.
        return id == AXONDCRFISCAL.id || id == AXONSF20.id;
    }

    @Override
    public boolean isServiceAxon() {
        return id == AXONSERVICE.id;
    }

    @Override
    public String toString() {
        return "ModelloFattura {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}

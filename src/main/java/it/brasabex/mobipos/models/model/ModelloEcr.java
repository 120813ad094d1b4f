/*
 * Receipt printer models. Each constant has an id, a description, a port and a manufacturer tag.
 * Capability flags are found by comparing this constant's id with the ids of specific constants,
 * and ModelPrinter uses these flags for row widths and layout. The ids are not in declaration
 * order (10, 15, 12, 13, …), so ordinal() does not match getId.
 */
package it.brasabex.mobipos.models.model;

public enum ModelloEcr implements ModelloBasePrinter {
    NESSUNA(0, "Nessuna", 0, "N"),
    TERMICA80(10, "Stampante termica 80mm", 9100, "Escpos"),
    TERMICA57(15, "Stampante termica 57mm", 9100, "Escpos"),
    EPSONFP81(12, "Epson FP81II RT", 9100, "Epson"),
    AXONSF20(13, "Axon SF20 RT", 9101, "AXON"),
    RCHPRINTF(14, "RCH-PrintF RT", 0, "RCH"),
    AXONDCRFISCAL(16, "WYCASH 1300", 0, "AXON"),
    KOZENPRINTER(17, "WYCASH 600", 0, "AXON"),
    AXONSERVICE(18, "WYCASH 800", 0, "AXON");

    private final int id;
    private final int porta;
    private final String desc;
    private final String produttore;

    ModelloEcr(int id, String descrizione, int porta, String prod) {
        this.id = id;
        this.porta = porta;
        this.desc = descrizione;
        this.produttore = prod;
    }

    public String getProduttore() {
        return produttore;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getDescrizione() {
        return desc;
    }

    @Override
    public int getPorta() {
        return porta;
    }

    /**
     * Turns a stored id back into a constant; an unknown id, including 11, gives NESSUNA.
     */
    public static ModelloEcr getModelloByID(int id) {
        switch (id) {
            case 10:
                return TERMICA80;
            case 15:
                return TERMICA57;
            case 12:
                return EPSONFP81;
            case 13:
                return AXONSF20;
            case 14:
                return RCHPRINTF;
            case 16:
                return AXONDCRFISCAL;
            case 17:
                return KOZENPRINTER;
            case 18:
                return AXONSERVICE;
            default:
                return NESSUNA;
        }
    }

    @Override
    public boolean isDcrFiscale() {
        return id == AXONDCRFISCAL.id;
    }

    /**
     * TERMICA57, TERMICA80 and KOZENPRINTER count as thermal; KOZENPRINTER is thermal even though
     * its manufacturer tag is "AXON".
     */
    @Override
    public boolean isTermic() {
        return id == TERMICA57.id || id == TERMICA80.id || id == KOZENPRINTER.id;
    }

    /**
     * AXONSERVICE is both fiscal Axon and service Axon, so in ModelPrinter it has no accodamento,
     * counts as 80mm and gets 20-character sale rows.
     */
    @Override
    public boolean isFiscalAxon() {
        return id == AXONDCRFISCAL.id || id == AXONSF20.id || id == AXONSERVICE.id;
    }

    @Override
    public boolean isServiceAxon() {
        return id == AXONSERVICE.id;
    }

    /**
     * False for every constant.
     */
    @Override
    public boolean isUsb() {
        return false;
    }

    @Override
    public String toString() {
        return "ModelloEcr {" +
                "id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}

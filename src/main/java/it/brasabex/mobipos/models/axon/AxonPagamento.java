/*
 * Immutable payment definition: row, pagamento code, posTipo, codDM, two descriptions and nine
 * flags. Flags can be passed as booleans or as integers, where only 1 is true. getTipoPagamento
 * and getTipoPagamentoNR derive two separate codes from pagamento, and the ...ToString methods
 * write the flags back as "1" or "0".
 */
package it.brasabex.mobipos.models.axon;

public class AxonPagamento {

    private final int row, pagamento, posTipo, codDM;
    private final boolean flag1, flag2, flag3, flag4, flag5, flag6, flag7, flag8, flagAttivo;
    private final String descrizione, descrizioneBreve;

    public AxonPagamento(int row, int pagamento, int posTipo, int codDM, String descrizione, String descrizioneBreve, boolean flag1, boolean flag2, boolean flag3, boolean flag4, boolean flag5, boolean flag6, boolean flag7, boolean flag8, boolean flagAttivo) {
        this.row = row;
        this.pagamento = pagamento;
        this.posTipo = posTipo;
        this.codDM = codDM;
        this.descrizione = descrizione;
        this.descrizioneBreve = descrizioneBreve;
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.flag3 = flag3;
        this.flag4 = flag4;
        this.flag5 = flag5;
        this.flag6 = flag6;
        this.flag7 = flag7;
        this.flag8 = flag8;
        this.flagAttivo = flagAttivo;
    }

    /**
     * Delegates to the boolean constructor; any value other than 1, such as 2 or -1, becomes
     * false, so a later isFlagNToString returns "0" for it.
     */
    public AxonPagamento(int row, int pagamento, int posTipo, int codDM, String descrizione, String descrizioneBreve, int flag1, int flag2, int flag3, int flag4, int flag5, int flag6, int flag7, int flag8, int flagAttivo) {
        this(row, pagamento, posTipo, codDM, descrizione, descrizioneBreve, flag1 == 1, flag2 == 1, flag3 == 1, flag4 == 1, flag5 == 1, flag6 == 1, flag7 == 1, flag8 == 1, flagAttivo == 1);
    }

    /**
     * Overload of equals that compares every field; descriptions are trimmed and compared ignoring
     * case, so " Contanti" matches "CONTANTI".
     */
    public boolean equals(AxonPagamento obj) {
        return obj != null
                && row == obj.row
                && descrizione.trim().equalsIgnoreCase(obj.descrizione.trim())
                && descrizioneBreve.trim().equalsIgnoreCase(obj.descrizioneBreve.trim())
                && pagamento == obj.pagamento
                && posTipo == obj.posTipo
                && codDM == obj.codDM
                && flag1 == obj.flag1
                && flag2 == obj.flag2
                && flag3 == obj.flag3
                && flag4 == obj.flag4
                && flag5 == obj.flag5
                && flag6 == obj.flag6
                && flag7 == obj.flag7
                && flag8 == obj.flag8
                && flagAttivo == obj.flagAttivo;
    }

    public int getRow() {
        return row;
    }

    public int getPagamento() {
        return pagamento;
    }

    public int getPosTipo() {
        return posTipo;
    }

    public int getCodDM() {
        return codDM;
    }

    /**
     * Codes 0 and 1 map to themselves, 2 maps to 3, and every other value, negatives included,
     * maps to 2; e.g. pagamento 7 gives 2.
     */
    public int getTipoPagamento() {
        switch (getPagamento()) {
            case 0:
            case 1:
                return getPagamento();
            case 2:
                return 3;
            default:
                return 2;
        }
    }

    /**
     * Codes 0 to 2 give 0; higher codes count up from 3, e.g. 3 gives 0 and 5 gives 2. A negative
     * code also takes this branch, e.g. -1 gives -4.
     */
    public int getTipoPagamentoNR() {
        switch (getPagamento()) {
            case 0:
            case 1:
            case 2:
                return 0;
            default:
                return getPagamento() - 3;
        }
    }

    public String getDescrizione() {
        return descrizione;
    }

    public String getDescrizioneBreve() {
        return descrizioneBreve;
    }

    public boolean isFlag1() {
        return flag1;
    }

    public boolean isFlag2() {
        return flag2;
    }

    public boolean isFlag3() {
        return flag3;
    }

    public boolean isFlag4() {
        return flag4;
    }

    public boolean isFlag5() {
        return flag5;
    }

    public boolean isFlag6() {
        return flag6;
    }

    public boolean isFlag7() {
        return flag7;
    }

    public boolean isFlag8() {
        return flag8;
    }

    public boolean isFlagAttivo() {
        return flagAttivo;
    }

    /**
     * Inverse of the integer constructor's rule: true becomes "1" and false "0", so the values 0
     * and 1 survive a round trip.
     */
    public String isFlag1ToString() {
        return flag1 ? "1" : "0";
    }

    public String isFlag2ToString() {
        return flag2 ? "1" : "0";
    }

    public String isFlag3ToString() {
        return flag3 ? "1" : "0";
    }

    public String isFlag4ToString() {
        return flag4 ? "1" : "0";
    }

    public String isFlag5ToString() {
        return flag5 ? "1" : "0";
    }

    public String isFlag6ToString() {
        return flag6 ? "1" : "0";
    }

    public String isFlag7ToString() {
        return flag7 ? "1" : "0";
    }

    public String isFlag8ToString() {
        return flag8 ? "1" : "0";
    }

    public String isFlagAttivoToString() {
        return flagAttivo ? "1" : "0";
    }

}

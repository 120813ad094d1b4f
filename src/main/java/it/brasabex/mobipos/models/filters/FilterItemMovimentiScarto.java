/*
 * Mutable criteria for scarto movements: a date range, a causale code and a cashier id.
 */
package it.brasabex.mobipos.models.filters;

public class FilterItemMovimentiScarto {

    private String dal;
    private String al;
    private int causaleScarto;
    private int idCassiere;

    /**
     * The causale and cashier default to 0.
     */
    public FilterItemMovimentiScarto(String dal, String al) {
        this(dal, al, 0, 0);
    }

    public FilterItemMovimentiScarto(String dal, String al, int causaleScarto, int idCassiere) {
        this.dal = dal;
        this.al = al;
        this.causaleScarto = causaleScarto;
        this.idCassiere = idCassiere;
    }

    public String getDal() {
        return dal;
    }

    public void setDal(String dal) {
        this.dal = dal;
    }

    public String getAl() {
        return al;
    }

    public void setAl(String al) {
        this.al = al;
    }

    public int getCausaleScarto() {
        return causaleScarto;
    }

    public void setCausaleScarto(int causaleScarto) {
        this.causaleScarto = causaleScarto;
    }

    public int getIdCassiere() {
        return idCassiere;
    }

    public void setIdCassiere(int idCassiere) {
        this.idCassiere = idCassiere;
    }

}

/*
 * Abstract base for an order that holds its id, state and two printed flags. The constructor takes
 * the flags as ints and stores them as booleans.
 */
package it.brasabex.mobipos.models.estore;

public abstract class AbstractOrdine {
    protected long id;
    protected int stato;
    protected boolean printed;
    protected boolean printedComanda;
    
    
    public AbstractOrdine(long id, int stato,int printed,int printedComanda)
    {
        this.id = id;
        this.stato = stato;
        // Only the value 1 counts as printed; 0, 2 or any other int gives false.
        this.printed = printed == 1;
        this.printedComanda = printedComanda == 1;
    }

    public long getId() {
        return this.id;
    }
    
    public void setId(long id){
        this.id = id;
    }

    /**
     * Turns the flag back into 1 or 0, the same encoding the constructor accepts.
     */
    public int isPrintedComanda() {
        return printedComanda?1:0;
    }

    
    public boolean isPrinted()
    {
        return printed;
    }

    public String getDisplayId() {
        return String.valueOf(id);
    }

    
    public int getStato() {
        return stato;
    }

    
}

/*
 * Tracks the rows chosen for one fraction of a menu, held in a TreeNode of MovimentoRisto. Every
 * change made through addLista, setLista or delete recomputes the most expensive sale row and the
 * count of fractions added. getTotaleFrazione and isComplete read these derived values. emptyAll
 * recomputes only the fraction count, after maxPrezzo is set back to zero.
 */
package it.brasabex.mobipos.models.products.menu;

import static java.math.BigDecimal.ROUND_HALF_UP;

import it.brasabex.mobipos.models.MovimentoRisto;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Precision;

public class ItemListaFrazione{
    private final double prezzoMenu;
    private final long idMenu;
    private final int confValore;
    private int frazione;
    private final long rifMov;
    private double maxPrezzo;
    private long idPrezzoMax;
    private int frazioniAggiunte;
    /**
     * Only the direct children of this node are counted by updateFrazione.
     */
    private TreeNode<MovimentoRisto> movimenti;

    public ItemListaFrazione(long idMenu, long rifMov, int confValore, double prezzoMenu){
        this.prezzoMenu = prezzoMenu;
        this.idMenu = idMenu;
        this.confValore = confValore;
        this.frazione = 0;
        this.rifMov = rifMov;
        this.maxPrezzo = 0;
        this.idPrezzoMax = 0;
        this.frazioniAggiunte = 0;
        movimenti = new TreeNode<>();
    }

    public double getTotaleMenu(){
        // The menu price plus the fraction total, rounded to two decimals half-up.
        return Precision.round((getPrezzoMenu() + getTotaleFrazione()), 2, ROUND_HALF_UP);
    }

    public double getMaxPrezzo() {
        return maxPrezzo;
    }

    public double getTotaleFrazione(){
        double totale = 0;
        // With confValore 0 or 1, every row's total is summed. With any other value, only the most
        // expensive sale row counts, plus all non-sale rows. For example, sale rows 4 and 6 with a
        // non-sale row of 1 give 11 in the first case and 6 + 1 = 7 in the second.
        switch (confValore) {
            case 0:
            case 1:
                totale = movimenti.toValueList().stream().mapToDouble(MovimentoRisto::getTotale).sum();
                break;
            default:
                totale = maxPrezzo;
                totale += movimenti.toValueList().stream().filter(it -> !it.isRowVendita()).mapToDouble(MovimentoRisto::getTotale).sum();
                break;
        }
        return totale;
    }

    public void emptyAll(){
        // maxPrezzo is set to zero directly, and updateFrazione sets frazione to zero if the tree
        // is then empty.
        movimenti.resetTree(new TreeNode<>());
        maxPrezzo = 0;
        updateFrazione();
    }

    public void setFrazione(int frazione) {
        this.frazione = frazione;
    }

    public void calculateMax(){
        // The comparison is strict, so among sale rows with equal totals the first one found
        // supplies idPrezzoMax. Non-sale rows never become the maximum.
        maxPrezzo = 0;
        for (MovimentoRisto risto: movimenti.toValueList()
        ) {
            if(risto.isRowVendita() && maxPrezzo < risto.getTotale()) {
                maxPrezzo = risto.getTotale();
                idPrezzoMax = risto.getId();
            }
        }
    }

    public int getFrazioniAggiunte() {
        return frazioniAggiunte;
    }

    public void addLista(MovimentoRisto risto){
        // The maximum must be recomputed before the fraction count so that both derived values
        // match the new tree.
        movimenti.addChild(risto);
        calculateMax();
        updateFrazione();
    }

    public void setLista(TreeNode<MovimentoRisto> lista) {
        // The new tree replaces the old one and the derived values are rebuilt from it. Changes
        // made to the tree through getMovimenti are not seen until one of these mutators runs
        // again.
        this.movimenti = lista;
        calculateMax();
        updateFrazione();
    }

    public TreeNode<MovimentoRisto> getMovimenti() {
        return movimenti;
    }

    private void updateFrazione(){
        frazioniAggiunte = 0;
        // An empty tree also clears the target fraction, so isComplete becomes false.
        if(movimenti.isEmpty())
            frazione = 0;

        for (TreeNode<MovimentoRisto> node: movimenti.getChildren()
        ) {
            // Each direct child adds its getFrazionato value to the count.
            frazioniAggiunte += node.getValue().getFrazionato();
        }
    }

    public void delete(int index) {
        movimenti.removeNodeByPosition(index);
        calculateMax();
        updateFrazione();
    }

    public double getPrezzoMenu() {
        return prezzoMenu;
    }

    public long getIdMenu() {
        return idMenu;
    }

    public int getFrazione() {
        return frazione;
    }

    public boolean isComplete() {
        // The list is complete when a positive target equals the added count. For example, a
        // target of 2 with two children of frazionato 1 gives true. A target of 0 never counts as
        // complete.
        return frazione > 0 && frazione == frazioniAggiunte;
    }
}

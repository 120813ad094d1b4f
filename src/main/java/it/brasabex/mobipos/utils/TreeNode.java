/*
 * Generic tree where each node keeps a value, a link to its parent and an ordered list of
 * children, and where a node with a null value usually serves as an invisible root that the
 * searches, path builders and parent lists skip. Positions are depth-first pre-order indexes over
 * the descendants of the node the call starts from. A shared MutableInt counter starts at -1 for
 * that node and is incremented before each child is visited, so its first child is 0. The list
 * conversions ask for each index from 0 to getSize() - 1 separately, so every index restarts the
 * walk from the top. Node counts exist twice: the cached size field, changed by addChild,
 * ricalcolaSize and resetTree, and getSize(), which recounts descendants on every call.
 */
package it.brasabex.mobipos.utils;

import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IFilter;
import it.brasabex.utilslibrary.interfaces.IString;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.mutable.MutableInt;

/**
 * Classe che mappa una struttura ad albero dove ogni elemento può avere un riferimento al padre e dei riferimenti ai figli. Un padre può avere 0 o più figli.
 *
 * @param <T> tipo di oggetto da mappare
 */
public class TreeNode<T> implements Serializable
{

    /**
     * Fixed serialization id; serializing a tree also serializes every value, so T must itself be
     * Serializable for that to work.
     */
    private static final long serialVersionUID = 206160430685147333L;
    /**
     * Not final because addChild(TreeNode) and resetTree re-point it; null is what isRoot,
     * isEmpty, getParentCount and listOfParent treat as the top of the tree.
     */
    private TreeNode<T> parent;
    private final T value;
    /**
     * The order of this list defines the depth-first positions; the three-argument constructor
     * stores the caller's list reference as it is.
     */
    private final ArrayList<TreeNode<T>> children;
    /**
     * Cached descendant count, read by getCurrentSize; getSize never reads it and recounts
     * instead.
     */
    private int size;

    /**
     * Costruttore senza parametri
     */
    public TreeNode()
    {
        // A node with null value and null parent; findNodeBy and findTreeNodeBy return such a node
        // to mean "not found".
        this(null, null, new ArrayList<TreeNode<T>>());
    }

    /**
     * Costruttore con parametri
     *
     * @param value  valore da inserire nel nodo
     * @param parent riferimento al nodo padre
     */
    public TreeNode(T value, TreeNode<T> parent)
    {
        this(value, parent, new ArrayList<TreeNode<T>>());
    }

    /**
     * Costruttore con parametri
     *
     * @param value    valore da inserire nel nodo
     * @param parent   riferimento al nodo padre
     * @param children lista di tree node figli
     */
    public TreeNode(T value, TreeNode<T> parent, ArrayList<TreeNode<T>> children)
    {
        this.parent = parent;
        this.value = value;
        this.children = children;
        // Starts at 0 even when a non-empty children list is passed in, while getSize still counts
        // those children.
        this.size = 0;
    }

    /**
     * Costruttore con parametri
     *
     * @param root nodo radice da cui aggiungere i children
     */
    public TreeNode(TreeNode<T> root)
    {
        this.parent = null;
        this.value = null;
        this.children = new ArrayList<>();
        this.size = 0;
        // addChild re-parents the given root to this value-less wrapper and adds root.getSize() +
        // 1, e.g. a root with two leaf children gives size 3.
        this.addChild(root);
    }

    /**
     * Metodo che restituisce il valore inserito nella TreeNode
     *
     * @return T il valore inserito nella TreeNode
     */
    public T getValue()
    {
        return value;
    }

    /**
     * Metodo che restutuisce il node parent
     *
     * @return TreeNode<T> il nodo padre
     */
    public TreeNode<T> getParent()
    {
        return parent;
    }

    /**
     * Metodo che restituisce la lista dei figli
     *
     * @return ArrayList<TreeNode < T>> lista dei figli della TreeNode
     */
    public ArrayList<TreeNode<T>> getChildren()
    {
        // Returns the live list, so adding or removing through it changes the tree without
        // touching the cached size; removeNode and resetTree work through it.
        return children;
    }

    /**
     * The operation receives each child's value together with the value passed in, which for
     * nested calls is the parent's value; the public overload passes null, so first-level children
     * see null as parent. Each child is handled before its own descendants.
     */
    private void doOperationTree(TreeOperation<T> operation, T value)
    {
        for (TreeNode<T> child : getChildren())
        {
            operation.doOperation(child.getValue(), value);
            child.doOperationTree(operation, child.getValue());
        }
    }

    /**
     * Effettua la stessa operazione su tutti i figli dell'albero a partire dall'oggetto su cui viene richiamato il metodo
     *
     * @param operation interfaccia contenente il metodo da eseguire
     */
    public void doOperationTree(TreeOperation<T> operation)
    {
        doOperationTree(operation, null);
    }

    /**
     * Metodo che permette di aggiungere un nodo figlio al nodo su cui viene chiamato
     *
     * @param data oggetto da inserire nel nodo creato
     * @return TreeNode<T> il nodo figlio creato
     */
    public TreeNode<T> addChild(T data)
    {
        // A new child has size 0, so this node's cached size grows by exactly one; only this
        // node's field changes.
        TreeNode<T> child = new TreeNode<>(data, this);
        this.children.add(child);
        this.size++;
        return child;
    }

    /**
     * Aggiunge un figlio alla TreeNode partendo dalla lista dei figli
     *
     * @param childs La lista di figli da inserire
     */
    public void addChild(ArrayList<T> childs)
    {
        for (T value : childs)
        {
            TreeNode<T> child = new TreeNode<>(value, this);
            this.children.add(child);
            // A freshly created child always has getSize() 0, so each value adds one to size.
            this.size = this.size + child.getSize() + 1;
        }
    }

    /**
     * Metodo che si occupa di aggiungere il node come figlio del node su cui è chiamato
     *
     * @param node Il nodo da aggiungere al nodo come figlio
     */
    public void addChild(TreeNode<T> node)
    {
        // Re-parents the node and counts its whole subtree plus itself, e.g. a node with three
        // descendants adds 4; the node's former parent still lists it.
        node.setParent(this);
        this.children.add(node);
        this.size = this.size + node.getSize() + 1;
    }

    /**
     * Metodo che permette di aggiungere un nodo figlio ad una certa posizione al nodo su cui viene chiamato
     *
     * @param index indice di posizione in cui si vuole incollare il nodo
     * @param data  oggetto da inserire nel nodo creato
     * @return TreeNode<T> il nodo figlio creato
     */
    public TreeNode<T> addChild(int index, T data)
    {
        TreeNode<T> child = new TreeNode<>(data, this);
        // Follows ArrayList.add(int, E): index must lie between 0 and the number of children,
        // otherwise IndexOutOfBoundsException; later siblings move one depth-first position
        // further along.
        this.children.add(index, child);
        this.size++;
        return child;
    }

    /**
     * Metodo che restituisce true se è associato ad un figlio il nodo, false altrimenti
     *
     * @return <b>true</b> se ci sono nodi figli dell'istanza della treenode altrimenti <b>false</b>
     */
    public boolean hasChildren()
    {
        return !this.children.isEmpty();
    }

    /**
     * Metodo che ci permette di capire se il nodo è un root
     *
     * @return un booleano che indica se il nodo è un nodo root
     */
    public boolean isRoot()
    {
        // Any node never given a parent counts as a root, whatever its value.
        return this.parent == null;
    }

    /**
     * Restituisce il valore in base al position second la regola della funzione ricorsiva di ricerca in profondità (depth first search).
     *
     * @param position indice scelto dall'utente. Indica il nodo di cui trovare il valore in base alla ricerca depth first search
     * @return il valore del nodo in quella posizione
     */
    public T getValueAtPosition(int position)
    {
        TreeNode<T> node = findNodeAtPosition(position);
        // Gives null both when no node sits at that position and when the node found holds null.
        return node != null ? node.getValue() != null ? node.getValue() : null : null;
    }

    /**
     * Restituisce il TreeNode se trova un valore che rispetta il filtro passato come parametro altrimenti restituisce un TreeNode vuoto
     *
     * @param target il filtro con cui cercare il valore
     * @return il TreeNode che contiene il valore cercato
     */
    public TreeNode<T> findNodeBy(IFilter<T> target)
    {
        // The filter is only applied to non-null values, so a value-less wrapper never matches;
        // this node is tested before its children, so the first match in depth-first order wins.
        if (this.value != null && target.compareTo(this.value))
            return this;

        for (TreeNode<T> child : children)
        {
            TreeNode<T> result = child.findNodeBy(target);
            // A child's "not found" answer is an empty node rather than null, which is why its
            // value is checked.
            if (result != null && result.getValue() != null)
                return result;
        }
        // Never returns null; callers detect a miss by getValue() being null.
        return new TreeNode<>();
    }

    /**
     * Restituisce il TreeNode che rispetta il filtro passato come parametro altrimenti restituisce un TreeNode vuoto
     *
     * @param target il filtro da applicare ai nodi
     * @return TreeNode che rispetta il filtro altrimenti un TreeNode vuoto
     */
    public TreeNode<T> findTreeNodeBy(IFilter<TreeNode<T>> target)
    {
        // Same search as findNodeBy, but the filter receives the whole node, so it can test
        // parent, children or position as well as the value.
        if (this.value != null && target.compareTo(this))
            return this;

        for (TreeNode<T> child : children)
        {
            TreeNode<T> result = child.findTreeNodeBy(target);
            if (result != null && result.getValue() != null)
                return result;
        }
        return new TreeNode<>();
    }

    /**
     * Restituisce il TreeNode se trova il position nella ricerca depth first search
     *
     * @param position indice di riferimento per capire qual è il TreeNode richiesto
     * @return TreeNode il nodo in caso lo trova altrimenti null
     */
    public TreeNode<T> findNodeAtPosition(int position)
    {
        // The counter starts at -1 so this node is -1 and its first child becomes 0 after the
        // loop's increment; with children A (child A1) and B, A is 0, A1 is 1 and B is 2.
        MutableInt current = new MutableInt(-1);
        return findNodeAtPosition(current, position);
    }

    private TreeNode<T> findNodeAtPosition(MutableInt current, int target)
    {
        // Every node compares the shared counter, already advanced by its parent's loop, with the
        // requested index.
        if (current.getValue() == target)
            return this;
        else
        {
            if (hasChildren())
            {
                for (TreeNode<T> child : children)
                {
                    // The counter must be advanced before descending, so each child takes the next
                    // index after all nodes of the previous sibling's subtree.
                    current.increment();
                    TreeNode<T> result = child.findNodeAtPosition(current, target);
                    // Nodes holding null take up a position but are never returned as a result.
                    if (result != null && result.getValue() != null)
                        return result;
                }
            }
            // Reached by leaves off target and by subtrees without a match; the increments they
            // made stay in the counter, so numbering continues in the parent's loop.
            return null;
        }
    }

    /**
     * Stampa i valori di tutti i discendenti del nodo sulla quale è stata chiamato, con il separatore uguale a quello passato come argomenti.
     *
     * <small>
     * Esempio : <br>
     * Nodi figli : 2 - 3 - 4 e separatore ","<br>
     * Output : 2,3,4
     * </small>
     *
     * @param separator carattere/i usati come separatori tra i valori stampati a monitor
     * @return stringa contenente i valori dei nodi figli separati dai separatori
     */
    public String printNodeAndChild(String separator, IString<T> string)
    {
        // Only descendants are joined, in depth-first order, without this node's own value; each
        // is turned into text by the given IString.
        return Utils.joinString(separator, toValueList(), string);
    }

    /**
     * Rimuove il valore del nodo in base al second la ricorsiva di ricerca in profondità
     *
     * @param position indice scelto dall'utente. Indica il nodo da rimuovee in base al second la ricerca depth first search
     */
    public void removeNodeByPosition(int position)
    {
        // Index -1 names this node itself, handled by the first branch.
        TreeNode<T> nodeToRemove = findNodeAtPosition(new MutableInt(-1), position);
        // Detaches this node from its parent's list, which needs a non-null parent, and leaves
        // cached sizes as they are.
        if (nodeToRemove == this)
            parent.getChildren().remove(this);
        else
        {
            // remove returns false when the node is not in its parent's list; only after a real
            // removal is ricalcolaSize run from the former parent upward.
            if (nodeToRemove.getParent() != null && nodeToRemove.getParent().getChildren().remove(nodeToRemove))
                nodeToRemove.getParent().ricalcolaSize();
        }
    }

    /**
     * Ricorsivamente fa eseguire un aggiornamento del campo size per tutti i padri dell'istanza
     */
    public void ricalcolaSize()
    {
        // The recursion visits this node, then each parent in turn up to the root.
        this.size = getCurrentSize();
        if (this.parent != null)
            this.parent.ricalcolaSize();
    }

    /**
     * Restituisce il nodo (second la ricerca depth first search) in cui è presente il valore richiesto
     *
     * @param target filtro del valore cercato
     * @return nodo in cui è presente il valore richiesto altrimenti null
     */
    public TreeNode<T> getNodePositionBy(IFilter<T> target)
    {
        // Counter starts at -1 as in findNodeAtPosition; the result is the first node in
        // depth-first order whose non-null value passes the filter, or null, unlike findNodeBy
        // which returns an empty node.
        return getNodePositionBy(new MutableInt(-1), target);
    }

    private TreeNode<T> getNodePositionBy(MutableInt mutableInt, IFilter<T> target)
    {
        if (this.value != null && target.compareTo(this.value))
            return this;

        for (TreeNode<T> child : children)
        {
            mutableInt.increment();
            TreeNode<T> result = child.getNodePositionBy(mutableInt, target);
            // The first non-null result ends the search; the counter value is not used by the
            // public overload.
            if (result != null)
                return result;
        }
        return null;
    }

    /**
     * Restituisce il position (second la ricerca depth first search) in cui è stato trovato un valore che rispetta il parametro passato
     *
     * @param filter il filtro per la ricerca
     * @return indice di posizione del nodo nel quale si è trovato un valore
     */
    public int findPositionByFilter(IFilter<T> filter)
    {
        // Returns the depth-first index or -1; with A (child A1) and B, a filter matching B
        // returns 2, as the counter goes -1, 0 for A, 1 for A1, 2 for B.
        return findPositionByFilter(new MutableInt(-1), filter);
    }

    private int findPositionByFilter(MutableInt mutableInt, IFilter<T> filter)
    {
        if (this.value != null && filter.compareTo(this.value))
            return mutableInt.getValue();

        for (TreeNode<T> child : children)
        {
            mutableInt.increment();
            int result = child.findPositionByFilter(mutableInt, filter);
            // A negative result means the child's subtree had no match; the counter keeps its
            // advances for the next sibling.
            if (result >= 0)
                return result;
        }
        return -1;
    }

    /**
     * Ottiene la dimensione attuale della treeNode
     *
     * @return un int che indica la dimensione della treeNode su cui viene richiamato il metodo
     */
    public int getCurrentSize()
    {
        // Returns the cached field without recounting.
        return this.size;
    }

    /**
     * Ottiene la dimensione attuale della Treenode su cui viene chiamato il metodo sommando a questo tutti i valori dei propri children
     *
     * @return un int contenente la dimensione della treenode su cui viene richiamato il metodo sommando a questo tutti i valori dei propri children
     */
    public int getSize()
    {
        // Counts descendants only, never this node: the direct children plus each child's own
        // count; for A (child A1) and B this is 2 + 1 + 0 = 3.
        int count = children.size();
        if (hasChildren())
        {
            for (TreeNode<T> child : children)
                count += child.getSize();
        }
        return count;
    }

    /**
     * Identifica quanti padri ha la TreeNode per riuscire a stabilire a quale livello si trova il nodo sull'albero
     *
     * @return Numero di padri che possiede il nodo
     */
    public int getParentCount()
    {
        // Depth by parent links: 0 for a root, 1 for a child of a value-less wrapper.
        return parent != null ? parent.getParentCount() + 1 : 0;
    }

    /**
     * Effettua la concatenazione dei valori dei padri del nodo e del nodo stesso con la stringa ottenuta a partire dall'oggetto
     *
     * @return String concatenata del percorso del nodo
     */
    public String getPathAsString(IString<T> string)
    {
        // Includes this node's own value at the end of the path.
        return getPathAsString(string, true);
    }

    /**
     * Effettua la concatenazione dei valori dei padri del nodo con la stringa ottenuta a partire dall'oggetto, aggiungendo il valore del nodo stesso se richiesto
     *
     * @return String concatenata del percorso del nodo
     */
    public String getPathAsString(IString<T> string, boolean callOnTheObject)
    {
        String path = "";
        // Ancestors are joined through the one-argument form, so they always include their own
        // values; climbing stops below a null-valued parent. With A above A1 this gives "A - A1",
        // or "A - " when callOnTheObject is false.
        if (this.parent != null && this.parent.getValue() != null)
            path += this.parent.getPathAsString(string) + " - ";
        if (this.value != null && callOnTheObject)
            path += string.mapto(this.value);
        return path;
    }

    /**
     * Controlla se il TreeNode è vuoto
     *
     * @return valore booleano che indica l'assenza o la presenza di figli e parent all'interno del Tree
     */
    public boolean isEmpty()
    {
        // Empty means no parent and no children; the value is not considered.
        return this.parent == null && this.children.isEmpty();
    }

    /**
     * Effettua la conversione dall'albero ad una lista di tutti gli oggetti in ordine depth first search
     *
     * @return ArrayList di tutti gli oggetti del Tree
     */
    public ArrayList<T> toValueList()
    {
        return toValueList(false);
    }

    /**
     * Effettua la conversione da albero in una lista di valori
     *
     * @param addParent <code>true</code> se si vuole aggiungere il valore del nodo su cui viene chiamato, <code>false</code> altrimenti
     * @return una ArrayList di valori del TreeNode
     */
    public ArrayList<T> toValueList(boolean addParent)
    {
        // getSize() serves both as capacity and as the range of positions 0 to size - 1; each
        // index repeats a walk from this node, and null values are left out.
        int size = getSize();
        ArrayList<T> result = new ArrayList<>(size);
        T value = getValue();
        // With addParent this node's own value comes first, ahead of the descendants.
        if (addParent && value != null)
            result.add(value);
        for (int i = 0; i < size; i++)
        {
            T child = getValueAtPosition(i);
            if (child != null)
                result.add(child);
        }
        return result;
    }

    /**
     * Effettua la conversione dall'albero ad una lista di TreeNode in ordine depth first search
     *
     * @return ArrayList di TreeNode contenuti nell'albero chiamato in modalità DEPTH_FIRST
     */
    public ArrayList<TreeNode<T>> toTreeList()
    {
        // Same index loop as toValueList, collecting nodes; nodes holding null are never returned
        // by findNodeAtPosition and so are missing here.
        int size = getSize();
        ArrayList<TreeNode<T>> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            TreeNode<T> child = findNodeAtPosition(i);
            if (child != null)
                result.add(child);
        }
        return result;
    }

    /**
     * Riordina l'albero con il comparator passato come parametro
     *
     * @param comparator Il tipo di comparazione da fare per ordinare l'albero
     */
    public void orderTree(Comparator<? super TreeNode<T>> comparator)
    {
        // Direct children are sorted first so that the positions behind toTreeList follow the new
        // order.
        children.sort(comparator);
        // toTreeList is built once before the loop; sorting only reorders lists, so every
        // descendant in it still has its children sorted exactly once.
        for (TreeNode<T> node : toTreeList())
            node.getChildren().sort(comparator);
    }

    /**
     * Restituisce solo le foglie del TreeNode nella ricerca a profondità<br>
     * <i>Una foglia è un TreeNode che non contiene nessun children</i>
     *
     * @return lista di TreeNode che non hanno nessun children
     */
    public ArrayList<TreeNode<T>> toOnlyLeafList()
    {
        // A leaf is a node with an empty children list; the same depth-first index loop is used.
        int size = getSize();
        ArrayList<TreeNode<T>> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++)
        {
            TreeNode<T> child = findNodeAtPosition(i);
            if (child != null && !child.hasChildren())
                result.add(child);
        }
        return result;
    }

    /**
     * Restituisce il primo Parent che non è root
     *
     * @return TreeNode parent
     */
    public TreeNode<T> getFirstParent()
    {
        // Climbs while the parent holds a value, so it stops at the ancestor just below a
        // value-less root, e.g. A1 under A under a wrapper returns A.
        return this.parent != null && this.parent.getValue() != null ? this.parent.getFirstParent() : this;
    }

    /**
     * Restituisce la lista dei nodi dal primo figlio della radice fino al nodo stesso
     *
     * @return ArrayList di TreeNode del percorso del nodo
     */
    public ArrayList<TreeNode<T>> listOfParent()
    {
        // Nodes are gathered from this node upward, then reversed so the list runs from the top of
        // the path down to this node.
        ArrayList<TreeNode<T>> list = listOfParent(new ArrayList<TreeNode<T>>());
        Collections.reverse(list);
        return list;
    }

    private ArrayList<TreeNode<T>> listOfParent(ArrayList<TreeNode<T>> list)
    {
        // The node without a parent is never added, so a value-less wrapper root is left out of
        // the path.
        if (this.parent == null)
            return list;
        list.add(this);
        return this.parent.listOfParent(list);
    }

    /**
     * Setta il Parent del TreeNode
     *
     * @param parent il parent da settare
     */
    public void setParent(TreeNode<T> parent)
    {
        // Only changes this link; the new parent's children list is not touched.
        this.parent = parent;
    }

    /**
     * Rimuove il nodo dalla lista dei figli del proprio padre
     *
     * @param treeNodeToRemove il TreeNode da eliminare
     */
    public void removeNode(TreeNode<T> treeNodeToRemove)
    {
        // Same removal as removeNodeByPosition, with the node given directly.
        if (treeNodeToRemove == this)
            parent.getChildren().remove(this);
        else
        {
            if (treeNodeToRemove.getParent() != null && treeNodeToRemove.getParent().getChildren().remove(treeNodeToRemove))
                treeNodeToRemove.getParent().ricalcolaSize();
        }
    }

    /**
     * Effettua un ripristino dei figli con quelli presenti nel treeNode di partenza
     *
     * @param treeNode il TreeNode dal quale si copiano i valori
     */
    public void resetTree(TreeNode<T> treeNode)
    {
        // Old children are dropped first so only the other tree's children remain.
        children.clear();
        // The same node objects are added, not copies, and the loop below re-points their parent
        // links here while treeNode still lists them.
        children.addAll(treeNode.getChildren());
        for (TreeNode<T> child : children)
            child.setParent(this);
        // Size becomes the other tree's recounted descendant total.
        this.size = treeNode.getSize();
    }

    /**
     * Operazione da applicare ad ogni nodo
     */
    public interface TreeOperation<T>
    {
        /**
         * Metodo richiamato una volta per ogni nodo all'interno della struttura ad Albero
         *
         * @param value   valore del nodo su cui si sta eseguendo l'operazione
         * @param parents valore del nodo padre
         */
        void doOperation(T value, T parents);
    }
}

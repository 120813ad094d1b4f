/*
 * Contract for a category button: it exposes its TreeNode of RaggruppamentoPulsante, that node's
 * value and a category id, and it can be given another active category.
 */
package it.brasabex.mobipos.interfaces;

import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.utils.TreeNode;

public interface IButtonCategory {
    TreeNode<RaggruppamentoPulsante> getRaggruppamento();

    /**
     * The boolean result tells the caller whether the given category was accepted.
     */
    boolean setActiveCat(RaggruppamentoPulsante cat);

    RaggruppamentoPulsante getRaggruppamentoVal();

    int getIdCategoria();
}

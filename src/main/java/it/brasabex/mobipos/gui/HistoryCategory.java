/*
 * A transparent button with white text that stands for one category node of a TreeNode tree and
 * reports the node's id and value through IButtonCategory. setActiveCat marks it active when the
 * ids match, which adds an up-arrow drawable above the text and tightens the vertical padding.
 */
package it.brasabex.mobipos.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.interfaces.IButtonCategory;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.utils.TreeNode;

public class HistoryCategory extends AppCompatButton implements IButtonCategory {
    private final TreeNode<RaggruppamentoPulsante> catNodo;
    private final LinearLayout.LayoutParams layoutParams;

    public HistoryCategory(Context context, TreeNode<RaggruppamentoPulsante> categoria, LinearLayout.LayoutParams llp) {
        super(context);
        this.catNodo = categoria;
        this.layoutParams = llp;
        // Both fields must be assigned before this call, because constructorView reads them.
        constructorView();
    }

    @Override
    public int getIdCategoria() {
        return this.catNodo.getValue().getId();
    }

    void constructorView() {
        this.setText(catNodo.getValue().getDescrizione());
        this.setTextColor(Color.WHITE);
        this.setBackgroundColor(getResources().getColor(R.color.transparent, null));
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);
        this.setTextSize(12);
    }

    @Override
    public boolean setActiveCat(RaggruppamentoPulsante catIdSelected) {
        // Matching is by id only, so a different RaggruppamentoPulsante instance with the same id
        // still activates the button. A null argument throws NullPointerException.
        this.setActivated(catNodo.getValue().getId() == catIdSelected.getId());
        if (isActivated()) {
            this.setPadding(5, 3, 5, 3);
            this.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_up_arrow, 0, 0);
            this.setBackgroundColor(getResources().getColor(R.color.tran, null));
        } else {
            this.setPadding(5, 5, 5, 5);
            this.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            // Both states use the same background colour; only the arrow and the vertical padding
            // (3 versus 5) tell them apart.
            this.setBackgroundColor(getResources().getColor(R.color.tran, null));
        }
        return isActivated();
    }

    @Override
    public RaggruppamentoPulsante getRaggruppamentoVal() {
        return this.catNodo.getValue();
    }

    @Override
    public TreeNode<RaggruppamentoPulsante> getRaggruppamento() {
        return catNodo;
    }
}

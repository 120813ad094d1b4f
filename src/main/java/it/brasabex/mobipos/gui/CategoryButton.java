/*
 * Category tile for a tree of button groupings. Each constructor picks a sizing formula, then
 * createView inflates category_button, binds the text and four optional side images, and applies
 * the template background and colours. setCompoundDrawables stores image resource ids, and
 * updateDraw shows or hides each image from them. setActiveCat switches between selected and
 * normal styling by comparing category ids. The node passed in is kept for the life of the view
 * and exposed through the IButtonCategory getters.
 */
package it.brasabex.mobipos.gui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.UIController;
import it.brasabex.mobipos.interfaces.IButtonCategory;
import it.brasabex.mobipos.models.RaggruppamentoPulsante;
import it.brasabex.mobipos.utils.TreeNode;
import it.brasabex.utilslibrary.Utils;

public class CategoryButton extends LinearLayout implements IButtonCategory {
	private final TreeNode<RaggruppamentoPulsante> cat;
	private final Context mContext;
	private View main;
	private TextView textView;
	private ImageView leftDraw;
	private ImageView topDraw;
	private ImageView rightDraw;
	private ImageView botDraw;
	private int resBottom, resRight, resTop, resLeft;

	/**
	 * Width-driven sizing: the tile is nearly as wide as the parent and about 40% as tall; see
	 * createParams(int).
	 */
	public CategoryButton(Context context, TreeNode<RaggruppamentoPulsante> cat, int parentWidth) {
		super(context);
		mContext = context;
		this.cat = cat;
		this.resBottom = 0;
		this.resRight = 0;
		this.resTop = 0;
		this.resLeft = 0;
		createView(cat.getValue(), createParams(parentWidth));
	}

	/**
	 * Column-driven sizing: the given size is shared among numCols tiles; see createParams(int,
	 * int).
	 */
	public CategoryButton(Context context, TreeNode<RaggruppamentoPulsante> cat, int parentHeight,
	                      int numCols) {
		super(context);
		mContext = context;
		this.cat = cat;
		this.resBottom = 0;
		this.resRight = 0;
		this.resTop = 0;
		this.resLeft = 0;
		createView(cat.getValue(), createParams(parentHeight, numCols));
	}

	/**
	 * A resource id of 0 hides the image on that side and any positive id shows it. Changes apply
	 * immediately through updateDraw.
	 */
	public void setCompoundDrawables(int left, int top, int right, int bottom) {
		resLeft = left;
		resBottom = bottom;
		resRight = right;
		resTop = top;
		updateDraw();
	}

	@Override
	public boolean setActiveCat(RaggruppamentoPulsante ratt) {
		RaggruppamentoPulsante y = getRaggruppamentoVal();
		if (ratt.getId() == y.getId()) {
			setTextColor(Color.WHITE);
			setTextSize(16);
			if (y.getButtonTemplate().equalsIgnoreCase("BOOKMARKS")) {
				setBackground(getResources().getDrawable(R.drawable.cat_book_selected, mContext.getTheme()));
			} else {
				setCompoundDrawables(0, 0, R.drawable.ic_right_arrow, 0);
				setBackground(getResources().getDrawable(R.drawable.cat_selected, mContext.getTheme()));
			}
			return true;
		} else {
			setBackground(UIController.buttonCategoryByColor(this.getContext(), y.getButtonTemplate(), y.getBackground()));
			setCompoundDrawables(0, 0, 0, 0);
			// Color.parseColor throws IllegalArgumentException if the foreground string is not a
			// parsable colour.
			setTextColor(Color.parseColor(y.getForegound()));
			if (Utils.is13Inch())
				setTextSize(14);
			else
				setTextSize(12);
			return false;
		}
	}

	/**
	 * Each side follows the same rule. The null checks cover image views that the inflated layout
	 * does not contain.
	 */
	private void updateDraw() {
		if (leftDraw != null) {
			if (resLeft > 0) {
				leftDraw.setVisibility(VISIBLE);
				leftDraw.setImageDrawable(getResources().getDrawable(resLeft, mContext.getTheme()));
			} else {
				leftDraw.setVisibility(GONE);
			}
		}
		if (topDraw != null) {
			if (resTop > 0) {
				topDraw.setVisibility(VISIBLE);
				topDraw.setImageDrawable(getResources().getDrawable(resTop, mContext.getTheme()));
			} else {
				topDraw.setVisibility(GONE);
			}
		}
		if (botDraw != null) {
			if (resBottom > 0) {
				botDraw.setVisibility(VISIBLE);
				botDraw.setImageDrawable(
						getResources().getDrawable(resBottom, mContext.getTheme()));
			} else {
				botDraw.setVisibility(GONE);
			}
		}
		if (rightDraw != null) {
			if (resRight > 0) {
				rightDraw.setVisibility(VISIBLE);
				rightDraw.setImageDrawable(
						getResources().getDrawable(resRight, mContext.getTheme()));
			} else {
				rightDraw.setVisibility(GONE);
			}
		}
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	void createView(RaggruppamentoPulsante raggruppamento, TableRow.LayoutParams layoutParams) {
		// Inflating with attachToRoot true returns this layout itself, so the ids are found among
		// the button's own children.
		main = ((Activity) mContext).getLayoutInflater().inflate(R.layout
				.category_button, this, true);
		leftDraw = main.findViewById(R.id.leftDraw);
		topDraw = main.findViewById(R.id.topDraw);
		rightDraw = main.findViewById(R.id.rightDraw);
		botDraw = main.findViewById(R.id.botDraw);
		textView = main.findViewById(R.id.txtDesc);
		// All resource ids are still 0 at this point, so the four side images start hidden.
		updateDraw();
		this.setLayoutParams(layoutParams);
		this.setBackground(UIController.buttonCategoryByColor(this.getContext(), raggruppamento.getButtonTemplate(), raggruppamento.getBackground()));
		textView.setText(raggruppamento.getDescrizione());
		textView.setTextColor(Color.parseColor(raggruppamento.getForegound()));
		textView.setMaxLines(2);
		textView.setPadding(4, 4, 4, 4);
		// Descriptions longer than two lines are cut in the middle with an ellipsis.
		textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		if (Utils.is13Inch())
			textView.setTextSize(14);
		else
			textView.setTextSize(12);
	}

	/**
	 * LinearLayout has no text of its own, so colour and size calls are forwarded to the inner
	 * text view once createView has set it.
	 */
	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public void setTextSize(float size) {
		if (textView != null) {
			textView.setTextSize(size);
		}
	}


	private TableRow.LayoutParams createParams(int parentWidth) {
		// Height is 40% of the parent width minus 4, and width is the parent width minus the 3+3
		// side margins. Integer division truncates: parentWidth 200 gives 194 by 76 (200*40/100 =
		// 80, minus 4).
		int height = (parentWidth * 40 / 100) - 4;
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(parentWidth - 6, height, 0f);
		layoutParams.setMargins(3, 2, 3, 2);
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	private TableRow.LayoutParams createParams(int parentHeight, int numCols) {
		// Each of numCols tiles gets an equal share minus its 2+2 margins, and height is 53% of
		// that width, or 35% on 13-inch screens. Example: 600 over 4 columns gives width 146 and
		// height 77 (53*146/100 truncated), or 51 on 13-inch. A numCols of 0 throws
		// ArithmeticException.
		int width = (parentHeight / numCols) - 4;
		int height = ((!Utils.is13Inch()) ? 53 : 35) * width / 100;
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(width, height, 0f);
		layoutParams.setMargins(2, 2, 2, 2);
		layoutParams.gravity = Gravity.CENTER;
		return layoutParams;
	}

	@Override
	public RaggruppamentoPulsante getRaggruppamentoVal() {
		return cat.getValue();
	}

	@Override
	public TreeNode<RaggruppamentoPulsante> getRaggruppamento() {
		return cat;
	}

	@Override
	public int getIdCategoria() {
		return cat.getValue().getId();
	}
}

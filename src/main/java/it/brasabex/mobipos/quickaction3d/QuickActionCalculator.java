/*
 * Builds a keypad popup on top of QuickAction from twelve number drawables, added row by row to
 * match the grid in the comment. Each item carries an integer id: digits carry their own value,
 * the C key carries 13 and the R key carries 12. The super arguments 2 and false are passed as
 * they stand.
 */
package it.brasabex.mobipos.quickaction3d;

import android.content.Context;

import it.brasabex.guielementlibrary.QuickAction;
import it.brasabex.guielementlibrary.quickaction.ActionItem;
import it.brasabex.mobipos.R;

public class QuickActionCalculator extends QuickAction {

    public QuickActionCalculator(Context context) {
        super(context, 2, false);

        // 7 8 9 0
        // 4 5 6 C
        // 1 2 3 R
        addActionItem(new ActionItem(7, mContext.getResources().getDrawable(R.drawable.number_7, mContext.getTheme())));
        addActionItem(new ActionItem(8, mContext.getResources().getDrawable(R.drawable.number_8, mContext.getTheme())));
        addActionItem(new ActionItem(9, mContext.getResources().getDrawable(R.drawable.number_9, mContext.getTheme())));
        addActionItem(new ActionItem(0, mContext.getResources().getDrawable(R.drawable.number_0, mContext.getTheme())));

        addActionItem(new ActionItem(4, mContext.getResources().getDrawable(R.drawable.number_4, mContext.getTheme())));
        addActionItem(new ActionItem(5, mContext.getResources().getDrawable(R.drawable.number_5, mContext.getTheme())));
        addActionItem(new ActionItem(6, mContext.getResources().getDrawable(R.drawable.number_6, mContext.getTheme())));
        // The C key gets id 13, outside 0 to 9, so a handler can tell it apart from the digit keys
        // by id alone.
        addActionItem(new ActionItem(13, mContext.getResources().getDrawable(R.drawable.number_c, mContext.getTheme())));

        addActionItem(new ActionItem(1, mContext.getResources().getDrawable(R.drawable.number_1, mContext.getTheme())));
        addActionItem(new ActionItem(2, mContext.getResources().getDrawable(R.drawable.number_2, mContext.getTheme())));
        addActionItem(new ActionItem(3, mContext.getResources().getDrawable(R.drawable.number_3, mContext.getTheme())));
        // The R key gets id 12, which is also outside the digit range and different from C's 13.
        addActionItem(new ActionItem(12, mContext.getResources().getDrawable(R.drawable.number_r, mContext.getTheme())));
    }
}

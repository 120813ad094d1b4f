package it.brasabex.mobipos.listener;

import android.view.View;

/**
 * Click on a row of a checkable list, and the change of its check.
 */
public interface IListnerClickCheck {
    void onClickItem(View v, int pos);

    void onSetChecked(int pos);
}

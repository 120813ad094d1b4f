/*
 * Specialises QuickViewBars for PreparazioneCode values; the three constructors just forward to
 * the matching superclass constructors. The list overload wraps each element in a
 * PreparazioneCodeView and adds it through the single-item addActionItem in list order, so an
 * empty list adds nothing.
 */
package it.brasabex.mobipos.quickaction3d;

import android.content.Context;

import it.brasabex.guielementlibrary.QuickViewBars;
import it.brasabex.mobipos.gui.PreparazioneCodeView;
import it.brasabex.mobipos.models.eliminacode.PreparazioneCode;

import java.util.ArrayList;

public class QuickViewCode extends QuickViewBars<PreparazioneCode> {

    public QuickViewCode(Context context) {
        super(context);
    }

    public QuickViewCode(Context context, int orientation) {
        super(context, orientation);
    }

    public QuickViewCode(Context context, int orientation, boolean showScrollButton) {
        super(context, orientation, showScrollButton);
    }

    @Override
    public void addActionItem(ArrayList<PreparazioneCode> listValue) {
        for (PreparazioneCode pc : listValue)
            addActionItem(new PreparazioneCodeView(mContext, pc));
    }
}

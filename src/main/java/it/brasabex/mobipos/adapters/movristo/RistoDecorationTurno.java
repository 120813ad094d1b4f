/*
 * RecyclerView decoration that leaves a gap above rows that start a section and draws a turn
 * header there. A SectionCallback supplies, per adapter position, whether decoration is on,
 * whether the row starts a section, the header title and the turn number. One header view is
 * inflated and measured on the first draw, then re-texted and drawn at each place a header is due.
 * In sticky mode the header is kept from going above the top of the list.
 */
package it.brasabex.mobipos.adapters.movristo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.brasabex.mobipos.R;
import it.brasabex.utilslibrary.Utils;

public class RistoDecorationTurno extends RecyclerView.ItemDecoration {
    private final Context context;
    private final boolean sticky;
    private final SectionCallback sectionCallback;

    /**
     * Created lazily on the first draw and reused afterwards; it is measured only then, so later
     * size changes of the list do not re-measure it.
     */
    private View headerView;
    private TextView txtTurno;

    public RistoDecorationTurno(Context context, boolean sticky, SectionCallback sectionCallback) {
        this.context = context;

        this.sticky = sticky;
        this.sectionCallback = sectionCallback;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The position is -1 (NO_POSITION) for views without an adapter position, and it is passed
        // to the callback unchanged.
        int pos = parent.getChildAdapterPosition(view);
        if (sectionCallback.useDecoration()) {
            if (sectionCallback.isSection(pos)) {
                // The 20 dp gap leaves room for the header drawn over it.
                outRect.top = Utils.dpToPx(20);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        if (sectionCallback.useDecoration()) {
            if (headerView == null) {
                headerView = inflateHeader(parent);
                txtTurno = headerView.findViewById(R.id.txtTurno);
                fixLayoutSize(headerView, parent);
            }
            String previousHeader = "";
            // Starting at -2 keeps the first child from ending the loop unless getTurno returns
            // less than -2.
            int previousTurno = -2;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                String title = sectionCallback.getSectionHeaderName(context, position);
                // Text is set before each draw because the same view serves every header.
                txtTurno.setText(title);

                // Controllo se continuare del disegnare l'intestazione
                if (previousTurno > sectionCallback.getTurno(position))
                    break;
                // The loop stops at the first child whose turn is lower than the previous child's.
                // Otherwise a header is drawn when the title differs from the previous one
                // (ignoring case) or the row starts a section, so the first child always gets one
                // unless its title is empty.
                if (!previousHeader.equalsIgnoreCase(title) || sectionCallback.isSection(position)) {
                    drawHeader(c, child, headerView);
                }
                previousHeader = title;
                previousTurno = sectionCallback.getTurno(position);
            }
        }
    }

    private void drawHeader(Canvas c, View child, View headerView) {
        c.save();

        int headerHeight = headerView.getHeight();
        if (sticky) {
            // Sticky headers are clamped at the top: with a child top of 10 and a header height of
            // 40, the header draws at 0 instead of -30.
            c.translate(0, Math.max(0, child.getTop() - headerHeight));
        } else {
            c.translate(0, child.getTop() - headerHeight);
        }
        headerView.draw(c);
        c.restore();
    }

    /**
     * The header is never attached to the list, so it must be measured and laid out by hand. Width
     * is exact to the parent minus its padding, height is unconstrained, and layout at 0,0 gives
     * it the size used by draw.
     */
    public void fixLayoutSize(View view, ViewGroup parent) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);
        view.measure(childWidth, childHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private View inflateHeader(RecyclerView parent) {
        // The parent supplies layout params only, and the header is not added to it.
        return LayoutInflater.from(context).inflate(R.layout.risto_listview_header, parent, false);
    }


    /**
     * Supplies per-position section data to the decoration; positions may be -1.
     */
    public interface SectionCallback {
        String getSectionHeaderName(Context context, int position);

        boolean isSection(int pos);

        boolean useDecoration();

        int getTurno(int position);
    }
}

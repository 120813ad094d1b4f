package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.guielementlibrary.utils.DesignController;

/**
 * Class TagView: element graphic TextView
 */
public class TagView extends AppCompatTextView {
    private int bgColor;
    private float radius;

    /**
     * Prepare ui element before inizializations
     *
     * @param attrs attributeSet
     */
    private void preinit(@Nullable AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.TagView, 0, 0);
            // The background defaults to baseColor, and the corner radius defaults to 6dp
            // converted to pixels.
            this.bgColor = a.getColor(R.styleable.TagView_bgColor, getResources().getColor(R.color.baseColor));
            this.radius = a.getDimension(R.styleable.TagView_radius, DesignController.dpToPx(6F));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Class Default Constructor
     *
     * @param context Context
     */
    public TagView(Context context) {
        // With no attributes, bgColor and radius take their default values before init() builds
        // the shape.
        super(context);
        preinit(null);
        init();
    }

    /**
     * Class Constructor
     *
     * @param context Context
     * @param attrs   Attributes
     */
    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        preinit(attrs);
        init();
    }

    /**
     * Inizialite the TagView element
     */
    private void init() {
        this.setBackground(DesignController.makeShapeDrawable(this.bgColor, this.radius));
        // The text colour is derived from the background colour.
        this.setTextColor(DesignController.textColorByBg(this.bgColor));
        this.setGravity(Gravity.CENTER);
    }

}

/*
 * Combines the inflated switch_layout, which holds a SwitchCompat, a label and a background row,
 * into one control. Each constructor inflates the layout, then preinit fills the font size, label,
 * background and colour fields, then init finds the child views and applies those fields, so init
 * must run after preinit. The view registers itself as both the switch's change listener and the
 * row's click listener, so tapping the row toggles the switch and events are passed on to optional
 * client listeners.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;

import it.brasabex.utilslibrary.Utils;

import org.apache.commons.lang3.StringUtils;

/**
 * Class SwitchView: gestisce lo switch dell'applicazione
 */
public class SwitchView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * In pixels from getDimension (default 18), or 14 without attributes, and always passed
     * through Utils.pxToDp before setTextSize.
     */
    private float fontSize;
    /**
     * Drawable resource id; 0 keeps the layout's own background.
     */
    private int backgroundView;
    /**
     * 0 means the label's colour is left unchanged, so a colour value of 0 cannot be applied here.
     */
    private int colorText;
    /**
     * Kept apart because the switch's own listener slot is taken by this view in init.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private SwitchCompat viewSwitch;
    private AppCompatTextView txtLabel;
    private LinearLayout llBackground;
    /**
     * Called only from onClick, after a row click has toggled the switch.
     */
    private View.OnClickListener onClickListener;
    private String label;

    /**
     * Class Constructor
     *
     * @param context Context
     */
    public SwitchView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.switch_layout, this, true);
        preinit(null);
        init();
    }

    /**
     * Class Constructor
     *
     * @param context Context
     * @param attrs   Attributes
     */
    public SwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.switch_layout, this, true);
        preinit(attrs);
        init();
    }

    /**
     * Preinitialize Switch layout
     *
     * @param attrs attributeSet
     */
    private void preinit(@Nullable AttributeSet attrs) {
        TypedArray a = null;
        // The one-argument constructor passes null, which takes the fixed defaults below.
        if (attrs != null) {
            try {
                a = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchView, 0, 0);
                this.fontSize = a.getDimension(R.styleable.SwitchView_fontSize, 18);
                // getText may return null; concatenating with "" turns a missing attribute into an
                // empty String.
                this.label = "" + (a.getText(R.styleable.SwitchView_labelSwitch) == null ? "" : a.getText(R.styleable.SwitchView_labelSwitch));
                this.backgroundView = a.getResourceId(R.styleable.SwitchView_backgroundSwitch, 0);
                this.colorText = a.getColor(R.styleable.SwitchView_colorText, 0);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        } else {
            this.fontSize = 14;
            this.label = "";
            this.backgroundView = 0;
            this.colorText = 0;
        }
    }

    /**
     * Initialize switch layout
     */
    private void init() {
        this.viewSwitch = findViewById(R.id.viewSwitch);
        this.txtLabel = findViewById(R.id.txtLabel);
        this.llBackground = findViewById(R.id.llBackground);
        // An empty label leaves whatever text the layout already holds.
        if (StringUtils.isNotEmpty(label)) {
            txtLabel.setText(label);
        }
        txtLabel.setTextSize(Utils.pxToDp(fontSize));
        if (this.backgroundView != 0) {
            this.llBackground.setBackgroundResource(this.backgroundView);
        }
        if (this.colorText != 0) {
            this.txtLabel.setTextColor(this.colorText);
        }
        this.viewSwitch.setOnCheckedChangeListener(this);
        this.llBackground.setOnClickListener(this);
    }

    /**
     * Tells whether switch is checked or not
     *
     * @return boolean
     */
    public boolean isChecked() {
        return this.viewSwitch.isChecked();
    }

    /**
     * set switch as checked
     *
     * @param checked is checked
     */
    public void setChecked(boolean checked) {
        this.viewSwitch.setChecked(checked);
    }

    /**
     * Set onCheckedChangeListener
     *
     * @param onCheckedChangeListener OnCheckedChangeListener type object
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * Set Label text
     *
     * @param label Label string
     */
    public void setLabel(String label) {
        this.label = label;
        // If txtLabel is already instantiate then we update the view
        if (this.txtLabel != null) {
            this.txtLabel.setText(label);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes are dropped silently until a client listener is set.
        if (onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.viewSwitch.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        // Only the LinearLayout row is registered here, and a disabled view ignores the click.
        // setChecked fires onCheckedChanged, so the change listener is notified before the click
        // listener.
        if (v instanceof LinearLayout && this.isEnabled()) {
            this.viewSwitch.setChecked(!this.viewSwitch.isChecked());
            if (this.onClickListener != null) {
                this.onClickListener.onClick(v);
            }
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // super is not called, so no listener is registered on this view itself; the stored one
        // fires only through a row click.
        this.onClickListener = listener;
    }
}

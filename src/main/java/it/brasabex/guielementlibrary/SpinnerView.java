package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import it.brasabex.utilslibrary.Utils;
import it.brasabex.utilslibrary.interfaces.IString;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Compound view that inflates spinner_layout into itself and exposes the inner AppCompatSpinner
 * with an optional label shown above or beside it.
 */
public class SpinnerView extends LinearLayout {

    private String strLabel;
    private float fontSize;
    private LinearLayout llMain;
    private AppCompatTextView label;
    private AppCompatSpinner spinnerCompat;
    private CharSequence[] entries;
    private int colorText, layoutAdapter;

    /**
     * Pre Initialize the view
     *
     * @param attrs attributeSet
     */
    private void preinit(@Nullable AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.SpinnerView, 0, 0);
            // Without a layoutItem attribute, each entry is rendered with the platform's
            // simple_spinner_item layout.
            this.layoutAdapter = a.getResourceId(R.styleable.SpinnerView_layoutItem, android.R.layout.simple_spinner_item);
            this.entries = a.getTextArray(R.styleable.SpinnerView_items);
            this.fontSize = a.getDimension(R.styleable.SpinnerView_sizeLabel, 16);
            // A missing textLabel becomes an empty string, so init() hides the label rather than
            // showing "null".
            this.strLabel = "" + (a.getText(R.styleable.SpinnerView_textLabel) == null ? "" : a.getText(R.styleable.SpinnerView_textLabel));
            this.colorText = a.getColor(R.styleable.SpinnerView_colorLabel, Color.parseColor("#000000"));
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * default constructor
     *
     * @param context fragment/activity context
     */
    public SpinnerView(Context context) {
        super(context);
        // The layout has to be inflated before init(), because init() looks up its child views by
        // id.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.spinner_layout, this, true);
        this.layoutAdapter = android.R.layout.simple_spinner_item;
        init();
    }

    /**
     * Constructor with attributes
     *
     * @param context fragment/activity context
     * @param attrs   attributes set
     */
    public SpinnerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.spinner_layout, this, true);
        // preinit must run before init() so the label text, size, colour and entries are already
        // read from XML when the views are configured.
        preinit(attrs);
        init();
    }

    /**
     * Set adapter layout
     *
     * @param layout layout resource
     */
    public void setLayoutAdapter(int layout) {
        this.layoutAdapter = layout;
    }

    /**
     * Set entries for the spinner
     *
     * @param entries array of CharSequence
     */
    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
        // A new ArrayAdapter replaces the current adapter, so an adapter set through setAdapter is
        // discarded.
        init();
    }

    /**
     * Set entries for the spinner
     *
     * @param values array of T
     */
    public <T> void setEntries(T[] values, IString<T> iString) {
        // A null values array throws here, and a null iString throws once there is at least one
        // value.
        entries = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            entries[i] = iString.mapto(values[i]);
        }
        init();
    }

    /**
     * Set entries for the spinner
     *
     * @param entries Arraylist of CharSequence
     */
    public void setEntries(ArrayList<CharSequence> entries) {
        // Changing the list later does not update the spinner, because the entries are copied into
        // a new array.
        this.setEntries(entries.toArray(new CharSequence[0]));
    }

    /**
     * Set entries for the spinner
     *
     * @param values list of T
     */
    public <T> void setEntries(ArrayList<T> values, IString<T> iString) {
        this.entries = new CharSequence[values.size()];
        for (int i = 0; i < values.size(); i++) {
            this.entries[i] = iString.mapto(values.get(i));
        }
        init();
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // The tag is mirrored onto the inner spinner, so code that gets the spinner as a listener
        // argument can read the same tag.
        spinnerCompat.setTag(tag);
    }

    /**
     * Initialize the view
     */
    private void init() {
        // Views are looked up again on every call, so init() can run again from setEntries with no
        // extra setup.
        this.spinnerCompat = findViewById(R.id.spinnerCompat);
        this.label = findViewById(R.id.labelData);
        this.llMain = findViewById(R.id.llMainData);
        if (StringUtils.isNotEmpty(strLabel)) {
            label.setText(strLabel);
            label.setVisibility(VISIBLE);
            // A size of 0 keeps the text size from the layout. Otherwise the dimension read from
            // XML in pixels is converted before setTextSize.
            if (fontSize != 0) {
                label.setTextSize(Utils.pxToDp(fontSize));
            }
            // A colour of 0 (fully transparent) is treated as "not set" and leaves the layout
            // colour unchanged.
            if (this.colorText != 0) {
                label.setTextColor(this.colorText);
            }
        } else {
            label.setVisibility(GONE);
        }
        // With no entries, the spinner keeps whatever adapter it already has.
        if (this.entries != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this.getContext(),
                    this.layoutAdapter,
                    this.entries);
            this.spinnerCompat.setAdapter(adapter);
        }
    }

    /**
     * Set the enable of the SpinnerView
     *
     * @param enable true/false
     */
    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        spinnerCompat.setEnabled(enable);
    }

    /**
     * Sets the item selected listener
     *
     * @param listener Listener
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        spinnerCompat.setOnItemSelectedListener(listener);
    }

    /**
     * Set the status of the selectable
     *
     * @param selected selected item
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        spinnerCompat.setSelected(selected);
    }

    /**
     * Sets the select item index
     *
     * @param index Int Index
     */
    public void setSelection(int index) {
        spinnerCompat.setSelection(index);
    }

    /**
     * Sets the select item index
     *
     * @param index               Int Index
     * @param isAnimationsEnabled Bool
     */
    public void setSelection(int index, boolean isAnimationsEnabled) {
        spinnerCompat.setSelection(index, isAnimationsEnabled);
    }

    /**
     * Get the selected item position
     */
    public int getSelectedItemPosition() {
        return spinnerCompat.getSelectedItemPosition();
    }

    /**
     * Sets the adapter for the AppCompatSpinner
     *
     * @param spinnerAdapter spinner adapter
     */
    public void setAdapter(SpinnerAdapter spinnerAdapter) {
        spinnerCompat.setAdapter(spinnerAdapter);
    }

    /**
     * Gets the item selected
     */
    public Object getSelectedItem() {
        return spinnerCompat.getSelectedItem();
    }

    /**
     * getCount
     *
     * @return size
     */
    public int getCount() {
        // Once entries have been set, they decide the count even if another adapter was installed
        // later with setAdapter.
        return entries != null ? entries.length : spinnerCompat.getCount();
    }

    /**
     * getAdapter
     *
     * @return adapter
     */
    public SpinnerAdapter getAdapter() {
        return spinnerCompat.getAdapter();
    }

}

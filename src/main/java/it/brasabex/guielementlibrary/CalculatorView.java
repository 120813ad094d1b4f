/*
 * A numeric keypad widget: it inflates a grid of twelve keys (1 to 9, 0, 00 and a key that is
 * either the decimal separator or "CL"), styles them from XML attributes, and writes what is typed
 * into a TextView found elsewhere in the window. Each constructor inflates the layout, then runs
 * preinit to copy attributes into fields, then init, which reads those fields to style the keys
 * and route every click to onClick. A click is logged in charsDigits, passed to an optional
 * pre-handler, and turned into new text for the target. In free mode the fraction is capped at
 * decimali digits, while in cents mode the digits are read as a whole number and divided by 100.
 * An optional post-handler then runs.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.gridlayout.widget.GridLayout;

import it.brasabex.guielementlibrary.utils.DigitUtils;
import it.brasabex.guielementlibrary.utils.PrecisionView;
import it.brasabex.utilslibrary.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.math.BigDecimal;

public class CalculatorView extends LinearLayoutCompat implements View.OnClickListener {

    private AppCompatButton btOne;
    private AppCompatButton btTwo;
    private AppCompatButton btThree;
    private AppCompatButton btFour;
    private AppCompatButton btFive;
    private AppCompatButton btSix;
    private AppCompatButton btSeven;
    private AppCompatButton btEight;
    private AppCompatButton btNine;
    private AppCompatButton btZero;
    private AppCompatButton btDoubleZero;
    /**
     * Its tag, not its id, decides what onClick does: the decimal separator by default, or "CL"
     * when dividerAsCancel holds.
     */
    private AppCompatButton btSeparetor;
    /**
     * Target of every write; when null onClick reads the current text as "" and setTextDigit
     * writes nothing.
     */
    private TextView txtToWrite;
    /**
     * Runs before the text is read and rebuilt, so edits it makes to the TextView are seen by
     * onClick.
     */
    private View.OnClickListener handler;
    /**
     * Runs after the text is rebuilt, only on non-CL keys whose branch reaches the end of onClick
     * without an early return.
     */
    private View.OnClickListener handlerPost;
    private int resBgTasti;
    private int resBgDivider;
    private int resColorText;
    private int resColorTextDivider;
    private float heightTasti;
    private float widthTasti;
    private float margin;
    /**
     * Cents mode; while on, decimali is held at 2 by preinit, setAPeso and setInCentesimi.
     */
    private boolean inCentesimi;
    /**
     * Maximum digits after the separator in free mode; 0 turns the separator key into "CL" because
     * no fraction can be typed.
     */
    private int decimali;
    /**
     * Any current text equal to, or containing, one of these strings is thrown away before the
     * next key is applied.
     */
    private ArrayList<String> stringToIgnore;
    /**
     * Id of the target TextView in the root view; 0 means none, so onAttachedToWindow leaves
     * txtToWrite alone.
     */
    private int resIDTxt;
    private float elevention;
    private float sizeTasti;
    /**
     * Raw log of every tag pressed, including "CL" and keys that change nothing; emptied by
     * clearDigits and on any error.
     */
    private String charsDigits;
    /**
     * When false, a text of just "0" or "00" is dropped before the next key, so "0" then "7" shows
     * "7".
     */
    private boolean useZero;
    /**
     * Set once the view is attached; lets setResIdTxt look the target up at once instead of
     * waiting for onAttachedToWindow.
     */
    private boolean isAttached = false;
    private boolean dividerAsCancel;

    public CalculatorView(Context context) {
        super(context);

        // Without attributes preinit runs with no attribute set, so every style field takes the
        // defaults listed in preinit.
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        // Attaching to this view puts the buttons among its children, so init's findViewById calls
        // find them; this must come before init.
        li.inflate(R.layout.calculator_layout, this, true);

        // preinit must run before init, since init styles the keys from the fields preinit fills.
        preinit(null);
        init();
    }

    /**
     * Used when the view is declared in XML; attrs carries the CalculatorView attributes read by
     * preinit.
     */
    public CalculatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.calculator_layout, this, true);

        preinit(attrs);
        init();
    }

    /**
     * Copies the CalculatorView attributes into fields, each falling back to its default when
     * absent; with a null set every field takes its default. Dimensions come back in pixels. The
     * array is recycled in finally even if a read throws.
     */
    private void preinit(AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.CalculatorView, 0, 0);

            resBgTasti = a.getResourceId(R.styleable.CalculatorView_bgTasti, R.drawable.digit_base_button_selector);

            // Falls back to the key background already read above, so this read must stay after
            // resBgTasti.
            resBgDivider = a.getResourceId(R.styleable.CalculatorView_bgTastiDivider, resBgTasti);

            resColorText = a.getColor(R.styleable.CalculatorView_textColorTasti, Color.parseColor("#f5f5f5"));

            // Same fallback rule: the separator text color follows the key text color unless set
            // on its own.
            resColorTextDivider = a.getColor(R.styleable.CalculatorView_textColorTastiDivider, resColorText);

            // -1 means keep the layout's own size; init only applies a height or width greater
            // than 0.
            heightTasti = a.getDimension(R.styleable.CalculatorView_heightBt, -1);

            widthTasti = a.getDimension(R.styleable.CalculatorView_widthBt, -1);

            inCentesimi = a.getBoolean(R.styleable.CalculatorView_inCentesimi, false);

            // In cents mode the decimali attribute is ignored and two decimals are used.
            decimali = !inCentesimi ? a.getInteger(R.styleable.CalculatorView_decimali, 2) : 2;

            resIDTxt = a.getResourceId(R.styleable.CalculatorView_idText, 0);

            elevention = a.getDimension(R.styleable.CalculatorView_buttonElevention, 0);

            // 0.1f acts as a marker for "not set": init only overrides margins when the value
            // differs from it, so an explicit 0 still clears them.
            margin = a.getDimension(R.styleable.CalculatorView_margin, 0.1f);

            useZero = a.getBoolean(R.styleable.CalculatorView_useZeroStart, false);

            dividerAsCancel = a.getBoolean(R.styleable.CalculatorView_dividerAsCancel, false);

            // Zero decimals force the separator key to act as "CL", whatever the attribute says.
            dividerAsCancel = decimali == 0 || dividerAsCancel;

            // 16.0f is another marker; init applies the size only when it differs, so a dimension
            // that resolves to exactly 16px is treated as unset.
            sizeTasti = a.getDimension(R.styleable.CalculatorView_sizeTasti, 16.0f);

        } finally {
            if (a != null)
                a.recycle();
        }
    }

    /**
     * Sets the fraction cap unless cents mode is on, where it stays 2. A cap of 0 makes the
     * separator "CL"; once dividerAsCancel is true neither this setter nor setInCentesimi sets it
     * back to false.
     */
    public void setAPeso(int apeso) {
        this.decimali = inCentesimi ? 2 : apeso;

        if (this.decimali == 0)
            dividerAsCancel = true;

        updateDivider();
    }

    public void setInCentesimi(boolean inCentesimi) {
        this.inCentesimi = inCentesimi;
        // Turning cents mode off leaves decimali as it was, which is 2 if cents mode had been on.
        this.decimali = this.inCentesimi ? 2 : decimali;

        if (this.decimali == 0)
            dividerAsCancel = true;

        updateDivider();
    }

    /**
     * Before attachment only the id is stored and onAttachedToWindow does the lookup; the root
     * view is searched, so the TextView need not be a child of this view.
     */
    public void setResIdTxt(int resIdTxt) {
        this.resIDTxt = resIdTxt;
        if (isAttached) {
            setTxtToWrite((TextView) getRootView().findViewById(this.resIDTxt));
        }
    }

    /**
     * Replaced in onAttachedToWindow whenever resIDTxt is non-zero.
     */
    public void setTxtToWrite(TextView txtToWrite) {
        this.txtToWrite = txtToWrite;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
        if (resIDTxt != 0) {
            // Looked up here because the root view is only complete once the view is in a window;
            // an id that matches nothing leaves txtToWrite null.
            txtToWrite = (TextView) getRootView().findViewById(this.resIDTxt);
        }
    }

    /**
     * Only switches the separator to "CL"; it never restores the separator text.
     */
    private void updateDivider() {
        if (this.dividerAsCancel) {
            btSeparetor.setTag("CL");
            btSeparetor.setText("CL");
        }
    }

    /**
     * The list is created in init, which each constructor runs, so this works on any constructed
     * view; duplicates are kept.
     */
    public void addStringsToIgnore(String... toIgnore) {
        stringToIgnore.addAll(Arrays.asList(toIgnore));
    }

    private void init() {
        btOne = findViewById(R.id.one);
        btTwo = findViewById(R.id.two);
        btThree = findViewById(R.id.three);
        btFour = findViewById(R.id.four);
        btFive = findViewById(R.id.five);
        btSix = findViewById(R.id.six);
        btSeven = findViewById(R.id.seven);
        btEight = findViewById(R.id.eight);
        btNine = findViewById(R.id.nine);
        btZero = findViewById(R.id.zero);
        btDoubleZero = findViewById(R.id.doubleZero);
        btSeparetor = findViewById(R.id.separetor);

        // Default role; replaced just below when dividerAsCancel is already set from the
        // attributes.
        btSeparetor.setTag(DigitUtils.getDecimalSeparator());
        btSeparetor.setText(DigitUtils.getDecimalSeparator());

        if (dividerAsCancel) {
            btSeparetor.setTag("CL");
            btSeparetor.setText("CL");
        }

        // Applied in pixels to match getDimension, so the XML value keeps its unit after
        // conversion.
        if (sizeTasti != 16.0f) {
            btOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btFive.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btSix.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btSeven.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btEight.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btNine.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btZero.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btDoubleZero.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
            btSeparetor.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeTasti);
        }

        // Layout params are changed in place; the cast to int truncates, e.g. 47.8px becomes 47.
        if (heightTasti > 0) {
            btOne.getLayoutParams().height = (int) heightTasti;
            btTwo.getLayoutParams().height = (int) heightTasti;
            btThree.getLayoutParams().height = (int) heightTasti;
            btFour.getLayoutParams().height = (int) heightTasti;
            btFive.getLayoutParams().height = (int) heightTasti;
            btSix.getLayoutParams().height = (int) heightTasti;
            btSeven.getLayoutParams().height = (int) heightTasti;
            btEight.getLayoutParams().height = (int) heightTasti;
            btNine.getLayoutParams().height = (int) heightTasti;
            btZero.getLayoutParams().height = (int) heightTasti;
            btDoubleZero.getLayoutParams().height = (int) heightTasti;
            btSeparetor.getLayoutParams().height = (int) heightTasti;
        }

        if (widthTasti > 0) {
            btOne.getLayoutParams().width = (int) widthTasti;
            btTwo.getLayoutParams().width = (int) widthTasti;
            btThree.getLayoutParams().width = (int) widthTasti;
            btFour.getLayoutParams().width = (int) widthTasti;
            btFive.getLayoutParams().width = (int) widthTasti;
            btSix.getLayoutParams().width = (int) widthTasti;
            btSeven.getLayoutParams().width = (int) widthTasti;
            btEight.getLayoutParams().width = (int) widthTasti;
            btNine.getLayoutParams().width = (int) widthTasti;
            btZero.getLayoutParams().width = (int) widthTasti;
            btDoubleZero.getLayoutParams().width = (int) widthTasti;
            btSeparetor.getLayoutParams().width = (int) widthTasti;
        }

        // The GridLayout.LayoutParams cast needs each key to be a direct child of a GridLayout in
        // calculator_layout, or it throws ClassCastException.
        if (margin != 0.1f) {
            ((GridLayout.LayoutParams) btOne.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btTwo.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btThree.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btFour.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btFive.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btSix.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btSeven.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btEight.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btNine.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btZero.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btDoubleZero.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);
            ((GridLayout.LayoutParams) btSeparetor.getLayoutParams()).setMargins((int) margin, (int) margin, (int) margin, (int) margin);

            ((GridLayout.LayoutParams) btOne.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btOne.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btTwo.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btTwo.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btThree.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btThree.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btFour.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btFour.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btFive.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btFive.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btSix.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btSix.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btSeven.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btSeven.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btEight.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btEight.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btNine.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btNine.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btZero.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btZero.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btDoubleZero.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btDoubleZero.getLayoutParams()).setMarginEnd((int) margin);

            ((GridLayout.LayoutParams) btSeparetor.getLayoutParams()).setMarginStart((int) margin);
            ((GridLayout.LayoutParams) btSeparetor.getLayoutParams()).setMarginEnd((int) margin);
        }

        // Zero, the default, leaves the elevation from the layout unchanged.
        if (elevention > 0) {
            btOne.setElevation(elevention);
            btTwo.setElevation(elevention);
            btThree.setElevation(elevention);
            btFour.setElevation(elevention);
            btFive.setElevation(elevention);
            btSix.setElevation(elevention);
            btSeven.setElevation(elevention);
            btEight.setElevation(elevention);
            btNine.setElevation(elevention);
            btZero.setElevation(elevention);
            btDoubleZero.setElevation(elevention);
            btSeparetor.setElevation(elevention);
        }

        btOne.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btTwo.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btThree.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btFour.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btFive.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btSix.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btSeven.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btEight.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btNine.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btZero.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btDoubleZero.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        // The separator uses the divider background so it can look different from the digit keys.
        btSeparetor.setBackground(getResources().getDrawable(resBgDivider, getContext().getTheme()));

        btOne.setTextColor(resColorText);
        btTwo.setTextColor(resColorText);
        btThree.setTextColor(resColorText);
        btFour.setTextColor(resColorText);
        btFive.setTextColor(resColorText);
        btSix.setTextColor(resColorText);
        btSeven.setTextColor(resColorText);
        btEight.setTextColor(resColorText);
        btNine.setTextColor(resColorText);
        btZero.setTextColor(resColorText);
        btDoubleZero.setTextColor(resColorText);
        // The separator also has its own text color; both fall back to the key values in preinit.
        btSeparetor.setTextColor(resColorTextDivider);

        // All twelve keys share one listener; onClick tells them apart only by their tag.
        btOne.setOnClickListener(this);
        btTwo.setOnClickListener(this);
        btThree.setOnClickListener(this);
        btFour.setOnClickListener(this);
        btFive.setOnClickListener(this);
        btSix.setOnClickListener(this);
        btSeven.setOnClickListener(this);
        btEight.setOnClickListener(this);
        btNine.setOnClickListener(this);
        btZero.setOnClickListener(this);
        btDoubleZero.setOnClickListener(this);
        btSeparetor.setOnClickListener(this);

        stringToIgnore = new ArrayList<>();
        // Seeded with "ERROR" because the catch in onClick writes that text; the next key then
        // starts from empty.
        stringToIgnore.add("ERROR");

        charsDigits = "";
    }

    /**
     * Cap on fraction digits used by the free-mode branches of onClick.
     */
    private int valueAfterSeparetor() {
        return decimali;
    }

    /**
     * Holds a single handler; a new call replaces the old one and null turns it off.
     */
    public void addClickListner(View.OnClickListener c) {
        handler = c;
    }

    /**
     * Same single-slot rule as addClickListner, for the handler run after the text changes.
     */
    public void addClickPostListner(View.OnClickListener c) {
        handlerPost = c;
    }

    /**
     * Rebuilds the target text from its current value and the pressed key's tag. Any exception
     * writes "ERROR" and clears the log.
     */
    @Override
    public void onClick(View v) {
        try {

            // A tag that is not a String throws ClassCastException, which the catch below turns
            // into "ERROR".
            String tag = (String) v.getTag();

            // Logged before any check, so keys that are later refused still appear in charsDigits.
            charsDigits += tag;

            if (handler != null) {
                handler.onClick(v);
            }

            String toch = txtToWrite != null ? txtToWrite.getText().toString() : "";

            boolean decimaneZero = false;
            if (decimali > 0) {
                // Builds a run of decimali zeros: with 2, "%2s" pads to two spaces, which become
                // "00".
                String zeri = String.format("%" + decimali + "s", " ").replace(' ', '0');
                String[] primiVal = new String[0];
                // If the text holds both "." and ",", the comma split below wins, since it runs
                // last.
                if (toch.contains("."))
                    primiVal = toch.split("\\.");
                if (toch.contains(","))
                    primiVal = toch.split(",");
                // Text such as "0,00" splits into "0" and "00" and matches, so it counts as empty;
                // in cents mode "0,00" then "5" gives 0.05.
                if (primiVal.length > 1 && primiVal[1].trim().equalsIgnoreCase(zeri) && primiVal[0].trim().equalsIgnoreCase("0"))
                    decimaneZero = true;
            }

            // "CL" passes the text and its length minus one to DigitUtils.substring; empty text is
            // left alone and the post-handler is not called.
            if (tag.equalsIgnoreCase("CL")) {
                if (!toch.isEmpty()) {
                    setTextDigit(DigitUtils.substring(toch, toch.length() - 1));
                }
            } else {
                // Resets to empty on an ignored string, on the all-zero value, or on a lone
                // "0"/"00" when useZero is false.
                toch = stringToIgnore.contains(toch) || decimaneZero || ((toch.equalsIgnoreCase("00") || toch.equalsIgnoreCase("0")) && !useZero) ? "" : toch;
                // A contains check as well, so a text such as "ERROR 12" is also dropped.
                if (!stringToIgnore.isEmpty()) {
                    for (String s : stringToIgnore) {
                        if (toch.contains(s)) {
                            toch = "";
                            break;
                        }
                    }
                }
                if (inCentesimi) {
                    // Zero keys on empty text show "0", separator, "00" straight away instead of
                    // going through the division.
                    boolean paridDec = toch.isEmpty() && (tag.equalsIgnoreCase("00") || tag.equalsIgnoreCase("0"));
                    if (paridDec) {
                        setTextDigit("0" + DigitUtils.getDecimalSeparator() + "00");
                        return;
                    }
                    if (tag.equalsIgnoreCase(DigitUtils.getDecimalSeparator()) && paridDec) {
                        setTextDigit("0" + DigitUtils.getDecimalSeparator());
                        return;
                    }
                    toch = toch.trim().startsWith(".([A-Za-z]).*+") ? "" : toch;
                    // Text with letters is read as a label plus a number. "Qty 12" splits into ""
                    // and " 12"; removing both pieces leaves "Qty", and nToch is "12".
                    if (toch.matches(".*([A-Za-z]).*+")) {

                        String[] split = toch.split("([A-Za-z])+");

                        for (String str : split) {
                            toch = toch.replace(str, "");
                        }

                        // Only the piece after the first letter run is the number; text after a
                        // second run of letters is not used.
                        String nToch = split.length > 1 ? split[1].trim() : "";
                        // Rebuilds the part before the number as prefix, space, letters, trimmed,
                        // then a space. For "Qty 12" this is "Qty ", so the number can be appended
                        // straight after it.
                        final String paricToch = (split[0].trim() + " " + toch).trim() + " ";

                        // With a label but no number, the separator and zero keys show the label
                        // plus "0", separator, "00".
                        if (nToch.isEmpty() && (tag.equalsIgnoreCase(DigitUtils.getDecimalSeparator()) || tag.equalsIgnoreCase("00") || tag.equalsIgnoreCase("0"))) {
                            String pari = "0" + DigitUtils.getDecimalSeparator() + "00";
                            setTextDigit(paricToch + pari);
                            return;
                        }
                        // Null means calculateValueWithCent already wrote the text itself; that
                        // return, like the infinite case, skips the post-handler.
                        Double valueWithCent = calculateValueWithCent(paricToch, nToch, tag);
                        if (valueWithCent == null || Double.isInfinite(valueWithCent))
                            return;
                        // For "Qty 12" and key "5" the value is 1.25, formatted by
                        // PrecisionView.formatToDogit and written after "Qty ".
                        nToch = PrecisionView.formatToDogit(valueWithCent);

                        setTextDigit(paricToch + nToch);
                    } else {
                        // Without letters the whole text is the number; "0,12" then "3" joins
                        // digits to "0123", which gives 1.23.
                        Double valueWithCent = calculateValueWithCent("", toch, tag);
                        if (valueWithCent == null || Double.isInfinite(valueWithCent))
                            return;
                        toch = PrecisionView.formatToDogit(valueWithCent);
                        setTextDigit(toch);
                    }
                } else {

                    // Free mode: a separator on empty text shows "0" plus the separator.
                    if (toch.isEmpty() && tag.equalsIgnoreCase(DigitUtils.getDecimalSeparator())) {
                        setTextDigit("0" + tag);
                        return;
                    }

                    // Same label split as in cents mode; the label is rebuilt as prefix, letters
                    // and a space before the number.
                    if (toch.matches(".*([A-Za-z]).*+")) {
                        String[] split = toch.split("([A-Za-z])+");

                        for (String str : split) {
                            toch = toch.replace(str, "");
                        }

                        String nToch = split.length > 1 ? split[1].trim() : "";

                        // A number that already has a separator refuses a second one and caps its
                        // fraction at decimali digits.
                        if (nToch.contains(DigitUtils.getDecimalSeparator())) {
                            if (tag.equalsIgnoreCase(DigitUtils.getDecimalSeparator())) {
                                return;
                            }
                            // This local array shadows the decimali field; the split uses the
                            // regex form of the separator from DigitUtils.
                            String[] decimali = nToch.split(DigitUtils.getRegDecimalSeparetor());
                            // One piece means nothing follows the separator yet, e.g. "12," gives
                            // just "12", so the digit is always appended.
                            if (decimali.length == 1) {
                                nToch += tag;
                                setTextDigit((split[0].trim() + " " + toch).trim() + " " + nToch);
                                return;
                            }
                            // With decimali 2, "12,3" plus "4" gives "12,34"; a further "5" is
                            // refused because "34" is full, yet the post-handler still runs.
                            if (decimali.length > 0 && decimali[1].length() < valueAfterSeparetor()) {
                                nToch += tag;
                                setTextDigit((split[0].trim() + " " + toch).trim() + " " + nToch);
                            }
                        } else {
                            nToch += tag;
                            setTextDigit((split[0].trim() + " " + toch).trim() + " " + nToch);
                        }
                    } else {
                        // Same rules without a label: one separator at most and at most decimali
                        // digits after it.
                        if (toch.contains(DigitUtils.getDecimalSeparator())) {
                            if (tag.equalsIgnoreCase(DigitUtils.getDecimalSeparator())) {
                                return;
                            }
                            String[] decimali = toch.split(DigitUtils.getRegDecimalSeparetor());
                            if (decimali.length == 1) {
                                toch += tag;
                                setTextDigit(toch);
                                return;
                            }
                            if (decimali.length > 0 && decimali[1].length() < valueAfterSeparetor()) {
                                toch += tag;
                                setTextDigit(toch);
                            }
                        } else {
                            // The integer part has no length limit; each digit key is appended.
                            toch += tag;
                            setTextDigit(toch);
                        }
                    }
                }
                if (handlerPost != null)
                    handlerPost.onClick(v);
            }
        } catch (Exception e) {
            // Writes "ERROR" and clears the log; because "ERROR" is ignored, the next key starts
            // from empty text.
            e.printStackTrace();
            setTextDigit("ERROR");
            clearDigits();
        }
    }

    /**
     * Works out the cents value for one key, or writes the text itself and returns null. Null
     * tells onClick to stop. A pressed separator writes the digits as a whole number plus the
     * separator. A number ending in the separator gets the key appended as typed. Otherwise the
     * key is appended and the digits divided by 100, so "12" plus "5" gives 125 / 100 = 1.25,
     * rounded half-up to two places.
     */
    private Double calculateValueWithCent(String paricToch, String nToch, String tag) {
        // Checked before the separator is stripped on the next line, since afterwards a trailing
        // separator can no longer be seen.
        boolean col = nToch.endsWith(DigitUtils.getDecimalSeparator());
        nToch = nToch.replace(DigitUtils.getDecimalSeparator(), "");
        // The digits with the separator removed, converted by Utils.zeroIfNullOrEmptyToInt; only
        // the separator branch below uses this value.
        int decimale = Utils.zeroIfNullOrEmptyToInt(nToch);
        if (tag.equals(DigitUtils.getDecimalSeparator())) {
            nToch = decimale + DigitUtils.getDecimalSeparator();
            setTextDigit(paricToch + nToch);
            return null;
        }
        nToch = nToch.replace(DigitUtils.getDecimalSeparator(), "");
        if (col) {
            // After a trailing separator the key is appended as typed, e.g. "12," plus "3" shows
            // "12,3", and no division happens.
            nToch = nToch + DigitUtils.getDecimalSeparator() + tag;
            setTextDigit(paricToch + nToch);
            return null;
        } else {
            nToch += tag;
            // The joined digits are parsed as a whole number, so the last two digits become the
            // cents after the division.
            Double valueWithCent = Double.parseDouble(nToch);
            return PrecisionView.round(valueWithCent / 100, 2, BigDecimal.ROUND_HALF_UP);
        }
    }

    /**
     * Applies only to the eleven digit keys; the separator keeps resBgDivider, which
     * setresBgDivider changes.
     */
    public void setresBgTasti(int resBg) {
        resBgTasti = resBg;

        if (btOne == null)
            return;

        btOne.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btTwo.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btThree.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btFour.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btFive.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btSix.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btSeven.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btEight.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btNine.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btZero.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
        btDoubleZero.setBackground(getResources().getDrawable(resBgTasti, getContext().getTheme()));
    }

    public void setresBgDivider(int resBg) {
        resBgDivider = resBg;

        if (btSeparetor == null)
            return;

        btSeparetor.setBackground(getResources().getDrawable(resBgDivider, getContext().getTheme()));
    }

    /**
     * Colors the eleven digit keys; the separator's color is set through setResColorTextDivider.
     */
    public void setResColorText(int resColorText) {
        this.resColorText = resColorText;

        if (btOne == null)
            return;

        btOne.setTextColor(this.resColorText);
        btTwo.setTextColor(this.resColorText);
        btThree.setTextColor(this.resColorText);
        btFour.setTextColor(this.resColorText);
        btFive.setTextColor(this.resColorText);
        btSix.setTextColor(this.resColorText);
        btSeven.setTextColor(this.resColorText);
        btEight.setTextColor(this.resColorText);
        btNine.setTextColor(this.resColorText);
        btZero.setTextColor(this.resColorText);
        btDoubleZero.setTextColor(this.resColorText);
    }

    public void setResColorTextDivider(int resColorTextDivider) {
        this.resColorTextDivider = resColorTextDivider;

        if (btSeparetor == null)
            return;

        btSeparetor.setTextColor(this.resColorTextDivider);
    }

    /**
     * Every text change in this class goes through here; with no target TextView it does nothing.
     */
    private void setTextDigit(String value) {
        if (txtToWrite != null) {
            txtToWrite.setText(value);
        }
    }

    /**
     * The raw sequence of tags pressed, which can include "CL" and separators, not the value shown
     * in the TextView.
     */
    public String getCharsDigits() {
        return charsDigits;
    }

    /**
     * Clears only the tag log; the TextView text is left as it is.
     */
    public void clearDigits() {
        this.charsDigits = "";
    }
}

/*
 * Number input that accepts digits and the locale decimal separator and listens to its own edits.
 * beforeTextChanged saves the old text in sPrev, and onTextChanged, for each edit that lengthens
 * the text, turns a lone separator into a leading zero, removes a second separator and trims
 * digits beyond maxDecimali. An optional clear icon on the right empties the field when touched
 * and calls handlerDelete. Corrections are made with setText, which runs the same listener again
 * on the corrected text.
 */
package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import it.brasabex.guielementlibrary.utils.DigitUtils;

/**
 * Edittext per l'inserimento di numeri a virgola (ex: 10.55)<br/>
 * <p>
 * Possibilità di scegliere il numero di valori dopo il separatore.<br/>
 * <p>
 * Lo stesso elemento può essere gestito da codice. Inizializzare il valore con<br/>
 * <p>
 * {@link #setMaxDecimali(int)}<br/>
 * {@link #setWithDelete(boolean)}<br/>
 * <p>
 * per impostare rispettivamente il numero di valori dopo la virgola e<br/>
 * se inserire un cancelieno per pulire il valore digitato
 */
public class EditDecimalText extends AppCompatEditText implements TextWatcher {
    /**
     * Text before the current edit, compared in onTextChanged to tell insertions from deletions.
     */
    private String                sPrev = "";

    private int                   maxDecimali;
    private boolean               withDelete;
    private View.OnClickListener  handlerDelete;
    private final Context mContext;

    /**
     * With no attributes, preinit(null) sets two decimals and no clear icon.
     */
    public EditDecimalText(Context context) {
        super(context);
        this.mContext = context;
        preinit(null);
        InitValue();
    }

    public EditDecimalText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        preinit(attrs);
        InitValue();
    }

    public EditDecimalText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        preinit(attrs);
        InitValue();
    }

    private void preinit(AttributeSet attrs) {
        // Registered before any text is set, so every later change passes through this class.
        addTextChangedListener(this);
        if(attrs != null) {
            TypedArray a = null;
            try {
                Resources.Theme theme = mContext.getTheme();
                a = theme.obtainStyledAttributes(attrs, R.styleable.editDecimalText, 0, 0);
                maxDecimali = a.getInteger(R.styleable.editDecimalText_maxDecimali, 2);
                withDelete = a.getBoolean(R.styleable.editDecimalText_delete, false);
            } finally {
                if (a != null)
                    a.recycle();
            }
        } else {
            maxDecimali = 2;
            withDelete = false;
        }
    }

    private void InitValue() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // With maxDecimali 0 only "0123456789" is accepted, so no separator can be typed.
        setKeyListener(DigitsKeyListener.getInstance("0123456789" + (maxDecimali == 0 ? "" : DigitUtils.getDecimalSeparator())));
        // The icon is added here even on empty text; the first edit that leaves the text blank
        // removes it.
        if (withDelete)
            addDeleteEditText();
    }
    
    /**
     * Only the input rules change; text already entered keeps its decimals.
     */
    public void setMaxDecimali(int maxDecimali) {
        this.maxDecimali = maxDecimali;
        InitValue();
    }
    
    private int valueAfterSeparetor() {
        return maxDecimali;
    }
    
    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        sPrev = s == null ? "" : s.toString();
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String newVal = s == null ? "" : s.toString();
        
        if (sPrev == null)
            sPrev = "";
        try {
            // Deletions and same-length replacements are not checked.
            if (newVal.length() > sPrev.length()) {
                if (newVal.equalsIgnoreCase(DigitUtils.getDecimalSeparator())) {
                    // This setText runs onTextChanged again with the new text, which has one
                    // separator and no decimals and so passes the checks.
                    setText("0" + DigitUtils.getDecimalSeparator());
                    setSelection(getText().toString().length());
                }
                if (newVal.contains(DigitUtils.getDecimalSeparator())) {
                    // A second separator is dropped by removing the last one just typed.
                    if (countChar(newVal, DigitUtils.getDecimalCharSeparator(), 0) > 1) {
                        // Searching back from the end of the inserted range finds the separator
                        // just typed, e.g. "1.5" plus "." gives "1.5.", start 3 and count 1, so
                        // index 3 is removed and the caret set there.
                        int typed = newVal.lastIndexOf(DigitUtils.getDecimalCharSeparator(), start + count - 1);
                        setText(newVal.substring(0, typed) + newVal.substring(typed + 1));
                        setSelection(typed);
                    } else {
                        // Only the part after the first separator is measured, and the last
                        // character of the whole text is dropped, e.g. with 2 decimals "1.234"
                        // becomes "1.23".
                        String[] _tmp = newVal.split(DigitUtils.getRegDecimalSeparetor());
                        if (_tmp.length > 1 && _tmp[1].length() > valueAfterSeparetor()) {
                            setText(newVal.substring(0, newVal.length() - 1));
                            setSelection(getText().toString().length());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during these corrections resets the field to "0".
            setText("0");
        }
        // The clear icon follows the text: shown for non-blank text, removed for blank.
        if (withDelete)
            if(!newVal.trim().isEmpty())
                addDeleteEditText();
            else
                removeDeleteEditText();
    }
    
    public void setWithDelete(boolean withDelete) {
        this.withDelete = withDelete;
        // Turning the option on shows the icon only if there is text; turning it off removes the
        // icon and its touch listener.
        if (withDelete && !getText().toString().trim().isEmpty())
            addDeleteEditText();
        else
            removeDeleteEditText();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
    
    private void removeDeleteEditText() {
        // Clearing sets every compound drawable to null, including any left, top or bottom one set
        // elsewhere.
        setCompoundDrawables(null, null, null, null);
        setOnTouchListener(null);
    }
    
    private void addDeleteEditText() {
        final Drawable x = ContextCompat.getDrawable(getContext(), R.drawable.ic_remove_20);
        x.setBounds(0, 0, x.getIntrinsicWidth(), x.getIntrinsicHeight());
        setCompoundDrawables(null, null, x, null);
        // The hit test maps the touch into the icon's bounds measured from the right edge, e.g.
        // width 300 and a touch at (290, 20) give x = 300 - 303 = -3, raised to 10, and y = 7,
        // checked against bounds that start at 0,0.
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Rect bounds = x.getBounds();
                int psXUp = (int) event.getX(), psYUp = (int) event.getY();
                psYUp -= 13;
                psXUp += 13;
                psXUp = getWidth() - psXUp;
                if (psXUp <= 0)
                    psXUp += 13;

                if (psYUp <= 0)
                    psYUp = (int) event.getY();

                // A hit clears the text, takes focus and consumes the event; any other touch
                // returns false so normal editing goes on.
                if (bounds.contains(psXUp, psYUp)) {
                    setText("");
                    requestFocus();
                    if (handlerDelete != null)
                        handlerDelete.onClick(v);
                    return true;
                }
            }
            return false;
        });
    }

    public void setHandlerDelete(View.OnClickListener handlerDelete) {
        this.handlerDelete = handlerDelete;
    }
    
    /**
     * Counts cerca from posCerca to the end with one recursive call per character, so recursion
     * depth equals the text length.
     */
    private static int countChar(String str, char cerca, int posCerca) {
        if (posCerca >= str.length())
            return 0;
        else
            return ((str.charAt(posCerca) == cerca) ? 1 : 0)
                    + countChar(str, cerca, posCerca + 1);
    }
}

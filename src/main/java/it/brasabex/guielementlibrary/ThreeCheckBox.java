package it.brasabex.guielementlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Class ThreeCheckBox the element of ThreeCheckBox
 */
public class ThreeCheckBox extends AppCompatCheckBox {
    /**
     * Set during onRestoreInstanceState. While it is true, setState ignores every change.
     */
    private boolean restoring;

    private eNumState state;
    private Drawable indeterminate, // UNKNOW
            unChecked, // UNCHECKED
            checked; // CHECKED

    private OnCheckedChangeListener clientListener;
    // Cycles UNKNOW -> UNCHECKED -> CHECKED -> UNKNOW on each click
    private final OnCheckedChangeListener privateListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The platform checked flag only triggers the cycle. The next state depends only on
            // the current state.
            switch (state) {
                case CHECKED:
                    setState(eNumState.UNKNOW);
                    break;
                case UNCHECKED:
                    setState(eNumState.CHECKED);
                    break;
                case UNKNOW:
                    setState(eNumState.UNCHECKED);
                    break;
            }
        }
    };

    /**
     * Enum state: possible state of the elementGraphic
     */
    public enum eNumState {
        UNKNOW,
        UNCHECKED,
        CHECKED;

        /**
         * Traduce the int value in eNumState
         *
         * @param value int value
         * @return eNumState
         */
        public static eNumState traduce(int value) {
            switch (value) {
                case -1:
                    return UNKNOW;
                case 0:
                    return UNCHECKED;
                case 1:
                    return CHECKED;
                default:
                    // Any value other than -1, 0 or 1 falls back to UNCHECKED.
                    return UNCHECKED;
            }
        }
    }

    /**
     * Class constructor
     *
     * @param context used
     */
    public ThreeCheckBox(@NonNull Context context) {
        // Without attributes the default drawables and colour are used.
        super(context);
        preinit(null);
        init();
    }

    /**
     * Class constructor
     *
     * @param context used
     * @param attrs   AttributeSet
     */
    public ThreeCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        preinit(attrs);
        init();
    }

    /**
     * Update the state of the CheckBox
     *
     * @param state eNumState
     */
    public void updateState(eNumState state) {
        this.setState(state);
    }

    /**
     * Class constructor
     *
     * @param context      used
     * @param attrs        AttributeSet
     * @param defStyleAttr Int Resource id
     */
    public ThreeCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preinit(attrs);
        init();
    }

    /**
     * Prepare th eattributes
     *
     * @param attrs AttributeSet
     */
    private void preinit(@Nullable AttributeSet attrs) {
        TypedArray a = null;
        try {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.ThreeCheckBox, 0, 0);
            // The attribute is read as a colour value, defaulting to black. The result is used
            // directly as the tint.
            int color = a.getColor(R.styleable.ThreeCheckBox_color, Color.BLACK);
            this.indeterminate = getResources().getDrawable(R.drawable.ic_checkbox_indeterminate, getContext().getTheme());
            this.unChecked = getResources().getDrawable(R.drawable.ic_checkbox_uncheked, getContext().getTheme());
            this.checked = getResources().getDrawable(R.drawable.ic_checkbox_check, getContext().getTheme());
            this.indeterminate.setTint(color);
            this.unChecked.setTint(color);
            this.checked.setTint(color);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    /**
     * Inizialize the button
     */
    private void init() {
        // Setting the field directly skips setState, so no client callback fires for the starting
        // state.
        this.state = eNumState.UNKNOW;
        this.updateBtn();
        this.requestLayout();
        // This must run after state is set, because privateListener switches on state.
        setOnCheckedChangeListener(privateListener);
    }

    /**
     * Overriding of the method
     *
     * @param listener OnCheckedChangeListener
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Client listeners are stored aside. The super listener is always privateListener, so the
        // three-state cycle cannot be replaced.
        if (privateListener != listener) {
            clientListener = listener;
        }
        super.setOnCheckedChangeListener(privateListener);
    }

    /**
     * Update the btn
     */
    private void updateBtn() {
        switch (state) {
            case CHECKED:
                this.setButtonDrawable(checked);
                break;
            case UNCHECKED:
                this.setButtonDrawable(unChecked);
                break;
            case UNKNOW:
                this.setButtonDrawable(indeterminate);
                break;
        }
    }

    /**
     * Gets the state of the CheckBox
     *
     * @return eNumState
     */
    public eNumState getState() {
        return this.state;
    }

    /**
     * Set the state of the CheckBox
     *
     * @param state eNumState.STATE
     */
    public void setState(eNumState state) {
        if (!this.restoring) {
            if (this.state != state) {
                this.state = state;
                if (this.clientListener != null) {
                    // The client gets the platform isChecked() value, not the new state. Callers
                    // should read getState().
                    this.clientListener.onCheckedChanged(this, this.isChecked());
                }
                this.updateBtn();
            }
        }
    }

    /**
     * Method to save the instance state
     *
     * @return Parcelable
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        SavedState ss = new SavedState(p);
        ss.state = this.state;
        return ss;
    }

    /**
     * Method to restore instance state
     *
     * @param state Parcelable
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The restore runs while the restoring flag is set, so the cycle triggered by super does not
        // change state. The saved state is then assigned directly.
        this.restoring = true;
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.state = ss.state;
        this.updateBtn();
        this.requestLayout();
        this.restoring = false;
    }


    static class SavedState extends View.BaseSavedState {
        eNumState state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The int read here is the value that writeToParcel wrote.
            this.state = eNumState.traduce(in.readInt());
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written as the -1/0/1 value read back by traduce
            out.writeInt(this.state == null ? -1 : this.state.ordinal() - 1);
        }

        @NonNull
        @Override
        public String toString() {
            return "CheckboxTriState.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " state=" + this.state + "}";
        }

        @SuppressWarnings("hiding")
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }
}

package it.brasabex.guielementlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Amounts typed on the keypad and in the decimal field, with the Italian decimal comma.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DecimalEntryViewsTest {

    private Locale saved;
    private Activity activity;
    private TextView display;

    @Before
    public void setUp() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.ITALY);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        display = new TextView(activity);
    }

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    private CalculatorView keypad(AttributeSet attrs) {
        CalculatorView calc = new CalculatorView(activity, attrs);
        calc.setTxtToWrite(display);
        return calc;
    }

    private void press(CalculatorView calc, int... ids) {
        for (int id : ids)
            calc.findViewById(id).performClick();
    }

    @Test
    public void keypadLimitsDecimalsAndSeparators() {
        CalculatorView calc = keypad(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.decimali, "2").build());

        press(calc, R.id.separetor);
        assertEquals("0,", display.getText().toString());
        press(calc, R.id.five, R.id.separetor, R.id.two, R.id.nine);
        // The second separator and the third decimal are ignored.
        assertEquals("0,52", display.getText().toString());

        display.setText("");
        press(calc, R.id.one, R.id.two, R.id.separetor, R.id.three, R.id.four, R.id.five);
        assertEquals("12,34", display.getText().toString());
    }

    @Test
    public void keypadInCentsShiftsDigitsIn() {
        CalculatorView calc = keypad(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.inCentesimi, "true").build());

        press(calc, R.id.one);
        assertEquals("0,01", display.getText().toString());
        press(calc, R.id.two, R.id.three);
        assertEquals("1,23", display.getText().toString());
        press(calc, R.id.doubleZero);
        assertEquals("123,00", display.getText().toString());
    }

    @Test
    public void keypadWithoutDecimalsDeletes() {
        CalculatorView calc = keypad(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.decimali, "0").build());
        calc.setAPeso(0);

        press(calc, R.id.four, R.id.two);
        assertEquals("42", display.getText().toString());
        press(calc, R.id.separetor);
        assertEquals("4", display.getText().toString());
    }

    @Test
    public void decimalFieldDropsExtraDecimals() {
        EditDecimalText field = new EditDecimalText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maxDecimali, "2").build());

        field.setText(",");
        assertEquals("0,", field.getText().toString());
        field.setText("1,23");
        field.setText("1,234");
        assertEquals("1,23", field.getText().toString());
        field.setText("1,2");
        field.setText("1,2,");
        assertEquals("1,2", field.getText().toString());
    }
}

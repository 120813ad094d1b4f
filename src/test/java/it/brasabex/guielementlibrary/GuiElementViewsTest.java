package it.brasabex.guielementlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import it.brasabex.guielementlibrary.quickaction.ActionItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Amounts typed on the keypad and in the decimal field, with the Italian decimal comma, and the
 * quick-action menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GuiElementViewsTest {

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
    public void keypadMadeInCodeTypesAnAmount() {
        CalculatorView calc = new CalculatorView(activity);
        calc.setTxtToWrite(display);

        press(calc, R.id.one, R.id.two, R.id.separetor, R.id.five);
        assertEquals("12,5", display.getText().toString());
    }

    @Test
    public void keypadKeepsALabelApartFromItsNumber() {
        CalculatorView calc = keypad(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.decimali, "2").build());

        display.setText("Qty 1");
        press(calc, R.id.two, R.id.three);
        assertEquals("Qty 123", display.getText().toString());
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

    @Test
    public void quickActionReportsTheItemAndCloses() {
        Button anchor = new Button(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(anchor);
        activity.setContentView(root);

        List<String> events = new ArrayList<>();
        QuickAction menu = new QuickAction(activity, QuickAction.VERTICAL);
        menu.addActionItem(new ActionItem(10, "Nuovo", new ColorDrawable(0xFF1565C0)));
        menu.addActionItem(new ActionItem(20, "Modifica", new ColorDrawable(0xFF1565C0)));
        menu.setOnActionItemClickListener((source, pos, actionId) -> events.add(pos + ":" + actionId));
        menu.setOnDismissListener(() -> events.add("dismiss"));
        menu.show(anchor);

        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertSame(anchor, menu.getAnchorView());
        itemViews(popup).get(1).performClick();
        assertEquals(List.of("1:20", "dismiss"), events);
        assertFalse(popup.isShowing());

        // A keypad made with dismissOnClick false stays open until the caller closes it.
        QuickAction keypad = new QuickAction(activity, QuickAction.GRID, false);
        keypad.addActionItem(new ActionItem(7, new ColorDrawable(0xFF424242)));
        keypad.show(anchor);
        popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        itemViews(popup).get(0).performClick();
        assertTrue(popup.isShowing());
    }

    private static List<View> itemViews(PopupWindow popup) {
        ViewGroup track = (ViewGroup) popup.getContentView();
        if (track.getChildCount() == 1 && track.getChildAt(0) instanceof ViewGroup && !track.getChildAt(0).isClickable())
            track = (ViewGroup) track.getChildAt(0);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < track.getChildCount(); i++)
            items.add(track.getChildAt(i));
        return items;
    }
}

package it.brasabex.mobipos.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import it.brasabex.mobipos.Phone;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.gui.CategoryButton;
import it.brasabex.mobipos.gui.TavoloLayout;
import it.brasabex.mobipos.models.products.Prodotto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ways in from the first screen, by touch, on a phone (Phone): the activation of a new till, then, behind the
 * licence check (its stand-in, stubs/licence, refuses), the login by PIN, the counter with a sale and its payments, the
 * toolbar actions and each entry of their pop-ups, each side-menu entry, the rooms and a table. Each screen's views are
 * printed with their place and size and pictured in target/phone/; the test fails on a control that is 0 px, off the
 * screen, covered, cut, without its word or in its background's colour, or that a touch does not reach.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Phone.QUALIFIERS)
public class PhoneWalkTest {

    private final List<String> faults = new ArrayList<>();

    @Test
    public void fromTheFirstScreenByTouch() throws Exception {
        Till.reset();
        StandIn licence = StandIn.start("licence/LicenceServer.java", URI.create(MobiAPIController.LICENCE_MANAGER_ENDPOINT).getPort());
        StandIn cloud = StandIn.cloud(null);
        try {
            Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            Intent first = Till.await(() -> shadowOf(splash).getNextStartedActivity(), "the launcher opens no screen");
            check(Till.open(first), "activation");

            Till.activate();
            Till.cloud(cloud.port);
            // the counter's pay keys, as the till's configuration shows them
            DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL(
                    "UPDATE tb_punti_cassa SET visualizza_tasto_contanti = 1, show_carte = 1, visualizza_tasto_subtotale = 1");
            MobiPOSApplication.resetPc(Till.context());
            Activity counter = login("login");
            check(counter, "counter");
            touch(Till.find(counter.findViewById(R.id.gridProdotti), v -> v instanceof CategoryButton));
            touch(Till.find(counter.findViewById(R.id.gridProdotti), v -> v.getTag() instanceof Prodotto && v.isClickable()));
            check(counter, "counter-sale");
            opens(counter, counter.findViewById(R.id.subtotal));
            actions(counter);

            NavigationView menu = counter.findViewById(R.id.nav_view);
            openMenu(counter);
            check(counter.getWindow().getDecorView(), "counter-menu", menu);
            List<Integer> entries = new ArrayList<>();
            for (int i = 0; i < menu.getMenu().size(); i++)
                for (MenuItem item : items(menu.getMenu().getItem(i)))
                    if (item.isVisible() && !item.hasSubMenu())
                        entries.add(item.getItemId());
            for (int entry : entries) {
                openMenu(counter);
                RecyclerView list = (RecyclerView) menu.getChildAt(0);
                View item = null;
                for (int p = 0; p < list.getAdapter().getItemCount() && item == null; p++) {
                    list.scrollToPosition(p);
                    Till.settle();
                    item = list.findViewById(entry);
                }
                String name = counter.getResources().getResourceEntryName(entry);
                assertTrue(name + " in the menu", item != null);
                opens(counter, item);
            }
            counter.finish();

            // a restaurant that starts from its rooms: the login opens the room map, a table its bill
            DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET tipo_avvio_ristorazione = 1");
            Till.row("tb_tavoli", "_id", 11, "descrizione", "Tavolo 1", "id_sala", Till.SALA, "num_conti", 1);
            Till.row("tb_tavolo_conti", "id_tavolo", 11, "conto", 1);
            MobiPOSApplication.resetPc(Till.context());
            Activity rooms = login("login-rooms");
            View tile = Till.await(() -> Till.find(rooms.findViewById(R.id.drawer_layout), v -> v instanceof TavoloLayout), "no table in the room");
            check(rooms, "rooms");
            touch(tile);
            Activity table = Till.open(Till.await(() -> shadowOf(rooms).getNextStartedActivity(), "the table opens no screen"));
            check(table, "table");
            table.finish();
            actions(rooms);
        } finally {
            licence.stop();
            cloud.stop();
        }
        assertEquals("faults on the phone", "", String.join("\n", faults));
    }

    /** What each of the screen's toolbar actions opens, and what each entry of a pop-up that one opens does. */
    private void actions(Activity screen) throws Exception {
        ActionMenuView actions = (ActionMenuView) Till.find(screen.findViewById(R.id.toolbar), v -> v instanceof ActionMenuView);
        for (int i = 0; i < actions.getChildCount(); i++) {
            View action = actions.getChildAt(i);
            PopupWindow popup = opens(screen, action);
            for (int entry = 0; popup != null && entry < entries(popup).size(); entry++) {
                if (!popup.isShowing())
                    popup = opens(screen, action);
                View item = entries(popup).get(entry);
                item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true);
                PopupWindow next = opens(screen, item);
                if (next != null)
                    next.dismiss();
            }
            if (popup != null)
                popup.dismiss();
        }
    }

    /** The entries of a pop-up: its controls. */
    private static List<View> entries(PopupWindow popup) {
        List<View> entries = new ArrayList<>();
        Till.find(popup.getContentView(), v -> {
            if (v.isClickable() && v != popup.getContentView())
                entries.add(v);
            return false;
        });
        return entries;
    }

    /** The login by PIN, touched key by key: the screen it opens. */
    private Activity login(String name) throws Exception {
        Activity login = Till.loginScreen();
        check(login, name);
        for (char digit : Till.PIN.toCharArray())
            touch(Till.find(login.getWindow().getDecorView(), v -> v.isClickable() && String.valueOf(digit).equals(v.getTag())));
        touch(login.findViewById(R.id.signin));
        return Till.open(Till.await(() -> shadowOf(login).getNextStartedActivity(), "the login opens no screen"));
    }

    /**
     * A touch on a control of the screen: what it opens (a screen, a dialog or a pop-up) is checked; a screen or dialog
     * is closed, a pop-up is given back open.
     */
    private PopupWindow opens(Activity screen, View control) throws Exception {
        View label = Till.find(control, v -> v instanceof TextView && ((TextView) v).length() > 0);
        String name = control.getId() == View.NO_ID && label != null ? ((TextView) label).getText().toString()
                : Phone.name(control).replaceAll(".* #", "");
        int before = ShadowDialog.getShownDialogs().size();
        PopupWindow popupBefore = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        boolean popupShown = popupBefore != null && popupBefore.isShowing();
        touch(control);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // what the screen loads after a moment
        Till.settle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        Dialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size()))
            if (d.isShowing())
                shown = d; // the last one still showing: a loading dialog shown on top of it is closed by then
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (next != null) {
            Activity opened = Till.open(next);
            check(opened, name);
            opened.finish();
        } else if (shown != null) {
            check(shown.getWindow().getDecorView(), name, shown.getWindow().getDecorView());
            shown.dismiss();
        } else if (popup != null && popup.isShowing() && (popup != popupBefore || !popupShown)) {
            View root = popup.getContentView().getRootView();
            check(root, name, root);
            return popup;
        } else
            System.out.println("== " + name + " opens nothing");
        Till.settle();
        return null;
    }

    private void check(Activity activity, String name) throws Exception {
        check(activity.getWindow().getDecorView(), name, activity.getWindow().getDecorView());
    }

    private void check(View root, String name, View part) throws Exception {
        Till.settle();
        for (String f : Phone.show(root, name, part)) {
            System.out.println("  FAULT " + f);
            faults.add(name + ": " + f);
        }
    }

    private void openMenu(Activity counter) {
        DrawerLayout drawer = counter.findViewById(R.id.drawer_layout);
        frames(drawer);
        if (!drawer.isDrawerOpen(GravityCompat.START))
            touch(Till.find(counter.findViewById(R.id.toolbar), v -> v instanceof ImageButton));
        frames(drawer);
        assertTrue("the side menu opens", drawer.isDrawerOpen(GravityCompat.START));
    }

    /** Draws the frames of a second, as the screen would: a sliding side menu moves only as it is drawn. */
    private static void frames(View view) {
        view = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    private static List<MenuItem> items(MenuItem item) {
        List<MenuItem> all = new ArrayList<>();
        all.add(item);
        if (item.hasSubMenu() && item.isVisible())
            for (int i = 0; i < item.getSubMenu().size(); i++)
                all.addAll(items(item.getSubMenu().getItem(i)));
        return all;
    }

    /**
     * A tap at the middle of the view's shown part, dispatched to its window as the screen would. One that does not
     * reach the view is a fault, and the view is then clicked to go on.
     */
    private void touch(View view) {
        View root = view.getRootView();
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            faults.add(Phone.name(view) + " is not reached by a touch: it is not on the screen");
            view.performClick();
            Till.settle();
            return;
        }
        boolean[] clicked = {false};
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED)
                    clicked[0] = true;
                super.sendAccessibilityEvent(host, eventType);
            }
        });
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.exactCenterX(), shown.exactCenterY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.exactCenterX(), shown.exactCenterY(), 0));
        Till.settle();
        view.setAccessibilityDelegate(null);
        if (!clicked[0]) {
            faults.add(Phone.name(view) + " is not reached by a touch at " + shown.centerX() + "," + shown.centerY());
            view.performClick();
            Till.settle();
        }
    }
}

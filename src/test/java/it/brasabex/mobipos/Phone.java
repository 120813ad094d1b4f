package it.brasabex.mobipos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A phone of 360 by 740 dp, held as the manifest's landscape screens turn it: what a window shows, read off its laid
 * out views. show(root, name, part) lists each shown control or text that the user can't use there: 0 px, off the
 * screen (outside the window and no scrolling brings it in), covered by another control, a button without image or
 * word, a text cut by its view, or a text in the colour of its background.
 */
public final class Phone {

    public static final String QUALIFIERS = "w740dp-h360dp-land";

    private Phone() {
    }

    private static Bitmap picture(View root) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void collect(View root, View view, Rect screen, Bitmap picture, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        boolean control = view.isClickable() || view instanceof TextView && ((TextView) view).length() > 0
                || view instanceof AbsListView || view instanceof RecyclerView;
        if (control) {
            Rect place = place(view);
            Rect shown = new Rect();
            if (view.getWidth() == 0 || view.getHeight() == 0)
                faults.add(name(view) + " is 0 px (" + view.getWidth() + "x" + view.getHeight() + ")");
            else if (!view.getGlobalVisibleRect(shown) || !Rect.intersects(shown, screen)) {
                if (!scrollsIn(view))
                    faults.add(name(view) + " is off the screen at " + place.toShortString());
            } else if (view.isClickable()) {
                View hit = hit(root, shown.centerX(), shown.centerY());
                if (hit != null && !isWithin(hit, view) && !isWithin(view, hit))
                    faults.add(name(view) + " is covered by " + name(hit));
            }
            if (view.isClickable() && !(view instanceof ViewGroup || view instanceof EditText) && !hasLook(view))
                faults.add(name(view) + " has no image or word");
            if (view instanceof TextView && view.getWidth() > 0 && view.getHeight() > 0 && isCut((TextView) view))
                faults.add(name(view) + " \"" + ((TextView) view).getText() + "\" is cut: " + view.getWidth() + "x" + view.getHeight() + " px");
            if (view instanceof TextView && ((TextView) view).length() > 0) {
                int text = ((TextView) view).getCurrentTextColor();
                if (view.getGlobalVisibleRect(shown) && shown.intersect(0, 0, picture.getWidth(), picture.getHeight())
                        && (Color.alpha(text) < 64 || contrast(text, background(picture, shown)) < 1.5))
                    faults.add(name(view) + " \"" + ((TextView) view).getText() + "\" is in the colour of its background");
            }
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(root, ((ViewGroup) view).getChildAt(i), screen, picture, faults);
    }

    /** A text whose lines don't fit in its view (and that does not end in "..."). */
    private static boolean isCut(TextView text) {
        Layout layout = text.getLayout();
        if (layout == null || text.length() == 0 || text.getEllipsize() != null || text instanceof EditText)
            return false;
        int lines = Math.min(layout.getLineCount(), text.getMaxLines());
        return layout.getLineTop(lines) > text.getHeight() - text.getCompoundPaddingTop() - text.getCompoundPaddingBottom() + 1;
    }

    /** A view that a scrolling parent (itself on the screen) brings in. */
    private static boolean scrollsIn(View view) {
        for (Object p = view.getParent(); p instanceof View; p = ((View) p).getParent()) {
            View v = (View) p;
            if (v instanceof ScrollView || v instanceof HorizontalScrollView || v instanceof NestedScrollView
                    || v instanceof AbsListView || v instanceof RecyclerView || v instanceof ViewPager)
                return v.getGlobalVisibleRect(new Rect()) && v.getWidth() > 0 && v.getHeight() > 0;
        }
        return false;
    }

    private static boolean hasLook(View view) {
        if (view instanceof TextView) {
            if (((TextView) view).length() > 0)
                return true;
            for (Drawable d : ((TextView) view).getCompoundDrawables())
                if (d != null)
                    return true;
            return false;
        }
        return !(view instanceof ImageView) || ((ImageView) view).getDrawable() != null;
    }

    /** The clickable view that a touch at x, y reaches: the last drawn one there. */
    private static View hit(View view, int x, int y) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        Rect r = new Rect();
        if (!view.getGlobalVisibleRect(r) || !r.contains(x, y))
            return null;
        if (view instanceof ViewGroup)
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null)
                    return hit;
            }
        return view.isClickable() ? view : null;
    }

    private static boolean isWithin(View view, View ancestor) {
        for (Object p = view; p instanceof View; p = ((View) p).getParent())
            if (p == ancestor)
                return true;
        return false;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** The colour that most of the shown part of a view has in the picture: its background. */
    private static int background(Bitmap picture, Rect shown) {
        Map<Integer, Integer> counts = new HashMap<>();
        int most = Color.WHITE, best = 0;
        for (int y = shown.top; y < shown.bottom; y += 2)
            for (int x = shown.left; x < shown.right; x += 2) {
                int c = picture.getPixel(x, y), n = counts.merge(c, 1, Integer::sum);
                if (n > best) {
                    best = n;
                    most = c;
                }
            }
        return most;
    }

    private static double contrast(int a, int b) {
        double la = luminance(a) + 0.05, lb = luminance(b) + 0.05;
        return Math.max(la, lb) / Math.min(la, lb);
    }

    private static double luminance(int c) {
        return 0.2126 * channel(Color.red(c)) + 0.7152 * channel(Color.green(c)) + 0.0722 * channel(Color.blue(c));
    }

    private static double channel(int v) {
        double s = v / 255.0;
        return s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }

    public static String name(View view) {
        String id = "";
        try {
            if (view.getId() != View.NO_ID)
                id = " #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            // an id made at run time has no name
        }
        return view.getClass().getSimpleName() + id;
    }

    /**
     * Prints each shown view's place and size, saves a picture of the window to target/phone/name.png, and gives the
     * faults, read off that picture, of part of the window (the whole root, or an open side menu, say).
     */
    public static List<String> show(View root, String name, View part) throws Exception {
        System.out.println("== " + name);
        print(root, "  ");
        Bitmap bitmap = picture(root);
        File png = new File("target/phone", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> faults = new ArrayList<>();
        Rect screen = new Rect();
        root.getGlobalVisibleRect(screen);
        collect(root, part, screen, bitmap, faults);
        return faults;
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        System.out.println(indent + name(view) + " " + place(view).toShortString()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + " ");
    }
}

package it.brasabex.mobipos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import it.brasabex.mobipos.activities.SplashScreen;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.devices.StandIn;

/**
 * Starts the app as a device would: Robolectric creates the real MobiPOSApplication and the launcher activity
 * (SplashScreen), follows each activity it starts, prints what the screen shows (the activity, its texts and
 * controls, and each message it shows, whose button is then pressed) and saves a screenshot of each to
 * target/screens/. The licence stand-in (stubs/licence, it refuses) answers on the port of the setting
 * mobipos.licence_endpoint for the whole run. Run: mvn test -Dtest=StartApp; with -Dstartapp.activated=true the
 * till starts as a finished activation and first sync leave it (Till), so the launcher checks the licence.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        URI endpoint = URI.create(MobiAPIController.LICENCE_MANAGER_ENDPOINT);
        if (!"127.0.0.1".equals(endpoint.getHost()))
            throw new IllegalStateException("the setting mobipos.licence_endpoint must point at this machine: " + endpoint);
        StandIn licence = StandIn.start("licence/LicenceServer.java", endpoint.getPort());
        try {
            if (Boolean.getBoolean("startapp.activated"))
                Till.activate();
            Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().visible().get();
            Dialog shown = null;
            for (int step = 0; step < 8 && activity != null; step++) {
                show(activity);
                Intent next = null;
                // wait (5 s at most) for the screen's work: a screen it opens, or a message it shows
                for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                    Till.settle();
                    next = Shadows.shadowOf(activity).getNextStartedActivity();
                    Dialog d = ShadowDialog.getLatestDialog();
                    if (next == null && d != null && d != shown && d.isShowing() && d.findViewById(R.id.btnDialog) != null) {
                        shown = d;
                        System.out.println("== message on " + activity.getClass().getSimpleName());
                        draw(d.getWindow().getDecorView(), activity.getClass().getSimpleName() + "-message");
                        d.findViewById(R.id.btnDialog).performClick();
                        System.out.println("  pressed: " + ((TextView) d.findViewById(R.id.btnDialog)).getText());
                        end = System.currentTimeMillis() + 5000;
                    }
                }
                if (next == null) break;
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().visible().get();
            }
            System.out.println("== the licence stand-in received:\n" + licence.console());
        } finally {
            licence.stop();
        }
    }

    private static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getName());
        draw(activity.getWindow().getDecorView(), activity.getClass().getSimpleName());
    }

    private static void draw(View root, String name) throws Exception {
        print(root, "  ");
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
            // an id made at run time has no name
        }
        if (view instanceof TextView || view.isClickable())
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}

package it.brasabex.utilslibrary;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Preferences saved by type and read back boxed as the callers cast them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsPreferencesTest {

    @Test
    public void preferencesRoundTripByType() {
        Context ctx = RuntimeEnvironment.getApplication();

        Utils.SavePreference("LAST_BACKUP_SAVE", 3, ctx);
        Utils.SavePreference("ContatoreComande", 7L, ctx);
        Utils.SavePreference("show_tastiera", false, ctx);
        Utils.SavePreference("totale_close", 12.5, ctx);
        Utils.SavePreference("incoming_call", "[1]", ctx);

        assertEquals(3, (int) (Integer) Utils.LoadPreferences("LAST_BACKUP_SAVE", ctx, "int", 1));
        assertEquals(7L, (long) (Long) Utils.LoadPreferences("ContatoreComande", ctx, "long", 0));
        assertEquals(false, Utils.LoadPreferences("show_tastiera", ctx, "boolean", true));
        assertEquals(12.5f, (float) Utils.LoadPreferences("totale_close", ctx, "double", 0), 0);
        assertEquals("[1]", Utils.LoadPreferences("incoming_call", ctx, "String", "[]"));

        // Missing keys give the default; the three-argument form the type's empty value.
        assertEquals("{}", Utils.LoadPreferences("last_op_casher", ctx, "string", "{}"));
        assertEquals(0L, Utils.LoadPreferences("id_preparazione_code", ctx, "long", 0));
        assertEquals(false, Utils.LoadPreferences("REWRITE_BAKUP", ctx, "boolean"));

        // A key saved with another type gives the default rather than failing.
        assertEquals(0L, Utils.LoadPreferences("LAST_BACKUP_SAVE", ctx, "long", 0));
    }
}

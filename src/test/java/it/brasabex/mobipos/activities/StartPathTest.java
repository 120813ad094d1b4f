package it.brasabex.mobipos.activities;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.models.users.Cassiere;
import it.brasabex.mobipos.services.SyncService;
import it.brasabex.utilslibrary.DateController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start path: the launcher (activation, or the licence check refused by the licence stand-in, stubs/licence, on
 * the port of the setting mobipos.licence_endpoint), and the login by PIN up to the sale screen, behind the check
 * from the state a finished activation leaves (Till).
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private static StandIn licence;
    private Application app;
    private int received;

    @BeforeClass
    public static void startLicenceServer() throws Exception {
        URI endpoint = URI.create(MobiAPIController.LICENCE_MANAGER_ENDPOINT);
        assertEquals("the licence setting points at this machine", "127.0.0.1", endpoint.getHost());
        licence = StandIn.start("licence/LicenceServer.java", endpoint.getPort());
    }

    @AfterClass
    public static void stopLicenceServer() throws Exception {
        licence.stop();
    }

    @Before
    public void setUp() throws Exception {
        Till.reset();
        app = RuntimeEnvironment.getApplication();
        received = licence.console().length();
    }

    /** What the licence stand-in received during this test. */
    private String licenceRequests() throws Exception {
        return licence.console().substring(received);
    }

    @Test
    public void launcherWithEmptyDatabaseOpensActivation() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Intent next = Till.await(() -> shadowOf(splash).getNextStartedActivity(), "the launcher opens no screen");
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("SRZ_OBJ_LAST_ACTIVATION"));
        assertFalse("no licence check without an activation", licenceRequests().contains("refused"));
    }

    @Test
    public void refusedLicenceShowsMessageThenReactivationWithLastActivation() throws Exception {
        Till.activate();
        ActivationObject ao = MobiPOSApplication.getAo(app);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        Dialog dialog = Till.dialogWith(R.id.btnDialog);
        // "Licenza scaduta il <end of the licence> (oggi ...": what the app shows for the stand-in's 403
        String expired = app.getString(R.string.licenzaExpired, DateController.getInstance(app).toCurrentPatternData(ao.getEndDate()), "#").split("#")[0];
        String shown = ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString();
        assertTrue(shown, shown.startsWith(expired));
        assertNull("nothing opens before the message is closed", shadowOf(splash).getNextStartedActivity());
        assertTrue(licenceRequests(), licenceRequests().contains("refused POST /api/web-service.php/punto-cassa/activation/secure-check"));

        dialog.findViewById(R.id.btnDialog).performClick();
        Intent next = Till.await(() -> shadowOf(splash).getNextStartedActivity(), "no reactivation");
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        ActivationObject last = (ActivationObject) next.getSerializableExtra("SRZ_OBJ_LAST_ACTIVATION");
        assertNotNull(last);
        assertEquals(ao.getAuthCode(), last.getAuthCode());
    }

    /** The sync service of a licensed till checks the licence too: refused, it stops and opens the launcher. */
    @Test
    public void syncServiceLightCheckRefusedOpensLauncher() throws Exception {
        Till.activate();
        Robolectric.buildService(SyncService.class).create();

        Intent next = Till.await(() -> shadowOf(app).getNextStartedActivity(), "the sync service opens no screen");
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(licenceRequests(), licenceRequests().contains("refused POST /api/web-service.php/punto-cassa/activation/check-light"));
        assertFalse(SyncService.isAlive);
    }

    @Test
    public void loginByPinOpensTavolo() throws Exception {
        Till.activate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitStartLoaded();
        assertNull("outside trial the login waits for the PIN", shadowOf(login).getNextStartedActivity());
        assertTrue("a licensed till starts the sync service", startedServices().contains(SyncService.class.getName()));

        type(login, R.id.buttonOne, R.id.buttonTwo, R.id.buttonThree, R.id.buttonFour);
        login.findViewById(R.id.signin).performClick();

        Intent next = Till.await(() -> shadowOf(login).getNextStartedActivity(), "the login opens no screen");
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Till.CASSIERE, ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getId());
        assertTrue(next.getBooleanExtra("come_from_login", false));

        TavoloActivity tavolo = Robolectric.buildActivity(TavoloActivity.class, next).setup().get();
        assertFalse(tavolo.isFinishing());
        tavolo.finish(); // ends the screen's price-list thread
    }

    @Test
    public void wrongPinIsRefusedWithMessage() throws Exception {
        Till.activate();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitStartLoaded();

        type(login, R.id.buttonNine, R.id.buttonNine, R.id.buttonNine);
        login.findViewById(R.id.signin).performClick();

        Dialog dialog = Till.dialogWith(R.id.btnDialog);
        assertEquals(app.getString(R.string.login_str2), ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void trialOpensCounterWithoutPinAndStartsNoSync() throws Exception {
        Till.activate();
        trial(DateController.internTodayDate());
        // the login of a trial looks up the operator with PIN 1
        Till.row(1, "tb_cassieri", "_id", 8, "nominativo", "Prova", "password", "1", "loggedin", 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent next = Till.await(() -> shadowOf(login).getNextStartedActivity(), "the login opens no screen");
        assertEquals(TavoloActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, ((Cassiere) next.getSerializableExtra("SRZ_OBJ_CASSIERE")).getId());
        assertFalse("a trial never starts the sync service", startedServices().contains(SyncService.class.getName()));
    }

    @Test
    public void trialWithoutPinOneOperatorWarnsOfLicenceEnd() throws Exception {
        Till.activate();
        trial(DateController.internTodayDate());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Dialog dialog = Till.dialogWith(R.id.btnDialog);
        assertEquals(app.getString(R.string.scadenzaLicenza, 0L), ((TextView) dialog.findViewById(R.id.textDialog)).getText().toString());
        assertNull("the login waits for the PIN", shadowOf(login).getNextStartedActivity());
    }

    /** The activation renewed as a trial that ends on the given day. */
    private void trial(String endDate) {
        ActivationObject ao = DBHandler.getInstance(app).getActivation();
        ao.setTrial(true);
        ao.setEndDate(endDate);
        assertTrue(DBHandler.getInstance(app).newActivation(ao, true));
        MobiPOSApplication.resetAo(app);
    }

    private static void type(LoginActivity activity, int... buttons) {
        for (int button : buttons)
            activity.findViewById(button).performClick();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    /** The login's start worker shows a progress dialog while it loads; it is done once that closes. */
    private static void awaitStartLoaded() {
        Till.await(() -> {
            Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && !d.isShowing() ? d : null;
        }, "login still loading");
    }
}

package it.brasabex.mobipos.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;

/**
 * What the login starts for the till's devices: the people counters (the Axis counter played by stubs/devices/
 * LanHttpDevices) read by the sync service and sent to the shop's cloud (stubs/cloud), their state in the service
 * status list; and the Argentea terminal's MONETICA.INI, which its library reads when it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServicesTest {

    private StandIn lan;
    private StandIn cloud;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
    }

    @After
    public void tearDown() throws Exception {
        if (lan != null)
            lan.stop();
        if (cloud != null)
            cloud.stop();
    }

    /**
     * A till with the people counter service and a counter at the door: three come in and one goes out; after the
     * login the sync reads today's hours from the counter and sends them to the cloud, and the service status shows
     * the counter updated.
     */
    @Test
    public void peopleCounterIsReadAfterLoginAndSent() throws Exception {
        lan = StandIn.start("devices/LanHttpDevices.java", StandIn.freePort());
        cloud = StandIn.cloud(null);
        Till.cloud(cloud.port);
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET servizio_contapersone = 1");
        Till.row("tb_contapersone", "_id", 3, "descrizione", "Ingresso", "modello", 1, "ip", "127.0.0.1:" + lan.port);
        lan.type("in 3");
        lan.type("out 1");
        Till.await(() -> out(lan).contains("out 1"), "the passages were not typed");

        Activity counter = Till.login();
        Robolectric.buildService(SyncService.class).get().contaPersone(MobiPOSApplication.getAo(Till.context()));

        assertTrue(out(lan), out(lan).contains("counts of " + new SimpleDateFormat("yyyyMMdd").format(new Date()) + " read"));
        assertTrue(cloud.console(), cloud.console().contains("POST /ws/punto-cassa-api.php/sync/transfer/data"));
        NavigationView nav = Till.view(counter, R.id.nav_view, NavigationView.class);
        nav.getHeaderView(0).findViewById(R.id.imgSync).performClick();
        Dialog status = Till.dialogWith(R.id.swipeRefresh);
        RecyclerView list = status.findViewById(R.id.listView);
        Till.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, "no services listed");
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        TextView service = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.txtService);
        assertEquals(counter.getString(R.string.contapersone, "Ingresso"), service.getText().toString());
        TextView updated = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.txtDataLastUpdate);
        assertTrue("the counter was not updated", updated.getText().length() > 0);
    }

    /** A till with an Argentea terminal (Verifone VX): the login writes MONETICA.INI with the terminal's address. */
    @Test
    public void loginWritesTheArgenteaConfiguration() throws Exception {
        Till.row("tb_conf_pos", "modello", 1, "descrizione", "POS", "ip", "127.0.0.1", "porta", 9021, "configurazioni_aggiuntive", "{}");

        Till.login();

        String ini = read(new File(Environment.getExternalStorageDirectory(), "EPP2/MONETICA.INI"));
        assertTrue(ini, ini.contains("IP_POS=127.0.0.1") && ini.contains("PORTA_POS=9021") && ini.contains("POS=VERIFONE_VX"));
    }

    private static String out(StandIn standIn) {
        try {
            return standIn.out();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

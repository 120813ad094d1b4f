package it.brasabex.mobipos.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.Till;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.activities.TavoloActivity;
import it.brasabex.mobipos.database.DBHandler;
import it.brasabex.mobipos.devices.StandIn;
import it.brasabex.mobipos.dialogs.products.ProductPesoImportDialog;
import it.brasabex.mobipos.models.RigaVenditaAbstract;
import it.brasabex.mobipos.models.products.Prodotto;
import it.brasabex.mobipos.workers.banco.waage.BilanciaDirettaCheckout02WaageWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Checkout02 ("waage") scale at the counter, against its stand-in (stubs/devices/WaageScale.java): a weighed
 * product read through the counter's weighing worker and through the weighing dialog, and the tare set and locked from
 * the counter's scale keys.
 */
@RunWith(RobolectricTestRunner.class)
public class ScalesAndMailTest {

    private static final int MELE = 103;
    private StandIn scale;

    @Before
    public void setUp() throws Exception {
        Till.reset();
        Till.activate();
        Till.product(MELE, "MELE", 2.50, null);
    }

    @After
    public void tearDown() throws Exception {
        if (scale != null)
            scale.stop();
    }

    private String received() {
        try {
            return scale.out();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The till's scale: the Checkout02 on the stand-in's port, with a display and 50 ms of settling time. */
    private TavoloActivity counterWithScale(String kgOnThePan) throws Exception {
        scale = StandIn.start("devices/WaageScale.java", StandIn.freePort(), kgOnThePan);
        DBHandler.getInstance(Till.context()).getWritableDatabase().execSQL("UPDATE tb_punti_cassa SET codici_bilancia = 2,"
                + " ip_bilancia = '127.0.0.1', porta_bilancia = ?, display_bilancia = 1, waiting_time_bilancia = 50", new Object[]{scale.port});
        MobiPOSApplication.resetPc(Till.context());
        return Till.open(TavoloActivity.class);
    }

    @Test
    public void weighedProductComesFromTheScaleIntoTheRow() throws Exception {
        TavoloActivity counter = counterWithScale("1.235");
        Prodotto mele = DBHandler.getInstance(Till.context()).getProductById(MELE, counter.getListino());
        new BilanciaDirettaCheckout02WaageWorker(counter, mele).execute();
        Till.await(() -> !counter.getRows().isEmpty(), "no row from the scale");
        counter.reloadRows(); // the row as the counter saved it
        RigaVenditaAbstract row = counter.getRows().get(0);
        assertEquals("MELE", row.getDescrizioneProdotto());
        assertEquals(1.235, row.getQty(), 0.0005);
        assertEquals(3.09, row.getTotale(), 0.001);
        String received = scale.out();
        assertTrue(received, received.contains("weight taken"));
        assertTrue(received, received.contains("display: MELE  1.235 kg x 2.50 = 3.09"));
    }

    @Test
    public void weighingDialogTakesTheWeightFromTheScale() throws Exception {
        TavoloActivity counter = counterWithScale("1.235");
        DBHandler dbHandler = DBHandler.getInstance(Till.context());
        ProductPesoImportDialog dialog = new ProductPesoImportDialog(counter, Till.cassiere(), dbHandler.getProductById(MELE, counter.getListino()),
                MobiPOSApplication.getPc(counter), dbHandler.getPriceDetails(counter.getListino(), MELE), null, null);
        dialog.show();
        dialog.findViewById(R.id.bilancia).performClick();
        Till.await(() -> received().contains("display: MELE  1.235 kg x 2.50 = 3.09"), "no weighing at the scale");
        Till.await(() -> ((TextView) dialog.findViewById(R.id.txtDigit)).getText().toString().equals("1.235"), "no weight in the dialog");
        dialog.findViewById(R.id.pesoSeleziona).performClick();
        assertEquals(1.235, dialog.getQtyTot(), 0.0005);
        assertEquals(3.09, dialog.getPrezzoTot(), 0.001);
    }

    @Test
    public void tareLockFollowsTheCounterKey() throws Exception {
        TavoloActivity counter = counterWithScale("0.150");
        Button tara = Till.view(counter, R.id.btnTara, Button.class), blocca = Till.view(counter, R.id.btnBloccaTara, Button.class);
        tara.performClick();
        Till.await(() -> received().contains("TARE 0.150 kg") && tara.getText().toString().matches(".*0[.,]150 kg"), "tare not set");
        blocca.performClick();
        Till.await(() -> received().contains("TARE 0.150 kg locked"), "tare not locked");
        Till.settle();
        assertEquals(counter.getString(R.string.bil03), blocca.getText().toString());
        blocca.performClick();
        Till.await(() -> received().contains("TARE 0.150 kg unlocked"), "tare not unlocked");
        Till.settle();
        assertEquals(counter.getString(R.string.bil02), blocca.getText().toString());
    }
}

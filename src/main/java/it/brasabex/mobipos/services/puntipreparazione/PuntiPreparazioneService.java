package it.brasabex.mobipos.services.puntipreparazione;

import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.loggers.Logger;
import it.brasabex.mobipos.loggers.PuntiPreparazioneLogger;
import it.brasabex.mobipos.models.puntipreparazione.Contenitore;
import it.brasabex.mobipos.services.JsonSocketService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * The preparation points send the containers they work on ({Stato, Descrizione, Barcode,
 * PuntoPreparazione, Corpo}): the till keeps each container's content in the containers folder
 * (barcode.json) and its state in the database, where the containers dialog reads it.
 */
public class PuntiPreparazioneService extends JsonSocketService {
    public static final int PORT = 60993;
    public static boolean isAlive = false;

    @Override
    protected int getPort() {
        return PORT;
    }

    @Override
    protected Logger getLogger() {
        return PuntiPreparazioneLogger.getInstance(getApplicationContext());
    }

    @Override
    protected boolean isRunning() {
        return isAlive;
    }

    @Override
    protected void setRunning(boolean running) {
        isAlive = running;
    }

    @Override
    protected JSONObject handle(JSONObject request) throws Exception {
        Contenitore contenitore = new Contenitore(request);
        FileManagerController fmc = FileManagerController.getInstance(getApplicationContext());
        File dir = new File(fmc.getContenitoriDir());
        if (!dir.exists())
            dir.mkdirs();
        File file = new File(dir, contenitore.getBarcode() + ".json");
        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
            return status(400, "Invalid barcode");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(request.toString());
        }
        if (!dbHandler.updateStatoContenitore(contenitore))
            return status(409, "Container not updated");
        return status(200, "Success");
    }
}

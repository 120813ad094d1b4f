/*
 * Background job that refreshes the local button images. It shows a waiting dialog, posts the
 * store id and customer id to the sync/images endpoint and, on HTTP 200 with a JSON body, reads a
 * checksum and downloads a zip from a path built from the endpoint, customer id and store id. The
 * zip is saved in the root directory, its MD5 is compared with the checksum, and only on a match
 * is the image directory deleted and refilled from the archive. doInBackground reports the outcome
 * as an int, either an HTTP code or a negative one (-3 no internet, -9 bad checksum or failed
 * unzip), which onPostExecute turns into a message dialog.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.library.network.HttpRequestMaker;
import it.brasabex.library.network.HttpResponse;
import it.brasabex.mobipos.R;
import it.brasabex.mobipos.activities.MobiPOSApplication;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.controllers.MobiAPIController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.models.ActivationObject;
import it.brasabex.mobipos.utils.DebugLogger;
import it.brasabex.utilslibrary.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONObject;

public class ButtonImagesSyncWorker extends AsyncTask<Void, Integer, Integer>
{
    /**
     * Created in onPreExecute on the UI thread and dismissed in onPostExecute, which depends on it
     * having been created first.
     */
    private CustomProgressDialog pd;
    private final Context mContext;

    public ButtonImagesSyncWorker(Context mContext)
    {
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute()
    {
        pd = new CustomProgressDialog(mContext);
        pd.setTitle(R.string.waiting);
        pd.setMessage(R.string.loadingImmagini);
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids)
    {
        try
        {
            // Without connectivity no request is made and -3 is returned.
            if (Utils.internetAvailability())
            {
                FileManagerController controller = FileManagerController.getInstance(mContext);
                ActivationObject ao = MobiPOSApplication.getAo(mContext);
                JSONObject obj = new JSONObject();
                // Both ids are sent as strings in the JSON body.
                obj.put("idPuntoVendita", String.valueOf(ao.getIdPuntoVendita()));
                obj.put("customerId", String.valueOf(ao.getClId()));
                Map headers = MobiAPIController.getHeaders(ao.getWSEndpoint());
                HttpResponse result = HttpRequestMaker.getInstance(DebugLogger.getInstance()).makeJPostRequest(ao.getWSEndpoint() + "/ws/punto-cassa-api.php/sync/images", obj, headers);
                // Any other status is returned unchanged so onPostExecute can map 401 and 404 or
                // fall back to the generic error.
                if (result.getHttpCode() == HttpURLConnection.HTTP_OK)
                {
                    JSONObject data = result.getJsonObject();
                    if (data != null)
                    {
                        String checkSum = data.getString("checksum");
                        // The archive path is endpoint + sync data path + customer id + store id +
                        // "img-data.zip", joined with File.separator, which is "/" on Android.
                        URL url = new URL(ao.getWSEndpoint() + MobiAPIController.WREMOTE_SYNC_DATA_FILE +
                                ao.getClId() + File.separator +
                                ao.getIdPuntoVendita() + File.separator +
                                "img-data.zip");
                        URLConnection conexion = url.openConnection();
                        conexion.connect();

                        // The copy loop reads up to 1024 bytes at a time until read returns -1 at
                        // end of stream.
                        InputStream input = new BufferedInputStream(url.openStream(), 8192);
                        // Output stream
                        OutputStream output = new FileOutputStream(controller.getRootDir() + "img-data.zip");

                        byte[] buffer = new byte[1024];
                        int count;
                        while ((count = input.read(buffer)) != -1)
                            output.write(buffer, 0, count);

                        output.flush();
                        output.close();

                        input.close();

                        // The comparison ignores case, so a checksum in upper- or lower-case hex
                        // matches.
                        if (Utils.md5Checksum(controller.getRootDir() + "img-data.zip").equalsIgnoreCase(checkSum))
                        {
                            // The existing images are deleted only after the checksum has matched.
                            Utils.deleteDirectory(new File(controller.getImgDir()));
                            // A failed unzip is reported as -9, the same code as a checksum
                            // mismatch.
                            return Utils.unzip(new File(controller.getRootDir() + "img-data.zip"), new File(controller.getImgDir())) ? HttpURLConnection.HTTP_OK : -9;
                        }
                        else
                            return -9;
                    }
                    else
                        return HttpURLConnection.HTTP_INTERNAL_ERROR;
                }
                else
                    return result.getHttpCode();
            }
            else
                return -3;
        }
        catch (Exception e)
        {
            // Every exception, including a missing "checksum" key or an I/O failure, is logged to
            // both loggers and becomes 500, shown as the generic error.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("ERROR - BUTTON IMAGES SYNC WORKER - " + e.getMessage() + " " + Arrays.toString(e.getStackTrace()));
            return HttpURLConnection.HTTP_INTERNAL_ERROR;
        }
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        // The dialog is closed before the result message is shown.
        if (pd.isShowing())
            pd.dismiss();

        // Several codes share one message; 404 is reported with a success-type dialog saying the
        // images were not found.
        switch (result)
        {
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case -1:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.errorAuth);
                break;
            case HttpURLConnection.HTTP_OK:
            case 0:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.immaginiDownloadSuccess);
                break;
            case -3:
                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.connectivity_check);
                break;
            case -9:
                MessageController.generateMessage(mContext, DialogType.WARNING, R.string.immaginiDownloadCorrupted);
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
            case -4:
                MessageController.generateMessage(mContext, DialogType.SUCCESS, R.string.immaginiDownloadNotFound);
                break;
            default:
                MessageController.generateMessage(mContext, DialogType.ERROR, R.string.generic_error);
                break;
        }
    }
}

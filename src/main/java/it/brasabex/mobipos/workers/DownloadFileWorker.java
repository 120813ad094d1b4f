/*
 * Downloads a URL to a given local path in the background, with an optional waiting dialog. When
 * done, it hands the dialog, or null, and the target File to the IDownloadFile callback; this
 * class never dismisses the dialog itself.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.os.AsyncTask;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.interfaces.IDownloadFile;
import it.brasabex.mobipos.loggers.MainLogger;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileWorker extends AsyncTask<Void, Integer, Boolean>
{
    private final Context mContext;
    private CustomProgressDialog pd;
    private final String fileToDownload;
    private final IDownloadFile operationDo;
    /**
     * Set in doInBackground; it stays null if the URL or connection fails before it is assigned,
     * and is passed to the callback either way.
     */
    private File fileDownload;
    private final String fileToSave;
    /**
     * When false the dialog is never created, so pd stays null for onProgressUpdate and the
     * callback.
     */
    private final boolean showDialog;

    public DownloadFileWorker(Context mContext, String fileToDownload, String fileToSave, boolean showDialog, IDownloadFile operationDo)
    {
        this.mContext = mContext;
        this.fileToDownload = fileToDownload;
        this.operationDo = operationDo;
        this.fileToSave = fileToSave;
        this.showDialog = showDialog;
    }

    @Override
    public void onPreExecute()
    {
        super.onPreExecute();
        if (showDialog)
        {
            pd = new CustomProgressDialog(mContext);
            pd.setTitle(R.string.waiting);
            pd.setMessage(R.string.loadingdownloadFile);
            pd.show();
        }
    }

    @Override
    public Boolean doInBackground(Void... voids)
    {
        try
        {
            URL url = new URL(fileToDownload);
            HttpURLConnection urlConnection;
            // Both branches give an HttpURLConnection, since HttpsURLConnection extends it.
            if (fileToDownload.startsWith("Https") || fileToDownload.startsWith("https"))
                urlConnection = (HttpsURLConnection) url.openConnection();
            else
                urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            fileDownload = new File(fileToSave);
            if (fileDownload.exists())
                fileDownload.delete();
            FileOutputStream fileOutput = new FileOutputStream(fileDownload);
            InputStream inputStream = urlConnection.getInputStream();

            byte[] buffer = new byte[1024 * 4];
            int bufferLength;

            // A single update, sent before copying starts, only switches the dialog text; no
            // percentage is computed.
            publishProgress(0);

            while ((bufferLength = inputStream.read(buffer)) != -1)
                fileOutput.write(buffer, 0, bufferLength);

            fileOutput.close();
            inputStream.close();
            return true;
        }
        catch (Exception e)
        {
            // Errors are written to both loggers and false is returned.
            DebugLogger.getInstance().writeException(e);
            MainLogger.getInstance(mContext).writeLog("DOWNLOAD - Exception " + e.getMessage() + " | " + Arrays.toString(e.getStackTrace()));
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        // The guard is needed because pd is null when showDialog is false.
        if (showDialog)
            pd.setMessage("Download del file in locale...");
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        // The Boolean result is not passed on; the callback receives only the dialog and the file.
        if (operationDo != null)
            operationDo.completeOperation(pd, fileDownload);
    }
}

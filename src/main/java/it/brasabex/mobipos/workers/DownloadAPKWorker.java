/*
 * Downloads the application package from the URL in a string resource into the file manager's root
 * directory, updating a percentage dialog, then opens the package installer on it through a
 * FileProvider content URI. If the download fails, or the installer cannot be started, an error
 * dialog is shown whose dismissal calls completeOperation(0, "") on the supplied callback.
 */
package it.brasabex.mobipos.workers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import it.brasabex.mobipos.R;
import it.brasabex.mobipos.controllers.FileManagerController;
import it.brasabex.mobipos.controllers.MessageController;
import it.brasabex.mobipos.dialogs.custom.CustomProgressDialog;
import it.brasabex.mobipos.evalue.DialogType;
import it.brasabex.mobipos.interfaces.IOperation;
import it.brasabex.mobipos.utils.DebugLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadAPKWorker extends AsyncTask<Void, Integer, Boolean>
{
    private final FileManagerController fileManagerController;
    private final Context context;
    private final IOperation iDownLoadApk;
    /**
     * Created in onPreExecute and used by onProgressUpdate and onPostExecute.
     */
    private CustomProgressDialog pd;

    public DownloadAPKWorker(Context c, IOperation iDownLoadApk)
    {
        context = c;
        fileManagerController = FileManagerController.getInstance(c);
        this.iDownLoadApk = iDownLoadApk;
    }

    @Override
    protected void onPreExecute()
    {
        // A maximum of 100 matches the percentages published by doInBackground.
        pd = new CustomProgressDialog(context, context.getString(R.string.warning), context.getString(R.string.downloadApkProgress), 100);
        pd.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        // Only the first published value is used.
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if (pd.isShowing())
            pd.dismiss();
        if (result)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getUriForFile throws when no provider with this authority covers the file's
                // directory; that exception falls into the catch below.
                Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileManagerController.getRootDir() + context.getResources().getString(R.string.apkName)));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                // NEW_TASK lets the start work from a non-Activity context; the read grant lets
                // the installer open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            }
            catch (Exception ex)
            {
                DebugLogger.getInstance().writeException(ex);
                MessageController.generateMessage(context, DialogType.ERROR, context.getString(R.string.errorExceptionMsg, ex.getMessage()), view -> iDownLoadApk.completeOperation(0, ""));
            }
        }
        else
        {
            MessageController.generateMessage(context, DialogType.ERROR, "Impossibile scaricare il setup dell'applicazione " + context.getResources().getString(R.string.apkName),
                    view -> iDownLoadApk.completeOperation(0, ""));
        }
    }

    @Override
    protected Boolean doInBackground(Void... strings)
    {
        try
        {
            URL url = new URL(context.getResources().getString(R.string.apkdownload));
            // The cast needs an https URL in the resource; anything else throws and the method
            // returns false.
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            // -1 when the server sends no length, in which case no progress is published.
            int fileLength = c.getContentLength();

            File dir = new File(fileManagerController.getRootDir());
            File file = new File(dir, context.getResources().getString(R.string.apkName));
            // Any earlier copy is removed before the new one is written.
            if (file.exists())
                file.delete();

            FileOutputStream fos = new FileOutputStream(file);

            InputStream is = c.getInputStream();

            byte[] buffer = new byte[4096];
            int len1;
            long total = 0;

            while ((len1 = is.read(buffer)) != -1)
            {
                total += len1;
                if (fileLength > 0)
                    publishProgress((int) (total * 100 / fileLength));
                fos.write(buffer, 0, len1);
            }
            fos.close();
            is.close();
            return true;
        }
        catch (Exception ex)
        {
            // Failures are not logged here; onPostExecute shows the error dialog for a false
            // result.
            return false;
        }
    }
}

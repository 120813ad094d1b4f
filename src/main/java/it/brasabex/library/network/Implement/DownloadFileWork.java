/*
 * Downloads a URL with a GET request into a local file, reading up to 4096 bytes at a time and
 * reporting the size, the running byte count and any failure to an optional IDownloadProgress.
 * starDownloadFile does all the work and returns true only when the stream has been copied to the
 * end; on an exception it reports it and returns false. getFileDownload then gives the target
 * File, which stays null until a connection has been opened.
 */
package it.brasabex.library.network.Implement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DownloadFileWork {

    private final IDownloadProgress iDownloadProgress;
    private final String fileToDownload,fileToSave;
    private File fileDownload = null;

    public DownloadFileWork(String fileToDownload, String fileToSave, IDownloadProgress iDownloadProgress) {
        this.fileToDownload = fileToDownload;
        this.fileToSave = fileToSave;
        this.iDownloadProgress = iDownloadProgress;
    }

    public boolean starDownloadFile() {
        try {
            URL url = new URL(fileToDownload);


            // Both branches open and connect with GET; the https branch only adds the cast to
            // HttpsURLConnection, and either way the connection is used through the
            // HttpURLConnection type.
            HttpURLConnection connection;
            if(fileToDownload.startsWith("Https") || fileToDownload.startsWith("https")) {

                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                connection = conn;
            }
            else {
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
            }

            fileDownload = new File(fileToSave);
            // An existing file at the target path is deleted first, so the download is written
            // into an empty file.
            if (fileDownload.exists()) fileDownload.delete();
            FileOutputStream fileOutput = new FileOutputStream(fileDownload);
            InputStream inputStream = connection.getInputStream();

            byte[] buffer = new byte[4096];

            // getContentLength gives -1 when the server sends no length, so a listener can receive
            // -1 as the size.
            int fileSize = connection.getContentLength();

            if (iDownloadProgress != null)
                iDownloadProgress.downloadStart(fileSize);

            int singleCount;
            int totalDownload = 0;
            // The listener gets the cumulative count, e.g. 4096 and then 8192, before each chunk
            // is written to the file.
            while ((singleCount = inputStream.read(buffer)) != -1) {
                totalDownload += singleCount;
                if (iDownloadProgress != null)
                    iDownloadProgress.downloadProgress(totalDownload);
                fileOutput.write(buffer, 0, singleCount);
            }
            fileOutput.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            if (iDownloadProgress != null)
                iDownloadProgress.writeExcption(e);
            e.printStackTrace();
            return false;
        }
    }

    public File getFileDownload() {
        return fileDownload;
    }
}

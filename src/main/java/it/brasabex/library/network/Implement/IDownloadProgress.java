/*
 * Download callbacks: size at start, bytes so far, and any failure.
 */
package it.brasabex.library.network.Implement;

public interface IDownloadProgress {
    void downloadStart(int fileSize);

    void downloadProgress(int totalDownload);

    void writeExcption(Exception exception);
}

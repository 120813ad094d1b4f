/*
 * Callbacks for the stages of a write: before it starts, progress, the result with bytes written
 * and data, and cancellation.
 */
package com.pelribex.printer.connectivity;

public interface NetworkSocketWriteEventDelegate {

    void onPreExecute();
    void onProgressUpdate(Integer... values);
    void onPostExecute(Boolean result, int byteWritten, byte[] data);
    void onCancelled(Boolean reason);

}

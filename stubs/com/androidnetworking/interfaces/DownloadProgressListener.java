/*
 * STAND-IN for Fast Android Networking's DownloadProgressListener: bytes received so far, told on
 * the main thread; totalBytes is -1 when the server gives no length.
 */
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}

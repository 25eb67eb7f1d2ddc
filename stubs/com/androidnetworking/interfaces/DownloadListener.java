/*
 * STAND-IN for Fast Android Networking's DownloadListener: the end of a download, told on the
 * main thread.
 */
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}

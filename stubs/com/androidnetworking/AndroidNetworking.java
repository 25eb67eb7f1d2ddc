/*
 * STAND-IN for Fast Android Networking (com.androidnetworking), which no Maven repository here
 * serves: only the members this app calls, written from its callers. The download really fetches
 * the URL into the file.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/** Entry point of the requests. */
public class AndroidNetworking {

    private AndroidNetworking() {
    }

    /** A download of url into the file fileName in the folder dirPath. */
    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }
}

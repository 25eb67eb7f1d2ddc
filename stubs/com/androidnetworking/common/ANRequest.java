/*
 * STAND-IN for Fast Android Networking's request (com.androidnetworking.common.ANRequest): only a
 * download, which really fetches the URL with HttpURLConnection into the file on a thread of its
 * own and tells its listeners on the main thread.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ANRequest {
    private final String url;
    private final String dirPath;
    private final String fileName;
    private final Object tag;
    private final Priority priority;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadProgressListener progressListener;

    private ANRequest(DownloadBuilder builder) {
        url = builder.url;
        dirPath = builder.dirPath;
        fileName = builder.fileName;
        tag = builder.tag;
        priority = builder.priority;
    }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Starts the download; the listener hears of its end on the main thread. */
    public void startDownload(final DownloadListener listener) {
        Thread thread = new Thread(() -> download(listener), "download " + tag);
        thread.setPriority(priority.threadPriority);
        thread.start();
    }

    /**
     * Writes to fileName + ".part" and renames it at the end, so a failed download leaves an
     * earlier file in place.
     */
    private void download(final DownloadListener listener) {
        File dir = new File(dirPath);
        File part = new File(dir, fileName + ".part");
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final long total = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final long sofar = done;
                    if (progressListener != null) {
                        mainHandler.post(() -> progressListener.onProgress(sofar, total));
                    }
                }
            }
            File file = new File(dir, fileName);
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
            mainHandler.post(() -> listener.onDownloadComplete());
        } catch (IOException e) {
            part.delete();
            final ANError error = new ANError(e);
            mainHandler.post(() -> listener.onError(error));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The download's settings, ended by build(). */
    public static class DownloadBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;
        private Priority priority = Priority.MEDIUM;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadBuilder setPriority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}

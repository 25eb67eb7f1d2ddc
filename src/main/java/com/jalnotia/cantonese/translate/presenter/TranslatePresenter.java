package com.jalnotia.cantonese.translate.presenter;

import android.content.Context;
import android.os.Handler;

import com.jalnotia.cantonese.translate.Contants;
import com.jalnotia.cantonese.translate.TranslateView;
import com.jalnotia.learningcantonese.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the two translation services (Google Cloud Translation v2 and Yandex Translate v1.5) for a
 * word, off the main thread, and hands each answer to the view on the main thread.
 */
public class TranslatePresenter {

    private final Handler mainHandler;
    private TranslateView view;

    public TranslatePresenter(Context context, TranslateView view) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.view = view;
    }

    /**
     * Translates word from one language code to another; a null from lets the services detect it.
     * Yandex is asked first, so that a Google failure reaches the view after Yandex's answer.
     */
    public void searchByApi(Context ctx, String word, String from, String to) {
        final String yandexUrl = ctx.getString(R.string.url_translate_yandex)
                + "?key=" + encode(ctx.getString(R.string.key_translate_yandex))
                + "&text=" + encode(word)
                + (to == null ? "" : "&lang=" + encode(from == null ? yandexCode(to) : yandexCode(from) + "-" + yandexCode(to)))
                + "&format=plain";
        final String googleUrl = ctx.getString(R.string.url_translate_google)
                + "?key=" + encode(ctx.getString(R.string.key_translate_google))
                + "&q=" + encode(word)
                + (from == null ? "" : "&source=" + encode(from))
                + (to == null ? "" : "&target=" + encode(to))
                + "&format=text";

        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(get(yandexUrl));
                if (answer.getInt("code") != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Yandex code " + answer.getInt("code"));
                }
                String text = answer.getJSONArray("text").getString(0);
                post(() -> view.showMeanWordByYandexFinish(text));
            } catch (Exception e) {
                post(() -> view.showError(String.valueOf(Contants.ErrorCode.API)));
            }

            try {
                String text = new JSONObject(get(googleUrl)).getJSONObject("data")
                        .getJSONArray("translations").getJSONObject(0).getString("translatedText");
                post(() -> view.showMeanWordByGoogleFinish(text));
            } catch (Exception e) {
                post(() -> view.showError(String.valueOf(Contants.ErrorCode.GOOGLEAPI)));
            }
        }).start();
    }

    /** No callback reaches the view after this. */
    public void onDetach() {
        view = null;
    }

    private void post(Runnable callback) {
        mainHandler.post(() -> {
            if (view != null) {
                callback.run();
            }
        });
    }

    /** Yandex takes two-letter codes: "zh-CN" becomes "zh". */
    private static String yandexCode(String code) {
        return code.split("-")[0];
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The body of a GET answered with 200; any other status is an IOException. */
    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " from " + address);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

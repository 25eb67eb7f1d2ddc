package com.jalnotia.cantonese.translate;

/**
 * Callbacks of a translation screen. TranslatePresenter calls them on the main thread.
 */
public interface TranslateView {

    void showMeanWordByOffline(String text);

    void showExistsWordInFavorite(boolean isFavorite);

    /** The first service's translated text. */
    void showMeanWordByGoogleFinish(String text);

    /** The second service's translated text. */
    void showMeanWordByYandexFinish(String text);

    void showMeanWordByDbFinish(TranslateModel model);

    void showMeanWordByHistoryFinish(TranslateModel model);

    /** errCode is a Contants.ErrorCode value as a string. */
    void showError(String errCode);

    void onDownLoadDataComplete();

    void onDownLoadDataError();
}

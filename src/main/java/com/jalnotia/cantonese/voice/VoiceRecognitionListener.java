package com.jalnotia.cantonese.voice;

/**
 * Callbacks of a voice recognizer, all on the main thread.
 */
public interface VoiceRecognitionListener {

    /** Listening has started; sent once for each listen call. */
    void onStartOfSpeech();

    /** The recognizer is ready for the user to speak. */
    void onReadyForSpeech();

    /** The sound level in dB changed. */
    void onSpeeching(double rmsdB);

    /**
     * The best candidate heard: its similarity to the target, 0 to 1, and its text. No candidate
     * gives 0 and "".
     */
    void onResultOfSpeech(double resultSpeech, String strResult);

    /** Listening failed; strError tells why. */
    void onErrorOfSpeech(String strError);
}

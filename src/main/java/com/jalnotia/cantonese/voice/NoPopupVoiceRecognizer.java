package com.jalnotia.cantonese.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.jalnotia.learningcantonese.R;

import java.util.ArrayList;

/**
 * Listens through the platform SpeechRecognizer, with no popup, and grades what it hears against
 * the target with similarity. The recognizer is made on the first listen and released by stop.
 */
public class NoPopupVoiceRecognizer extends BaseVoiceRecognizer {

    private SpeechRecognizer recognizer;
    private String target = "";

    public NoPopupVoiceRecognizer(Activity activity, VoiceRecognitionListener listener) {
        super(activity, listener);
    }

    /**
     * Starts listening in "zh" with up to 5 candidates, cancelling any attempt still running, and
     * tells the listener at once that listening has started (onStartOfSpeech), so it also hears
     * of a recognizer that never becomes ready.
     */
    @Override
    public void listen(String target) {
        this.target = target;
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(activity);
            recognizer.setRecognitionListener(recognitionListener);
        } else {
            recognizer.cancel();
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
        recognizer.startListening(intent);
        listener.onStartOfSpeech();
    }

    @Override
    public void stop() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }

    /** Turns the platform callbacks into the listener's. */
    private final RecognitionListener recognitionListener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {
            listener.onReadyForSpeech();
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            listener.onSpeeching(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(int error) {
            listener.onErrorOfSpeech(activity.getString(errorText(error)));
        }

        /** The candidate closest to the target wins; none gives 0 and "". */
        @Override
        public void onResults(Bundle results) {
            ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            double best = -1;
            String bestText = "";
            if (texts != null) {
                for (String text : texts) {
                    double value = similarity(target, text);
                    if (value > best) {
                        best = value;
                        bestText = text;
                    }
                }
            }
            listener.onResultOfSpeech(Math.max(best, 0), bestText);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
        }
    };

    private static int errorText(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return R.string.voice_error_network_timeout;
            case SpeechRecognizer.ERROR_NETWORK:
                return R.string.voice_error_network;
            case SpeechRecognizer.ERROR_AUDIO:
                return R.string.voice_error_audio;
            case SpeechRecognizer.ERROR_SERVER:
                return R.string.voice_error_server;
            case SpeechRecognizer.ERROR_CLIENT:
                return R.string.voice_error_client;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return R.string.voice_error_speech_timeout;
            case SpeechRecognizer.ERROR_NO_MATCH:
                return R.string.voice_error_no_match;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return R.string.voice_error_busy;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return R.string.voice_error_permission;
            default:
                return R.string.voice_error;
        }
    }
}

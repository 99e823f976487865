/*
 * Wraps one platform SpeechRecognizer. Callers set the language model and the language on a shared
 * intent. startRecognition then checks that a recognition service exists, installs a listener that
 * turns the platform callbacks into RecognitionListener calls, and starts listening with that
 * intent. stopRecognition ends the current session, and destroy frees the recognizer so it cannot
 * be used again.
 */
package codepro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

/**
 * Listens for speech through Android's own speech service (SpeechRecognizer) and hands its
 * callbacks on to a RecognitionListener: the best result with its confidence, the end of speech,
 * a timeout or no match, and any other error.
 */
public class VoiceRecognizer {
    public SpeechRecognizer speechRecognizer;
    /**
     * Extras set by setRecognitionMode and setLanguage build up here and are sent on every
     * startRecognition, so they must be set before listening starts.
     */
    public Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

    public VoiceRecognizer(SpeechRecognizer speechRecognizer) {
        this.speechRecognizer = speechRecognizer;
    }

    /**
     * Any RuntimeException raised while creating the recognizer becomes a checked
     * RecognizerInitException, and the original cause is kept.
     */
    public static VoiceRecognizer create(Context context) throws RecognizerInitException {
        try {
            return new VoiceRecognizer(SpeechRecognizer.createSpeechRecognizer(context));
        } catch (RuntimeException e) {
            throw new RecognizerInitException("Cannot create the speech recognizer", e);
        }
    }

    public void setRecognitionMode(RecognitionMode mode) {
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, mode.languageModel);
    }

    public void setLanguage(String language) {
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
    }

    public void startRecognition(Context context, final RecognitionListener listener)
            throws RecognitionException, RecognizerUnavailableException {
        // This check runs before anything is installed, so with no service the recognizer is left
        // as it was and no listener method is called.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            throw new RecognizerUnavailableException("No speech recognition service", null);
        }
        try {
            // Each start replaces the previous listener, so callbacks always go to the listener of
            // the latest call.
            speechRecognizer.setRecognitionListener(new android.speech.RecognitionListener() {
                @Override
                public void onResults(Bundle results) {
                    ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    float[] confidences = results.getFloatArray(SpeechRecognizer.CONFIDENCE_SCORES);
                    // An empty or missing result list counts as hearing nothing and is reported as
                    // a timeout.
                    if (texts == null || texts.isEmpty()) {
                        listener.onTimeout();
                    } else {
                        // Only the top hypothesis is passed on, with its score when the service
                        // supplies one and 0 otherwise; for texts ["bom dia", "bom di"] with
                        // scores [0.9, 0.4], the result is "bom dia" at 0.9.
                        float confidence = confidences != null && confidences.length > 0 ? confidences[0] : 0f;
                        listener.onResult(new RecognitionResult(texts.get(0), confidence));
                    }
                }

                @Override
                public void onEndOfSpeech() {
                    listener.onEndOfSpeech();
                }

                @Override
                public void onError(int error) {
                    // Silence and no match both map to onTimeout; every other error code becomes
                    // onError, with the numeric code in the message.
                    if (error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT || error == SpeechRecognizer.ERROR_NO_MATCH) {
                        listener.onTimeout();
                    } else {
                        listener.onError(new RecognitionException("Speech service error " + error, null));
                    }
                }

                // The remaining platform callbacks are not forwarded.
                @Override
                public void onReadyForSpeech(Bundle params) {
                }

                @Override
                public void onBeginningOfSpeech() {
                }

                @Override
                public void onRmsChanged(float rmsdB) {
                }

                @Override
                public void onBufferReceived(byte[] buffer) {
                }

                @Override
                public void onPartialResults(Bundle partialResults) {
                }

                @Override
                public void onEvent(int eventType, Bundle params) {
                }
            });
            speechRecognizer.startListening(intent);
        } catch (RuntimeException e) {
            // Failures while installing the listener or starting to listen are wrapped, and the
            // cause is kept.
            throw new RecognitionException("Cannot start listening", e);
        }
    }

    public void stopRecognition() {
        speechRecognizer.stopListening();
    }

    public void destroy() {
        speechRecognizer.destroy();
    }
}

package codepro;

import android.speech.RecognizerIntent;

/**
 * How VoiceRecognizer listens, as the language model that it asks Android's speech service for.
 */
public enum RecognitionMode {
    FREEFORM_DICTATION(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

    public final String languageModel;

    RecognitionMode(String languageModel) {
        this.languageModel = languageModel;
    }
}

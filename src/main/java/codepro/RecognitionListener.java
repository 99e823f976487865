package codepro;

/**
 * Outcomes of one VoiceRecognizer session.
 */
public interface RecognitionListener {
    void onResult(RecognitionResult recognitionResult);

    void onEndOfSpeech();

    /**
     * No speech was heard in time, or nothing that was heard matched.
     */
    void onTimeout();

    void onError(Exception e);
}

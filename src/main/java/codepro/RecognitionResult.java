package codepro;

/**
 * The best text that the speech service heard and its confidence, from 0 to 1.
 */
public class RecognitionResult {
    public String text;
    public float confidence;

    public RecognitionResult(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}

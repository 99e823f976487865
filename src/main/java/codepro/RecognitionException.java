package codepro;

/**
 * Recognition could not start, or the speech service reported an error.
 */
public class RecognitionException extends Exception {
    public RecognitionException(String message, Throwable cause) {
        super(message, cause);
    }
}

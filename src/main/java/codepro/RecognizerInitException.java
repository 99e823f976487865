package codepro;

/**
 * The speech recognizer could not be created.
 */
public class RecognizerInitException extends Exception {
    public RecognizerInitException(String message, Throwable cause) {
        super(message, cause);
    }
}

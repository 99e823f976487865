package codepro;

/**
 * No speech recognition service is available on this device.
 */
public class RecognizerUnavailableException extends Exception {
    public RecognizerUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}

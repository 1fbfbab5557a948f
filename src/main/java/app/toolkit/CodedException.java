package app.toolkit;

/**
 * Exception that carries a numeric code; errorCode stays 0 when the message-only constructor is
 * used.
 */
public class CodedException extends Exception {

    public int errorCode = 0;
    public CodedException(String message) {
        super(message);
    }

    public CodedException(String message, int code) {
        super(message);
        errorCode = code;
    }
}

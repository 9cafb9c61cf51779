/*
 * Unchecked exception for failed hex decoding that keeps its cause in a public field returned by
 * getCause.
 */
package app.codec.hex;

public class HexDecodeException extends IllegalStateException {
    @Override
    public Throwable getCause() {
        return cause;
    }

    public HexDecodeException(String msg, Throwable cause) {
        super(msg);
        this.cause = cause;
    }

    public Throwable cause;
}

/*
 * An IOException subtype; both constructors that take a cause attach it through initCause after
 * the superclass call.
 */
package app.util;

import java.io.IOException;

public final class BoostException extends IOException {

    private static final long serialVersionUID = 1L;

    public BoostException(String detailMessage) {
        super(detailMessage);
    }

    public BoostException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * No message is passed, so getMessage returns null, unlike IOException(Throwable), which
     * copies the cause's text.
     */
    public BoostException(Throwable cause) {
        initCause(cause);
    }
}

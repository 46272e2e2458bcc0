package app.util;

/** PayloadHolder interface. */
public interface PayloadHolder<T extends Payload> {
}

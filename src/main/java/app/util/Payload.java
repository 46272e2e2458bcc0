package app.util;

/** Base class for payload interface. */
public interface Payload {
}

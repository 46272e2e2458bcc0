package app.util;

/**
 * Each value reaches onDispatch first, then onDelivered through a posted message.
 */
public interface QueueListener {

    void onDispatch(Object value); // method called from background queue thread
    void onDelivered(Object value); // method called from main thread

}

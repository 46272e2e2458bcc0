/*
 * Receives each message handled by a message loop, one call per message.
 */
package app.util;

import android.os.Message;

public interface MessageListener {

    void onMessage(Message message);

}

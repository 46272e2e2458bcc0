/*
 * Contract for a message-loop thread that is started with a listener, fed messages and stopped.
 */
package app.util;

import android.os.Message;

public interface LooperController extends Service {

    void stop();
    boolean send(Message message);

    boolean start(MessageListener listener);
    boolean isRunning();

}

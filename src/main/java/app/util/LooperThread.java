/*
 * Runs a background thread with its own Android message loop and forwards each message sent to it
 * to a single listener on that thread. start launches the thread and blocks until the thread has
 * published its Handler, so send can be used as soon as start returns. stop posts a quit message
 * through the same Handler, and the loop thread then quits its Looper and clears the running state
 * itself.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class LooperThread implements LooperController {

    /**
     * Reserved what code: a message passed to send with this value also stops the loop.
     */
    private static final int WHAT_QUIT = 0x1000;

    private Thread thread = null;
    private Runnable looperTask = null;
    private Looper looper = null;
    public Handler handler = null;
    private MessageListener listener = null;
    private boolean running = false;
    private Object lock = null;

    public LooperThread() {
        init();
    }

    private void init() {
        lock = new Object();
        looperTask = new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                looper = Looper.myLooper();
                // Created after Looper.prepare, so it is bound to this thread's loop and
                // handleMessage runs on this thread.
                final Handler created = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        if(WHAT_QUIT == message.what) {
                            looper.quit();
                            reset();
                        }
                        else if(listener != null) {
                            listener.onMessage(message);
                        }
                    }
                };
                // Publishing under the lock with notifyAll releases start, which is waiting for a
                // non-null handler.
                synchronized(lock) {
                    handler = created;
                    lock.notifyAll();
                }
                Looper.loop();
            }
        };
    }

    @Override
    public boolean start(MessageListener listener) {
        synchronized(lock) {
            if(running || listener == null) {
                return false;
            }
            running = true;
            this.listener = listener;
            // Cleared so that the wait below ends only on the handler of this new thread.
            handler = null;
            thread = new Thread(looperTask);
            thread.start();
            boolean interrupted = false;
            // Loops because wait can return spuriously; an interrupt is recorded and the wait
            // retried, and the interrupt flag is restored afterwards.
            while(handler == null) {
                try {
                    lock.wait();
                }
                catch(InterruptedException e) {
                    interrupted = true;
                }
            }
            if(interrupted) {
                Thread.currentThread().interrupt();
            }
            return true;
        }
    }

    @Override
    public void stop() {
        Message message = new Message();
        message.what = WHAT_QUIT;
        // Read once into a local, so the null check and the send use the same Handler.
        Handler current = handler;
        if(current == null) {
            return;
        }
        current.sendMessage(message);
    }

    @Override
    public boolean send(Message message) {
        if(message == null) {
            return false;
        }
        Handler current = handler;
        if(current == null) {
            return false;
        }
        return current.sendMessage(message);
    }

    @Override
    public boolean isRunning() {
        synchronized(lock) {
            return running;
        }
    }

    private void reset() {
        synchronized(lock) {
            running = false;
            listener = null;
            thread = null;
        }
    }

}

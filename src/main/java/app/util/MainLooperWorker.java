/*
 * Runs a callback's onStart once on a new thread, then reports completion through onFinish on the
 * main thread. The worker thread posts a finish message carrying itself, and the main-thread
 * handler acts on it only if that thread is still the current one. The handler then resets state
 * so start can be called again. stop clears the current thread, so a later finish message from it
 * does nothing.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainLooperWorker implements WorkerController {

    private static final int WHAT_FINISH = 0x1000;

    private Thread thread = null;
    private Runnable task = null;
    private Handler handler = null;
    private WorkerCallback callback = null;
    private boolean running = false;
    private Object lock = null;

    public MainLooperWorker() {
        init();
    }

    private void init() {
        lock = new Object();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Identity check against the current thread field.
                if(WHAT_FINISH == message.what && message.obj == thread) {
                    // A finish message from a stopped or replaced thread is ignored, so onFinish is skipped.
                    if(callback != null) {
                        callback.onFinish();
                    }
                    reset();
                }
            }
        };
        task = new Runnable() {
            @Override
            public void run() {
                // callback is read when the thread runs; if stop has already cleared it, onStart
                // is skipped.
                if(callback != null) {
                    callback.onStart();
                }
                Message message = new Message();
                message.what = WHAT_FINISH;
                message.obj = Thread.currentThread();
                handler.sendMessage(message);
            }
        };
    }

    @Override
    public boolean start(WorkerCallback callback) {
        synchronized(lock) {
            if(running || callback == null) {
                return false;
            }
            running = true;
            this.callback = callback;
            // start returns false while an earlier run is still marked running, that is, until
            // onFinish has run or stop was called.
            thread = new Thread(task);
            thread.start();
            return true;
        }
    }

    @Override
    public void stop() {
        synchronized(lock) {
            if(running && thread != null) {
                thread.interrupt();
            }
        }
        reset();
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
            callback = null;
            thread = null;
        }
    }

}

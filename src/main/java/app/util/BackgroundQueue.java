/*
 * Runs a single background thread that takes values off a shared list in order, hands each one to
 * the registered listeners on that thread through onDispatch, then posts it to the main thread,
 * where the same listeners get onDelivered. Producers call enqueue from any thread, and the queue
 * list is both the data store and the monitor the worker waits on. The lock object guards running
 * and thread. The worker checks thread on each pass, so after stop or a restart an old worker
 * quits instead of competing for values.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class BackgroundQueue extends ListenerSupport<QueueListener> implements QueueController {

    /**
     * Message code the main-thread handler matches to recognise a delivered value.
     */
    private static final int WHAT_DISPATCH = 0x1000;

    private Thread thread = null;
    private Runnable worker = null;
    private Handler handler = null;
    private boolean running = false;
    private List<Object> queue = null;
    private Object lock = null;

    public BackgroundQueue() {
        init();
    }

    private void init() {
        lock = new Object();
        queue = new ArrayList<>();
        // Bound to the main looper, so onDelivered runs on the main thread whatever thread
        // enqueued the value.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if(WHAT_DISPATCH == message.what) {
                    synchronized(items) {
                        for(QueueListener listener: snapshot()) {
                            listener.onDelivered(message.obj);
                        }
                    }
                }
            }
        };
        worker = new Runnable() {
            @Override
            public void run() {
                while(true) {
                    Object value;
                    synchronized(queue) {
                        // Loops rather than waiting once, because a wakeup can arrive while the
                        // list is still empty.
                        while(queue.size() == 0) {
                            try {
                                queue.wait();
                            }
                            catch(Exception ex) {
                                ex.printStackTrace();
                                // interrupted by stop(): end the worker instead of reading an empty queue
                                return;
                            }
                        }
                        // A worker that was stopped, or replaced by a later start, takes nothing more.
                        synchronized(lock) {
                            if(thread != Thread.currentThread() || Thread.currentThread().isInterrupted()) {
                                return;
                            }
                        }
                        // Takes index 0, so a value put at the front by a priority enqueue comes
                        // out next, ahead of earlier normal ones.
                        value = queue.get(0);
                        queue.remove(0);
                    }
                    synchronized(items) {
                        for(QueueListener listener: snapshot()) {
                            listener.onDispatch(value);
                        }
                    }
                    // Sent only after every onDispatch call for this value has returned, so a
                    // value's onDelivered always follows its onDispatch.
                    Message message = new Message();
                    message.what = WHAT_DISPATCH;
                    message.obj = value;
                    handler.sendMessage(message);
                }
            }
        };
    }

    @Override
    public boolean start() {
        synchronized(lock) {
            if(running) {
                return false;
            }
            running = true;
            // Each start builds a fresh thread around the same worker; while running is still set,
            // start returns false instead.
            thread = new Thread(worker);
            thread.start();
            return true;
        }
    }

    @Override
    public void enqueue(Object value, boolean priority) {
        synchronized(queue) {
            // Priority values go to the front, so they come out newest first: enqueueing A and
            // then B, both with priority, delivers B before A.
            if(priority) {
                queue.add(0, value);
            }
            else {
                queue.add(value);
            }
            // Wakes the worker if it is blocked waiting on the empty list.
            queue.notify();
        }
    }

    @Override
    public void stop() {
        synchronized(lock) {
            if (running && thread != null) {
                // The interrupt breaks the worker out of queue.wait. reset then clears thread, so
                // a worker that is busy dispatching fails the ownership check on its next pass and
                // ends.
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
            thread = null;
        }
    }

}

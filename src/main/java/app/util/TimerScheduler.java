/*
 * Schedules a TickListener to be called on the main thread, once or repeatedly. A
 * java.util.Timer's background thread posts a message to a main-looper Handler for each tick. Only
 * one schedule can be active: running is set when a schedule starts and cleared after a one-shot
 * tick, or by cancel. cancel stops the timer, drops ticks that were posted but not yet handled,
 * and clears the callback.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerScheduler implements Scheduler {

    /**
     * Message codes that tell the handler whether to end the schedule after the tick.
     */
    private static final int WHAT_ONE_SHOT = 0x1000;
    private static final int WHAT_REPEAT = 0x1001;

    private Timer timer = null;
    private TickListener callback = null;
    private Handler handler = null;
    private boolean running = false;
    private Object lock = null;

    public TimerScheduler() {
        init();
    }

    private void init() {
        lock = new Object();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if(WHAT_ONE_SHOT == message.what) {
                    if (callback != null) {
                        callback.onTick();
                    }
                    // A one-shot schedule clears its own state after firing, so isRunning turns
                    // false and a new schedule is accepted.
                    reset();
                }
                else if(WHAT_REPEAT == message.what) {
                    if (callback != null) {
                        callback.onTick();
                    }
                }
            }
        };
    }

    @Override
    public boolean scheduleOnce(int delay, TickListener callback) {
        synchronized(lock) {
            if(running || callback == null) {
                return false;
            }
            running = true;
            this.callback = callback;
            // A new Timer, and with it a new timer thread, is created for every schedule.
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = WHAT_ONE_SHOT;
                    handler.sendMessage(message);
                }
            }, delay);
            return true;
        }
    }

    @Override
    public boolean schedulePeriodic(int delay, int period, TickListener callback) {
        synchronized(lock) {
            if(running || callback == null) {
                return false;
            }
            running = true;
            this.callback = callback;
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = WHAT_REPEAT;
                    handler.sendMessage(message);
                }
            }, delay, period);
            return true;
        }
    }

    @Override
    public void cancel() {
        synchronized(lock) {
            if (running && timer != null) {
                timer.cancel();
            }
            // Drops ticks the timer posted before it stopped that the main thread has not yet
            // handled.
            handler.removeMessages(WHAT_ONE_SHOT);
            handler.removeMessages(WHAT_REPEAT);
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
            timer = null;
            callback = null;
        }
    }

}

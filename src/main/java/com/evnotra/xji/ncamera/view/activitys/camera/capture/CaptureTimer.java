/*
 * Runs a countdown as a Handler, so ticks are handled on the Looper of the thread that built it;
 * the shared instance from CaptureTimerHolder is built on the thread that first uses that holder.
 * start records the start time, sends an immediate zero tick, then calls onTimerStart and posts a
 * TICK every 50 ms. Each TICK reports the elapsed time and, once it reaches timeoutMs, fires
 * onTimeout and marks the timer stopped. Listeners are keyed by class simple name, so one instance
 * per listener class is kept.
 */
package com.evnotra.xji.ncamera.view.activitys.camera.capture;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

public class CaptureTimer extends Handler {

    public static final String logTag = CaptureTimer.class.getSimpleName();

    public static CaptureTimer getInstance() {
        return CaptureTimerHolder.instance;
    }

    private HashMap<String, TimerListener> listeners = new HashMap<>();

    /**
     * Defaults to 3000 ms and changes only through setInterval while stopped.
     */
    private int timeoutMs = 3000;
    private long startTime;

    private boolean running = false;

    CaptureTimer() {
        super();
    }

    /**
     * Ignored while running, so a countdown in progress keeps its timeout.
     */
    public final void setInterval(int intervalMs) {
        if (!running) {
            this.timeoutMs = intervalMs;
        }
    }

    public final void start() {
        if (!running) {
            this.startTime = System.currentTimeMillis();
            this.running = true;
            notifyTick(0);

            sendEmptyMessageDelayed(TICK, 50);

            for (TimerListener listener : listeners.values()) {
                int interval = this.timeoutMs;
                listener.onTimerStart();
            }
        }
    }

    public final void stop() {
        if (running) {
            // Removing the queued TICK stops both further ticks and the timeout.
            removeMessages(TICK);
            running = false;
        }
    }

    public final boolean isRunning() {
        return running;
    }

    public final void addListener(TimerListener listener) {
        // A second listener of the same class is ignored, and removeListener drops whichever
        // instance is stored under that class name.
        if (!listeners.containsKey(listener.getClass().getSimpleName())) {
            listeners.put(listener.getClass().getSimpleName(), listener);
        }
    }

    public final void removeListener(TimerListener listener) {
        if (listeners.containsKey(listener.getClass().getSimpleName())) {
            listeners.remove(listener.getClass().getSimpleName());
        }
    }

    public final void clearListeners() {
        listeners.clear();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case TICK:
                long current = System.currentTimeMillis();
                long elapsedRealtime = current - startTime;

                if (!listeners.isEmpty()) {
                    notifyTick(elapsedRealtime);

                    // With timeoutMs 3000, ticks arrive about every 50 ms, and the first one at or
                    // past 3000 ms fires onTimeout instead of posting another TICK.
                    if (elapsedRealtime >= timeoutMs) {
                        for (TimerListener listener : listeners.values()) {
                            listener.onTimeout();
                        }

                        running = false;
                    } else {
                        sendEmptyMessageDelayed(TICK, 50);
                    }
                }
                break;

            default:
                break;
        }
    }

    private static final int TICK = 2;

    private void notifyTick(long elapsedRealtime) {
        for (TimerListener listener : listeners.values()) {
            listener.onTick(timeoutMs, startTime, elapsedRealtime);
        }
    }

}

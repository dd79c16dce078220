/*
 * Runs a callback repeatedly on a WorkThread. schedule posts the pulse after an initial delay, and
 * each run calls the callback and, unless single-beat, reposts itself after the interval. replace
 * removes any pending copy before posting, so rescheduling does not stack extra beats.
 */
package com.assaabloy.mobilekeys.api.concurrency;

public class Pulse<TCallbackObject> implements Runnable {

    private final PulseCallback pulseCallback;
    private final boolean singleBeat;
    private long interval;
    private WorkThread workThread;
    private TCallbackObject callbackObject;
    private boolean canceled;

    public Pulse(WorkThread thread, PulseCallback<TCallbackObject> callback, long interval) {
        this(thread, callback, interval, false);
    }

    public Pulse(WorkThread thread, PulseCallback<TCallbackObject> callback, long interval, boolean singleBeat) {
        this.workThread = thread;
        this.interval = interval;
        this.pulseCallback = callback;
        this.singleBeat = singleBeat;
    }

    public void cancel() {
        // The flag is set first, so a beat already taken off the queue still skips the callback.
        canceled = true;
        workThread.removeCallbacks(this);
    }

    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void run() {
        if (!canceled) {
            pulseCallback.onPulsation(callbackObject);
            if (!singleBeat) {
                workThread.replace(this, interval);
            }
        }
    }

    public void schedule() {
        schedule(null, interval);
    }

    public void schedule(long initialDelay) {
        schedule(null, initialDelay);
    }

    public void schedule(TCallbackObject callbackObject) {
        schedule(callbackObject, interval);
    }

    public void schedule(TCallbackObject callbackObject, long initialDelay) {
        this.callbackObject = callbackObject;
        // Resets the flag so a cancelled pulse can be restarted; the object passed here is handed
        // to every later beat.
        canceled = false;
        workThread.replace(this, initialDelay);
    }
}

/*
 * Creates its own thread with a Looper and exposes it as a WorkThread. createAndStart starts the
 * thread and waits until that thread has created its Handler, so posting works as soon as it
 * returns. Quitting posts a task that stops the looper, which ends the thread after earlier queued
 * work has run.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LooperThread  extends HandlerThreadTemplate {
    private final Thread looperThread;
    private Semaphore semaphore = new Semaphore(0);
    private static final Logger LOGGER = LoggerFactory.getLogger(LooperThread.class);

    LooperThread(){
        looperThread = new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                // Created after Looper.prepare on this thread, so the handler is bound to this
                // thread's queue.
                threadHandler = new Handler();
                semaphore.release();
                Looper.loop();
            }
        };
    }

    public final static WorkThread createAndStart(){
        return new LooperThread().startAndWait();
    }

    private WorkThread startAndWait() {
        looperThread.start();
        // Loops until the new thread has assigned the handler; the semaphore release marks that
        // point.
        while (threadHandler == null) {
            semaphore.tryAcquire();
        }
        return this;
    }

    public boolean isAlive() {
        return looperThread.isAlive();
    }

    @Override
    protected void onQuited() {
        threadHandler.post(new QuitSafely());
    }

    private class QuitSafely implements Runnable {

        @Override
        public void run() {
            try {
                LOGGER.debug("Quit safely");
                threadHandler.getLooper().quit();
            } catch (Exception e) {
                //Do nothing
            }
        }
    }
}

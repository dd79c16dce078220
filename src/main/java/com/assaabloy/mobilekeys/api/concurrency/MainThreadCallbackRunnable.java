/*
 * Splits a task into two parts: execute runs on whichever thread calls run, and postExecute is
 * then delivered to the main thread through a shared handler bound to the main looper.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class MainThreadCallbackRunnable implements Runnable {
    private static final InternalHandler sHandler = new InternalHandler();

    protected abstract void execute();

    protected abstract void postExecute();

    @Override
    public final void run() {
        execute();
        // The message is sent only after execute returns, so postExecute runs after that work is
        // finished.
        Message message = sHandler.obtainMessage(InternalHandler.MESSAGE_POST_RESULT, this);
        sHandler.sendMessage(message);
    }

    private static class InternalHandler extends Handler {
        private static final int MESSAGE_POST_RESULT = 0;

        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose object is not one of these runnables, or whose code is unknown, are
            // ignored.
            if (msg.obj instanceof MainThreadCallbackRunnable) {
                MainThreadCallbackRunnable runnable = (MainThreadCallbackRunnable) msg.obj;
                switch (msg.what) {
                    case MESSAGE_POST_RESULT:
                        runnable.postExecute();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}

/*
 * Implements WorkThread over an Android Handler, which a subclass must assign to threadHandler
 * before use. A single killed flag gates all posting: after a successful quit, post, postDelayed,
 * postAtFrontOfQueue and removeCallbacks return false without touching the handler. Each operation
 * catches exceptions, logs them and reports failure through its boolean instead of throwing. The
 * onQuited hook lets subclasses add shutdown work after the queue has been cleared.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class HandlerThreadTemplate implements WorkThread {
    private static final Logger LOGGER = LoggerFactory.getLogger(HandlerThreadTemplate.class);

    /**
     * Must be set by the subclass, because every method dereferences it.
     */
    protected Handler threadHandler;

    private boolean killed = false;

    @Override
    public boolean isCurrentThread() {
        return Thread.currentThread().equals(threadHandler.getLooper().getThread());
    }

    @Override
    public boolean isKilled() {
        return killed;
    }

    protected void onQuited() {
        //empty
    }

    @Override
    public boolean post(Runnable runnable) {
        boolean result = false;
        try {
            if (!killed) {
                threadHandler.post(runnable);
                result = true;
            } else {
                LOGGER.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOGGER.warn("Unable to post runnable", e);
        }
        return result;
    }

    @Override
    public boolean postAtFrontOfQueue(Runnable runnable) {
        boolean result = false;
        try {
            if (!killed) {
                // On the handler's own thread the runnable runs at once, so it finishes before
                // this call returns instead of waiting behind the current message.
                if(isCurrentThread()){
                    runnable.run();
                }else {
                    threadHandler.postAtFrontOfQueue(runnable);
                }
                result = true;
            } else {
                LOGGER.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOGGER.warn("Unable to post runnable", e);
        }
        return result;
    }

    @Override
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        boolean result = false;
        try {
            if (!killed) {
                threadHandler.postDelayed(runnable, delayMillis);
                result = true;
            } else {
                LOGGER.warn("Error thread has killed unable to post new events");
            }
        } catch (Exception e) {
            LOGGER.warn("Unable to post runnable", e);
        }
        return result;
    }

    @Override
    public boolean quit() {
        return quit(null);
    }

    @Override
    public boolean quit(Runnable runnable) {
        try {
            if (!killed) {
                killed = true;
                // A null token removes every pending callback and message. This happens before the
                // final runnable is posted, so that runnable is not removed with the rest.
                threadHandler.removeCallbacksAndMessages(null);
                if (runnable != null) {
                    threadHandler.post(runnable);
                }
                // Called last, so a subclass hook such as LooperThread's lands behind the final
                // runnable in the queue.
                onQuited();
            } else {
                // A second quit reports false.
                return false;
            }
        } catch (Exception e) {
            LOGGER.warn("Failed to quit", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean removeCallbacks(Runnable runnable) {
        boolean result = false;
        try {
            if (!killed) {
                threadHandler.removeCallbacks(runnable);
                result = true;
            }
        } catch (Exception e) {
            LOGGER.warn("Unable to removeCallbacks", e);
        }
        return result;
    }

    @Override
    public boolean replace(Runnable runnable) {
        // Uses & rather than &&, so the post still runs when removal reports false; the result is
        // true only if both steps succeed.
        return removeCallbacks(runnable) & postAtFrontOfQueue(runnable);
    }

    @Override
    public boolean replace(Runnable runnable, long delay) {
        return removeCallbacks(runnable) & postDelayed(runnable, delay);
    }

    @Override
    public boolean replaceInFrontOfQueue(Runnable runnable) {
        return removeCallbacks(runnable) & postAtFrontOfQueue(runnable);
    }
}

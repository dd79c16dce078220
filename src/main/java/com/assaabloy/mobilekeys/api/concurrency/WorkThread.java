/*
 * Task queue bound to one thread, where each method returns whether the request was accepted. The
 * replace variants first remove pending copies of the runnable, then post it again.
 */
package com.assaabloy.mobilekeys.api.concurrency;

public interface WorkThread {
    boolean isCurrentThread();

    boolean isKilled();

    boolean post(Runnable runnable);

    boolean postAtFrontOfQueue(Runnable runnable);

    boolean postDelayed(Runnable runnable, long delayMillis);

    boolean quit();

    boolean quit(Runnable runnable);

    boolean removeCallbacks(Runnable runnable);

    boolean replace(Runnable runnable);

    boolean replace(Runnable runnable, long delay);

    boolean replaceInFrontOfQueue(Runnable runnable);
}

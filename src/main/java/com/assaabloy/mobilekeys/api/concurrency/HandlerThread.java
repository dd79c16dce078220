/*
 * Adapts an existing Handler to WorkThread; quitting clears its queue but does not stop its
 * looper.
 */
package com.assaabloy.mobilekeys.api.concurrency;

import android.os.Handler;

public class HandlerThread extends HandlerThreadTemplate {

    public HandlerThread(Handler threadHandler) {
        this.threadHandler = threadHandler;
    }
}

/*
 * Carries one BLE advertisement (device address, signal strength, advertisement bytes, time) in
 * instances reused through a bounded static free list. obtain pops a pooled instance under
 * POOL_LOCK or creates one, then fills its fields outside the lock. recycle clears the fields and
 * pushes the instance back while fewer than MAX_POOL_SIZE are pooled, so after recycling, the same
 * object may be handed to the next obtain caller.
 */
package app.secure;

import java.util.Arrays;

public class BleScanEvent {
    /**
     * Head of the singly linked free list, chained through next and guarded by POOL_LOCK together
     * with poolSize.
     */
    private static BleScanEvent sPool;
    private static final Object POOL_LOCK = new Object();
    private static final int MAX_POOL_SIZE = 20;
    private boolean recycled;
    private static int poolSize = 0;

    public BleScanEvent next;

    private String address;
    private int rssi;
    private byte [] scanRecord;
    private long timestamp;

    private BleScanEvent() {
    }

    public static BleScanEvent obtain(String address, int rssi, byte[] scanRecord, long timestamp) {
        BleScanEvent instance;
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                instance = sPool;
                sPool = sPool.next;
                instance.next = null;
                instance.recycled = false;
                poolSize--;
            } else {
                // The pool is empty, so a new instance is created.
                instance = new BleScanEvent();
            }
        }

        instance.address = address;
        instance.rssi = rssi;
        // The record is copied in here and copied out by getScanRecord, so no caller shares the
        // pooled instance's array; a null scanRecord throws at this line.
        instance.scanRecord = Arrays.copyOf(scanRecord, scanRecord.length);
        instance.timestamp = timestamp;
        return instance;
    }

    public int getRssi() {
        return rssi;
    }

    public String getAddress() {
        return address;
    }

    public long getTimestamp(){
        return timestamp;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        synchronized (POOL_LOCK) {
            if (recycled) return; // Already recycled.

            scanRecord = null;
            rssi = 0;
            timestamp = 0;
            address = null;
            recycled = true;

            // Once 20 instances are pooled, a cleared instance is not linked in and is simply left
            // for the garbage collector.
            if (poolSize < MAX_POOL_SIZE) {
                next = sPool;
                sPool = this;
                poolSize++;
            }
        }
    }

    public byte[] getScanRecord() {
        return Arrays.copyOf(scanRecord, scanRecord.length);
    }
}

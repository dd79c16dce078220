package com.assaabloy.mobilekeys.api;

/**
 * Holds the reader scan settings; both values are in milliseconds and start at 2000 and 10000.
 */
public class ReaderScanningParams {


    /**
     * Defines the default cleanup interval in milliseconds
     */
    public static final int DEFAULT_SCAN_CLEANUP_INTERVAL = 2000;

    /**
     * Defines the minimum cleanup interval in milliseconds
     */
    public static final int MINIMUM_SCAN_CLEANUP_INTERVAL = 500;

    /**
     * Defines the default reader scan timeout in milliseconds
     */
    public static final long DEFAULT_READER_SCAN_TIMEOUT = 10000;

    /**
     * Defines the interval of time in milliseconds which
     * will perform cleanup of inactive readers
     */
    private int mScanCleanupInterval;

    /**
     * Defines the maximum time to detect reader(s)
     */
    private long mScanTimeout;

    public ReaderScanningParams() {
        mScanCleanupInterval = DEFAULT_SCAN_CLEANUP_INTERVAL;
        mScanTimeout = DEFAULT_READER_SCAN_TIMEOUT;
    }

    public int getScanCleanupInterval() {
        return mScanCleanupInterval;
    }

    public long getScanTimeout() {
        return mScanTimeout;
    }

    public void setScanCleanupInterval(int scanCleanupInterval) {
        // Values below 500 ms are raised to 500, for example 100 becomes 500.
        this.mScanCleanupInterval = Math.max(scanCleanupInterval, MINIMUM_SCAN_CLEANUP_INTERVAL);
    }

    public void setScanTimeout(long scanTimeout) {
        // The timeout is never shorter than the current cleanup interval, so call
        // setScanCleanupInterval first; setting the interval later does not raise an already
        // stored timeout.
        this.mScanTimeout = Math.max(mScanCleanupInterval, scanTimeout);
    }
}

/*
 * Immutable holder of a retry schedule's four settings, read by whatever runs the retries; the
 * constructor checks none of them, so zero or negative values pass through unchanged.
 */
package app.secure;

import java.util.concurrent.TimeUnit;

/**
 * How a backing-off task is retried: the first delay, how it grows, and how often.
 */
public final class RetryPolicy {
    /**
     * Shared instance from defaultPolicy: first delay 2 seconds, factor 2, at most 6 retries.
     */
    private static final RetryPolicy DEFAULT = new RetryPolicy(2, TimeUnit.SECONDS, 2, 6);

    private final int initialDelay;
    private final TimeUnit timeUnit;
    private final int backoffFactor;
    private final int maxRetries;

    public RetryPolicy(int initialDelay, TimeUnit timeUnit, int backoffFactor, int maxRetries) {
        this.initialDelay = initialDelay;
        this.timeUnit = timeUnit;
        this.backoffFactor = backoffFactor;
        this.maxRetries = maxRetries;
    }

    public static RetryPolicy defaultPolicy() {
        return DEFAULT;
    }

    public int initialDelay() {
        return initialDelay;
    }

    public TimeUnit timeUnit() {
        return timeUnit;
    }

    public int backoffFactor() {
        return backoffFactor;
    }

    public int maxRetries() {
        return maxRetries;
    }
}

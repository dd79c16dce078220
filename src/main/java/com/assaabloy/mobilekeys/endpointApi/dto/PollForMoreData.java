/*
 * Setup command that also carries how long to wait, in milliseconds.
 */
package com.assaabloy.mobilekeys.endpointApi.dto;

public class PollForMoreData extends SetupCommand {
    private long pollIntervalMillis;

    public long getPollIntervalMillis() {
        return pollIntervalMillis;
    }
}

package com.assaabloy.mobilekeys.api.internal.statistics;

import java.util.Set;

/**
 * The names of the events the statistics service wants to hear.
 */
public class EventThrottle {
    private final Set<String> events;

    public EventThrottle(Set<String> events) {
        // Kept as given, not copied; null passes through.
        this.events = events;
    }

    public Set<String> getEvents() {
        return events;
    }
}

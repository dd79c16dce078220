/*
 * Status result tagged as a PERSONALIZATION event, constructed with no detail entries.
 */
package app.secure;

import java.util.Map;

/**
 * Analytics event for personalization.
 */
public class SetupCompleteEvent extends StatusResult {
    public SetupCompleteEvent() {
        super(OpeningEvent.OpeningEventType.PERSONALIZATION, (Map.Entry[]) null);
    }

}

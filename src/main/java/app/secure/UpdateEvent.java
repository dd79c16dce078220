package app.secure;

/**
 * Event that reports a key updated by the key service.
 */
public class UpdateEvent extends StatusResult {
    public UpdateEvent() {
        // Every instance reports KEY_UPDATED, and nothing else distinguishes one from another.
        super(OpeningEvent.OpeningEventType.KEY_UPDATED);
    }
}

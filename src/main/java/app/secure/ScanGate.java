package app.secure;

public interface ScanGate
{
    /**
     * True when gated scanning may go ahead.
     */
    boolean isEnabled();
}

package app.secure;

/**
 * One unit of migration work. Its only result is a success flag, with no error detail.
 */
public interface Migration
{
    /**
     * Runs the migration; true when it succeeded.
     */
    boolean migrate();
}

package javacard.framework;

/**
 * Marks an interface whose objects an applet may hand to other applets.
 */
public interface Shareable {
}

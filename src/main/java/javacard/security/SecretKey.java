package javacard.security;

/**
 * Marks a key as a secret key.
 */
public interface SecretKey extends Key {
}

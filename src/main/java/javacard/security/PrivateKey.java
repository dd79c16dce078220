package javacard.security;

/**
 * Marks a key as a private key.
 */
public interface PrivateKey extends Key {
}

package javacard.security;

/**
 * Marks a key as a public key.
 */
public interface PublicKey extends Key {
}

package app.secure;

/**
 * Encrypts stored values under a named key.
 */
public interface ChunkCodec {
    EncryptedValue encrypt(byte[] data, String keyAlias);

    byte[] decrypt(EncryptedValue value);

    String ensureKeyAlias(String keyName);

    void clearAll();

    boolean requiresUserAuth();
}

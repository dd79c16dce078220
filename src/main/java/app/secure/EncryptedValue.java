/*
 * Holds a ciphertext, its IV and a key alias as raw bytes, and converts the bytes to and from
 * text. Every string form passes through the private decode and encode pair, which pick hex or
 * Base64 from the Encoding. A null string or array stays null in both directions.
 */
package app.secure;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import org.bouncycastle.util.encoders.Base64;

/**
 * A ciphertext with its IV and the alias of its key; as text it is Base64 or hex, by encoding.
 */
public class EncryptedValue {
    /**
     * Only BYTES and ENCODING_SECONDARY select hex. TEXT, ENCODING_PRIMARY and DEFAULT all select
     * Base64, so the two bytes 0x01 0xFF come out as Af8= under DEFAULT.
     */
    public enum Encoding {
        TEXT,
        BYTES,
        ENCODING_PRIMARY,
        ENCODING_SECONDARY,
        DEFAULT
    }

    private final byte[] ciphertext;
    private final byte[] iv;
    private final String keyAlias;

    public EncryptedValue(String ciphertext, Encoding ciphertextEncoding, String iv, Encoding ivEncoding, String keyAlias) {
        this(decode(ciphertext, ciphertextEncoding), decode(iv, ivEncoding), keyAlias);
    }

    /**
     * The arrays are kept as given, not copied, and getData and getNonce hand out those same
     * arrays.
     */
    public EncryptedValue(byte[] ciphertext, byte[] iv, String keyAlias) {
        this.ciphertext = ciphertext;
        this.iv = iv;
        this.keyAlias = keyAlias;
    }

    private static boolean isHex(Encoding encoding) {
        return encoding == Encoding.BYTES || encoding == Encoding.ENCODING_SECONDARY;
    }

    private static byte[] decode(String text, Encoding encoding) {
        if (text == null) {
            return null;
        }
        return isHex(encoding) ? HexUtils.toBytes(text) : Base64.decode(text);
    }

    private static String encode(byte[] bytes, Encoding encoding) {
        if (bytes == null) {
            return null;
        }
        return isHex(encoding) ? HexUtils.toHex(bytes) : Base64.toBase64String(bytes);
    }

    public String encodeCiphertext(Encoding encoding) {
        return encode(ciphertext, encoding);
    }

    public String encodeIv(Encoding encoding) {
        return encode(iv, encoding);
    }

    public String getCiphertext() {
        return encodeCiphertext(Encoding.DEFAULT);
    }

    public String getCiphertext(Encoding encoding) {
        return encodeCiphertext(encoding);
    }

    public String getIv() {
        return encodeIv(Encoding.DEFAULT);
    }

    public String getIv(Encoding encoding) {
        return encodeIv(encoding);
    }

    public String getEncodedIv() {
        return encodeIv(Encoding.DEFAULT);
    }

    /**
     * Gives the same result as getCiphertext(), since DEFAULT encodes as Base64.
     */
    public String toBase64() {
        return encodeCiphertext(Encoding.DEFAULT);
    }

    /** What the value was salted with: the alias of its key. */
    public String getSalt() {
        return keyAlias;
    }

    public byte[] getData() {
        return ciphertext;
    }

    public byte[] getNonce() {
        return iv;
    }

    public String getKeyAlias() {
        return keyAlias;
    }
}

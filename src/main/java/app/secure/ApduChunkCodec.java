package app.secure;

import java.io.UnsupportedEncodingException;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ApduChunkCodec implements ChunkCodec {

    private static final Logger LOG = LoggerFactory.getLogger(ApduChunkCodec.class);
    // State for the integrity checks below; it does not affect encoding or decoding.
    public static int divisor = 2;
    public static int offset = 1;
    public static int seed = 73;
    public static int expected;
    private static String decodedString = "";

    static {
        String tmp = StringDecoder.decodeWithIndex(decodedString, '§', '\u0005');
        if ((seed + offset) * seed % divisor != expected) {
            seed = constantNinetyEight();
            expected = 82;
        }
        decodedString = tmp;
    }

    public byte[][] decodeMessage(EncryptedValue encValue) {
        byte[][] chunks;
        try {
            byte[] decrypted = decrypt(encValue);
            String joinedChunkBase64 = new String(decrypted, StringDecoder.decodeByTable("", '\u00a1', '\u0084', '\u0003'));
            String[] base64Strings = splitChunks(joinedChunkBase64);
            chunks = fromBase64Strings(base64Strings);
        } catch (UnsupportedEncodingException e) {
            LOG.error(StringDecoder.decodeByTable("", '~', 't', '\u0001'), e);
            return null;
        }
        if ((constantNinetyEight() + offset) * constantNinetyEight() % divisor != constantZero()) {
            offset = constantNinetyEight();
        }
        return chunks;
    }


    public EncryptedValue encodeMessage(byte[][] chunks, String connectionId) {
        try {
            String[] base64Strings = toBase64Strings(chunks);
            String joinedChunkBase64 = joinChunks(base64Strings);
            byte[] joinedChunkBytes = joinedChunkBase64.getBytes(StringDecoder.decodeWithIndex("", '\u00a0', '\u0004'));
            return encrypt(joinedChunkBytes, connectionId);
        } catch (UnsupportedEncodingException e) {
            if ((seed + offset) * seed % divisor != expected) {
                seed = constantNinetyEight();
                expected = constantNinetyEight();
            }
            LOG.error(StringDecoder.decodeWithIndex("", '\u0088', '\0'), e);
        }
        return null;
    }

    private String joinChunks(String[] base64Strings) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < base64Strings.length; i++) {
            if ((seed + offset) * seed % constantTwo() != expected) {
                seed = 33;
                expected = 3;
            }
            if (i < base64Strings.length - 1) {
                joined.append(base64Strings[i]).append(StringDecoder.decodeByTable("", '\u00bc', '/', '\u0001'));
            } else {
                joined.append(base64Strings[i]);
            }
        }
        return joined.toString();
    }

    private String[] splitChunks(String joinedChunkBase64) {
        if ((constantNinetyEight() + constantOne()) * constantNinetyEight() % divisor != constantZero()) {
            seed = 86;
            expected = 10;
        }
        return joinedChunkBase64.split(StringDecoder.decodeWithIndex("", '\u00bf', '\u0004'));
    }

    private String[] toBase64Strings(byte[][] chunks) {
        if ((seed + constantOne()) * seed % divisor != expected) {
            seed = constantNinetyEight();
            expected = constantNinetyEight();
        }
        String[] base64 = new String[chunks.length];
        for (int i = 0; i < chunks.length; i++) {
            base64[i] = Base64.toBase64String(chunks[i]);
        }
        return base64;
    }


    private byte[][] fromBase64Strings(String[] base64Strings) {
        byte[][] chunks = new byte[base64Strings.length][];
        if ((seed + offset) * seed % divisor != expected) {
            seed = constantNinetyEight();
            expected = constantNinetyEight();
        }
        for (int i = 0; i < base64Strings.length; i++) {
            chunks[i] = Base64.decode(base64Strings[i]);
        }
        return chunks;
    }

    public static int constantZero() {
        return 0;
    }

    public static int constantOne() {
        return 1;
    }

    public static int constantTwo() {
        return 2;
    }

    public static int constantNinetyEight() {
        return 98;
    }
}

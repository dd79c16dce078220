package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.util.Arrays;

/**
 * Helper for building and encoding a protocol v1 fragment.
 */
public class ProtocolV1Fragment {

    /**
     * Possible fragment types.
     */
    public enum FragmentType {

        /**
         * First fragment of a transmission.
         */
        INITIAL((byte)0b10000000),

        /**
         * Fragment between (and not including) the initial and final fragments.
         */
        INTERMEDIATE((byte)0b00000000),

        /**
         * The final fragment of a transmission.
         */
        FINAL((byte)0b01000000),

        /**
         * A stand alone fragment, i.e. the entire payload in a single fragment.
         */
        STAND_ALONE((byte)0b11000000),

        /**
         * The extension fragment.
         */
        EXTENSION((byte) 0b11100000);
        /**
         * Type bits sit in the top three bits; the low five bits carry the counter.
         */
        private final byte header;

        FragmentType(byte header) {
            this.header = header;
        }

        /**
         * @param type the fragment type to return the header of.
         * @return the header byte of the specified fragment type.
         */
        public static byte headerOf(FragmentType type) {
            return type.header;
        }

        /**
         * Resolves a {@link FragmentType} from a name string.
         * @param name the name to resolve.
         * @return the fragment type with provided name.
         */
        public static FragmentType fromName(String name) {
            return FragmentType.valueOf(FragmentType.class, name);
        }

        /**
         * Same bit pattern as EXTENSION's header.
         */
        private static final byte EXTENSION_HEADER = (byte) 0b11100000;

        /**
         * Resolves a {@link FragmentType} from a header.
         * @param baseHeader a fragment header; the counter bits
         *                   ({@code 0b00011111}) are ignored.
         * @return the fragment type of the specified header.
         * @throws EnumConstantNotPresentException if no fragment type is
         *      found.
         */
        public static FragmentType fromHeader(byte baseHeader) {
            for (FragmentType fragmentType : values()) {
                // Masking out the counter bits leaves only the type bits, e.g. 0b10000011 becomes
                // 0b10000000, which is INITIAL.
                if (fragmentType.header == (baseHeader & ~MAX_COUNTER)) {
                    return fragmentType;
                }
            }

            // The message shows the masked header in hex, so the counter bits are left out.
            throw new EnumConstantNotPresentException(FragmentType.class,
                    HexUtils.toHex((byte)(baseHeader & ~MAX_COUNTER)));
        }
    }

    /**
     * Largest allowed fragment counter value.
     * The counter must fit within the lowest 5 bits of the frame header.
     */
    public static final int MAX_COUNTER = 0b00011111;

    /**
     * Counter value that marks an extension fragment.
     */
    public static final int EXTENSION_COUNTER = 0b00000001;

    private final FragmentType type;

    private final int counter;
    private final byte[] body;

    /**
     * @param type Type of fragment.
     * @param counter the 5-bit unsigned counter number.
     * @param body The payload of the fragment.
     *
     * @throws IllegalArgumentException if the maximum counter value is
     *                                  exceeded.
     */
    public ProtocolV1Fragment(FragmentType type, int counter, byte... body) {
        // Only the upper bound is checked; a negative counter passes and would set the type bits
        // when encoded.
        if (counter > MAX_COUNTER) {
            throw new IllegalArgumentException("Counter value must fit into five bits");
        }

        this.type = type;
        this.counter = counter;
        // The body array is stored as given, so a caller that changes it later changes this
        // fragment.
        this.body = body;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * @return the fragment encoded as specified by the protocol.
     */
    public byte[] toBytes() {
        byte[] payload = new byte[body.length + 1];
        // Header byte is the type bits ORed with the counter, e.g. FINAL with counter 2 gives
        // 0b01000010.
        payload[0] = (byte) (FragmentType.headerOf(type) | (counter & 0xff));
        System.arraycopy(body, 0, payload, 1, body.length);
        return payload;
    }

    /**
     * @return a copy of the body of this fragment.
     */
    public byte[] getBody() {
        return ArrayUtils.copy(body);
    }

    /**
     * @return the type of this fragment.
     */
    public FragmentType getType() {
        return type;
    }

    /**
     * An EXTENSION fragment counts as an extension only when its counter is 1.
     */
    public boolean isExtension() {
        return type == FragmentType.EXTENSION && counter == EXTENSION_COUNTER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProtocolV1Fragment)) return false;

        ProtocolV1Fragment fragment = (ProtocolV1Fragment) o;

        if (counter != fragment.counter) return false;
        if (!Arrays.equals(body, fragment.body)) return false;
        if (type != fragment.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + counter;
        result = 31 * result + (body != null ? Arrays.hashCode(body) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ProtocolV1Fragment{" +
                "type=" + type +
                ", counter=" + counter +
                ", body=" + HexUtils.toHex(body) +
                '}';
    }
}

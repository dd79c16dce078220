/*
 * Splits an outgoing APDU into protocol-v1 fragments sized to the BLE MTU, and parses incoming raw
 * fragments back into fragment objects. setMtu derives two limits that both directions share:
 * fragment() cuts bodies to maxBodyLength, while parseFragment() rejects frames longer than
 * maxFragmentSize. The constructor applies MIN_MTU, so both methods work before any MTU is set.
 */
package app.secure;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ApduFragmenter {

    public static final int ATT_HEADER_SIZE = 3;
    public static final int FRAME_HEADER_SIZE = 1;
    public static final int MIN_MTU = 23;
    public static final int MAX_MTU = 512;

    private int maxFragmentSize;
    private int maxBodyLength;

    public ApduFragmenter() {
        setMtu(MIN_MTU);
    }

    /**
     * Cuts bytes into consecutive chunks of chunkSize, the last one possibly shorter; an empty
     * array yields an empty list.
     */
    private List<byte[]> splitBytes(byte[] bytes, int chunkSize) {
        List<byte[]> result = new ArrayList<>();

        ByteArrayInputStream input = new ByteArrayInputStream(bytes);
        while (input.available() > 0) {
            byte[] chunk = new byte[Math.min(chunkSize, input.available())];
            int b = input.read(chunk, 0, chunk.length);
            if (b != chunk.length) {
                throw new IllegalStateException("Failed to read bytes from input stream while splitting APDU");
            }
            result.add(chunk);
        }
        return result;
    }

    /**
     * For a 45-byte APDU at MTU 23 (body limit 19), the parts are 19, 19 and 7 bytes. That gives
     * INITIAL with count 2, INTERMEDIATE with 1 and FINAL with 0. An empty APDU yields no
     * fragments, because the loop never runs.
     */
    public List<ProtocolV1Fragment> fragment(byte[] apdu) {
        List<ProtocolV1Fragment> fragments = new ArrayList<>();

        List<byte[]> parts = splitBytes(apdu, maxBodyLength);
        int numParts = parts.size();
        if (numParts == 1) {
            fragments.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.STAND_ALONE, 0, apdu));
        } else {
            for (int i = 0; i < numParts; i++) {
                if (i == 0) {
                    fragments.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.INITIAL, numParts - 1, parts.get(i)));
                } else if (i == numParts - 1) {
                    fragments.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.FINAL, 0, parts.get(i)));
                } else {
                    fragments.add(new ProtocolV1Fragment(ProtocolV1Fragment.FragmentType.INTERMEDIATE, numParts - 1 - i, parts.get(i)));
                }
            }
        }
        return fragments;
    }

    public void setMtu(int mtu) {
        if (mtu < MIN_MTU || mtu > MAX_MTU) {
            throw new IllegalArgumentException("Illegal MTU size: " + mtu);
        }
        // Example: MTU 23 leaves 20 bytes per frame after the 3-byte ATT header, and 19 bytes of
        // body after the 1-byte frame header; MTU 512 gives 509 and 508.
        this.maxFragmentSize = mtu - ATT_HEADER_SIZE;
        this.maxBodyLength = this.maxFragmentSize - FRAME_HEADER_SIZE;
    }

    public ProtocolV1Fragment parseFragment(byte[] rawFragment) {
        // The limit counts the header byte too. An empty array passes this check but then fails on
        // rawFragment[0] with an index exception.
        if (rawFragment.length > maxFragmentSize) {
            throw new IllegalArgumentException("Fragment body max size exceeded. Allowed: " + maxFragmentSize + ", recieved: " + rawFragment.length);
        }
        // The low five bits of the header byte hold the remaining-fragment count.
        return new ProtocolV1Fragment(
            ProtocolV1Fragment.FragmentType.fromHeader(rawFragment[0]),
            (byte)(rawFragment[0] & 0x1f),
            rawFragment.length > 1 ? Arrays.copyOfRange(rawFragment, 1, rawFragment.length) : new byte[]{});
    }
}

package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;

/**
 * Helper for reassembly of protocol v1 PDU fragments.
 */
public class FragmentAssembler {

    /**
     * The counter on the initial fragment is the number of fragments still to follow, so total is
     * counter + 1.
     */
    private int totalFragments = 1;
    private int receivedCount = 0;
    private AssemblyState state = AssemblyState.EMPTY;
    private byte[] buffer = new byte[0];

    public enum AssemblyState {

        /**
         * The buffer is idle.
         */
        EMPTY,

        /**
         * An assembly is in progress.
         */
        PROCESSING;

        /**
         * Resolves a {@link AssemblyState} from a name string.
         *
         * @param name the name to resolve.
         * @return the assembly state with provided name.
         */
        public static AssemblyState fromName(String name) {
            return AssemblyState.valueOf(AssemblyState.class, name);
        }
    }

    private void startAssembly(ProtocolV1Fragment inputFragment) {
        if (state != AssemblyState.EMPTY) {
            throw new ReaderException("Received initial fragment when buffer was not empty");
        }
        // An INITIAL counter of 3 means four fragments in all: this one plus three more.
        totalFragments = inputFragment.getCounter() + 1;
        receivedCount = 1;
        buffer = inputFragment.getBody();
        state = AssemblyState.PROCESSING;
    }

    private int expectedIndex() {

        // One-based position of the next fragment to arrive.
        return receivedCount + 1;
    }

    private void appendFinal(ProtocolV1Fragment inputFragment) {
        // A STAND_ALONE fragment may arrive while empty; the index check below then passes because
        // totalFragments is 1.
        if (state == AssemblyState.EMPTY && inputFragment.getType() != ProtocolV1Fragment.FragmentType.STAND_ALONE) {
            throw new ReaderException("Lost initial APDU fragment", true);
        }
        // The final fragment must be the last expected one, e.g. fourth of four after three
        // received.
        if (expectedIndex() != totalFragments) {
            throw new ReaderException("Missing fragment detected, index: " + receivedCount, true);
        }
        buffer = ByteUtils.join(buffer, inputFragment.getBody());
        receivedCount++;
    }

    private void appendIntermediate(ProtocolV1Fragment inputFragment) {
        if (state == AssemblyState.EMPTY) {
            throw new ReaderException("Lost initial APDU fragment", true);
        }
        // Counters count down: with 4 total and 1 received, the next intermediate must carry
        // counter 2.
        int expectedCounterValue = totalFragments - expectedIndex();
        if (expectedCounterValue != inputFragment.getCounter()) {
            throw new ReaderException("Missing fragment detected, index: " + receivedCount, true);
        }
        buffer = ByteUtils.join(buffer, inputFragment.getBody());
        receivedCount++;
    }

    public void addFragment(ProtocolV1Fragment inputFragment) {
        switch (inputFragment.getType()) {
            case INITIAL:
                startAssembly(inputFragment);
                break;
            case FINAL:
            case STAND_ALONE:
                appendFinal(inputFragment);
                break;
            case INTERMEDIATE:
                appendIntermediate(inputFragment);
                break;
            // EXTENSION fragments reach this branch and are rejected.
            default:
                throw new ReaderException("Fragment type not handled: " + inputFragment.getType(), true);
        }
    }

    /**
     * Takes the assembled message and resets the assembler.
     *
     * @return the assembled message.
     */
    public byte[] takeMessage() {
        // The buffer is copied before reset, so the caller owns the returned array.
        byte[] message = ArrayUtils.copy(buffer);
        state = AssemblyState.EMPTY;
        totalFragments = 1;
        receivedCount = 0;
        buffer = new byte[0];
        return message;
    }

    /**
     * @return the number of fragments received through {@link #addFragment} so
     *         far for this message.
     */
    public int getReceivedCount() {
        return receivedCount;
    }

    /**
     * @return {@code true} if all APDU fragments have been received, {@code false} otherwise.
     */
    public boolean isAssemblyComplete() {
        // Also true for a fresh assembler only after one STAND_ALONE fragment has been added,
        // since total starts at 1 and count at 0.
        return receivedCount == totalFragments;
    }

}

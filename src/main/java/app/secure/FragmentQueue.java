package app.secure;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment container to assist navigation inside a set of fragments
 * generated from a single APDU.
 */
public class FragmentQueue {

    /**
     * Replaced wholesale by loadFragments; the index must then be reset.
     */
    private List<ProtocolV1Fragment> fragments = new ArrayList<>();
    private int fragmentIndex;

    public void setFragmentIndex(int index) {
        // Negative indices are not rejected here; they fail later in nextFragment.
        if (index >= fragments.size()) {
            throw new IllegalArgumentException("Specified fragment number exceeds number of available fragments");
        }
        fragmentIndex = index;
    }

    /**
     * Returns the next fragment in the queue.
     *
     * @return the next fragment in the queue.
     */
    public ProtocolV1Fragment nextFragment() {
        // Calling this once the queue is complete throws IndexOutOfBoundsException.
        return fragments.get(fragmentIndex ++);
    }

    /**
     * Loads fragments into the queue.
     *
     * @param data the data to fragment.
     * @param apduFragmenter the fragmenter to use.
     */
    public void loadFragments(byte[] data, ApduFragmenter apduFragmenter) {
        fragments = apduFragmenter.fragment(data);
        fragmentIndex = 0;
    }

    /**
     * @return Whether all fragments have been returned or not.
     */
    public boolean isComplete() {
        // True for an empty fragment list straight after loading.
        return fragmentIndex == fragments.size();
    }
}

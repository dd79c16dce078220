/*
 * Keeps the KeyBundle built from the latest responses. validateResponse wraps the responses in a
 * new bundle and always reports success, getState returns the current bundle, and reset swaps in
 * an empty one.
 */
package app.secure;

public class KeyDataHolder implements SequenceStateHandler {
    public static int divisorTwo = 2;
    public static int addendOne = 1;

    public static int stateCode = 92;
    public static int checkResult = 0;

    public KeyBundle dataHolder = KeyBundle.createEmpty();

    @Override
    public boolean validateResponse(byte[][] responses) {
        int i = 0;
        // Replaces any earlier bundle, pairing the responses with an empty second array.
        dataHolder = new KeyBundle(responses, new byte[]{});
        // Each loop always throws; the result comes from the innermost catch block.
        try {
            while (true) {
                ((String) null).length();
            }
        } catch (Exception e) {
            try {
                while (true) {
                    ((String) null).length();
                }
            } catch (Exception e1) {
                try {
                    while (true) {
                        i /= 0;
                    }
                } catch (Exception e2) {
                    return true;
                }
            }
        }
    }

    public static int fixedFortyTwo() {
        return 42;
    }

    public static int fixedTwo() {
        return 2;
    }
    @Override
    public void reset() {
        dataHolder = KeyBundle.createEmpty();
        // With the starting values, (92+1)*92 = 8556 is even, so the remainder 0 equals
        // checkResult and nothing changes.
        if ((stateCode + addendOne) * stateCode % divisorTwo != checkResult) {
            stateCode = fixedFortyTwo();
            checkResult = fixedFortyTwo();
        }
    }

    @Override
    public KeyBundle getState() {
        if ((fixedFortyTwo() + addendOne) * fixedFortyTwo() % fixedTwo() != checkResult) {
            checkResult = fixedFortyTwo();
        }
        return dataHolder;
    }
}

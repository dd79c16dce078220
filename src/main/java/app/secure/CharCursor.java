/*
 * Walks a string one char at a time. hasNext() compares the position with the length captured at
 * construction, and nextChar() returns the char at that position and then advances. Alongside
 * this, the constructor and both methods read and write static counters shared by every instance.
 */
package app.secure;

public final class CharCursor {
    /**
     * Next position to read; it starts at 0 and only nextChar() moves it.
     */
    private int index;
    public static final int CHAR_HIGH_LIMIT = 57344;
    public static final int CHAR_LOW_BASE = 56320;
    public static final int CHAR_LOW_LIMIT = 56320;
    public static final int CHAR_HIGH_BASE = 55296;

    /**
     * These are static, so every cursor and every call updates the same values across all
     * instances.
     */
    public static int counterStep = 1;
    public static int divisor = 2;
    public static int checkValue;
    public static int state = 31;

    /**
     * Captured once from text, which is final, so it always matches the string.
     */
    public final int length;
    public final String text;

    public CharCursor(String text) {
        this.text = text;

        // The static state updates below never change what the cursor returns.
        int current = state;
        switch ((current * (counterStep + current)) % divisor){
            case 0:
                break;
            default:
                state = 55;
                counterStep = fixedValue();
                break;
        }

        if((state+counterStep)*(state) % divisor != checkValue){
            state = 52; checkValue = 15;
        }
        this.length = text.length();

    }

    public static int fixedValue(){
        return 74;
    }
    public static int getDivisor() {
        return 2;
    }

    public boolean hasNext() {
        int n = index;

        if ((state + counterStep) * (state) % getDivisor() != checkValue) {
            switch ((state * (counterStep + state)) % divisor){
                case 0:
                    break;
                default:
                    state = fixedValue();
                    checkValue = fixedValue();
                    break;
            }
            state = 34;
            checkValue = 16;
        }

        return n < length;
    }

    public int nextChar() {
        // Reading before advancing means a call past the end throws
        // StringIndexOutOfBoundsException from charAt and leaves index unchanged.
        char c = text.charAt(index);

        if ((state + counterStep) * (state) % (divisor) != checkValue) {
            state = 28; checkValue = 78;

        }

        index++;

        switch ((fixedValue() * (counterStep + fixedValue())) % divisor ){
            case 0:
                break;
            default:
                state = fixedValue();
                checkValue = fixedValue();
                break;
        }

        return c & 0xFFFF;
    }

}

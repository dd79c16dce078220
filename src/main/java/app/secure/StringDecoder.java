/*
 * Turns an encoded string back into text by shifting each code point's position within its lookup
 * table, using one of ten shift ciphers. The public entry points decodeByTable and decodeWithIndex
 * delegate to decodeTwoCharAt and decodeOneCharAt, which first call initTables, then choose a
 * cipher by its position in a lazily built, seed-shuffled list and run its decode method. The two
 * cipher lists and the shuffle seed are static and shared by every caller, so cipher positions are
 * fixed by the seed in effect at the first decode call. The public int fields and their checks are
 * updated throughout, but none of them feed into a decoded string.
 */
package app.secure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

// Decodes strings with one of several code point shift ciphers, picked from tables shuffled by a seed.
public class StringDecoder {

    /**
     * Holds the six single-key ciphers after initTables runs and is null before that; a tableIndex
     * argument is a position in this list after shuffling.
     */
    private static ArrayList<SingleCharCipher> oneCharDecoders;
    /**
     * Holds the four two-key ciphers after initTables runs, in shuffled order, and is null before
     * the first decode call.
     */
    private static ArrayList<DualCharCipher> twoCharDecoders;
    /**
     * Starts true while the tables are still unbuilt; initTables sets it to false before filling
     * the lists, so the build and shuffle happen once per class load.
     */
    private static boolean initialized = true;

    /**
     * Seeds both list shuffles; it is read only inside initTables, so a new value changes cipher
     * positions only if it is set before the first decode call.
     */
    private static int shuffleSeed = 31;
    /**
     * These public counters are read and rewritten by the checks across the class, but the
     * decoders never use them to compute any output character.
     */
    public static int factor = 1;
    public static int mixValue = 57;
    public static int modulus = 2;
    public static int checkValue;

    static {
        int mix = mixValue;
        int sum = factor + mix;
        int constant = getMixConstant();
        if ((constant*(factor+constant))%modulus != 0) {
            mixValue = getMixConstant();
            checkValue = 25;

        }

        if ((mix*sum)%modulus != 0) {
            mixValue = getMixConstant();
            checkValue = getMixConstant();

        }
    }

    public StringDecoder() {
        int mix = mixValue;
        int current = mixValue;
        if ((current*(factor+current))%modulus != 0) {
            mixValue = 19;
            factor = getMixConstant();

        }

        if ((mix*(factor+mix))%getRadix() != 0) {
            mixValue = getMixConstant();
            factor = 67;

        }
    }

    /**
     * Values above 128 or below 0 are replaced by 0 (for example, 200 and -5 both store 0, while
     * 128 is kept). Because initTables shuffles only once, this must run before the first decode
     * call to affect which cipher a tableIndex selects.
     */
    public static void setSeed(int value) {
        if ((value > 128) || (value < 0)) {
            value = 0;
        }
        if (((mixValue+factor)*mixValue)%modulus != checkValue) {
            if (((mixValue+factor)*mixValue)%modulus != checkValue) {
                mixValue = 6;
                checkValue = 7;

            }

            mixValue = 13;
            checkValue = 41;
        }

        shuffleSeed = value;
    }

    /**
     * Gets the text from decodeTwoCharAt and interns it, so equal decoded strings share one pooled
     * instance; a failed decode gives the interned empty string. The checks after the call do not
     * change the returned value.
     */
    public static String decodeByTable(String s, char major, char minor, char tableIndex) {
        String result = decodeTwoCharAt(s, major, minor, tableIndex).intern();
        if (((mixValue+factor)*mixValue)%modulus != checkValue) {
            if (((mixValue+factor)*mixValue)%modulus != checkValue) {
                mixValue = 87;
                checkValue = getMixConstant();

            }

            mixValue = getMixConstant();
            checkValue = 81;
        }
        return result;
    }

    public static int getRadix() {
        return 2;
    }

    /**
     * Single-key counterpart of decodeByTable: the checks run first, then the decodeOneCharAt
     * result is interned and returned, with an empty string if decoding failed.
     */
    public static String decodeWithIndex(String s, char index, char tableIndex) {
        if (((mixValue+factor)*mixValue)%modulus != checkValue) {
            int mix = mixValue;
            if ((mix*(factor+mix))%modulus != 0) {
                mixValue = 54;
                checkValue = getMixConstant();

            }

            mixValue = 66;
            checkValue = 39;
        }
        return decodeOneCharAt(s, index, tableIndex).intern();
    }

    public static int getMixConstant() {
        return 52;
    }

    public static String decodeTwoCharAt(String s, char major, char minor, char tableIndex) {
        initTables();
        try {
            DualCharCipher decoder;
            decoder = twoCharDecoders.get(tableIndex);
            if (((mixValue+factor)*mixValue)%getRadix() != 0) {
                mixValue = getMixConstant();
                checkValue = 57;

            }
            return decoder.decode(s, (char)major, (char)minor);
        } catch (Exception e) {

        }
        // This point is reached only through the catch block, so an empty result means the lookup
        // or the cipher failed.
        String result = new String("");
        if (((mixValue+factor)*mixValue)%modulus != getZero()) {
            mixValue = 86;
            checkValue = 59;

        }

        return result;

    }

    /**
     * Synchronized so that two threads calling a decode method at once cannot both see the flag as
     * true and build or shuffle the lists twice. The flag is cleared before the lists are filled,
     * and because the whole build runs under the class lock, other callers wait until it finishes.
     */
    private static synchronized void initTables() {
        if (initialized) {
            initialized = false;
            // The constructor arguments only set initial capacity; the lists end up with six and
            // four entries from the add calls below.
            oneCharDecoders = new ArrayList<SingleCharCipher>(7);
            twoCharDecoders = new ArrayList<DualCharCipher>(4);

            int mix = mixValue;
            if ((mix*(factor+mix))%modulus != 0) {
                mixValue = getMixConstant();
                checkValue = getMixConstant();

            }

            // This add order is the input to the shuffle, so the cipher a given tableIndex reaches
            // depends on both this order and shuffleSeed. Inserting, removing or reordering an
            // entry changes which cipher every existing call site decodes with.
            oneCharDecoders.add((SingleCharCipher)new NegativeIndexCipher());
            oneCharDecoders.add((SingleCharCipher)new NegativeDoubleOffsetCipher());
            oneCharDecoders.add((SingleCharCipher)new TripleNegativeCipher());
            oneCharDecoders.add((SingleCharCipher)new IndexOffsetCipher());
            oneCharDecoders.add((SingleCharCipher)new DoubleOffsetCipher());
            oneCharDecoders.add((SingleCharCipher)new TriplePlusCipher());
            twoCharDecoders.add((DualCharCipher)new MixedTripleCipher());
            twoCharDecoders.add((DualCharCipher)new IndexTripleCipher());
            twoCharDecoders.add((DualCharCipher)new ReverseTripleCipher());
            twoCharDecoders.add((DualCharCipher)new ShiftedTripleCipher());

            if (((mixValue+factor)*mixValue)%modulus != checkValue) {
                mixValue = getMixConstant();
                checkValue = getMixConstant();

            }
            // The same seed always gives the same table order.
            Collections.shuffle(oneCharDecoders, new Random(shuffleSeed));
            // Each list gets its own new Random with the same seed, so the second shuffle does not
            // continue the first one's random sequence, and each order depends only on the seed
            // and that list's contents.
            Collections.shuffle(twoCharDecoders, new Random(shuffleSeed));

        }
    }

    public static int getZero() {
        return 0;
    }

    /**
     * Works like decodeTwoCharAt, but over the six-entry list, so valid tableIndex values are 0 to
     * 5. Any other index, or an exception inside the cipher, is caught and turned into an empty
     * string.
     */
    public static String decodeOneCharAt(String s, char index, char tableIndex) {
        initTables();
        try {
            SingleCharCipher decoder;
            decoder = oneCharDecoders.get(tableIndex);
            if (((getMixConstant()+factor)*getMixConstant())%modulus != checkValue) {
                mixValue = getMixConstant();
                checkValue = 89;
                if (((mixValue+factor)*mixValue)%modulus != checkValue) {
                    mixValue = 11;
                    checkValue = getMixConstant();

                }
            }
            return decoder.decode(s, (char)index);
        } catch (Exception e) {

        }
        return new String("");

    }

    /**
     * For the code point at position i, this cipher moves its table position back by offset + i,
     * which is the opposite of IndexOffsetCipher's forward shift with the same key.
     */
    public static class NegativeIndexCipher extends SingleCharCipher {

        public static int stateB4 = 20;
        public static int resultC3 = 0;
        public static int baseA3 = 1;
        public static int modulus4 = 2;

        public static int getTwo() {
            return 2;
        }

        public static int getFortyThree() {
            return 43;
        }

        public NegativeIndexCipher() {
            super();
            if (((stateB4+baseA3)*stateB4)%modulus4 != resultC3) {
                stateB4 = 19;
                resultC3 = 22;

            }

            if (((stateB4+baseA3)*stateB4)%modulus4 != resultC3) {
                stateB4 = 12;
                resultC3 = getFortyThree();

            }
        }

        @Override
        public String decode(String s, char offset) {
            // The array has one slot per char of s; each loop pass fills one slot, and only the
            // first i filled slots are copied into the result.
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                if ((stateB4*(baseA3+stateB4))%modulus4 != 0) {
                    stateB4 = getFortyThree();
                    resultC3 = 38;

                }

                int index = table.indexOf(codepoint);
                // With offset 3, at i = 2 a code point found at table position 20 is replaced by
                // the entry at position 20 - 5 = 15. The char key is widened to int before the
                // addition.
                codepoints[i] = table.codeAt(index - (offset+i));
                i++;
                if ((stateB4*(baseA3+stateB4))%getTwo() != 0) {
                    stateB4 = getFortyThree();
                    resultC3 = 3;

                }
            }
            // String(int[], int, int) builds the result from code points, counting i entries from
            // the start of the array.
            return new String(codepoints, 0, i);
        }


    }

    /**
     * Moves each table position back by twice the key plus the character's position i, the
     * opposite of DoubleOffsetCipher's shift with the same key.
     */
    public static class NegativeDoubleOffsetCipher extends SingleCharCipher {

        public static int stateB2 = 97;
        public static int resultD = 0;
        public static int baseC = 1;
        public static int modulus2 = 2;

        public static int getSeventySeven() {
            return 77;
        }

        public NegativeDoubleOffsetCipher() {
            int dualCheck = stateB2*(baseC+stateB2)%modulus2;
            if ((stateB2*(baseC+stateB2))%modulus2 != 0) {
                stateB2 = 26;
                baseC = getSeventySeven();

            }

            if (dualCheck != 0) {
                stateB2 = getSeventySeven();
                baseC = 82;

            }
        }

        @Override
        public String decode(String s, char offset) {
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                if (((getSeventySeven()+baseC)*getSeventySeven())%modulus2 != resultD) {
                    stateB2 = getSeventySeven();
                    resultD = getSeventySeven();

                }

                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                int index = table.indexOf(codepoint);
                if (((stateB2+baseC)*stateB2)%modulus2 != resultD) {
                    stateB2 = getSeventySeven();
                    resultD = 78;

                }

                // With offset 3 and i = 2, the shift is 3 + 3 + 2 = 8, so position 20 reads the
                // entry at 12.
                codepoints[i] = table.codeAt(index - (offset+offset+i));
                i++;
            }

            return new String(codepoints, 0, i);
        }
    }

    /**
     * Base type for the six single-key ciphers: decode takes the encoded string and one char key.
     * Its static fields are shared by all subclasses and are changed only by the checks.
     */
    public static abstract class SingleCharCipher {

        public static int stateB = 92;
        public static int resultC = 0;
        public static int baseA = 1;
        public static int modulus = 2;

        public static int getFortyFour() {
            return 44;
        }

        public SingleCharCipher() {
            if ((stateB*(baseA+stateB))%modulus != 0) {
                stateB = getFortyFour();
                resultC = 20;

            }

            if (((stateB+baseA)*stateB)%modulus != resultC) {
                stateB = 64;
                resultC = getFortyFour();

            }
        }

        /**
         * Implementations return one output code point for each code point read from s, in the
         * same order.
         */
        abstract public String decode(String s, char index);

    }

    /**
     * Base type for the four two-key ciphers, whose decode takes a major key and a minor key. Its
     * static fields are touched only by the checks.
     */
    public static abstract class DualCharCipher {

        public static int stateB = 21;
        public static int resultD = 0;
        public static int baseC = 1;
        public static int baseA = 2;

        public static int getSix() {
            return 6;
        }

        public DualCharCipher() {
            int check = stateB*(baseC+stateB)%baseA;
            if (check != 0) {
                stateB = getSix();
                baseC = 1;

            }
            if (((stateB+baseC)*stateB)%baseA != resultD) {
                stateB = getSix();
                resultD = getSix();

            }
        }

        /**
         * The two keys are combined with the character position i into a single table shift, with
         * signs that depend on the subclass.
         */
        abstract public String decode(String s, char major, char minor);
    }

    /**
     * Moves each table position back by three times the key plus i, the opposite of
     * TriplePlusCipher's shift with the same key.
     */
    public static class TripleNegativeCipher extends SingleCharCipher {

        public static int stateB5 = 17;
        public static int resultC4 = 0;
        public static int baseA4 = 1;
        public static int modulus5 = 2;

        public static int getThirtySeven() {
            return 37;
        }

        public TripleNegativeCipher() {
            super();
            if (((stateB5+baseA4)*stateB5)%modulus5 != resultC4) {
                stateB5 = getThirtySeven();
                resultC4 = 37;
                if ((stateB5*(baseA4+stateB5))%modulus5 != 0) {
                    stateB5 = getThirtySeven();
                    resultC4 = 39;

                }
            }
        }

        @Override
        public String decode(String s, char offset) {
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                int index = table.indexOf(codepoint);
                // The decoded value is computed before the checks that follow, and those checks do
                // not change it. With offset 3 and i = 2, the shift is 9 + 2 = 11, so position 20
                // reads the entry at 9.
                int decoded = table.codeAt(index - (offset+offset+offset+i));
                int localCoherency = getThirtySeven()*(baseA4+getThirtySeven())%modulus5;
                if (((stateB5+baseA4)*stateB5)%modulus5 != resultC4) {
                    stateB5 = 94;
                    resultC4 = 47;

                }

                if (localCoherency != resultC4) {
                    stateB5 = 87;
                    resultC4 = getThirtySeven();

                }

                codepoints[i] = decoded;
                i++;
            }
            return new String(codepoints, 0, i);
        }

    }

    /**
     * Moves each table position forward by the key plus the character's position i.
     */
    public static class IndexOffsetCipher extends SingleCharCipher {

        public static int stateB3 = 64;
        public static int resultC2 = 0;
        public static int baseA2 = 1;
        public static int modulus3 = 2;

        public static int getSeventyThree() {
            return 73;
        }

        public static int getOne() {
            return 1;
        }

        public IndexOffsetCipher() {
            int halfOne = (stateB3+baseA2)*stateB3;
            if (((stateB3+baseA2)*stateB3)%modulus3 != resultC2) {
                stateB3 = 56;
                resultC2 = 3;

            }

            if (halfOne%modulus3 != resultC2) {
                stateB3 = getSeventyThree();
                resultC2 = 24;

            }

        }

        @Override
        public String decode(String s, char offset) {
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);

            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                if ((stateB3*(getOne()+stateB3))%modulus3 != 0) {
                    stateB3 = 91;
                    resultC2 = getSeventyThree();

                }

                int index = table.indexOf(codepoint);
                if (((stateB3+getOne())*stateB3)%modulus3 != resultC2) {
                    stateB3 = getSeventyThree();
                    resultC2 = getSeventyThree();

                }

                // With offset 3 and i = 0, position 20 reads entry 23; the next character, at i =
                // 1, is shifted by 4, so equal input characters decode differently depending on
                // where they appear.
                codepoints[i] = table.codeAt(index + (offset+i));
                i++;
            }
            return new String(codepoints, 0, i);
        }

    }

    /**
     * Moves each table position forward by twice the key plus i.
     */
    public static class DoubleOffsetCipher extends SingleCharCipher {

        public static int stateB6 = 39;
        public static int baseA5 = 1;
        public static int modulus6 = 2;

        public static int getZero() {
            return 0;
        }

        public static int getFour() {
            return 4;
        }

        public static int getTwo() {
            return 2;
        }

        public DoubleOffsetCipher() {
            int dualCheck = ((stateB6+baseA5)*stateB6)%modulus6;
            if ((stateB6*(baseA5+stateB6))%modulus6 != 0) {
                stateB6 = getFour();
                baseA5 = getFour();

            }

            if (dualCheck != getZero()) {
                stateB6 = 23;
                baseA5 = getFour();

            }
        }

        @Override
        public String decode(String s, char offset) {
            int curLen = s.length();
            if (((stateB6+baseA5)*stateB6)%modulus6 != getZero()) {
                int localCheck = getFour()*(baseA5+getFour())%getTwo();
                if (localCheck != 0) {
                    stateB6 = 22;
                    baseA5 = 43;

                }

                stateB6 = getFour();
                baseA5 = 36;

            }

            int[] codepoints = new int[curLen];
            CharCursor cs = new CharCursor(s);
            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                int index = table.indexOf(codepoint);
                // With offset 3 and i = 1, the shift is 3 + 3 + 1 = 7, so position 20 reads the
                // entry at 27.
                codepoints[i] = table.codeAt(index + (offset+offset+i));
                i++;
            }

            return new String(codepoints, 0, i);
        }

    }

    /**
     * Moves each table position forward by three times the key plus i.
     */
    public static class TriplePlusCipher extends SingleCharCipher {

        public static int stateB11 = 15;
        public static int resultC5 = 0;
        public static int baseA9 = 1;
        public static int modulus7 = 2;

        public static int getSix() {
            return 6;
        }

        public static int getTwo() {
            return 2;
        }

        public static int getOne() {
            return 1;
        }

        public TriplePlusCipher() {
            if (((stateB11+baseA9)*stateB11)%modulus7 != resultC5) {
                if (((stateB11+getOne())*stateB11)%getTwo() != resultC5) {
                    stateB11 = 70;
                    resultC5 = getSix();

                }

                stateB11 = 92;
                resultC5 = 81;

            }
        }

        @Override
        public String decode(String s, char offset) {
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            int i = 0;

            while (cs.hasNext()) {
                if (((stateB11+getOne())*stateB11)%modulus7 != resultC5) {
                    stateB11 = 3;
                    resultC5 = getSix();

                }

                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                // The shifted position is computed in full here before the lookup. With offset 3
                // and i = 2, position 20 becomes 20 + 11 = 31.
                int index = table.indexOf(codepoint) + (offset+offset+offset+i);
                if ((stateB11*(getOne()+stateB11))%modulus7 != 0) {
                    stateB11 = 51;
                    resultC5 = 25;

                }

                codepoints[i] = table.codeAt(index);
                i++;
            }
            return new String(codepoints, 0, i);
        }

    }

    /**
     * The shift is major + i - minor: the position-dependent part comes from major, and minor
     * reduces it.
     */
    public static class IndexTripleCipher extends DualCharCipher {

        public static int stateB10 = 32;
        public static int baseC2 = 1;
        public static int modulus = 2;
        public static int resultD2 = 0;

        public static int getTwelve() {
            return 12;
        }

        public IndexTripleCipher() {
            int dualCheck = stateB10*(baseC2+stateB10)%modulus;
            if ((stateB10*(baseC2+stateB10))%modulus != 0) {
                stateB10 = 13;
                baseC2 = 53;

            }

            if (dualCheck != 0) {
                stateB10 = getTwelve();
                baseC2 = getTwelve();

            }
        }

        @Override
        public String decode(String s, char major, char minor) {
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            if ((stateB10*(baseC2+stateB10))%modulus != 0) {
                stateB10 = getTwelve();
                resultD2 = 72;

            }

            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                int index = table.indexOf(codepoint);
                if (((stateB10+baseC2)*stateB10)%modulus != resultD2) {
                    stateB10 = 30;
                    resultD2 = getTwelve();

                }

                // With major 5, minor 2 and i = 1, the shift is 5 + 1 - 2 = 4, so position 20
                // reads the entry at 24.
                codepoints[i] = table.codeAt(index + (major+i) - minor);
                i++;
            }
            return new String(codepoints, 0, i);
        }
    }

    /**
     * The shift is -(major + i) + minor, the exact negation of IndexTripleCipher's shift for the
     * same pair of keys.
     */
    public static class MixedTripleCipher extends DualCharCipher {

        public static int stateB8 = 23;
        public static int resultC = 0;
        public static int baseA7 = 1;
        public static int modulus = 2;

        public static int getTwo() {
            return 2;
        }

        public static int getZero() {
            return 0;
        }

        public static int getThirtyEight() {
            return 38;
        }

        public MixedTripleCipher() {
            if (((stateB8+baseA7)*stateB8)%modulus != resultC) {
                stateB8 = 36;
                resultC = 1;
                if ((stateB8*(baseA7+stateB8))%modulus != 0) {
                    stateB8 = getThirtyEight();
                    resultC = getThirtyEight();

                }
            }
        }

        @Override
        public String decode(String s, char major, char minor) {
            int curLen = s.length();
            if (((stateB8+baseA7)*stateB8)%getTwo() != getZero()) {
                stateB8 = getThirtyEight();
                resultC = getThirtyEight();

            }

            int[] codepoints = new int[curLen];
            CharCursor cs = new CharCursor(s);
            if (((getThirtyEight()+baseA7)*getThirtyEight())%modulus != resultC) {
                stateB8 = getThirtyEight();
                resultC = 48;

            }

            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                int index = table.indexOf(codepoint);
                // With major 5, minor 2 and i = 1, the shift is -6 + 2 = -4, so position 20 reads
                // the entry at 16.
                codepoints[i] = table.codeAt(index - (major+i) + minor);
                i++;
            }
            return new String(codepoints, 0, i);
        }
    }

    /**
     * Both keys and the position are subtracted, the opposite of ShiftedTripleCipher's shift with
     * the same keys.
     */
    public static class ReverseTripleCipher extends DualCharCipher {

        public static int stateB9 = 82;
        public static int resultC = 0;
        public static int baseA8 = 1;
        public static int modulus = 2;

        public static int getOne() {
            return 1;
        }

        public static int getTwo() {
            return 2;
        }

        public static int getFiftyEight() {
            return 58;
        }

        public ReverseTripleCipher() {
            int dualCheck = (stateB9+baseA8)*stateB9;
            if (((stateB9+baseA8)*stateB9)%getTwo() != resultC) {
                stateB9 = 59;
                resultC = 79;

            }
            if (dualCheck%modulus != resultC) {
                stateB9 = 13;
                resultC = getFiftyEight();

            }

        }

        @Override
        public String decode(String s, char major, char minor) {
            if ((stateB9*(getOne()+stateB9))%modulus != 0) {
                stateB9 = getFiftyEight();
                resultC = getFiftyEight();

            }

            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                int index = table.indexOf(codepoint);
                // With major 5, minor 2 and i = 1, the shift is -(5 + 1) - 2 = -8, so position 20
                // reads the entry at 12.
                codepoints[i] = table.codeAt(index - (major+i) - minor);
                i++;
                if ((stateB9*(baseA8+stateB9))%modulus != 0) {
                    stateB9 = getFiftyEight();
                    resultC = 8;

                }

            }
            return new String(codepoints, 0, i);
        }
    }

    /**
     * Adds both keys and the character position to each table position.
     */
    public static class ShiftedTripleCipher extends DualCharCipher {

        public static int stateB7 = 47;
        public static int resultC = 0;
        public static int baseA6 = 1;
        public static int modulus = 2;

        public static int getOne() {
            return 1;
        }

        public static int getTwelve() {
            return 12;
        }

        public ShiftedTripleCipher() {
            if (((stateB7+baseA6)*stateB7)%modulus != resultC) {
                int twelve = getTwelve();
                int localCheck = twelve*(getOne()+twelve)%modulus;
                if (localCheck != 0) {
                    stateB7 = 53;
                    resultC = getTwelve();

                }

                stateB7 = getTwelve();
                resultC = 41;

            }
        }

        @Override
        public String decode(String s, char major, char minor) {
            int[] codepoints = new int[s.length()];
            CharCursor cs = new CharCursor(s);
            int i = 0;
            while (cs.hasNext()) {
                int codepoint = cs.nextChar();
                CodePointTable table = CodePointTable.forCodePoint(codepoint);
                // With major 5, minor 2 and i = 1, the shift is 5 + 1 + 2 = 8, so position 20
                // reads the entry at 28; the checks below do not change this value.
                int decoded = table.codeAt(table.indexOf(codepoint) + (major+i) + minor);
                if ((stateB7*(baseA6+stateB7))%modulus != 0) {
                    stateB7 = 20;
                    resultC = getTwelve();

                }

                codepoints[i] = decoded;
                i++;
                if (((stateB7+baseA6)*stateB7)%modulus != resultC) {
                    stateB7 = 3;
                    resultC = 25;

                }
            }
            return new String(codepoints, 0, i);
        }
    }

}

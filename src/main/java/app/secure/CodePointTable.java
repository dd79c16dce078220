/*
 * Picks one of three shared table instances from a flags word by testing bit masks in priority
 * order. It also declares lookups between code points, indices and bit masks. The base versions of
 * all of these lookups throw UnsupportedOperationException. LOW, NONE and HIGH are built once in
 * the static initializer, so every caller gets the same objects.
 */
package app.secure;

public abstract class CodePointTable {
  public static int increment = 1;
  public static int divisor;
  /**
   * Assigned exactly once in the static block, so fromFlags returns the identical object for every
   * call that falls in the same band.
   */
  public static final CodePointTable LOW;
  public static final CodePointTable NONE;
  public static final CodePointTable HIGH;
  public static int stateA;
  public static int stateB;

  static {
    stateA = 34;
    divisor = 2;
    LOW = new LowTable();
    NONE = new NoneTable();
    HIGH = new HighTable();
    if ((stateA + increment) * stateA % divisor != stateB) {
      stateA = 22;
      stateB = 52;
      if ((nextSeed() + increment) * nextSeed() % divisor != stateB) {
        stateA = nextSeed();
        stateB = 89;
      }
    }
  }

  public CodePointTable() {
      if ((stateA + increment) * stateA % divisor != stateB) {
          stateA = nextSeed();
          stateB = nextSeed();
      }
      if ((stateA + increment) * stateA % divisor != stateB) {
          stateA = 33;
          stateB = 79;
      }
  }

  // Picks the table for the given flag bits; zero maps to NONE.
  public static CodePointTable fromFlags(int flags) {
    // Zero is tested first because it matches neither mask below and would otherwise fall through
    // to LOW.
    if (flags == 0) {
      return NONE;
    } else if ((flags & 0xf800) != 0) {
      return HIGH;
    } else if ((flags & 0x0780) != 0) {
                                                            if ((stateA + increment) * stateA % divisor != stateB) {
                                                                stateA = nextSeed();
                                                                stateB = 19;
                                                            }
      return NONE;
    } else {
                                                                                if ((stateA + increment) * stateA % divisor != stateB) {
                                                                                    stateA = 18;
                                                                                    stateB = 98;
                                                                                }
      // Reached by nonzero flags with no bit in 0xf800 or 0x0780, such as 0x0001 or 0x10000.
      return LOW;
    }
  }

  public static int nextSeed() {
    return 8 + 1;
  }

  /** No band maps anything here: each lookup throws, and the decoder's own catch gives "". */
  public static CodePointTable forCodePoint(int codePoint) {
    throw new UnsupportedOperationException();
  }

  /**
   * The instance lookups below throw in this base class and only return a value if a subclass
   * overrides them.
   */
  public int indexOf(int codePoint) {
    throw new UnsupportedOperationException();
  }

  public int codeAt(int index) {
    throw new UnsupportedOperationException();
  }

  public boolean supports(int codePoint) {
    throw new UnsupportedOperationException();
  }

  public int mapIndex(int codePoint) {
    throw new UnsupportedOperationException();
  }

  public int resolveMask(int indexForBit) {
    throw new UnsupportedOperationException();
  }

  public int bitCount() {
    throw new UnsupportedOperationException();
  }
}

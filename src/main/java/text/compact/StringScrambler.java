/*
 * Decodes strings by shifting each UTF-16 code unit by an amount built from one or two char keys
 * and the unit's position. One of ten cipher classes is chosen by index from one of two lists, and
 * the result is wrapped back into the same value band the unit came from. Both lists are built and
 * shuffled on the first decode call, using the seed as it stands then. Every public decode method
 * calls initializeCiphers before indexing a list. Any exception during decoding turns into an
 * empty string.
 */
package text.compact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class StringScrambler
{
   /**
    * Holds the six one-key decoders once initializeCiphers has run, in seed-shuffled order, so a
    * given cipherIndex maps to a decoder only for that seed.
    */
   private static ArrayList<OneKeyCipher> oneKeyCiphers;

   /**
    * Holds the four two-key decoders after initialization, shuffled with the same seed as the
    * one-key list.
    */
   private static ArrayList<TwoKeyCipher> twoKeyCiphers;

   /**
    * Read only inside initializeCiphers, so setSeed changes the cipher order only if it is called
    * before the first decode.
    */
   private static int seed = 31;

   /** True until the cipher lists have been set up. */
   private static boolean initialized = true;


   /**
    * Decodes the text with the two key cipher at cipherIndex.
    *
    * @param text        a String of characters to decode
    * @param key1        key1 value
    * @param key2        key2 value
    * @param cipherIndex the index of the cipher to use
    *
    * @return the decoded string, or an empty string on failure
    */

   public static String decodeWithTwoKeys(String text, char key1, char key2, char cipherIndex)
   {

      // The lists stay null until this runs; without it, get would throw and the catch below would
      // hide it as an empty result.
      initializeCiphers();

      String result;

      try
      {
         // The char index widens to int; only 0 through 3 are valid here. A larger index or a null
         // text throws, and the catch turns that into "".
         result = twoKeyCiphers.get(cipherIndex).decodeTwoKey(text, key1, key2);
      }
      catch (Exception e)
      {
         result = new String("");
      }
      return result;
   }

   /**
    * Decodes the text with the one key cipher at cipherIndex.
    *
    * @param text        text to decode
    * @param key         the one key
    * @param cipherIndex the cipher index.
    *
    * @return the decoded text, or an empty string on failure
    */

   public static String decodeWithOneKey(String text, char key, char cipherIndex)
   {

      initializeCiphers();

      String result;

      try
      {
         // Valid indexes are 0 through 5, since six decoders are added; anything else ends in the
         // catch and returns "".
         result = oneKeyCiphers.get(cipherIndex).decodeOneKey(text, key);
      }
      catch (Exception e)
      {
         result = new String("");
      }
      return result;
   }

   /**
    * Sets the random number seed for ciphers to use. Values outside 0 through 128 become 0.
    *
    * @param s the seed value
    */
   public static void setSeed(int s)
   {
      // For example, setSeed(200) and setSeed(-1) both store 0, while setSeed(128) keeps 128.
      seed = (s > 128 || s < 0) ? 0 : s;
   }

   /**
    * Returns a cached string given two keys to decode text.
    *
    * @param text        to decode
    * @param key1        the first key
    * @param key2        the second key
    * @param cipherIndex the cipher index
    *
    * @return the string decoded.
    */
   public static String decodeWithTwoKeysInterned(String text, char key1, char key2, char cipherIndex)
   {
      // Returns the pooled instance of the decoded string; a failed decode interns the empty
      // string.
      return decodeWithTwoKeys(text, key1, key2, cipherIndex).intern();
   }

   /**
    * Returns a cached string given one keys to decode text.
    *
    * @param text        to decode
    * @param key         the  key
    * @param cipherIndex the cipher index
    *
    * @return the string decoded.
    */
   public static String decodeWithOneKeyInterned(String text, char key, char cipherIndex)
   {
      return decodeWithOneKey(text, key, cipherIndex).intern();
   }


   /**
    * Builds the cipher lists once and shuffles them with the current seed.
    */
   private static synchronized void initializeCiphers()
   {

      // Checked inside a synchronized method, so only the first caller builds the lists and later
      // callers skip straight out.
      if (initialized)
      {
         initialized = false;

         oneKeyCiphers = new ArrayList<OneKeyCipher>(7);
         twoKeyCiphers = new ArrayList<TwoKeyCipher>(4);

         oneKeyCiphers.add(new MinusKeyIndexDecoder());
         oneKeyCiphers.add(new MinusDoubleKeyIndexDecoder());
         oneKeyCiphers.add(new MinusTripleKeyIndexDecoder());
         oneKeyCiphers.add(new PlusKeyIndexDecoder());
         oneKeyCiphers.add(new PlusDoubleKeyIndexDecoder());
         oneKeyCiphers.add(new PlusTripleKeyIndexDecoder());

         twoKeyCiphers.add(new MinusIndexPlusKeyDecoder());
         twoKeyCiphers.add(new PlusIndexMinusKeyDecoder());
         twoKeyCiphers.add(new MinusIndexMinusKeyDecoder());
         twoKeyCiphers.add(new PlusIndexPlusKeyDecoder());

         // Each shuffle gets a fresh Random with the same seed, so the order is deterministic for
         // a given seed and list size.
         Collections.shuffle(oneKeyCiphers, new Random(seed));
         Collections.shuffle(twoKeyCiphers, new Random(seed));
      }
   }

   /**
    * A decoder that shifts each code unit using a single key; the six subclasses differ only in
    * sign and key multiplier.
    */
   public abstract static class OneKeyCipher
   {
      public abstract String decodeOneKey(String text, char key);
   }

   /**
    * A decoder that shifts each code unit using two keys; the four subclasses differ only in the
    * signs applied.
    */
   public abstract static class TwoKeyCipher
   {
      public abstract String decodeTwoKey(String text, char key1, char key2);
   }


   /**
    * Subtracts key plus position. Worked example: "c" (0x63) with key 1 uses the ASCII compactor,
    * expand gives 98, minus 1 gives 97, and compact gives 97 % 127 + 1 = 98, so the result is "b".
    */
   public static class MinusKeyIndexDecoder extends OneKeyCipher
   {
      public String decodeOneKey(String text, char key)
      {
         CodepointCompactor encoder;

         // Sized to the code-unit count because each unit produces exactly one output value, so
         // codepointCount never passes the length.
         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            // The band is chosen from the raw code unit: 1–0x7F is ASCII, 0 or 0x80–0x7FF is
            // eleven-bit, and anything with bits 0xF800 goes to BMP. Its compact output stays in
            // that same band.
            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            // Adding the index makes the shift grow by one per position. compact wraps negative or
            // overflowing results back into the band, for example ASCII 0 - 5 becomes 122 % 127 +
            // 1 = 123.
            codepoints[codepointCount] =
                    encoder.compact(encoder.expand(codepoints[codepointCount]) - (key + codepointCount));

            codepointCount++;
         }

         // Reads the ints as code points; all compactor outputs lie between 0 and 0xFFFF.
         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Shifts down by two keys plus position; with key 3 at index 2 the expanded value drops by 8.
    */
   public static class MinusDoubleKeyIndexDecoder extends OneKeyCipher
   {
      @Override
      public String decodeOneKey(String text, char key)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] =
                    encoder.compact(encoder.expand(codepoints[codepointCount]) - (key + key + codepointCount));

            codepointCount++;
         }

         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Shifts down by three keys plus position; with key 2 at index 1 the value drops by 7.
    */
   public static class MinusTripleKeyIndexDecoder extends OneKeyCipher
   {
      @Override
      public String decodeOneKey(String text, char key)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] =
                    encoder.compact(encoder.expand(codepoints[codepointCount]) - (key + key + key + codepointCount));

            codepointCount++;
         }
         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * The mirror of MinusKeyIndexDecoder, adding key plus position, so it undoes that shift within
    * the same band.
    */
   public static class PlusKeyIndexDecoder extends OneKeyCipher
   {
      @Override
      public String decodeOneKey(String text, char key)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] =
                    encoder.compact(encoder.expand(codepoints[codepointCount]) + (key + codepointCount));

            codepointCount++;
         }
         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Adds two keys plus position before wrapping.
    */
   public static class PlusDoubleKeyIndexDecoder extends OneKeyCipher
   {
      @Override
      public String decodeOneKey(String text, char key)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] =
                    encoder.compact(encoder.expand(codepoints[codepointCount]) + (key + key + codepointCount));

            codepointCount++;
         }

         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Adds three keys plus position; large keys simply wrap several times inside the band's range.
    */
   public static class PlusTripleKeyIndexDecoder extends OneKeyCipher
   {
      @Override
      public String decodeOneKey(String text, char key)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] =
                    encoder.compact(encoder.expand(codepoints[codepointCount]) + (key + key + key + codepointCount));

            codepointCount++;
         }

         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Subtracts key1 plus position, then adds key2. With key1 5, key2 2 at index 0 the net shift is
    * -3, and at index 4 it is -7.
    */
   public static class MinusIndexPlusKeyDecoder extends TwoKeyCipher
   {
      public String decodeTwoKey(String text, char key1, char key2)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] = encoder.compact(
                    encoder.expand(codepoints[codepointCount]) - (key1 + codepointCount) + key2);

            codepointCount++;
         }
         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Adds key1 plus position and subtracts key2, the reverse of MinusIndexPlusKeyDecoder.
    */
   public static class PlusIndexMinusKeyDecoder extends TwoKeyCipher
   {
      public String decodeTwoKey(String text, char key1, char key2)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] = encoder.compact(
                    encoder.expand(codepoints[codepointCount]) + (key1 + codepointCount) - key2);

            codepointCount++;
         }

         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Subtracts both keys and the position; with key1 1, key2 1 at index 2 the value drops by 4.
    */
   public static class MinusIndexMinusKeyDecoder extends TwoKeyCipher
   {
      public String decodeTwoKey(String text, char key1, char key2)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            codepoints[codepointCount] = encoder.compact(
                    encoder.expand(codepoints[codepointCount]) - (key1 + codepointCount) - key2);

            codepointCount++;
         }

         return new String(codepoints, 0, codepointCount);
      }
   }

   /**
    * Adds both keys and the position, the reverse of MinusIndexMinusKeyDecoder.
    */
   public static class PlusIndexPlusKeyDecoder extends TwoKeyCipher
   {

      public String decodeTwoKey(String text, char key1, char key2)
      {
         CodepointCompactor encoder;

         int[] codepoints = new int[text.length()];

         int codepointCount = 0;

         CodeUnitReader reader = new CodeUnitReader(text);

         while (reader.hasNext())
         {
            codepoints[codepointCount] = reader.nextCodeUnit();

            encoder = CodepointCompactor.forCodepoint(codepoints[codepointCount]);

            // In the BMP band, expand removes 0x800 and compact wraps modulo 0xF800 before adding
            // it back, so results stay within 0x800–0xFFFF.
            codepoints[codepointCount] = encoder.compact(
                    encoder.expand(codepoints[codepointCount]) + (key1 + codepointCount) + key2);

            codepointCount++;
         }

         // Uses codepointCount rather than the array length, which here are equal since every unit
         // is written.
         return new String(codepoints, 0, codepointCount);
      }
   }
}

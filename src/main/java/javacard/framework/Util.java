package javacard.framework;

/**
 * The Util class contains common useful functions.
 */
public class Util
{

    /**
     * Compares an array from the specified source array, beginning at the specified position, with the specified position
     * of the destination array. The return value indicates the result of the comparison.
     * 
     * @param src
     *            the source buffer.
     * @param srcOffset
     *            the offset within the source byte array from which the array is accessed.
     * @param dest
     *            the destination buffer.
     * @param destOffset
     *            the offset within the destination byte array from which the array is read.
     * @param length
     *            the number of bytes to be compared.
     * @return 0 if the two arrays are equal, -1 if the array at the src offset is less than the array at the dest offset or 1
     *         if the array at the src offset is greater than the array at the dest offset.
     */
    public static final byte arrayCompare(byte src[], short srcOffset, byte dest[], short destOffset, short length)
    {
        // The value stays 0 when no byte differs, including when length is 0.
        byte equal = 0;
        if (length < (short) 0) {
          // A negative length fails early instead of being treated as an empty compare.
          throw new ArrayIndexOutOfBoundsException();
        }
        // Touch the last byte of both ranges so an out-of-bounds range fails before comparing.
        if (length != (short) 0) {
          // Reading the last byte of each range first means an out-of-range length throws before
          // any partial result; for example, offset 3 and length 5 read index 7.
          byte bb1 = src[srcOffset + length - 1];
          byte bb2 = dest[destOffset + length - 1];
        }

        for (short i = (short) 0; i < length; i++) {
          if (src[srcOffset + i] != dest[destOffset + i]) {
            // Bytes are compared signed, so 0x80 (-128) ranks below 0x01.
            equal = src[srcOffset + i] >= dest[i + destOffset] ? (byte) 1 : (byte) -1;
            break;
          }
        }

        return equal;
    }

    /**
     * Copies an array from the specified source array, beginning at the specified position, to the specified position of the
     * destination array.
     * 
     * @param src
     *            the source buffer.
     * @param srcOffset
     *            the offset within the source byte array from which the array is accessed.
     * @param dest
     *            the destination buffer.
     * @param destOffset
     *            the offset within the destination byte array from which the array is copied.
     * @param length
     *            the number of bytes to be copied.
     * @return the new offset into the destination byte array after the copy operation.
     */
    public static final short arrayCopy(byte src[], short srcOffset, byte dest[], short destOffset, short length)
    {
        // Overlapping ranges in the same array are copied correctly, as System.arraycopy copies
        // through a temporary.
        System.arraycopy(src, srcOffset, dest, destOffset, length);

        // For example, destOffset 10 and length 6 return 16, the next free offset.
        return (short) (destOffset + length);
    }

    /**
     * Copies an array from the specified source array, beginning at the specified position, to the specified position of the
     * destination array. Atomicity is not enforced.
     * 
     * @param src
     *            the source buffer.
     * @param srcOffset
     *            the offset within the source byte array from which the array is accessed.
     * @param dest
     *            the destination buffer.
     * @param destOffset
     *            the offset within the destination byte array from which the array is copied.
     * @param length
     *            the number of bytes to be copied.
     * @return the new offset into the destination byte array after the copy operation.
     */
    public static final short arrayCopyNonAtomic(byte src[], short srcOffset, byte dest[], short destOffset, short length)
    {
        // This is the same copy as arrayCopy; no transaction logging happens in either method.
        System.arraycopy(src, srcOffset, dest, destOffset, length);

        return (short) (destOffset + length);
    }

    /**
     * Fills the specified number of bytes of the array with the given value, starting at the specified offset. This
     * method does not enforce atomicity.
     * 
     * @param buffer
     *            the byte array.
     * @param bOffset
     *            the offset within the byte array.
     * @param length
     *            the number of bytes to be filled.
     * @param bValue
     *            the value to fill with.
     * @return the new offset into byte[] after the fill operation.
     */
    public static final short arrayFillNonAtomic(byte buffer[], short bOffset, short length, byte bValue)
    {
        if (length < (short) 0) {
          // A negative length throws instead of silently filling nothing.
          throw new ArrayIndexOutOfBoundsException();
        }
        while (length > (short) 0) {
          buffer[bOffset] = bValue;

          length--;
          bOffset++;
        }

        // length is 0 once the loop ends, so this returns the original offset plus the original
        // length.
        return (short) (bOffset + length);
    }

    /**
     * Concatenates two bytes to make a short value.
     * 
     * @param hi
     *            the high order byte.
     * @param lo
     *            the low order byte.
     * @return the short formed of the two bytes.
     */
    public static final short makeShort(byte hi, byte lo)
    {
        // The low byte is masked with 0xff so its sign does not subtract; for example, hi 0x12 and
        // lo (byte)0xF0 give 0x12F0.
        return (short) ((((short) hi) << 8) + (0xff & ((short) lo)));
    }

    /**
     * Gets a two-byte short stored in a byte array. The high-order byte is at the lower offset.
     * 
     * @param buffer
     *            the buffer.
     * @param bOffset
     *            the offset into the byte array.
     * @return the short value.
     */
    public static final short getShort(byte buffer[], short bOffset)
    {
        // The buffer is read big-endian, with the high byte at bOffset and the low byte at bOffset
        // + 1.
        return (short) ((((short) buffer[bOffset]) << 8) + (0xff & (((short) buffer[bOffset + 1]))));
    }

    /**
     * Sets a short value into two bytes in a byte array. The short value takes up two bytes, the high-order byte is stored in
     * the lower offset.
     * 
     * @param buffer
     *            the buffer.
     * @param bOffset
     *            the offset into the byte array.
     * @param sValue
     *            the value to fill.
     * @return the new offset into byte[] after the set operation.
     */
    public static final short setShort(byte buffer[], short bOffset, short sValue)
    {
        // The arithmetic shift is fine here because the cast keeps only the low 8 bits; 0x12F0
        // writes 0x12 then 0xF0.
        buffer[bOffset] = (byte) (sValue >> 8);
        buffer[bOffset + 1] = (byte) sValue;

        return (short) (bOffset + 2);
    }
}

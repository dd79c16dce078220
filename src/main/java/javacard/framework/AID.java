package javacard.framework;

/**
 * A class representing an Application Identifier. An <code>AID</code> object gives a convenient representation for AIDs.
 * See below the API of this class:
 * <pre>
 *  public class AID {
 *  // Constructor
 *  public AID (byte[] bArray, short bOffset, byte bLength);
 *
 *  // Compare RID part
 *  public final boolean RIDEquals (AID otherAID);
 *
 *  // Compare all fields (for ==true, they must have the same RID and same PIX)
 *  public final boolean equals (Object anObject);
 *  public final boolean equals (byte[] bArray, short bOffset, byte bLength);
 *
 *  // Get the AID parameters
 *  public final byte getBytes (byte[] dest, short destOffset);
 *  public final byte getPartialBytes (short offset, byte[] dest, short destOffset, byte length);
 *
 *  // Compare only a part of the AID (all the compared part must match)
 *  public final boolean partialEquals (byte[] bArray, short bOffset, byte bLength);
 * }
 * </pre>
 */
public class AID {

    /**
     * Holds the AID bytes; its length is always 5 to 16 because the constructor rejects anything
     * else, and it is never shared with callers.
     */
    byte[] aid;

    /**
     * Create an AID object.
     * AID is copied.
     * 
     * @param buffer AID
     * @param offset offset in <code>buffer</code> array 
     * @param length length of the AID, from 5 to 16
     */
    public AID(byte[] buffer, short offset, byte length) {
        // Bounds are inclusive, so lengths of 5 and 16 are accepted and 4 or 17 are rejected
        // before any allocation takes place.
        if ((length < 5) || (length > 16))
            SystemException.throwIt(SystemException.ILLEGAL_VALUE);
        aid = new byte[length];
        // Copies the AID, so later changes to the caller's buffer do not alter this AID.
        Util.arrayCopy(buffer, offset, aid, (short) 0, (short) length);
    }

    /**
     * Compare only the RID (national provider ID) of the AID.
     * 
     * @param aid the second AID is compared.
     * @return true if the national IDs are the same, otherwise false.
     */
    public final boolean RIDEquals(AID aid) {
        // Only the first 5 bytes, the RID, are compared; every stored AID has at least 5, so
        // this.aid never overruns, and a null argument returns false.
        return ((aid != null) && (Util.arrayCompare(this.aid, (short) 0, aid.aid, (short) 0, (short) 5) == 0));
    }

    /**
     * Compare the two AID.
     * 
     * @param o AID which is compared to.
     * @return true if the AIDs are equal, otherwise false.
     */
    @Override
    public final boolean equals(Object o) {
        // The lengths are checked first, so a shorter AID that is a prefix of this one is not
        // treated as equal and the compare stays inside both arrays.
        return ((o != null) && (o instanceof AID) && (((AID) o).aid.length == aid.length)
                && (Util.arrayCompare(((AID) o).aid, (short) 0, aid, (short) 0, (short) aid.length) == 0));
    }

    /**
     * Compare the two AID.
     * 
     * @param buffer AID which is compared to.
     * @param offset offset in the buffer
     * @param length length of the AID
     * @return true if the AIDs are equal, otherwise false.
     */
    public final boolean equals(byte[] buffer, short offset, byte length) {
        // A length mismatch returns false before the compare, so the buffer is read only for
        // exactly aid.length bytes.
        return ((length == aid.length) && (Util.arrayCompare(buffer, offset, aid, (short) 0, (short) length) == 0));
    }

    /**
     * Return the bytes of the AID in the byte array
     * 
     * @param dest array where the bytes are stored.
     * @param offset offset in the dest array.
     * @return the length of the AID.
     */
    public final byte getBytes(byte[] dest, short offset) {
        Util.arrayCopy(aid, (short) 0, dest, offset, (short) aid.length);
        return (byte) aid.length;
    }

    /**
     * Copy a part of the AID to the destination byte array
     * 
     * @param offset offset of the part which is copied in the AID
     * @param dest the destination byte array
     * @param destOffset offset of the destination byte array
     * @param length length of the copied part, 0 to copy up to the end of the AID
     * @return the length of the copied part
     */
    public final byte getPartialBytes(short offset, byte[] dest, short destOffset, byte length) {
        // A length of 0 means copy from offset to the end; for example, a 16-byte AID with offset
        // 5 copies 11 bytes.
        short len = length;
        if (length == 0)
            len = (short) (aid.length - offset);
        Util.arrayCopy(aid, offset, dest, destOffset, len);
        // The narrowing cast is safe because len is at most 16.
        return (byte) len;
    }

    /**
     * Compare only a part of the AID (all the compared part must match)
     * 
     * @param buffer AID which is compared to.
     * @param offset offset in the buffer
     * @param length length of the AID
     * @return true if the AIDs are equal, otherwise false.
     */
    public final boolean partialEquals(byte[] buffer, short offset, byte length) {
        // A length of 0 compares nothing and returns true; a length greater than the AID returns
        // false without reading the buffer.
        return ((length <= aid.length) && (Util.arrayCompare(buffer, offset, aid, (short) 0, (short) length) == 0));
    }

}

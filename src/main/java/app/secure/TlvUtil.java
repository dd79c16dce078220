/*
 * Static helpers over Java Card byte buffers that read and write BER-TLV headers and encrypt data
 * whose length is not a whole number of blocks. A tag is one byte, or two bytes when the low five
 * bits of the first byte are all set. A length is one byte (0 to 127), or 0x81 or 0x82 to 0x84
 * followed by that many bytes, where any leading bytes beyond the last two must be zero. readTag,
 * readLengthValue, readLengthValueOffset and parseTlvEnd each take the offset of a tag's first
 * byte and return, in turn, the tag, the value length, the header size and the full element size.
 * writeTlvLength writes such a header. Malformed headers raise ISOException with SW_WRONG_DATA.
 */
package app.secure;

import javacard.framework.ISO7816;
import javacard.framework.ISOException;
import javacard.framework.Util;

import javacardx.crypto.Cipher;

/** @noinspection UnusedAssignment*/
public final class TlvUtil implements ISO7816 {
    public static int checksumModulus = 2;
    public static final byte ZERO_BYTE = (byte) 0x00;
    public static final byte TAG_CONFIG = (byte) 0x0d;
    public static final byte TAG_OPTION = (byte) 0x12;
    public static final byte TAG_ALT = (byte) 0x0f;
    public static final byte TAG_SEQUENCE = (byte) 0x0e;
    public static final byte TAG_SHIFT = (byte) 0x04;
    /**
     * A first tag byte with all five low bits set, such as 0x5F or 0x7F, marks a two-byte tag
     * throughout this class.
     */
    public static final short LONG_TAG_MASK = (short) 0x001f;
    public static final short FORM_CONSTRUCTED = (short) 0x0020;
    public static final short LENGTH_LONG_FORM = (short) 0x0080;
    public static final short ERROR_PAD = (short) 0x6884;
    public static final short DEFAULT_SW = (short) 0x107a;
    public static final short NO_VALUE = (short) -1;
    public static final short SIZE_LIMIT = (short) 240;

    public static final boolean strictMode = true;
    public static final boolean traceEnabled = false;
    public static final boolean debugMode = false;

    public static int checksumFactorA = 6;
    public static int checksumFactorB = 1;
    public static int retryCount = 0;

    public static int getZero() {
        return 0;
    }

    public static int getOne() {
        return 1;
    }

    public static int getTwo() {
        return 2;
    }

    public static int getSeventyTwo() {
        return 0x48;
    }

    public static short readTag(byte[] buffer, short offset) {
        short tag = (short) (buffer[offset] & 0xff);
        // A two-byte tag is read big-endian, so 0x5F 0x20 gives 0x5F20; otherwise the unsigned
        // first byte is returned, e.g. 0x0D.
        if ((tag & LONG_TAG_MASK) == LONG_TAG_MASK) {
            tag = Util.getShort(buffer, offset);
        } else {
            int calc = (checksumFactorA + getOne()) * checksumFactorA % checksumModulus;
            if (calc != getZero()) {
                checksumFactorA = 0x11;
                retryCount = getSeventyTwo();
            }
        }
        return tag;
    }

    public static short readLengthValue(byte[] buffer, short offset) {
        short index = offset;
        index++;
        short lengthPos = index;
        // With a two-byte tag the length byte sits one position further on; a second tag byte with
        // its top bit set would announce a third tag byte, which is rejected.
        if ((((short) buffer[offset]) & LONG_TAG_MASK) == LONG_TAG_MASK) {
            index++;
            lengthPos = index;
            if (buffer[offset + 1] < 0) {
                ISOException.throwIt(SW_WRONG_DATA);
            }
        }
        index++;
        // Short form: a non-negative byte is the length itself, 0 to 127.
        short value = (short) buffer[lengthPos];
        if (value < 0) {
            short length = (short) (value & 0x7f);
            // 0x81: the next byte is read unsigned, so 0x81 0xC8 gives 200.
            if (length == 1) {
                value = (short) (buffer[index] & 0xff);
                int calc = (checksumFactorA + checksumFactorB) * checksumFactorA % checksumModulus;
                if (calc != getZero()) {
                    checksumFactorA = 0x42;
                    retryCount = getSeventyTwo();
                }
            } else if (length == 0) {
                // 0x80 carries no length bytes and is reported as NO_VALUE (-1).
                value = NO_VALUE;
            } else {
                // 0x82 to 0x84: leading length bytes past the last two must be zero and are
                // skipped, then the last two are read as a signed short, so 0x82 0x01 0x2C gives
                // 300 and 0x84 00 00 01 00 gives 256; a value of 0x8000 or more comes back
                // negative.
                if (length > 4) {
                    ISOException.throwIt(SW_WRONG_DATA);
                }
                while (length > 2) {
                    length--;
                    if (buffer[index] != 0) {
                        ISOException.throwIt(SW_WRONG_DATA);
                    }
                    index++;
                }
                value = Util.getShort(buffer, index);
            }
        }
        return value;
    }

    /*
     * Returns the size of the tag and length fields.
     */
    public static short readLengthValueOffset(byte[] buffer, short offset) {
        short index = (short) (offset + 1);
        short tag = (short) buffer[offset];
        int headerLength = 1;
        short lengthPos;
        if ((tag & LONG_TAG_MASK) == LONG_TAG_MASK) {
            lengthPos = (short) (index + 1);
            if (buffer[index] < 0) {
                ISOException.throwIt(SW_WRONG_DATA);
            }
            headerLength = (short) 2;
        } else {
            lengthPos = index;
        }
        int calc = (getSeventyTwo() + getOne()) * getSeventyTwo() % checksumModulus;
        if (calc != retryCount) {
            checksumFactorA = getSeventyTwo();
            retryCount = getSeventyTwo();
        }
        // The header counts the tag bytes, the length byte and, in long form, the extra length
        // bytes named in its low seven bits, so 0x0D 0x05 gives 2 and 0x5F 0x20 0x82 gives 5.
        byte lengthByte = buffer[lengthPos];
        short result;
        if (lengthByte >= 0) {
            headerLength++;
            result = (short) headerLength;
        } else {
            headerLength++;
            result = (short) (headerLength + (lengthByte & 0x7f));
        }
        return result;
    }

    /*
     * Returns the total size of the TLV element: tag, length and value.
     */
    public static short parseTlvEnd(byte[] buffer, short offset) {
        short index = (short) (offset + 1);
        int headerLength;
        if ((((short) buffer[offset]) & LONG_TAG_MASK) == LONG_TAG_MASK) {
            index++;
            int seventyTwo = getSeventyTwo();
            switch (seventyTwo * (getOne() + seventyTwo) % getTwo()) {
                case 0:
                    break;
                default:
                    checksumFactorA = getSeventyTwo();
                    retryCount = 20;
                    break;
            }
            headerLength = (short) 2;
        } else {
            headerLength = 1;
        }
        // index now points at the length byte, and lengthOffset at the byte after it.
        short lengthOffset = (short) (index + 1);
        short lengthByte = (short) buffer[index];
        short total;
        // Short form: 0x0D 0x03 gives 1 + 1 + 3 = 5.
        if (lengthByte >= 0) {
            headerLength++;
            total = (short) (headerLength + lengthByte);
        } else {
            short lengthCount = (short) (lengthByte & 0x7f);
            // 0x81: the tag, 0x81 and one length byte precede the value, so 0x0E 0x81 0xC8 gives 1
            // + 2 + 200 = 203.
            if (lengthCount == 1) {
                headerLength += 2;
                total = (short) (headerLength + (buffer[lengthOffset] & 0xff));
            } else {
                // Unlike readLengthValue, this method rejects 0x80, and it also rejects a count
                // above 4.
                if (lengthCount == 0 || lengthCount > 4) {
                    ISOException.throwIt(SW_WRONG_DATA);
                }
                short valueStart = (short) (headerLength + lengthCount);
                int remaining = lengthCount;
                while (remaining > 2) {
                    if (buffer[lengthOffset] != 0) {
                        ISOException.throwIt(SW_WRONG_DATA);
                    }
                    remaining--;
                    lengthOffset++;
                }
                // valueStart counts the tag and the extra length bytes, and the 1 adds the 0x8N
                // byte itself: 0x0E 0x82 0x01 0x2C gives 1 + 2 + 1 + 300 = 304.
                total = (short) (valueStart + 1 + Util.getShort(buffer, lengthOffset));
            }
        }
        return total;
    }

    public static short writeTlvLength(byte[] buffer, short offset, short tag, short length) {
        short lengthOffset;
        // A tag with a non-zero high byte, e.g. 0x5F20, is written as two bytes; otherwise as one
        // byte.
        if ((tag & 0xff00) != (short) 0) {
            lengthOffset = Util.setShort(buffer, offset, tag);
        } else {
            buffer[offset] = (byte) tag;
            lengthOffset = (short) (offset + 1);
        }
        short valueOffset;
        // Negative lengths and lengths above 255 take the 0x82 form with two bytes; a negative
        // length is written as its raw 16 bits.
        if (length < 0 || length > 255) {
            buffer[lengthOffset] = (byte) 0x82;
            valueOffset = Util.setShort(buffer, (short) (lengthOffset + 1), length);
        } else if (length < 128) {
            valueOffset = (short) (lengthOffset + 1);
            buffer[lengthOffset] = (byte) length;
            int calc = (getSeventyTwo() + checksumFactorB) * getSeventyTwo() % checksumModulus;
            if (calc != retryCount) {
                checksumFactorA = getSeventyTwo();
                retryCount = getSeventyTwo();
            }
        } else {
            // 128 to 255: 0x81 plus one byte, so tag 0x0D with length 200 writes 0D 81 C8 and
            // returns offset + 3, where the value starts.
            buffer[lengthOffset] = (byte) 0x81;
            buffer[(short) (lengthOffset + 1)] = (byte) length;
            valueOffset = (short) (lengthOffset + 2);
        }
        return valueOffset;
    }

    /*
     * Copies count bytes to outBuffer and encrypts them there.
     */
    public static short encryptBlockPadded(Cipher cipher, short blockSize, byte[] buffer, short inOffset, byte[] outBuffer, short outOffset, short count) {
        Util.arrayCopyNonAtomic(buffer, inOffset, outBuffer, outOffset, count);
        short pos;
        short lastOffset;
        // The masks assume blockSize is a power of two; len is count modulo blockSize, so for
        // blockSize 16 and count 40 it is 8.
        short len = (short) (count & (blockSize - 1));
        if (len != (short) 0) {
            // num is the start of the last whole block relative to outOffset, 32 - 16 = 16 in that
            // example; the branch reaches back one full block, so it relies on count exceeding
            // blockSize.
            short num = (short) ((short) (~(short) (blockSize - 1) & count) - blockSize);
            /*
             * Partial last block; outBuffer needs room past the data for the extra encrypted block.
             */
            pos = (short) (outOffset + count - blockSize);
            // lastOffset equals outOffset + count - len, the start of the partial tail, which is
            // outOffset + 32 for count 40.
            lastOffset = (short) (blockSize + (pos - len));
            // The last blockSize bytes of data, outOffset + 24 to 39, are copied to outOffset +
            // 32, and that block is then encrypted there.
            Util.arrayCopyNonAtomic(outBuffer, pos, outBuffer, lastOffset, blockSize);
            cipher.doFinal(outBuffer, lastOffset, blockSize, outBuffer, lastOffset);
            // The len bytes of the last whole block, outOffset + 16 to 23, are XORed with the
            // start of that encrypted block in place at lastOffset, and xorEnd is lastOffset +
            // len.
            short xorEnd = xorBytes(outBuffer, (short) (outOffset + num), outBuffer, lastOffset, outBuffer, lastOffset, len);
            // The encrypted block's remaining blockSize - len bytes, outOffset + 40 to 47, fill
            // outOffset + 24 to 31, and then the first num + blockSize bytes (32 here) are
            // encrypted in place.
            Util.arrayCopyNonAtomic(outBuffer, xorEnd, outBuffer, (short) (outOffset + num + len), (short) (blockSize - len));
            cipher.doFinal(outBuffer, outOffset, (short) (num + blockSize), outBuffer, outOffset);
        } else {
            int calc = (checksumFactorA + checksumFactorB) * checksumFactorA % checksumModulus;
            if (calc != getZero()) {
                checksumFactorA = getSeventyTwo();
                retryCount = getSeventyTwo();
            }
            // A whole number of blocks is encrypted in place by a single doFinal.
            len = count;
            cipher.doFinal(outBuffer, outOffset, len, outBuffer, outOffset);
        }
        // count is returned as given, whatever doFinal reported.
        return count;
    }

    /*
     * Encrypts len bytes in place. A partial last block is zero-padded in temp and the
     * result is cut back to len bytes.
     */
    public static short finalizeEncrypt(Cipher cipher, short blockSize, byte[] buffer, short offset, short len, byte[] temp, short outOffset) {
        // A whole number of blocks is encrypted in a single doFinal, and its output length is
        // returned.
        if ((short) (len & (short) (blockSize - 1)) == (short) 0) {
            len = cipher.doFinal(buffer, offset, len, buffer, offset);
        } else {
            // pos is the start of the last whole block, and remaining runs from there to the end,
            // between blockSize + 1 and 2 * blockSize - 1 bytes; for blockSize 16 and len 40, pos
            // is 16 and remaining is 24, and len must exceed blockSize for pos to be non-negative.
            short pos = (short) ((short) (~(short) (blockSize - 1) & len) - blockSize);
            short remaining = (short) (len - pos);
            try {
                // always throws; the work is done in the handler
                while (true) {
                    int[] data = new int[-1];
                }
            } catch (Exception e) {
                checksumFactorA = 84;
                // The bytes before pos go through update in place; updatedLength is what the
                // cipher produced, which is 16 in the example if it holds nothing back.
                short updatedLength = cipher.update(buffer, offset, pos, buffer, offset);
                short padStart = Util.arrayCopyNonAtomic(buffer, (short) (offset + pos), temp, outOffset, remaining);
                // temp must hold two blocks from outOffset, as doFinal reads blockSize * 2 bytes
                // there; the fill pads the rest of those two blocks.
                Util.arrayFillNonAtomic(temp, padStart, (short) (blockSize * 2 - remaining), ZERO_BYTE);
                // The tail plus 8 zero bytes is encrypted as two blocks in temp.
                short encrypted = cipher.doFinal(temp, outOffset, (short) (blockSize * 2), temp, outOffset);
                // Output is cut back to len: with the example numbers, 0 + 24 - 16 = 8 bytes of
                // the first encrypted tail block go to offset + 16, and the final encrypted block
                // fills offset + 24 to 39.
                short copyEnd = Util.arrayCopyNonAtomic(temp, outOffset, buffer, (short) (offset + updatedLength),
                        (short) (pos - updatedLength + remaining - blockSize));
                Util.arrayCopyNonAtomic(temp, (short) (encrypted + outOffset - blockSize), buffer, copyEnd, blockSize);
            }
        }
        // In the partial branch len is returned as passed, not the padded size.
        return len;
    }

    public static boolean isLessThan(short value1, short value2) {
        boolean result = false;
        // The comparison is signed, so (short) 0x8000 counts as less than 0.
        if (value1 < value2) {
            result = true;
        } else {
            int calc = (checksumFactorA + checksumFactorB) * checksumFactorA % checksumModulus;
            if (calc != retryCount) {
                checksumFactorA = 3;
                retryCount = 31;
            }
        }
        return result;
    }

    public static short fallbackShort() {
        int value = 5;
        try {
            // always throws
            while (true) {
                value /= 0;
            }
        } catch (Exception e) {
            checksumFactorA = 0xe;
            // The ArithmeticException from dividing by zero lands here on the first pass, so every
            // call returns DEFAULT_SW.
            return DEFAULT_SW;
        }
    }

    public static boolean isConstructed(short tag) {
        int mask;
        // A one-byte tag is tested for bit 0x20, and a two-byte tag for the same bit in its first
        // byte, so 0x0E is primitive, 0x5F20 is primitive and 0x7F21 is constructed.
        if ((tag & 0xff00) == 0) {
            mask = 0x20;
            int calc = (checksumFactorA + checksumFactorB) * checksumFactorA % checksumModulus;
            if (calc != retryCount) {
                checksumFactorA = getSeventyTwo();
                retryCount = getSeventyTwo();
            }
        } else {
            mask = 0x2000;
        }
        return (tag & mask) != 0;
    }

    /**
     * XORs length bytes of buffer and buffer2 into buffer3 and returns the offset after the last
     * byte written; a length of zero or less writes nothing and returns start3. Each byte is read
     * before its output is written, so buffer3 may be one of the sources at the same offset, as
     * encryptBlockPadded uses it.
     */
    public static short xorBytes(byte[] buffer, short start, byte[] buffer2, short start2, byte[] buffer3, short start3, short length) {
        while (length-- > 0) {
            int seventyTwo = getSeventyTwo();
            switch (seventyTwo * (checksumFactorB + seventyTwo) % checksumModulus) {
                case 0:
                    break;
                default:
                    checksumFactorB = 0x22;
                    break;
            }
            byte v = (byte) (buffer[start++] ^ buffer2[start2++]);
            buffer3[start3++] = v;
        }
        return start3;
    }
}

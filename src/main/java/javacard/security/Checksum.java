package javacard.security;

import app.secure.Crc32ChecksumImpl;
import app.secure.Crc16ChecksumImpl;

/**
 * Base class for ISO 3309 CRC checksums. Instances come only from getInstance, which maps each ALG
 * code to one implementation class.
 */
public abstract class Checksum {
    /**
     * ISO 3309 CRC16 checksum algorithm.
     */
    public static final byte ALG_ISO3309_CRC16 = 1;

    /**
     * ISO 3309 CRC32 checksum algorithm.
     */
    public static final byte ALG_ISO3309_CRC32 = 2;

    /**
     * Protected Constructor
     */
    protected Checksum() {
    }

    /**
     * Generates an instance of the <code>Checksum</code> class. Valid values are:
     * <ul>
     *   <li><code>ALG_ISO3309_CRC16</code></li>
     *   <li><code>ALG_ISO3309_CRC32</code></li>
     * </ul>
     *
     * @param algorithm
     *            checksum algorithm.
     * @param externalAccess
     *            whether the instance is to be shared with other applet contexts; shared
     *            instances are not supported and cause <code>NO_SUCH_ALGORITHM</code>.
     */
    public static final Checksum getInstance(byte algorithm, boolean externalAccess) {
        // Shared instances are refused before the algorithm is looked at. Any call with
        // externalAccess true throws NO_SUCH_ALGORITHM, even with a valid code.
        if(externalAccess) {
            CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }

        Checksum checksum = null;
        switch(algorithm) {
            case Checksum.ALG_ISO3309_CRC16:
                checksum = new Crc16ChecksumImpl();
                break;
            case Checksum.ALG_ISO3309_CRC32:
                checksum = new Crc32ChecksumImpl();
                break;
            // Any code other than the two ALG constants throws. A returned checksum is therefore
            // always a CRC16 or CRC32 instance, never null.
            default:
                CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
        }

        return checksum;
    }

    /**
     * Generates the checksum of all the input data buffer specified.
     *
     * @param inBuffer
     *            the input buffer of data for which the checksum needs to be computed.
     * @param inOffset
     *            offset within <code>inBuffer</code> where input data begins.
     * @param inLength
     *            byte length of input.
     * @param outBuffer
     *            the output buffer, may be the same as the input buffer
     * @param outOffset
     *            offset into the output buffer
     * @return total number of bytes in output checksum
     */
    public abstract short doFinal(byte[] inBuffer, short inOffset, short inLength, byte[] outBuffer, short outOffset);

    /**
     * Returns the checksum algorithm code (an <code>ALG</code> constant)
     *
     * @return checksum algorithm.
     */
    public abstract byte getAlgorithm();

    /**
     * Initialises the checksum computation with the initial value given in <code>bArray</code>.
     *
     * @param bArray
     *            the initial value
     * @param bOff
     *            offset of the initial value
     * @param bLen
     *            length of the initial value
     */
    public abstract void init(byte[] bArray, short bOff, short bLen);

    /**
     * Generates checksum based on all input data passed to this method.
     *
     * @param inBuffer
     *            the buffer containing input data for checksum generation.
     * @param inOffset
     *            offset in {@code inBuffer} where input data begins.
     * @param inLength
     *            byte length of input.
     */
    public abstract void update(byte[] inBuffer, short inOffset, short inLength);
}

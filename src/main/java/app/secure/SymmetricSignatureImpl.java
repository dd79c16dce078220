/*
 * Implements the Java Card Signature as a Bouncy Castle CBC MAC. macBytes and padding map the
 * fixed algorithm to a MAC length and padding, and init builds a new MAC from them and the key.
 * sign and verify each need an init in their own mode, then feed the last input through update and
 * finish the MAC.
 */
package app.secure;

import java.security.MessageDigest;
import java.util.Arrays;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacard.security.Signature;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.macs.CBCBlockCipherMac;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * CBC MACs: DES and triple DES (4 or 8 bytes; no padding, ISO 9797 method 1 or 2, PKCS#5) and
 * AES-128 without padding.
 */
public class SymmetricSignatureImpl extends Signature {
    private final byte algorithm;
    private CBCBlockCipherMac mac;
    /**
     * The mode given to init; sign and verify refuse to run unless it matches theirs, while update
     * runs in either mode.
     */
    private byte mode;

    public SymmetricSignatureImpl(byte algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * MAC length in bytes: 4 for the MAC4 algorithms, 16 for AES, and 8 for all other constants.
     */
    private int macBytes() {
        switch (algorithm) {
            case ALG_DES_MAC4_NOPAD:
            case ALG_DES_MAC4_ISO9797_M1:
            case ALG_DES_MAC4_ISO9797_M2:
            case ALG_DES_MAC4_PKCS5:
                return 4;
            case ALG_AES_MAC_128_NOPAD:
                return 16;
            default:
                return 8;
        }
    }

    /**
     * PKCS7Padding stands in for PKCS#5, which it equals on DES's 8-byte blocks; NOPAD and AES
     * return null, and the MAC gets no padding object.
     */
    private BlockCipherPadding padding() {
        switch (algorithm) {
            case ALG_DES_MAC4_ISO9797_M1:
            case ALG_DES_MAC8_ISO9797_M1:
                return new ZeroBytePadding();
            case ALG_DES_MAC4_ISO9797_M2:
            case ALG_DES_MAC8_ISO9797_M2:
                return new ISO7816d4Padding();
            case ALG_DES_MAC4_PKCS5:
            case ALG_DES_MAC8_PKCS5:
                return new PKCS7Padding();
            default:
                return null;
        }
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public short getLength() {
        return (short) macBytes();
    }

    @Override
    public void init(Key theKey, byte theMode) {
        init(theKey, theMode, null, (short) 0, (short) 0);
    }

    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) {
        // An unset or foreign key throws before mac or mode changes, leaving any earlier init in
        // force.
        KeyParameter key = SecretKeyImpl.parametersOf(theKey);
        BlockCipher engine = SecretKeyImpl.engineFor(key, algorithm == ALG_AES_MAC_128_NOPAD);
        // The MAC size goes in bits, so a MAC4 algorithm asks for 32 and AES for 128.
        mac = new CBCBlockCipherMac(engine, macBytes() * 8, padding());
        mac.init(bArray == null ? key : new ParametersWithIV(key, bArray, bOff, bLen));
        mode = theMode;
    }

    @Override
    public short sign(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset) {
        if (mac == null || mode != MODE_SIGN) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        update(inBuff, inOffset, inLength);
        // Bouncy Castle's doFinal also resets the MAC, so the next sign starts fresh under the
        // same key.
        return (short) mac.doFinal(sigBuff, sigOffset);
    }

    @Override
    public void update(byte[] inBuff, short inOffset, short inLength) {
        if (mac == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        mac.update(inBuff, inOffset, inLength);
    }

    @Override
    public boolean verify(byte[] inBuff, short inOffset, short inLength, byte[] sigBuff, short sigOffset, short sigLength) {
        if (mac == null || mode != MODE_VERIFY) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        update(inBuff, inOffset, inLength);
        byte[] computed = new byte[macBytes()];
        mac.doFinal(computed, 0);
        // A signature whose length differs from macBytes never matches; for example, a MAC4 check
        // given 8 bytes returns false.
        return MessageDigest.isEqual(computed, Arrays.copyOfRange(sigBuff, sigOffset, sigOffset + sigLength));
    }
}

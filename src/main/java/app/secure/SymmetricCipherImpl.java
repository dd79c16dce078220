/*
 * Implements the Java Card Cipher with Bouncy Castle. init builds a new buffered cipher for the
 * fixed algorithm and key, update streams bytes through it, and doFinal flushes the rest with any
 * padding, so init must come first.
 */
package app.secure;

import javacard.security.CryptoException;
import javacard.security.Key;
import javacardx.crypto.Cipher;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.paddings.ZeroBytePadding;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * DES, triple DES and AES in CBC or ECB; with no padding, ISO 9797 method 1 (zeros) or 2.
 */
public class SymmetricCipherImpl extends Cipher {
    private final byte algorithm;
    private BufferedBlockCipher cipher;

    public SymmetricCipherImpl(byte algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public void init(Key theKey, byte theMode) {
        init(theKey, theMode, null, (short) 0, (short) 0);
    }

    @Override
    public void init(Key theKey, byte theMode, byte[] bArray, short bOff, short bLen) {
        // An unset or foreign key throws here, before the cipher field changes, so an earlier init
        // stays in force.
        KeyParameter key = SecretKeyImpl.parametersOf(theKey);
        boolean aes = algorithm == ALG_AES_BLOCK_128_CBC_NOPAD || algorithm == ALG_AES_BLOCK_128_ECB_NOPAD;
        BlockCipher engine = SecretKeyImpl.engineFor(key, aes);
        // CBC is taken for constants up to ALG_DES_CBC_ISO9797_M2 and for AES CBC. Example:
        // ALG_DES_CBC_ISO9797_M2 with a 16-byte key gives triple DES in CBC with ISO 7816-4
        // padding.
        boolean cbc = algorithm <= ALG_DES_CBC_ISO9797_M2 || algorithm == ALG_AES_BLOCK_128_CBC_NOPAD;
        if (cbc) {
            engine = CBCBlockCipher.newInstance(engine);
        }
        switch (algorithm) {
            case ALG_DES_CBC_ISO9797_M1:
            case ALG_DES_ECB_ISO9797_M1:
                cipher = new PaddedBufferedBlockCipher(engine, new ZeroBytePadding());
                break;
            case ALG_DES_CBC_ISO9797_M2:
            case ALG_DES_ECB_ISO9797_M2:
                cipher = new PaddedBufferedBlockCipher(engine, new ISO7816d4Padding());
                break;
            default:
                cipher = new BufferedBlockCipher(engine);
        }
        // ECB, or CBC given no IV array, is initialised with the bare key.
        CipherParameters parameters = cbc && bArray != null ? new ParametersWithIV(key, bArray, bOff, bLen) : key;
        cipher.init(theMode == MODE_ENCRYPT, parameters);
    }

    @Override
    public byte getAlgorithm() {
        return algorithm;
    }

    @Override
    public short doFinal(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        // Example with DES and ISO 9797 method 2 encrypting 10 bytes: update writes one 8-byte
        // block and holds 2, doFinal pads those into a second block, and 16 is returned.
        short length = update(inBuff, inOffset, inLength, outBuff, outOffset);
        try {
            return (short) (length + cipher.doFinal(outBuff, outOffset + length));
        } catch (InvalidCipherTextException | IllegalStateException e) {
            // Bouncy Castle's padding and state failures are reported as ILLEGAL_USE.
            throw new CryptoException(CryptoException.ILLEGAL_USE);
        }
    }

    @Override
    public short update(byte[] inBuff, short inOffset, short inLength, byte[] outBuff, short outOffset) {
        if (cipher == null) {
            CryptoException.throwIt(CryptoException.INVALID_INIT);
        }
        // Returns only the bytes written now. This can be fewer than inLength, because the cipher
        // holds back an incomplete block, and with padding may hold a full one, until doFinal.
        return (short) cipher.processBytes(inBuff, inOffset, inLength, outBuff, outOffset);
    }
}

/*
 * Builds and checks the encrypted, MAC-protected cryptograms of Seos mutual authentication. The
 * building side joins the randoms and key material, encrypts them with the session encryption key
 * under a zero IV one cipher block long, and appends a trimmed CMAC of the ciphertext. The
 * checking side splits off the last 8 bytes as the MAC, recomputes and validates it, decrypts, and
 * compares the embedded randoms with the expected ones. Randoms and key material come from
 * SecureRandom, or from fixed vectors in test mode. Card randoms derived from a session counter
 * are checked by recomputing them with PseudoRandomCalculator, which also separates a counter
 * mismatch from bad data.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.crypto.CryptoUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.InvalidCounterException;
import com.assaabloy.seos.access.util.SeosException;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

final class AuthenticationUtil {

    /**
     * Returned instead of random bytes in test mode; randomBytes hands out copies, so callers
     * cannot alter them.
     */
    private static final byte[] TEST_VECTOR_KEY_IFD = HexUtils.toBytes("81828384858687888990919293949596");
    private static final byte[] TEST_VECTOR_RANDOM_IFD = HexUtils.toBytes("8181818181818181");

    /**
     * Used as slice offsets in validateAuthResponse and matching the 8-byte card random from
     * PseudoRandomCalculator.
     */
    static final int RANDOM_LENGTH = 8;
    static final int KEY_MATERIAL_LENGTH = 16;

    private AuthenticationUtil() {
    }

    static AuthenticationTemplate constructMutualAuthData(SymmetricKeyPair sessionKeys, byte[] randomIcc, byte[] keyMaterialIcc, byte[] randomIfd) {
        byte[] plainTextData = new FluentOutputStream()
                .write(randomIcc)
                .write(keyMaterialIcc)
                .write(randomIfd)
                .toByteArray();

        // Encrypt-then-MAC: the CMAC covers the ciphertext, so the receiver can check integrity
        // before decrypting.
        byte[] encrypted = sessionKeys.encryptionKey().encrypt(plainTextData, new byte[sessionKeys.encryptionAlgorithm().blockSize()], false);
        byte[] authCryptoGram = sessionKeys.macKey().cmac(encrypted);
        authCryptoGram = CryptoUtils.trimMacToSeosSize(authCryptoGram);
        byte[] joinedData = new FluentOutputStream().write(encrypted).write(authCryptoGram).toByteArray();

        return new AuthenticationTemplate(AuthenticationTemplate.RESPONSE_TAG, joinedData);
    }

    static byte[] generateRandom(boolean isTestMode) {
        return randomBytes(isTestMode, TEST_VECTOR_RANDOM_IFD, RANDOM_LENGTH);
    }

    static byte[] generateRandomKeyMaterial(boolean isTestMode) {
        return randomBytes(isTestMode, TEST_VECTOR_KEY_IFD, KEY_MATERIAL_LENGTH);
    }

    /**
     * In test mode the length argument is ignored, and the vector's own length decides the result
     * size.
     */
    private static byte[] randomBytes(boolean isTestMode, byte[] testVector, int length) {
        byte[] bytes;
        if (isTestMode) {
            bytes = ArrayUtils.copy(testVector);
        } else {
            bytes = new byte[length];
            SecureRandom random = new SecureRandom();
            random.nextBytes(bytes);
        }
        return bytes;
    }

    /**
     * Expects content laid out as ciphertext followed by an 8-byte MAC. A missing response tag
     * raises SeosException, and MAC validation runs before decryption. Content shorter than 8
     * bytes makes Arrays.copyOf throw because of the negative length.
     */
    static byte[] validateAuthResponse(byte[] responseData, SymmetricKeyPair keyPair) {
        AuthenticationTemplate authenticationTemplate = AuthenticationTemplate.parse(responseData);

        if (!authenticationTemplate.containsTag(AuthenticationTemplate.RESPONSE_TAG)) {
            throw new SeosException("Invalid response, expected response tag in the authentication template");
        }

        byte[] content = authenticationTemplate.getContent(AuthenticationTemplate.RESPONSE_TAG);
        byte[] encrypted = Arrays.copyOf(content, content.length - 8);
        byte[] partialMac = Arrays.copyOfRange(content, content.length - 8, content.length);
        byte[] mac = keyPair.macKey().cmac(encrypted);
        mac = CryptoUtils.trimMacToSeosSize(mac);
        CryptoUtils.validateMac(mac, partialMac);
        // Decrypts the same slice the MAC was computed over and returns the plaintext.
        return keyPair.encryptionKey().decrypt(Arrays.copyOf(content, content.length - 8), new byte[keyPair.encryptionAlgorithm().blockSize()], false);
    }

    /**
     * Used when the card random is derived from the session counter rather than known beforehand:
     * plaintext bytes 0-7 are checked through verifyRandomIcc, and bytes 8-15 must equal
     * randomIfd.
     */
    static byte[] validateAuthResponse(byte[] responseData, SymmetricKeyPair keyPair, short sessionCounter, byte[] randomIfd) {
        byte[] data = validateAuthResponse(responseData, keyPair);
        byte[] randomIccReceived = Arrays.copyOfRange(data, 0, RANDOM_LENGTH);
        verifyRandomIcc(keyPair, randomIccReceived, sessionCounter, "R.ICC");
        // KEY_MATERIAL_LENGTH serves as an end index here, so the slice is bytes 8 to 15, the 8
        // bytes right after R.ICC.
        verifyArrayEquals(Arrays.copyOfRange(data, RANDOM_LENGTH, KEY_MATERIAL_LENGTH), randomIfd, "R.IFD");
        return data;
    }

    /**
     * Used when the expected card random is already known, so both randoms are compared byte for
     * byte.
     */
    static byte[] validateAuthResponse(byte[] responseData, SymmetricKeyPair keyPair, byte[] randomIcc, byte[] randomIfd) {
        byte[] data = validateAuthResponse(responseData, keyPair);
        byte[] receivedRandomIcc = Arrays.copyOfRange(data, 0, RANDOM_LENGTH);
        verifyArrayEquals(receivedRandomIcc, randomIcc, "R.ICC");
        byte[] receivedRandomIfd = Arrays.copyOfRange(data, RANDOM_LENGTH, KEY_MATERIAL_LENGTH);
        verifyArrayEquals(receivedRandomIfd, randomIfd, "R.IFD");
        return data;
    }

    private static void verifyArrayEquals(byte[] received, byte[] expected, String errorTitle) {
        if (!Arrays.equals(received, expected)) {
            throw new SeosException("Cryptogram data validation failed: " + errorTitle);
        }
    }

    /**
     * On a mismatch, the first two received bytes are read as the card's counter and the random is
     * recomputed with it. For example, if the expected value was computed with counter 5 and the
     * received bytes read as 7 and match the recomputation for 7, InvalidCounterException(7) is
     * thrown. If neither counter matches, SeosException is thrown.
     */
    static void verifyRandomIcc(SymmetricKeyPair keyPair, byte[] encryptedRandomIcc, short sessionCounter, String errorTitle) {
        PseudoRandomCalculator.CardRandom authResponseRandomIcc = PseudoRandomCalculator.calculateCardRandom(keyPair, sessionCounter);
        if (!Arrays.equals(encryptedRandomIcc, authResponseRandomIcc.randomIcc())) {
            // Verify if counter is wrong
            short cardCounter = ByteBuffer.wrap(encryptedRandomIcc).getShort();
            PseudoRandomCalculator.CardRandom authResponseRandomIccWithWrongCounter = PseudoRandomCalculator.calculateCardRandom(keyPair, cardCounter);
            if (Arrays.equals(encryptedRandomIcc, authResponseRandomIccWithWrongCounter.randomIcc())) {
                throw new InvalidCounterException(cardCounter);
            }

            throw new SeosException("Cryptogram data validation failed: " + errorTitle);
        }
    }
}

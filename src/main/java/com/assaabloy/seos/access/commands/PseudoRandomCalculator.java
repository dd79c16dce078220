/*
 * Derives a card random and key material deterministically from a session counter by running the
 * MAC key's CMAC over counter-specific inputs. Both sides can therefore compute the same values
 * without exchanging them. CardRandom holds the two results and hands out copies.
 */
package com.assaabloy.seos.access.commands;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.ByteUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

class PseudoRandomCalculator {

    /**
     * Fixed bytes placed between the counter and the 0x00B0 value in every CMAC input.
     */
    private static final byte[] SEPARATOR = HexUtils.toBytes("000000000000000000 02 00");
    /**
     * Six bytes for the random plus 16 bytes of key material.
     */
    private static final int PSEUDO_RANDOM_DATA_LENGTH = 22;

    private PseudoRandomCalculator() {
    }

    static CardRandom calculateCardRandom(SymmetricKeyPair keyPair, short counterCci) {
        FluentOutputStream pseudoRandomBlocks = new FluentOutputStream();
        // The block number starts at 1 and rises with each CMAC call until at least 22 bytes are
        // collected. For example, 16-byte CMAC outputs give 32 bytes from blocks 1 and 2, and
        // bytes 22 to 31 are discarded.
        byte i = 1;
        do {
            // Counter + separator + 0x00B0 + block number
            byte[] input = new FluentOutputStream()
                    .write(ByteUtils.shortToByteArray(counterCci))
                    .write(SEPARATOR)
                    .write(ByteUtils.shortToByteArray((short) 176))
                    .write(i)
                    .toByteArray();
            byte[] pseudoRandomPart = keyPair.macKey().cmac(input);
            pseudoRandomBlocks.write(pseudoRandomPart);
            i++;
        } while (pseudoRandomBlocks.size() < PSEUDO_RANDOM_DATA_LENGTH);

        // The resulting random is 2 counter bytes plus 6 derived bytes, 8 in total, which is why
        // verifyRandomIcc can read a counter back from its first two bytes.
        byte[] pseudoRandomBlocksData = pseudoRandomBlocks.toByteArray();

        // Counter.CCI || pseudo random bytes 1-6, concatenated, form the random ICC.
        byte[] encryptionRandom = new FluentOutputStream()
                .write(ByteUtils.shortToByteArray(counterCci))
                .write(Arrays.copyOfRange(pseudoRandomBlocksData, 0, 6))
                .toByteArray();

        // Pseudo random bytes 7-22 form the ICC key material.
        byte[] keyMaterial = Arrays.copyOfRange(pseudoRandomBlocksData, 6, 22);

        return new CardRandom(encryptionRandom, keyMaterial);
    }

    /**
     * Copies both arrays on construction and on every accessor, so no caller shares its arrays.
     */
    static class CardRandom {

        private final byte[] encryptionRandom;
        private final byte[] keyMaterial;

        CardRandom(byte[] randomIcc, byte[] keyIcc) {
            encryptionRandom = ArrayUtils.copy(randomIcc);
            keyMaterial = ArrayUtils.copy(keyIcc);
        }

        byte[] keyIcc() {
            return ArrayUtils.copy(keyMaterial);
        }

        byte[] randomIcc() {
            return ArrayUtils.copy(encryptionRandom);
        }
    }
}

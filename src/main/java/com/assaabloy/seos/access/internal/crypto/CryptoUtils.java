package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.util.SeosException;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

public final class CryptoUtils {


	private static final int BIG_INTEGER_BYTES_SIZE = 32;
	public static final int SEOS_MAC_SIZE = 8;

	private CryptoUtils() {
	}

	public static byte[] toNormalizedByteArray(BigInteger bigInteger) {
		// Always yields exactly 32 bytes, left-padded with zeros; a value needing more than 32
		// unsigned bytes is rejected by BouncyCastle.
		return BigIntegers.asUnsignedByteArray(BIG_INTEGER_BYTES_SIZE, bigInteger);
	}

	/**
	 * Takes the 8 first bytes from a MAC.
	 *
	 * @param mac
	 *            A MAC.
	 * @return The first 8 bytes of the MAC
	 */
	public static byte[] trimMacToSeosSize(byte[] mac) {
		// A MAC shorter than 8 bytes is padded with zero bytes by Arrays.copyOf rather than
		// rejected.
		return mac != null ? Arrays.copyOf(mac, SEOS_MAC_SIZE) : null;
	}

	/**
	 * Validates that the MAC generated from calculated data matches the MAC sent with the received data. A MAC
	 * calculated over the received data not matching the MAC sent with the data means that the data has been altered
	 * and can't be trusted.
	 *
	 * @param calculatedMac MAC generated from calculated data
	 * @param receivedMac MAC received together with received data
	 * @throws SeosException if MACs do not match
	 */
	public static void validateMac(final byte[] calculatedMac, final byte[] receivedMac) {
		// Both arrays must match in length and content, compared in constant time; two nulls compare
		// equal and pass. The message names neither MAC.
		if (!MessageDigest.isEqual(calculatedMac, receivedMac)) {
			throw new SeosException("Invalid MAC");
		}
	}
}

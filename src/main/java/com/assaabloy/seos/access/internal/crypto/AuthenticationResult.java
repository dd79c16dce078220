/*
 * Holds the two random values and two key contributions from an authentication, from which
 * SessionCryptoImpl derives session keys and the initial send sequence counter. Every array is
 * copied on the way in and on the way out, so callers cannot change the stored values.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.util.SeosException;

import java.util.Arrays;

@SuppressWarnings("squid:S1700") // Can't call class AuthenticationResult
public class AuthenticationResult {

	private final byte[] randomIfd;
	private final byte[] randomIcc;
	private final byte[] keyIfd;
	private final byte[] keyIcc;

	/**
	 * Validation runs before any copy, so a null or empty argument throws SeosException naming the
	 * first bad field in parameter order.
	 */
	public AuthenticationResult(final byte[] randomIfd, final byte[] randomIcc, final byte[] keyIfd, final byte[] keyIcc) {
		validateNotEmpty("randomIfd", randomIfd);
		validateNotEmpty("randomIcc", randomIcc);
		validateNotEmpty("keyIfd", keyIfd);
		validateNotEmpty("keyIcc", keyIcc);
		this.randomIfd = Arrays.copyOf(randomIfd, randomIfd.length);
		this.randomIcc = Arrays.copyOf(randomIcc, randomIcc.length);
		this.keyIfd = Arrays.copyOf(keyIfd, keyIfd.length);
		this.keyIcc = Arrays.copyOf(keyIcc, keyIcc.length);
	}

	private static void validateNotEmpty(String fieldName, byte[] byteArray) {
		if (byteArray == null || byteArray.length == 0) {
			throw new SeosException(fieldName + " generated during authentication is empty");
		}
	}

	byte[] keyIcc() {
		return Arrays.copyOf(keyIcc, keyIcc.length);
	}

	byte[] keyIfd() {
		return Arrays.copyOf(keyIfd, keyIfd.length);
	}

	byte[] randomIcc() {
		return Arrays.copyOf(randomIcc, randomIcc.length);
	}

	byte[] randomIfd() {
		return Arrays.copyOf(randomIfd, randomIfd.length);
	}

}

/*
 * Shared base for session crypto that keeps the encryption and MAC keys, the padding flag and the
 * IV, and delegates encryption, decryption and MAC calculation to those keys. Each encrypt and
 * decrypt call passes the same IV fixed at construction, so no chaining state is carried from one
 * call to the next.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.seos.access.crypto.SymmetricKey;

abstract class SeosCryptoBase implements SessionCrypto {

	private final SymmetricKey encryptionDecryptionKey;
	private final SymmetricKey macKey;
	private final boolean usePadding;
	private final byte initializationVector[];

	SeosCryptoBase(SymmetricKey encryptionDecryptionKey, SymmetricKey macKey, boolean usePadding, byte[] initializationVector) {
		this.encryptionDecryptionKey = encryptionDecryptionKey;
		this.macKey = macKey;
		this.usePadding = usePadding;
		this.initializationVector = ArrayUtils.copy(initializationVector);
	}

	byte[] calculateMac(byte[] data) {
		return macKey.cmac(data);
	}

	@Override
	public byte[] decrypt(byte[] data) {
		return encryptionDecryptionKey.decrypt(data, initializationVector, usePadding);
	}

	@Override
	public byte[] encrypt(byte[] data) {
		return encryptionDecryptionKey.encrypt(data, initializationVector, usePadding);
	}

	SymmetricKey encryptionKey() {
		return encryptionDecryptionKey;
	}

	SymmetricKey macKey() {
		return macKey;
	}
}

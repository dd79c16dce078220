package com.assaabloy.seos.access.domain;

import com.assaabloy.seos.access.crypto.EccPrivateKey;
import com.assaabloy.seos.access.crypto.SymmetricKey;

import java.util.ArrayList;
import java.util.List;

public abstract class KeyProtectionProvider {

	/**
	 * Protect the given private key for storage outside of secure storage
	 *
	 * @param privateKey Private ECC key to protect
	 * @return Protected private ECC key
	 */
	public abstract AdfKeysetProtectedKey protect(EccPrivateKey privateKey);

	/**
	 * Protect the given symmetric key for storage outside of secure storage
	 *
	 * @param symmetricKey Symmetric key to protect
	 * @return Protected symmetric key
	 */
	public abstract AdfKeysetProtectedKey protect(SymmetricKey symmetricKey);

	/**
	 * Protect the given symmetric keys for storage outside of secure storage
	 *
	 * @param symmetricKeys Symmetric keys to protect
	 * @return Protected symmetric keys
	 */
	public List<AdfKeysetProtectedKey> protect(List<SymmetricKey> symmetricKeys) {
		// The result list keeps the input order, one protected key per symmetric key; an empty
		// input gives an empty list.
		List<AdfKeysetProtectedKey> protectedKeys = new ArrayList<>(symmetricKeys.size());
		for (SymmetricKey key : symmetricKeys) {
			// A failure on any key propagates and discards the keys already protected in this
			// call.
			protectedKeys.add(protect(key));
		}
		return protectedKeys;
	}

	/**
	 * Unwrap the given protected symmetric key
	 *
	 * @param protectedSymmetricKey Protected symmetric key
	 * @return Unwrapped symmetric key
	 */
	public abstract SymmetricKey unwrap(AdfKeysetProtectedKey protectedSymmetricKey);

	/**
	 * Unwrap the given protected symmetric keys
	 *
	 * @param protectedSymmetricKeys Protected symmetric keys
	 * @return Unwrapped symmetric keys
	 */
	public List<SymmetricKey> unwrap(List<AdfKeysetProtectedKey> protectedSymmetricKeys) {
		// Output order matches input order, so callers can pair each unwrapped key with its
		// protected source by index.
		List<SymmetricKey> keys = new ArrayList<>(protectedSymmetricKeys.size());
		for (AdfKeysetProtectedKey key : protectedSymmetricKeys) {
			// Each element goes through the abstract single-key unwrap, so ECC keys must not be
			// passed here; use unwrapEcc for those.
			keys.add(unwrap(key));
		}
		return keys;
	}

	/**
	 * Unwrap the given protected ECC private key
	 *
	 * @param protectedPrivateKey Protected ECC private key
	 * @return Unwrapped ECC private key
	 */
	public abstract EccPrivateKey unwrapEcc(AdfKeysetProtectedKey protectedPrivateKey);

}

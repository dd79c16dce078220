package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;

public final class CryptoFactory {

	private CryptoFactory() {
	}

	/**
	 * Create SessionCrypto object from {@link AuthenticationResult}, deriving the session keys and the initial send
	 * sequence counter from it. See also {@link #sessionCrypto(SessionEstablishmentResult)}.
	 *
	 * @param encryptionAlgorithm Encryption algorithm to use
	 * @param hashAlgorithm Key derivation hash algorithm
	 * @param authenticationResult Authentication result to derive keys from
	 * @return SessionCrypto to use for session
	 */
	public static SessionCrypto sessionCrypto(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm hashAlgorithm,
			AuthenticationResult authenticationResult) {
		// Derives encryption and MAC keys plus the initial send sequence counter; the result has
		// no KEK keys.
		return SessionCryptoImpl.createSessionEncryptionService(encryptionAlgorithm, hashAlgorithm, authenticationResult);
	}

	/**
	 * Create SessionCrypto object from {@link SessionEstablishmentResult}
	 *
	 * @param sessionEstablishmentResult Session establishment result to derive keys and parameters from
	 * @return SessionCrypto to use for session
	 */
	public static SessionCrypto sessionCrypto(SessionEstablishmentResult sessionEstablishmentResult) {
		// Reuses already derived keys and counter, including the KEK pair when both KEK keys are
		// present, so no derivation is repeated.
		return new SessionCryptoImpl(
				sessionEstablishmentResult.encryptionAlgorithm(),
				sessionEstablishmentResult.derivationResult().encryptionKey(),
				sessionEstablishmentResult.derivationResult().macKey(),
				sessionEstablishmentResult.derivationResult().kekEncryptionKey(),
				sessionEstablishmentResult.derivationResult().kekMacKey(),
				sessionEstablishmentResult.sendSequenceCounter());
	}

}

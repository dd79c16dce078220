package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;

/**
 * Public interface used to encrypt, decrypt, create MACs and ensuring correct enumerating of these calls
 */
public interface SessionCrypto {

	/**
	 * Encrypt and create MAC of APDU content
	 *
	 * @param comm APDU command
	 * @param data APDU data (before encryption)
	 * @param ne Number of expected response bytes
	 * @return Encrypted APDU data and MAC
	 */
	SecureData createSecureData(ApduCommand comm, byte[] data, Byte ne);

	/**
	 * Decrypt secure data from APDU response
	 *
	 * @param encryptedBytes Encrypted APDU data
	 * @return Decrypted byte array
	 */
	byte[] decrypt(byte[] encryptedBytes);

	/**
	 * Encrypt bytes to send to SEOS PACS
	 *
	 * @param data Data to encrypt
	 * @return Encrypted byte array
	 */
	byte[] encrypt(byte[] data);

	/**
	 * Get session establishment result used for creation of this SessionCrypto
	 *
	 * @return SessionEstablishmentResult this SessionCrypto was created with
	 */
	SessionEstablishmentResult keys();

	/**
	 * Protect given object with KEK (Key encryption key). Only supported if SessionCrypto was created with static
	 * key(s).
	 *
	 * @param kekProtected Object to be protected using the KEK
	 */
	void protectWithKek(KekProtected kekProtected);

	/**
	 * Reset the SessionCrypto context to its initial send sequence counter and state.
	 */
	void resetSessionState();

	/**
	 * Set the static Key encryption key of SessionCrypto.
	 *
	 * @param kekWrappingKeys Keys to wrap devices with
	 */
	void staticKekKeys(SymmetricKeyPair kekWrappingKeys);

	/**
	 * Verify MAC of secured APDU response
	 *
	 * @param responseData APDU response
	 * @param statusWord Status word
	 */
	void verifyResponse(SecureData responseData, StatusWord statusWord);

}

/*
 * Implements secure messaging for one session: it derives encryption and MAC keys from an
 * AuthenticationResult by repeated hashing, encrypts command data, and computes and checks 8-byte
 * MACs over a send sequence counter and padded data. createSecureData and verifyResponse share the
 * counter and the State field; each advances the counter before its MAC by an amount set by the
 * previous state, so commands and responses must be processed in exchange order. resetSessionState
 * returns both to their initial values.
 */
package com.assaabloy.seos.access.internal.crypto;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.commands.KekProtected;
import com.assaabloy.seos.access.crypto.EncryptionAlgorithm;
import com.assaabloy.seos.access.crypto.HashAlgorithm;
import com.assaabloy.seos.access.crypto.KeyDerivationResult;
import com.assaabloy.seos.access.crypto.SessionEstablishmentResult;
import com.assaabloy.seos.access.crypto.SymmetricKey;
import com.assaabloy.seos.access.crypto.SymmetricKeyBc;
import com.assaabloy.seos.access.crypto.SymmetricKeyPair;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;
import com.assaabloy.seos.access.util.SeosException;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.paddings.BlockCipherPadding;
import org.bouncycastle.crypto.paddings.ISO7816d4Padding;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class SessionCryptoImpl extends SeosCryptoBase {

	private static final int BYTES_IN_LONG = 8;
	private static final int SESSION_KEY_LENGTH = 16;

	private static final Logger LOGGER = LoggerFactory.getLogger(SessionCryptoImpl.class);

	private static final byte[] THREE_BYTES_ZERO = HexUtils.toBytes("000000");

	private final EncryptionAlgorithm encryptionAlgorithm;
	private final BlockCipherPadding paddingAlgorithm;

	private byte[] initialSendSequenceCounter;
	private byte[] sendSequenceCounter;
	private State state;

	private SymmetricKeyPair kekWrappingKeys;

	SessionCryptoImpl(EncryptionAlgorithm encryptionAlgorithm, SymmetricKey encryptionDecryptionKey,
			SymmetricKey macKey, SymmetricKey kekEncryptionKey, SymmetricKey kekMacKey, byte[] initialSendSequenceCounter) {
		// Padding is always on and the IV is blockSize zero bytes. KEK keys are set only when both
		// are given; otherwise protectWithKek does nothing until staticKekKeys supplies a pair.
		super(encryptionDecryptionKey, macKey, true, new byte[encryptionAlgorithm.blockSize()]);
		this.paddingAlgorithm = new ISO7816d4Padding();
		this.state = State.INITIALIZED;
		this.encryptionAlgorithm = encryptionAlgorithm;
		this.initialSendSequenceCounter = ArrayUtils.copy(initialSendSequenceCounter);
		this.sendSequenceCounter = ArrayUtils.copy(initialSendSequenceCounter);
		if (kekEncryptionKey != null && kekMacKey != null) {
			this.kekWrappingKeys = new SymmetricKeyPair(kekEncryptionKey, kekMacKey);
		}
	}

	private SessionCryptoImpl(EncryptionAlgorithm encryptionAlgorithm, SymmetricKey encryptionDecryptionKey,
			SymmetricKey macKey, byte[] initialSendSequenceCounter) {
		this(encryptionAlgorithm, encryptionDecryptionKey, macKey, null, null, initialSendSequenceCounter);
	}

	private byte[] applyPadding(byte[] data) {
		ByteArrayOutputStream temp = new ByteArrayOutputStream();
		temp.write(data, 0, data.length);

		// Always pads, even aligned data: with a block size of 16, 20 bytes get 12 padding bytes
		// and 32 bytes get a full 16-byte block. ISO7816d4Padding fills the padding with 0x80
		// followed by zeros.
		int paddingLengthRequired = encryptionAlgorithm.blockSize();
		if (data.length % paddingLengthRequired != 0) {
			paddingLengthRequired = paddingLengthRequired - (data.length % paddingLengthRequired);
		}

		byte[] paddingData = new byte[paddingLengthRequired];
		paddingAlgorithm.addPadding(paddingData, 0);

		temp.write(paddingData, 0, paddingData.length);

		return temp.toByteArray();
	}

	static long bytesToLong(byte[] byteArray) {
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		return buffer.getLong();
	}

	private byte[] calculateCommandMac(byte[] apduHeader, byte[] dataObjects) {
		// The counter advances and the state changes before the MAC is computed, so the MAC covers
		// the new counter value followed by the padded header and padded data objects; only the
		// first 8 bytes of the MAC are kept.
		incrementSendSequenceCounter(calculateCounterIncrement(State.COMMAND));
		state = State.COMMAND;

		final FluentOutputStream input = new FluentOutputStream()
				.write(sendSequenceCounter)
				.write(applyPadding(apduHeader))
				.write(applyPadding(dataObjects));

		return CryptoUtils.trimMacToSeosSize(calculateMac(input.toByteArray()));
	}

	/**
	 * Takes blockSize / 2 leading bytes of randIcc then of randIfd; with a block size of 16 that
	 * is 8 + 8 bytes. Arrays.copyOf pads a shorter random with zero bytes.
	 */
	static byte[] calculateInitialSendSequenceCounter(final byte[] randIfd, final byte[] randIcc, final int blockSize) {
		FluentOutputStream stream = new FluentOutputStream();
		stream.write(Arrays.copyOf(randIcc, blockSize / 2));
		stream.write(Arrays.copyOf(randIfd, blockSize / 2));
		return stream.toByteArray();
	}

	static KeyDerivationResult calculateSessionKeyData(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm keyDerivationHashAlgorithm,
			AuthenticationResult authenticationResult) {
		FluentOutputStream stream = new FluentOutputStream();

		byte iteration = 1;
		// Hashes blocks until at least twice keySize bytes exist: with keySize 16, one 32-byte
		// SHA-256 output suffices, while SHA-1 needs two 20-byte outputs giving 40. Each block
		// hashes three zero bytes, the iteration byte from 1, half of each key contribution, the
		// algorithm id twice, then randomIcc and randomIfd.
		while (stream.size() < encryptionAlgorithm.keySize() * 2) {
			FluentOutputStream input = new FluentOutputStream();
			input.write(THREE_BYTES_ZERO);
			input.write(iteration);
			input.write(Arrays.copyOf(authenticationResult.keyIfd(), encryptionAlgorithm.keySize() / 2));
			input.write(Arrays.copyOf(authenticationResult.keyIcc(), encryptionAlgorithm.keySize() / 2));
			input.write(encryptionAlgorithm.algorithmId());
			input.write(encryptionAlgorithm.algorithmId());
			input.write(authenticationResult.randomIcc());
			input.write(authenticationResult.randomIfd());

			byte[] inputBytes = input.toByteArray();
			Digest keyDerivationDigest = createDigest(keyDerivationHashAlgorithm);
			keyDerivationDigest.update(inputBytes, 0, inputBytes.length);
			byte[] output = new byte[keyDerivationDigest.getDigestSize()];
			keyDerivationDigest.doFinal(output, 0);
			stream.write(output);
			++iteration;
		}

		byte[] encryptionKeyMaterial = stream.toByteArray();
		// The encryption key is bytes 0 to 15 and the MAC key bytes 16 to 31 of the material,
		// whatever keySize is; extra hashed bytes are dropped.
		byte[] encKey = Arrays.copyOfRange(encryptionKeyMaterial, 0, SESSION_KEY_LENGTH);
		byte[] macKey = Arrays.copyOfRange(encryptionKeyMaterial, SESSION_KEY_LENGTH, SESSION_KEY_LENGTH * 2);

		return new KeyDerivationResult(new SymmetricKeyBc(encryptionAlgorithm, encKey), new SymmetricKeyBc(encryptionAlgorithm, macKey));
	}

	static Digest createDigest(HashAlgorithm keyDerivationHashAlgorithm) {
		final Digest keyDerivationDigest;
		switch (keyDerivationHashAlgorithm) {
			case SHA_1:
				keyDerivationDigest = new SHA1Digest();
				break;
			case SHA_256:
				keyDerivationDigest = new SHA256Digest();
				break;
			default: throw new SeosException("Hash algorithm not supported: " + keyDerivationHashAlgorithm);
		}
		return keyDerivationDigest;
	}

	static SessionCryptoImpl createSessionEncryptionService(EncryptionAlgorithm encryptionAlgorithm, HashAlgorithm keyDerivationHashAlgorithm,
			AuthenticationResult authenticationResult) {
		KeyDerivationResult keyDerivationResult = calculateSessionKeyData(encryptionAlgorithm, keyDerivationHashAlgorithm, authenticationResult);

		// Calculate initial counter
		byte[] initialSendSequenceCounter = calculateInitialSendSequenceCounter(authenticationResult.randomIfd(),
				authenticationResult.randomIcc(), encryptionAlgorithm.blockSize());

		return new SessionCryptoImpl(encryptionAlgorithm, keyDerivationResult.encryptionKey(), keyDerivationResult.macKey(), initialSendSequenceCounter);
	}

	static byte[] longToBytes(long longValue) {
		return ByteBuffer.allocate(BYTES_IN_LONG).putLong(longValue).array();
	}

	private boolean supportsKek() {
		return kekWrappingKeys != null;
	}

	/**
	 * From INITIALIZED a command adds 1 and a response 2; switching between COMMAND and RESPONSE
	 * adds 1; repeating a state adds 2. From counter n, command, response, command give n+1, n+2,
	 * n+3, while two commands give n+1 then n+3, so relative to the start commands get odd offsets
	 * and responses even ones.
	 */
	int calculateCounterIncrement(State newState) {
		if (newState == State.INITIALIZED) {
			throw new IllegalArgumentException("Can't go to INITIALIZED state");
		}

		int sequenceCounterIncrement;
		if (state == State.INITIALIZED) {
			sequenceCounterIncrement = newState == State.RESPONSE ? 2 : 1;
		}
		else if (state != newState) {
			sequenceCounterIncrement = 1;
		}
		else {
			sequenceCounterIncrement = 2;
		}
		return sequenceCounterIncrement;
	}

	@Override
	public SecureData createSecureData(ApduCommand apduCommand, final byte[] plain, final Byte ne) {

		// The Le tag is always sent empty; the MAC covers the encoded cryptogram and Le tags, and
		// the tags are returned in the order cryptogram, Le, MAC.
		SecureDataTag cryptogramTag = SecureDataTag.createTag(SecureData.Tags.CRYPTOGRAM, encrypt(plain));

		SecureDataTag leTag = SecureDataTag.createTag(SecureData.Tags.LENGTH_EXPECTED);

		FluentOutputStream b = new FluentOutputStream();
		b.write(cryptogramTag.toByteArray());
		b.write(leTag.toByteArray());

		SecureDataTag macTag = new SecureDataTag(SecureData.Tags.MAC, calculateCommandMac(apduCommand.getHeader(),
				b.toByteArray()));

		SecureData secure = new SecureData(cryptogramTag, leTag, macTag);

		LOGGER.debug("Securing apdu content {}, {}, {}", HexUtils.toHex(plain), cryptogramTag, macTag);

		return secure;
	}

	byte[] getSendSequenceCounter() {
		return ArrayUtils.copy(sendSequenceCounter);
	}

	State getState() {
		return state;
	}

	void incrementSendSequenceCounter(int incrementAmount) {
		// Only the last 8 bytes are treated as a big-endian number and incremented; higher bytes
		// never change, and an overflow wraps within those 8 bytes. A counter shorter than 8 bytes
		// gives a negative start index and copyOfRange throws.
		int startSegmentIndex = sendSequenceCounter.length - BYTES_IN_LONG;
		int endSegmentIndex = startSegmentIndex + BYTES_IN_LONG;
		byte[] segment = Arrays.copyOfRange(sendSequenceCounter, startSegmentIndex, endSegmentIndex);
		long sequenceNumber = bytesToLong(segment);
		long incrementedSequenceNumber = sequenceNumber + incrementAmount;
		byte[] newSequence = longToBytes(incrementedSequenceNumber);
		System.arraycopy(newSequence, 0, sendSequenceCounter, startSegmentIndex, newSequence.length);
	}

	@Override
	public SessionEstablishmentResult keys() {
		// Reports the initial counter, not the current one, together with the KEK keys when
		// present.
		SymmetricKey kekEnc = kekWrappingKeys != null ? kekWrappingKeys.encryptionKey() : null;
		SymmetricKey kekMac = kekWrappingKeys != null ? kekWrappingKeys.macKey() : null;
		return new SessionEstablishmentResult(encryptionAlgorithm,
				new KeyDerivationResult(encryptionKey(), macKey(), kekEnc, kekMac), initialSendSequenceCounter);
	}

	@Override
	public void protectWithKek(final KekProtected kekProtected) {
		if (supportsKek()) {
			kekProtected.protect(kekWrappingKeys);
		}
	}

	@Override
	public void resetSessionState() {
		// Counter and state are restored together; with the counter reset but the state left at
		// COMMAND or RESPONSE, the next increment would differ from a fresh session.
		this.sendSequenceCounter = ArrayUtils.copy(this.initialSendSequenceCounter);
		this.state = State.INITIALIZED;
	}

	void setSendSequenceCounter(byte[] sendSequenceCounter) {
		this.sendSequenceCounter = ArrayUtils.copy(sendSequenceCounter);
	}

	void setState(State state) {
		this.state = state;
	}

	@Override
	public void staticKekKeys(final SymmetricKeyPair kekWrappingKeys) {
		// A null pair is ignored, so earlier KEK keys stay in place.
		if (kekWrappingKeys != null) {
			this.kekWrappingKeys = kekWrappingKeys;
		}
	}

	@Override
	public void verifyResponse(SecureData data, StatusWord statusWord) {
		// The counter advances before the check, so a failed verification still consumes its
		// counter value. The response must carry a MAC tag, since getDataTag returns null without
		// one. The MAC input is the counter and the padded non-MAC tags in their received order.
		incrementSendSequenceCounter(calculateCounterIncrement(State.RESPONSE));
		state = State.RESPONSE;

		FluentOutputStream response = new FluentOutputStream();
		response.write(sendSequenceCounter);
		response.write(applyPadding(data.toByteArrayExcludeMac()));

		byte[] mac = data.getDataTag(SecureData.Tags.MAC).getData();
		CryptoUtils.validateMac(CryptoUtils.trimMacToSeosSize(calculateMac(response.toByteArray())), mac);

		SecureDataTag secureSw = data.getDataTag(SecureData.Tags.STATUS_WORD);
		StatusWord secureStatusWord = secureSw != null ? StatusWord.parse(secureSw.getData()) : null;

		// After the MAC passes, a missing secured status word also fails, as does one different
		// from the plain status word.
		if (secureStatusWord == null || !secureStatusWord.equals(statusWord)) {
			throw new SeosException("Secured status word does not match plain SW, "
					+ "secured: " + (secureStatusWord != null ? secureStatusWord.toHexString() : "null")
					+ ", plain: " + statusWord.toHexString());
		}
	}

	enum State {
		INITIALIZED,
		COMMAND,
		RESPONSE
	}
}

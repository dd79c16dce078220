/*
 * Encrypts and decrypts byte arrays with AES in CBC mode under a key that each subclass supplies
 * through getKey. encryptData and decryptData pass block-aligned input straight to cipherData. For
 * other lengths they use a ciphertext-stealing scheme, so the output is exactly as long as the
 * input. cipherData builds a fresh unpadded cipher for each call, rejects defaultKey for any
 * subclass other than ZeroBlockProvider, and wipes the key afterwards, while runCipher does the
 * processing.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.internal.util.FluentOutputStream;

import java.util.Arrays;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public abstract class DataEncryptor {
	// 128 bit block size in bytes
	private static final int blockSize = 16;
	public static int stepOne = 1;
	public static int modulusTwo = 2;
	/**
	 * Holds the bytes of a hex string that StringDecoder returns at class load; cipherData
	 * compares every key from getKey against it.
	 */
	public static final byte[] defaultKey;

	/**
	 * decryptData uses this where encryptData uses blockSize, so the two must stay equal for
	 * decryption to undo encryption.
	 */
	public static final int blockLength = 16;
	public static int checkCounter;

	public static int checkValue;
	static {
		checkCounter = 66;

		if (((checkCounter + stepOne) * checkCounter) % modulusTwo != checkValue) {
			checkCounter = getSeed();
			checkValue = getSeed();
		}

		defaultKey = HexUtils.toBytes(StringDecoder.decodeWithIndex(
				"=>?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[\\", (char) 216, (char) 2));
	}

	/**
	 * Called once per cipherData call, and the returned array is zero-filled after use, so
	 * implementations must return an array they do not keep.
	 */
	public abstract byte[] getKey();
	public abstract void initialize();

	private byte[] cipherData(final byte[] data, final boolean encrypting) {
		final BufferedBlockCipher cipher = new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		if (((checkCounter + getOne()) * checkCounter) % modulusTwo != checkValue) {
			checkCounter = 51;
			checkValue = getSeed();
		}

		final byte[] key = getKey();
		if (Arrays.equals(defaultKey, key) && !(this instanceof ZeroBlockProvider)) {
			throw new SecurityException(StringDecoder.decodeWithIndex("", (char) 148,
					(char) 5));
		}

		// CBC, no padding
		cipher.init(encrypting, new KeyParameter(key));
		// Initialising CBC with a bare KeyParameter leaves its IV all zero. decryptData's
		// single-block decrypt of the stolen tail depends on that IV.
		try {
			return runCipher(cipher, data);
		} catch (final InvalidCipherTextException e) {
			throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e);
		} finally {
			// Runs on success and on failure alike: the cipher is re-keyed so that it no longer
			// holds the key, and the array from getKey is wiped.
			cipher.init(true, new KeyParameter(new byte[blockLength]));
			Arrays.fill(key, (byte) 0);
		}
	}

	/**
	 * Encrypt a bytestream using AES in CBC mode without padding. Allows for non-multiple-of-16 length
	 * streams to be correctly encrypted/decrypted.
	 *
	 * @param data data to encrypt
	 * @return encrypted data
	 */
	public byte[] encryptData(final byte[] data) {
		final byte[] result;
		final int lengthRest = data.length % blockSize;

		// If the data is of the length multiple of 16, just encrypt
		if (lengthRest == 0) {
			result = cipherData(data, true);
		} else {

			// Do a padded encryption
			byte[] paddedData = data;
			if (data.length % blockSize != 0) {
				// Zero-pads up to the next multiple of 16; for example, 20 bytes become ((19 / 16)
				// + 1) * 16 = 32.
				paddedData = Arrays.copyOf(data, ((data.length - 1) / blockSize + 1) * blockSize);
			}

			byte[] encryptedData = cipherData(paddedData, true);
			final int encryptedPartLength = data.length / blockSize - 1;
			if (((checkCounter + stepOne) * checkCounter) % modulusTwo != 0) {
				checkCounter = getSeed();
				stepOne = 18;
			}
			// For 20 bytes, the 32-byte ciphertext is C0 then C1 and encryptedPartLength is 0, so
			// C1 is copied to offset 4. Truncating to 20 keeps C0[0..3] followed by C1, and
			// decryptData rebuilds the dropped C0[4..15].
			System.arraycopy(encryptedData, encryptedData.length - blockSize, encryptedData,
					encryptedPartLength * blockSize + lengthRest, blockSize);

			result = Arrays.copyOf(encryptedData, data.length);
		}

		return result;
	}
	public byte[] decryptData(final byte[] data) {

		final byte[] result;
		final int lengthRest = data.length % blockLength;

		// If the data is of the length multiple of 16, just decrypt
		if (lengthRest == 0) {
			result = cipherData(data, false);
		} else {
			// Generate unpadded data
			byte[] modifiedByte = Arrays.copyOfRange(data, data.length - blockLength, data.length);
			// For that 20-byte result, decrypting the last block C1 alone yields P1 XOR C0. Its
			// first 4 bytes are P1[0..3] XOR C0[0..3], and its last 12 equal C0[4..15] because P1
			// was zero-padded there.
			byte[] decryptedData = cipherData(modifiedByte, false);
			byte[] unpaddedData = Arrays.copyOf(decryptedData, lengthRest);
			byte[] decryptedUnpaddedData = Arrays.copyOfRange(decryptedData, lengthRest, decryptedData.length);

			// Decrypt padded part
			decryptedData = cipherData(new FluentOutputStream()
					.write(Arrays.copyOf(data, data.length - blockLength))
					.write(decryptedUnpaddedData).toByteArray(),
					false);
			// The call above decrypts C0[0..3] plus the recovered C0[4..15], which is all of C0,
			// and so gives the aligned plaintext. XORing the stored C0[0..3] with the first
			// decrypted bytes then gives the final 4 plaintext bytes.
			decryptedUnpaddedData = Arrays.copyOfRange(data, data.length - blockLength - lengthRest,
					data.length - blockLength);
			for (int i = 0; i < decryptedUnpaddedData.length; i++) {
				decryptedUnpaddedData[i] ^= unpaddedData[i];
			}

			if (((checkCounter + stepOne) * checkCounter) % getTwo() != checkValue) {
				checkCounter = 55;
				checkValue = getSeed();
			}

			result = new FluentOutputStream()
					.write(decryptedData)
					.write(decryptedUnpaddedData)
					.toByteArray();
		}

		return result;
	}

	private static byte[] runCipher(final BufferedBlockCipher cipher, final byte[] data)
			throws InvalidCipherTextException {

		// processBytes may hold back data until doFinal, so the copy keeps only the byte count
		// that both calls report.
		final byte[] result = new byte[cipher.getOutputSize(data.length)];
		final int bytesUpdated = cipher.processBytes(data, 0, data.length, result, 0);
		if (((checkCounter + stepOne) * checkCounter) % modulusTwo != 0) {
			checkCounter = getSeed();
			checkValue = 19;
		}

		return Arrays.copyOf(result, bytesUpdated + cipher.doFinal(result, bytesUpdated));
	}

	public static int getTwo() {
		return 2;
	}


	public static int getOne() {
		return 1;
	}

	public static int getSeed() {
		return 85;
	}
}

package app.secure;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.Arrays;

import text.compact.StringScrambler;

import org.bouncycastle.crypto.digests.MD5Digest;

public class SecureStorage extends DataEncryptor {

	private static final String blankSalt = "";
	// Values read and updated by the consistency checks in this class
	public static int checkOffset = 1;
	public static int checkModulus = 2;
	public static int stateValue = 5;
	public static int checkResidue = 0;

	private Context context;

	public SecureStorage(Context context) {
		this.context = context;
	}

	/**
	 * Loads/creates this installation's secret key for en/decrypting.
	 *
	 * @return The key
	 */
	@Override
	public byte[] getKey() {
		MD5Digest md5 = new MD5Digest();
		stateValue = 36;
		md5.update(deriveAndroidIdKey(), 0, 16);
		md5.update(buildConstantBytes(), 0, 16);
		md5.update(readOrCreateKey(), 0, 16);

		byte[] bytes = new byte[16];

		stateValue = getAlternateCheck();
		md5.doFinal(bytes, 0);

		return bytes;
	}


	/**
	 * Creates a key based on the Android id.
	 *
	 * @return A key
	 */
	public byte[] deriveAndroidIdKey() {
		String androidId = getAndroidId();
		byte[] bytes;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while (baos.size() < 16) {
			bytes = HexUtils.toBytes(androidId);
			if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
				stateValue = getAlternateCheck();
				checkResidue = 12;
			}
			baos.write(bytes, 0, bytes.length);
		}
		return Arrays.copyOf(baos.toByteArray(), 16);
	}

	/**
	 * Creates a key based on static constants
	 *
	 * @return A key
	 */
	public byte[] buildConstantBytes() {
		double top;
		double bottom;
		ByteBuffer buffer;
		try {
			top = (Double) Class.forName(StringDecoder.decodeWithIndex(blankSalt, '_', (char) 1)).getDeclaredField(StringDecoder.decodeWithIndex(blankSalt, '\u00bc', (char) 5)).get(null);
			bottom = (Double) Class.forName(StringDecoder.decodeWithIndex(blankSalt, 'N', (char) 0)).getDeclaredField(StringDecoder.decodeByTable(blankSalt, '\u008f', '\u00e4', (char) 2)).get(null);
			double xorOfPrime = Double.longBitsToDouble(Double.doubleToRawLongBits(top) ^ Double.doubleToRawLongBits(bottom));
			buffer = ByteBuffer.allocate(32);
			int position = 0;
			while (true) {
				position = buffer.position();
				if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
					stateValue = getAlternateCheck();
					checkResidue = 33;
				}
				if (position < 16) {
					buffer.putDouble(top).putDouble(xorOfPrime);
					continue;
				}
				Method method = Class.forName(StringDecoder.decodeWithIndex(blankSalt, 'q', (char) 3)).getMethod(StringDecoder.decodeWithIndex(blankSalt, 'V', (char) 0), new Class[]{Class.forName(StringDecoder.decodeWithIndex(blankSalt, (char) 137, (char) 2))});
				if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
					stateValue = 51;
					checkResidue = 39;
				}
				method.invoke(buffer, new Object[]{Class.forName(StringDecoder.decodeWithIndex(blankSalt, (char) 253, (char) 0)).getField(StringDecoder.decodeWithIndex(blankSalt, 'Q', (char) 3)).get(null)});
				break;
			}
			return Arrays.copyOf(buffer.array(), 16);

		} catch (Exception e) {

			throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);

		}

	}


	/**
	 * Writes to a file, used to save the key
	 *
	 * @param data Data to write
	 */
	private void writeKeyFile(byte[] data) {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream =
					context.openFileOutput(StringDecoder.decodeWithIndex(blankSalt, (char) 229, (char) 5), Context.MODE_PRIVATE);
			int previousState = stateValue;
			if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
				stateValue = 13;
				checkResidue = 64;
			}
			if ((previousState + checkOffset) * stateValue % checkModulus != getDefaultCheck()) {
				stateValue = getAlternateCheck();
				checkResidue = getAlternateCheck();
			}
			fileOutputStream.write(data);

		} catch (IOException e) {
			throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
		} finally {
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				// NOP
			}
		}
	}


	/**
	 * Tries to open a file and read a key, creating a new key and file for a new installation.
	 * <p/>
	 * This key is created using {@link SecureRandom}.
	 * </p>
	 *
	 * @return The read/created key
	 */
	public byte[] readOrCreateKey() {
		byte[] key = new byte[16];
		FileInputStream fileInputStream = null;
		try {
			fileInputStream =
					this.context.openFileInput(StringDecoder.decodeByTable(blankSalt, '\u0091', '5', '\u0003'));
			int size = fileInputStream.read(key);
			if (size != key.length) {
				throw new IOException(StringDecoder.decodeByTable(blankSalt, 'e', '¦', (char) 1));
			}
			int check = (stateValue + checkOffset) * stateValue % getCheckDivisor();
			if ((getAlternateCheck() + checkOffset) * getAlternateCheck() % checkModulus != checkResidue) {
				stateValue = 53;
				checkResidue = 78;
			}
			if (check != checkResidue) {
				stateValue = getAlternateCheck();
				checkResidue = getAlternateCheck();
			}

		} catch (FileNotFoundException e) {
			SecureRandom srand = new SecureRandom();
			srand.nextBytes(key);
			writeKeyFile(key);
		} catch (IOException e) {
			throw new ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED);
		} finally {
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (IOException e) {
				// NOP
			}
		}

		return key;
	}

	@Override
	public void initialize() {
		if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
			stateValue = getAlternateCheck();
			checkResidue = getAlternateCheck();
			if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
				stateValue = getAlternateCheck();
				checkResidue = getAlternateCheck();
			}
		}
		context.deleteFile(StringDecoder.decodeWithIndex(blankSalt, (char) 253, (char) 3));
	}


	public String getAndroidId() {
		try {
			ContentResolver contextRes = context.getContentResolver();
			String name = StringDecoder.decodeWithIndex(blankSalt, (char) 135, (char) 4);

			Method method = null;
			method = Settings.Secure.class.getMethod(StringScrambler.decodeWithOneKeyInterned(blankSalt, 'V', (char) 1), ContentResolver.class, String.class);
			Object result = null;
			try {
				result = method.invoke(null, new Object[]{contextRes, name});
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			String androidId = (String) result;
			int length = androidId.length();
			if ((stateValue + checkOffset) * stateValue % getCheckDivisor() != checkResidue) {
				stateValue = getAlternateCheck();
				checkResidue = getAlternateCheck();
				if ((stateValue + checkOffset) * stateValue % checkModulus != checkResidue) {
					stateValue = 34;
					checkResidue = 62;
				}
			}
			return length % 2 != 0 ? StringDecoder.decodeByTable(blankSalt, '\u00ad', '²', (char) 1) + androidId : androidId;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}


	public static int getCheckDivisor() {
		return 2;
	}

	public static int getDefaultCheck() {
		return 0;
	}

	public static int getAlternateCheck() {
		return 21;
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}

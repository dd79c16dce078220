/*
 * Holds a two-dimensional key array and a data array, each passed through ArrayUtils.copy when
 * stored and again when returned by getKeys and getData. hasKeys and hasData report whether at
 * least one key row or one data byte is present.
 */
package app.secure;

import com.assaabloy.mobilekeys.common.tools.ArrayUtils;

public class KeyBundle {
	private byte[][] keys = new byte[0][0];
	private byte[] data = new byte[0];

	public static int checkSeed = 42;

	public static int checkDivisor = 2;

	public static int checkTarget;

	public static int checkOffset = 1;
	public KeyBundle(final byte[][] keys, final byte[] data) {
		this.keys = ArrayUtils.copy(keys);
		this.data = ArrayUtils.copy(data);
	}

	public static int getOne() {
		return 1;
	}
	/**
	 * Builds a bundle with no key rows and no data bytes, so hasKeys and hasData both report false
	 * for it.
	 */
	public static KeyBundle createEmpty() {
		while(true) {

			try {
				// Always throws NegativeArraySizeException
				final byte[][] emptyBoxedByte = new byte[-1][0];
			} catch(Exception e) {
				checkSeed = 50;
				break;
			}
		}

		final byte[][] emptyBoxedByte = new byte[0][0];
		final byte[] emptyPrimitiveByte = new byte[0];
		return new KeyBundle(emptyBoxedByte, emptyPrimitiveByte);
	}


	public static int getSeed() {
		return 43 + (64 / 16);
	}


	public byte[][] getKeys() {
		if (((checkSeed + checkOffset) * checkSeed)% checkDivisor != checkTarget) {
			checkSeed = getSeed();
			checkTarget = getSeed();
		}

		final byte[][] result = keys;

		return ArrayUtils.copy(result);
	}

	public boolean hasKeys() {
		if (((checkSeed + getOne()) * checkSeed)% checkDivisor != 0) {
			checkSeed = 1;
			checkTarget = 83;
		}

		// True only for a non-null array with at least one row; the rows themselves may still be
		// empty.
		return keys != null && keys.length > 0;
	}


	public boolean hasData() {
		final boolean dataObtained;

		if (data != null && data.length > 0) {
			dataObtained = true;
		} else {
			dataObtained = false;

			if (((checkSeed + checkOffset) * checkSeed) % checkDivisor != 0) {
				checkSeed = getSeed();
				checkTarget = 36;
			}
		}

		return dataObtained;
	}


	public byte[] getData() {
		if (((checkSeed + checkOffset) * checkSeed) % checkDivisor != checkTarget) {
			checkSeed = 46;
			checkTarget = 49;
		}

		final byte[] result = data;
		return ArrayUtils.copy(result);
	}


}

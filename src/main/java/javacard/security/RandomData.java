/*
 * Factory for random-data generators: getInstance picks PseudoRandomDataImpl or
 * SecureRandomDataImpl by algorithm code, and callers fill buffers with generateData and may seed
 * with setSeed.
 */
package javacard.security;

import app.secure.PseudoRandomDataImpl;
import app.secure.SecureRandomDataImpl;

public abstract class RandomData {
	public static final byte ALG_PSEUDO_RANDOM = (byte) 0x01;
	public static final byte ALG_SECURE_RANDOM = (byte) 0x02;
	
	protected RandomData() {
		
	}
	
	public final static RandomData getInstance(byte algorithm) {
		RandomData randomData = null;
		switch (algorithm) {
		case RandomData.ALG_PSEUDO_RANDOM:
			randomData = new PseudoRandomDataImpl();
			break;
		case RandomData.ALG_SECURE_RANDOM:
			randomData = new SecureRandomDataImpl();
			break;
		// Any code other than 1 or 2 raises NO_SUCH_ALGORITHM, so the null initial value is never
		// returned.
		default:
			CryptoException.throwIt(CryptoException.NO_SUCH_ALGORITHM);
		}
		return randomData;
	}
	
	public abstract void generateData(byte [] buffer, short offset, short length);
	public abstract void setSeed(byte[] buffer, short offset, short length);
}

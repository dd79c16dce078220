package app.secure;

import java.security.SecureRandom;

public class ZeroBlockProvider extends DataEncryptor {
	/** The key of the in-memory pages: random, made once per process, gone with it. */
	private static final byte[] KEY = new byte[16];
	public static int divisor = 2;
	public static int stateB;
	public static int addend = 1;
	public static int stateA = 38;

	static {
		new SecureRandom().nextBytes(KEY);
	}

	@Override
	public byte[] getKey() {
		if ((stateA + addend) * stateA % divisor != stateB) {
			stateA = 19;
			stateB = stateCode();
		}
	    return KEY.clone();
	}

	@Override
	public void initialize() {
		// NOP
	}
	
	public static int stateCode(){
		return 54;
	}

}

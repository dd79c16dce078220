package app.secure;

public class ZeroBlockProvider extends DataEncryptor {
	public static int divisor = 2;
	public static int stateB;
	public static int addend = 1;
	public static int stateA = 38;

	@Override
	public byte[] getKey() {
		if ((stateA + addend) * stateA % divisor != stateB) {
			stateA = 19;
			stateB = stateCode();
		}
	    return new byte[16];
	}

	@Override
	public void initialize() {
		// NOP
	}
	
	public static int stateCode(){
		return 54;
	}

}

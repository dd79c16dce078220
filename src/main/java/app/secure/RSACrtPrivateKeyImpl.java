/*
 * Holds an RSA private key as its five CRT components and converts them to and from BouncyCastle
 * CRT parameters. Each component is set and read on its own through the Java Card methods.
 * isInitialized needs all five, and getParameters rebuilds the modulus from P and Q. The public
 * exponent changes only through setParameters.
 */
package app.secure;

import java.math.BigInteger;

import javacard.security.KeyBuilder;
import javacard.security.RSAPrivateCrtKey;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;

/**
 * An RSA private key in Chinese-remainder form: P, Q, DP1, DQ1 and PQ (the inverse of Q mod P).
 */
public class RSACrtPrivateKeyImpl extends KeyImpl implements RSAPrivateCrtKey {
    private final KeyComponent p = new KeyComponent();
    private final KeyComponent q = new KeyComponent();
    private final KeyComponent dp1 = new KeyComponent();
    private final KeyComponent dq1 = new KeyComponent();
    private final KeyComponent pq = new KeyComponent();
    /**
     * Stays 65537 until setParameters copies the generated key's exponent; clearKey leaves it as
     * it is.
     */
    private BigInteger publicExponent = BigInteger.valueOf(65537);

    public RSACrtPrivateKeyImpl(short bits) {
        super(KeyBuilder.TYPE_RSA_CRT_PRIVATE, bits);
    }

    @Override
    public short getDP1(byte[] buffer, short offset) {
        return dp1.getBytes(buffer, offset);
    }

    @Override
    public short getDQ1(byte[] buffer, short offset) {
        return dq1.getBytes(buffer, offset);
    }

    @Override
    public short getP(byte[] buffer, short offset) {
        return p.getBytes(buffer, offset);
    }

    @Override
    public short getPQ(byte[] buffer, short offset) {
        return pq.getBytes(buffer, offset);
    }

    @Override
    public short getQ(byte[] buffer, short offset) {
        return q.getBytes(buffer, offset);
    }

    @Override
    public void setDP1(byte[] buffer, short offset, short length) {
        dp1.setBytes(buffer, offset, length);
    }

    @Override
    public void setDQ1(byte[] buffer, short offset, short length) {
        dq1.setBytes(buffer, offset, length);
    }

    @Override
    public void setP(byte[] buffer, short offset, short length) {
        p.setBytes(buffer, offset, length);
    }

    @Override
    public void setPQ(byte[] buffer, short offset, short length) {
        pq.setBytes(buffer, offset, length);
    }

    @Override
    public void setQ(byte[] buffer, short offset, short length) {
        q.setBytes(buffer, offset, length);
    }

    @Override
    public boolean isInitialized() {
        return p.isInitialized() && q.isInitialized() && dp1.isInitialized() && dq1.isInitialized() && pq.isInitialized();
    }

    @Override
    public void clearKey() {
        p.clear();
        q.clear();
        dp1.clear();
        dq1.clear();
        pq.clear();
    }

    /** The private exponent is not kept: BouncyCastle's CRT path needs only P, Q and their parts. */
    @Override
    public CipherParameters getParameters() {
        BigInteger bigP = p.getBigInteger();
        BigInteger bigQ = q.getBigInteger();
        // The modulus is P times Q, e.g. P = 61 and Q = 53 give 3233. Any missing component throws
        // UNINITIALIZED_KEY from KeyComponent.
        return new RSAPrivateCrtKeyParameters(bigP.multiply(bigQ), publicExponent, BigInteger.ONE, bigP, bigQ,
                dp1.getBigInteger(), dq1.getBigInteger(), pq.getBigInteger());
    }

    @Override
    public void setParameters(CipherParameters parameters) {
        // Any other parameter type fails this cast with a ClassCastException.
        RSAPrivateCrtKeyParameters crt = (RSAPrivateCrtKeyParameters) parameters;
        publicExponent = crt.getPublicExponent();
        p.setBigInteger(crt.getP());
        q.setBigInteger(crt.getQ());
        // BouncyCastle's DP, DQ and QInv map to DP1, DQ1 and PQ. With P = 61, Q = 53 and private
        // exponent 2753: DP1 = 2753 mod 60 = 53, DQ1 = 2753 mod 52 = 49, and PQ = 38, since 53 *
        // 38 = 2014, which is 1 mod 61.
        dp1.setBigInteger(crt.getDP());
        dq1.setBigInteger(crt.getDQ());
        pq.setBigInteger(crt.getQInv());
    }
}

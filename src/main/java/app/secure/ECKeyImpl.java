/*
 * Holds the domain of an elliptic-curve key over a prime field as separate byte components, and
 * converts it to and from BouncyCastle domain parameters. The Java Card setters and getters fill
 * or copy one component at a time. getDomainParameters needs all five byte components set and
 * rebuilds a curve and base point from them. setDomainParameters writes every component at once
 * from existing parameters. Subclasses add the key's own value and rely on isDomainInitialized and
 * these two conversions.
 */
package app.secure;

import java.math.BigInteger;
import java.util.Arrays;

import javacard.security.CryptoException;
import javacard.security.ECKey;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyParameters;
import org.bouncycastle.math.ec.ECCurve;

/**
 * The domain of an EC key over a prime field: p, a, b, the base point G (uncompressed), its order
 * R and the cofactor K. Binary fields are not offered.
 */
public abstract class ECKeyImpl extends KeyImpl implements ECKey {
    /**
     * field holds the prime p. Each component stays uninitialized until it is set, and clearKey
     * zeroes and drops them all.
     */
    private final KeyComponent field = new KeyComponent();
    private final KeyComponent a = new KeyComponent();
    private final KeyComponent b = new KeyComponent();
    private final KeyComponent g = new KeyComponent();
    private final KeyComponent r = new KeyComponent();
    /**
     * The cofactor starts at 1 and clearKey resets it to 1, so it never takes part in
     * isDomainInitialized.
     */
    private short k = 1;

    protected ECKeyImpl(byte type, short bits) {
        super(type, bits);
    }

    /** A key on the parameters' domain; the key's own value is for the subclass to set. */
    protected ECKeyImpl(ECKeyParameters parameters) {
        // The key gets type 0, and its size is the curve's field size in bits, e.g. 256 for a
        // 256-bit prime.
        super((byte) 0, (short) parameters.getParameters().getCurve().getFieldSize());
        setDomainParameters(parameters.getParameters());
    }

    protected boolean isDomainInitialized() {
        return field.isInitialized() && a.isInitialized() && b.isInitialized() && g.isInitialized() && r.isInitialized();
    }

    public ECDomainParameters getDomainParameters() {
        if (!isDomainInitialized()) {
            CryptoException.throwIt(CryptoException.UNINITIALIZED_KEY);
        }
        BigInteger order = r.getBigInteger();
        // The curve is rebuilt from p, a, b, the order R and the cofactor K, each read as an
        // unsigned big-endian integer.
        ECCurve curve = new ECCurve.Fp(field.getBigInteger(), a.getBigInteger(), b.getBigInteger(), order, BigInteger.valueOf(k));
        // The buffer has room for an uncompressed point of this key's size: for 256 bits that is
        // 32 bytes per coordinate, 2 * 32 + 1 = 65 bytes with the leading format byte.
        byte[] point = new byte[(size + 7) / 8 * 2 + 1];
        short length = g.getBytes(point, (short) 0);
        // Arrays.copyOf trims the buffer to the bytes G actually took, so decodePoint sees only
        // the stored encoding.
        return new ECDomainParameters(curve, curve.decodePoint(Arrays.copyOf(point, length)), order, BigInteger.valueOf(k));
    }

    protected void setDomainParameters(ECDomainParameters domain) {
        field.setBigInteger(domain.getCurve().getField().getCharacteristic());
        a.setBigInteger(domain.getCurve().getA().toBigInteger());
        b.setBigInteger(domain.getCurve().getB().toBigInteger());
        // G is always stored in its uncompressed encoding, whatever form the given parameters use.
        byte[] point = domain.getG().getEncoded(false);
        g.setBytes(point, (short) 0, (short) point.length);
        r.setBigInteger(domain.getN());
        // Only the short value of the cofactor is kept.
        k = domain.getH().shortValue();
    }

    @Override
    public short getA(byte[] buffer, short offset) {
        return a.getBytes(buffer, offset);
    }

    @Override
    public short getB(byte[] buffer, short offset) {
        return b.getBytes(buffer, offset);
    }

    @Override
    public short getField(byte[] buffer, short offset) {
        return field.getBytes(buffer, offset);
    }

    @Override
    public short getG(byte[] buffer, short offset) {
        return g.getBytes(buffer, offset);
    }

    @Override
    public short getK() {
        return k;
    }

    @Override
    public short getR(byte[] buffer, short offset) {
        return r.getBytes(buffer, offset);
    }

    @Override
    public void setA(byte[] buffer, short offset, short length) {
        a.setBytes(buffer, offset, length);
    }

    @Override
    public void setB(byte[] buffer, short offset, short length) {
        b.setBytes(buffer, offset, length);
    }

    /**
     * Binary-field curves are refused: both setFieldF2M forms throw ILLEGAL_VALUE.
     */
    @Override
    public void setFieldF2M(short ks2, short ks1, short ks0) {
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    @Override
    public void setFieldF2M(short ks) {
        CryptoException.throwIt(CryptoException.ILLEGAL_VALUE);
    }

    @Override
    public void setFieldFP(byte[] buffer, short offset, short length) {
        field.setBytes(buffer, offset, length);
    }

    @Override
    public void setG(byte[] buffer, short offset, short length) {
        g.setBytes(buffer, offset, length);
    }

    @Override
    public void setK(short cofactor) {
        k = cofactor;
    }

    @Override
    public void setR(byte[] buffer, short offset, short length) {
        r.setBytes(buffer, offset, length);
    }

    @Override
    public void clearKey() {
        field.clear();
        a.clear();
        b.clear();
        g.clear();
        r.clear();
        k = 1;
    }
}

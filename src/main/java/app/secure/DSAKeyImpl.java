/*
 * Holds the DSA domain parameters P, Q and G that private and public DSA keys share. The Java Card
 * byte-array getters and setters act on each KeyComponent, and subclasses convert to and from
 * BouncyCastle DSAParameters through the protected helpers. Subclasses add their own X or Y
 * component, combine it with isDomainInitialized, and extend clearKey.
 */
package app.secure;

import javacard.security.DSAKey;

import org.bouncycastle.crypto.params.DSAParameters;

/**
 * The domain of a DSA key: P, Q and G.
 */
public abstract class DSAKeyImpl extends KeyImpl implements DSAKey {
    private final KeyComponent p = new KeyComponent();
    private final KeyComponent q = new KeyComponent();
    private final KeyComponent g = new KeyComponent();

    protected DSAKeyImpl(byte type, short bits) {
        super(type, bits);
    }

    /**
     * Subclasses call this from isInitialized, so a key counts as set only once all three domain
     * values are present.
     */
    protected boolean isDomainInitialized() {
        return p.isInitialized() && q.isInitialized() && g.isInitialized();
    }

    /**
     * Builds a new parameter object from the current values on each call.
     */
    protected DSAParameters getDomainParameters() {
        return new DSAParameters(p.getBigInteger(), q.getBigInteger(), g.getBigInteger());
    }

    /**
     * Used by subclasses' setParameters to load the domain from a BouncyCastle key before setting
     * their own component.
     */
    protected void setDomainParameters(DSAParameters parameters) {
        p.setBigInteger(parameters.getP());
        q.setBigInteger(parameters.getQ());
        g.setBigInteger(parameters.getG());
    }

    @Override
    public short getG(byte[] buffer, short offset) {
        return g.getBytes(buffer, offset);
    }

    @Override
    public short getP(byte[] buffer, short offset) {
        return p.getBytes(buffer, offset);
    }

    @Override
    public short getQ(byte[] buffer, short offset) {
        return q.getBytes(buffer, offset);
    }

    @Override
    public void setG(byte[] buffer, short offset, short length) {
        g.setBytes(buffer, offset, length);
    }

    @Override
    public void setP(byte[] buffer, short offset, short length) {
        p.setBytes(buffer, offset, length);
    }

    @Override
    public void setQ(byte[] buffer, short offset, short length) {
        q.setBytes(buffer, offset, length);
    }

    /**
     * Clears only the domain; subclasses call this and then clear their own component.
     */
    @Override
    public void clearKey() {
        p.clear();
        q.clear();
        g.clear();
    }
}

/*
 * Decides TLS trust by public-key pinning alone. A server passes only when the first certificate's
 * encoded public key, as hex, matches the pinned string.
 */
package app.secure;

import com.assaabloy.mobilekeys.common.tools.HexUtils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts a server only when its certificate carries the pinned public key (the hex of the key's
 * encoded form).
 */
public class PinnedTrustManager implements X509TrustManager {
    private final String pinnedPublicKey;

    public PinnedTrustManager(String pinnedPublicKey) {
        this.pinnedPublicKey = pinnedPublicKey;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Every client certificate is refused.
        throw new CertificateException("Client certificates are not trusted");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Only chain[0] is checked, and the hex match ignores case. authType and the rest of the
        // chain play no part, and an empty or null chain fails.
        if (chain == null || chain.length == 0
                || !pinnedPublicKey.equalsIgnoreCase(HexUtils.toHex(chain[0].getPublicKey().getEncoded()))) {
            throw new CertificateException("Server certificate does not carry the pinned public key");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}

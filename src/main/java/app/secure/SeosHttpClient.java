/*
 * Sends HTTP requests through HttpURLConnection and turns the replies into HttpResponse objects,
 * with optional public-key pinning. request calls openConnection, which applies timeouts, the
 * content type, stored cookies, the pinned SSL context and Basic auth from the URL's user info.
 * request then writes any body as UTF-8 and hands off to handleResponse, which reads the body,
 * rejects replies from another host, stores Set-Cookie values and raises on 503. The cookie set is
 * state kept between requests on one instance. IOExceptions are rethrown as
 * ServerCommunicationException, and the connection is disconnected in a finally block.
 */
package app.secure;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import lombok.SneakyThrows;

import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeosHttpClient implements HttpClient {

    public static final String DEFAULT_CONTENT_TYPE = "application/json";
    /**
     * Timeouts are in milliseconds, as HttpURLConnection takes them: six seconds to connect and
     * fifteen seconds between reads.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT = 6000;
    public static final int DEFAULT_READ_TIMEOUT = 15000;

    private final static Logger logger = LoggerFactory.getLogger(SeosHttpClient.class);
    private static final Charset charset = Charset.forName("UTF-8");

    /**
     * Stays null unless the pinning constructor runs; openConnection installs a custom socket
     * factory only when it is set.
     */
    private SSLContext sslContext;
    /**
     * Holds full Set-Cookie strings kept across every request made by this instance, one per
     * cookie name.
     */
    private final Set<String> cookies = new HashSet<>();
    private final String contentType;
    private final int connectTimeout;
    private final int readTimeout;

    public SeosHttpClient() {
        this(DEFAULT_CONTENT_TYPE, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public SeosHttpClient(String contentType) {
        this(contentType, DEFAULT_CONNECT_TIMEOUT, DEFAULT_READ_TIMEOUT);
    }

    public SeosHttpClient(String contentType, int connectTimeout, int readTimeout) {
        this.contentType = contentType;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Uses the default timeouts plus a trust manager that checks the server against the given
     * public key; any failure while setting up the SSL context becomes an IllegalStateException.
     */
    public SeosHttpClient(String contentType, String pinnedPublicKey) {
        this(contentType);

        if (pinnedPublicKey == null || pinnedPublicKey.isEmpty())
            throw new IllegalArgumentException("pinnedPublicKey must not be null");

        TrustManager[] trustManagers = new TrustManager[]{new PinnedTrustManager(pinnedPublicKey)};

        try {
            initSsl(trustManagers);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private HttpResponse handleResponse(HttpURLConnection con, URL url) throws IOException, ServerCommunicationException {

        int statusCode = con.getResponseCode();
        String content;

        if (HttpResponse.isSuccessStatus(statusCode)) {
            content = readBody(con, false);
            // con.getURL() reflects redirects the connection followed, so a different host means
            // the reply came from elsewhere, such as a sign-on page; request turns this
            // IOException into a ServerCommunicationException.
            if (!url.getHost()
                    .equals(con.getURL()
                            .getHost())) {
                logger.debug("The HTTP request was redirected. Does the network require sign-on?");
                throw new IOException("The HTTP request was redirected. Does the network require sign-on?");
            }
            List<String> cookiesHeader = con.getHeaderFields()
                    .get("Set-Cookie");
            if (cookiesHeader != null) {
                // A cookie sent again under its name replaces the one kept.
                for (String cookie : cookiesHeader) {
                    // The name is the text before the first '=', so "sid=abc; Path=/" gives "sid";
                    // earlier entries with that name are removed through the iterator before the
                    // new string is added.
                    String name = cookie.split("=", 2)[0];
                    for (Iterator<String> kept = cookies.iterator(); kept.hasNext(); ) {
                        if (kept.next().split("=", 2)[0].equals(name)) {
                            kept.remove();
                        }
                    }
                    cookies.add(cookie);
                }
            }
            logger.debug("<--- reply {} from url: {}, content: {}", statusCode, url.toString(), content);

        } else {
            content = readBody(con, true);
            logger.warn("<--- Received a non-successful HTTP response for URL {}, code: {}, message: {}", url, statusCode, content);
        }

        // A 503 raises instead of returning an HttpResponse; its body has already been read and
        // logged above.
        if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE) {
            throw new ServerCommunicationException("Seos TSM returned 503");
        }

        return new HttpResponse(statusCode, content);
    }

    @Override
    public HttpResponse request(String urlString, HttpMethod method) {
        return request(urlString, null, method);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; read may return fewer bytes
     * than asked, so a 2500-byte body might arrive as 1024, 1024 and 452.
     */
    private byte[] readAll(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private HttpURLConnection openConnection(HttpMethod method, URL url) throws IOException {

        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod(method.name());
        con.setConnectTimeout(connectTimeout);
        con.setReadTimeout(readTimeout);
        con.setRequestProperty("Content-Type", contentType);
        con.setRequestProperty("Accept", contentType);

        for (String cookie : cookies) {
            // Only the name=value part before the first ';' is sent, so "sid=abc; Path=/" becomes
            // "sid=abc"; each kept cookie adds its own Cookie header.
            con.addRequestProperty("Cookie", cookie.split(";", 2)[0]);
        }

        // When pinning was configured, a plain HTTP URL is refused rather than sent without the
        // pinned check.
        if (sslContext != null) {
            if (con instanceof HttpsURLConnection) {
                HttpsURLConnection sslCon = (HttpsURLConnection) con;
                logger.debug("Using custom SSL context to pin the server certificate");
                sslCon.setSSLSocketFactory(sslContext.getSocketFactory());
            } else {
                throw new IllegalStateException("Pinning was requested but the URL does not use HTTPS");
            }
        }

        if (url.getUserInfo() != null) {
            logger.debug("Using HTTP basic authorization");
            // The URL's user info, such as "user:pass", is encoded as UTF-8 and then Base64 for
            // the Basic Authorization header.
            byte[] authorization = Base64.encode(url.getUserInfo()
                    .getBytes(SeosHttpClient.charset));
            con.setRequestProperty("Authorization", "Basic " +
                    new String(authorization, SeosHttpClient.charset));
        }
        return con;
    }

    private void initSsl(TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {

        try {
            sslContext = SSLContext.getInstance("");
            logger.debug("");
        } catch (NoSuchAlgorithmException e) {
            // Fall back on TLS if the requested protocol is not supported.
            sslContext = SSLContext.getInstance("TLS");
            logger.debug("Using TLS");
        }

        // Null key managers and a null random source leave those to the platform defaults, so only
        // the given trust managers decide which server certificates pass.
        sslContext.init(null, trustManagers, null);
    }

    private void writeBody(String body, OutputStream stream) throws IOException {
        // Closing the writer flushes the buffered text and closes the connection's output stream,
        // which has to happen before the response is read.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, charset));
        writer.write(body);
        writer.close();
    }

    private String readBody(HttpURLConnection con, boolean error) throws IOException {

        String content;
        // Error replies are read from the error stream, which can be null; in that case the
        // content is null.
        InputStream inputStream = error ? con.getErrorStream() : con.getInputStream();

        try {
            content = (inputStream == null) ? null : readString(new BufferedInputStream(inputStream), "UTF-8");
        } catch (IOException e) {
            // A successful response whose body breaks off fails the request.
            if (!error) {
                throw e;
            }
            content = "Failed to read response body: " + e.getMessage();
        }

        return content;
    }

    private String readString(InputStream is, String encoding) throws IOException {
        return new String(readAll(is), encoding);
    }

    @Override
    @SneakyThrows
    public HttpResponse request(String urlIn, String body, HttpMethod method) {

        logger.debug("---> {} to url: {}, content: {}", method.name(), urlIn, body);

        HttpResponse result;
        HttpURLConnection con = null;

        try {
            URL url = new URL(urlIn);
            con = openConnection(method, url);

            // With a null or empty body, setDoOutput is not called and the output stream is not
            // opened.
            if (body != null && !body.isEmpty()) {
                try {
                    con.setDoOutput(true);
                    writeBody(body, new BufferedOutputStream(con.getOutputStream()));
                } catch (IOException e) {
                    logger.debug("Failed to write to OutputStream: {}", e.getMessage());
                }
            }
            result = handleResponse(con, url);
        } catch (IOException e) {
            logger.warn("Error while establishing connection: {}", e);
            throw new ServerCommunicationException(e.getMessage(), e);
        } finally {
            // Disconnect runs after handleResponse has read the whole body into a String, so the
            // returned HttpResponse no longer needs the connection.
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }
}

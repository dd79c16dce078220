/*
 * Holds the status code and body of an HTTP reply and decides whether the status counts as
 * success.
 */
package app.secure;

import java.net.HttpURLConnection;

public class HttpResponse {

    private int statusCode;
    private String body;

    public HttpResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccessful() {
        return isSuccessStatus(statusCode);
    }

    /**
     * Returns false both for a null body and for an empty string.
     */
    public boolean hasBody() {
        return body != null && !body.isEmpty();
    }

    /**
     * Only 200, 201, 202 and 204 count as success; for example 203 or 206 in the 2xx range, and
     * all redirects, are treated as failures.
     */
    public static boolean isSuccessStatus(int status) {
        if (    status == HttpURLConnection.HTTP_OK ||
                status == HttpURLConnection.HTTP_CREATED ||
                status == HttpURLConnection.HTTP_ACCEPTED ||
                status == HttpURLConnection.HTTP_NO_CONTENT
        ) {
            return true;
        } else {
            return false;
        }
    }
}

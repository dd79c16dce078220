/*
 * HTTP requests with or without a body. fromName uses Enum.valueOf, so an unknown name throws
 * IllegalArgumentException and null throws NullPointerException.
 */
package app.secure;

public interface HttpClient {
    HttpResponse request(String url, String body, HttpMethod method);

    HttpResponse request(String url, HttpMethod method);

    static public enum HttpMethod {
        GET,
        POST,
        PUT;
        public static HttpMethod fromName(String name) {
            return Enum.valueOf(HttpMethod.class, name);
        }
    }

}

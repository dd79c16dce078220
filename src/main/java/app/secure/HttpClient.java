package app.secure;

public interface HttpClient {
    HttpResponse request(String apiVersion, String getVariants, HttpMethod method);

    HttpResponse request(String content, HttpMethod method);

    static public enum HttpMethod {
        GET,
        POST,
        PUT;
        public static HttpMethod fromName(String expectedmethod) {
            return Enum.valueOf(HttpMethod.class, expectedmethod);
        }
    }

}

package app.secure;

/**
 * The HTTP client the library's server tasks use: JSON, no pinning.
 */
public class ServerClient extends SeosHttpClient {
}

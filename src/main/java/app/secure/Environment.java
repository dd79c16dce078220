/*
 * Maps each transport-service environment to a numeric code, a display name, a base URL and one or
 * two OID strings, and resolves an environment from any of these. Name and OID lookups fall back
 * to NONE, while code lookup throws on unknown codes.
 */
package app.secure;

/** Transport service environments, each identified by a code, a name, a URL and certificate OIDs. */
public enum Environment {
  PROD(0, "Prod", "https://transport.keyservice.example/TransportService/", "2B0601040181E4380101040C0103"),
  DEMO(1, "Demo", "https://demo-transport.keyservice.example/TransportService/", "2B0601040181E4380101040C0101", "2B0601040181E4380101040C0102"),
  TEST(2, "Test", "https://test-transport.keyservice.example/TransportService/", "2B0601040181E4380101040C0105", "2B0601040181E4380101040B01"),
  DEV(3, "Dev", "https://dev-transport.keyservice.example/TransportService/", "2B0601040181E4380101040C0106"),
  STAGING(5, "Staging", "https://staging-transport.keyservice.example/TransportService/", "2B0601040181E4380101040C0107"),
  ACCEPTANCE(6, "Acceptance", "https://acceptance-transport.keyservice.example/TransportService/", ""),
  NONE(15, "", "", "", "");

  /**
   * Only the upper bound of fromCode's range check; codes 0 to 15 pass it, though only 0–3, 5, 6
   * and 15 exist.
   */
  private static final int NONE_CODE = 15;

  private final int code;
  private final String name;
  private final String url;
  private final String oid;
  private final String altOid;

  Environment(final int code, final String name, final String url, final String oid) {
    this(code, name, url, oid, null);
  }

  /** Creates an environment with an optional alternative OID. */
  Environment(final int code,
              final String name,
              final String url,
              final String oid,
              final String altOid) {
    this.code = code;
    this.name = name;
    this.url = url;
    this.oid = oid;
    this.altOid = altOid;
  }

  /** Retrieve an environment value based on its alias. */
  public static Environment fromName(final String name) {
    // The loop never breaks, so the last match wins; a name is compared case-sensitively, and null
    // matches nothing, giving NONE.
    Environment result = NONE;
    for (final Environment env : values()) {
      if (env.name.equals(name)) {
        result = env;
      }
    }
    return result;
  }

  public static Environment fromOid(final String oid) {
    // Matches the main or alternative OID ignoring case; as in fromName, no match yields NONE.
    Environment result = NONE;
    for (final Environment env : values()) {
      if (env.matchesOid(oid)) {
        result = env;
      }
    }
    return result;
  }

  private boolean matchesOid(final String oid) {
    return this.oid.equalsIgnoreCase(oid) || (altOid != null && altOid.equalsIgnoreCase(oid));
  }

  /** Retrieve an environment value based on its code. */
  public static Environment fromCode(final int code) {
    // For example, fromCode(4) passes this check but matches no constant, so the later exception
    // is thrown.
    if (code < 0 || code > NONE_CODE) {
      throw new IllegalArgumentException("Environment code must be between 0 and " + NONE_CODE);
    }
    Environment result = null;
    for (final Environment env : values()) {
      if (env.getCode() == code) {
        result = env;
      }
    }
    if (result == null) {
      throw new IllegalArgumentException("No environment found with code: "+code);
    }
    return result;
  }

  public static Environment valueOfName(final String name) {
    // Looks up by constant identifier such as PROD, not by display name such as Prod, and throws
    // for unknown identifiers.
    return Environment.valueOf(Environment.class, name);
  }

  public String getUrl() {
    return url;
  }

  public int getCode() {
    return code;
  }

  public String getName() {
    return name;
  }
}

package app.secure;

/**
 * The names of the keys stored values are encrypted under.
 */
public enum StorageKey {
    DEFAULT,
    PRIMARY,
    SECONDARY;

    /**
     * A null or unknown name returns fallback instead of throwing as valueOf does. Matching is
     * case-sensitive.
     */
    public static StorageKey valueOfOrDefault(String name, StorageKey fallback) {
        for (StorageKey key : values()) {
            if (key.name().equals(name)) {
                return key;
            }
        }
        return fallback;
    }

    /** The key that now holds values stored under this name; DEFAULT ones live under PRIMARY. */
    public StorageKey getMappedKey() {
        return this == DEFAULT ? PRIMARY : this;
    }
}

package app.secure;

public class PinnedServerClient extends SeosHttpClient {
    private static final String DS_URL = "";

    public PinnedServerClient() {
        super(StringDecoder.decodeByTable(
                "", '_', '\u0011', '\0'),
                StringDecoder.decodeByTable(
                "", 'c', 'U', '\u0003'));
    }
}

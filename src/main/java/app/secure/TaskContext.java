package app.secure;

public class TaskContext extends SeosHttpClient {
    private static final String DS_URL = "";

    public TaskContext() {
        super(StringDecoder.decodeXor(
                "", '_', '\u0011', '\0'),
                StringDecoder.decodeXor(
                "", 'c', 'U', '\u0003'));
    }
}

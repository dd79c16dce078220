package app.secure;

public class TaskContext extends SeosHttpClient {
    private static final String DS_URL = "";

    public TaskContext() {
        super(StringDecoder.decodeByTable(
                "", '_', '\u0011', '\0'),
                StringDecoder.decodeByTable(
                "", 'c', 'U', '\u0003'));
    }
}

package com.assaabloy.mobilekeys.api.secureelement;

/**
 * Where and what to send once an uninstall that finishes later has finished.
 */
public final class AsynchronousUninstallParameters {
    private final String url;
    private final String content;

    /**
     * Both values are stored as given, null included.
     */
    public AsynchronousUninstallParameters(String url, String content) {
        this.url = url;
        this.content = content;
    }

    public String url() {
        return url;
    }

    public String content() {
        return content;
    }
}

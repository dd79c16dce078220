package com.assaabloy.mobilekeys.common.invitation;

import java.util.regex.Pattern;

/**
 * An invitation code from the key service: four groups of four upper-case letters or digits
 * joined by dashes, 19 characters in all (e.g. "2ABC-DEF1-2345-6789"). Its first character, a hex
 * digit, is the code of the environment that issued it.
 */
public final class InvitationCode {
    /**
     * The first character is limited to hex, so environmentFromCode gets 0 to 15; lower-case
     * letters fail the match.
     */
    private static final Pattern FORMAT = Pattern.compile("[0-9A-F][0-9A-Z]{3}(-[0-9A-Z]{4}){3}");

    private InvitationCode() {
    }

    public static boolean validateCodeFormat(String code) {
        return code != null && FORMAT.matcher(code).matches();
    }

    /** The environment's code; only meaningful for a code of the valid format. */
    public static int environmentFromCode(String code) {
        // "2ABC-…" gives 2 and "FABC-…" gives 15. An unchecked code may give -1, and an empty
        // string throws.
        return Character.digit(code.charAt(0), 16);
    }
}

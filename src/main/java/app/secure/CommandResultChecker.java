/*
 * Static guard that turns a failed command result into an exception: it logs a warning with the
 * command name and status word, then throws SecureElementException carrying that word.
 */
package app.secure;

import com.assaabloy.seos.access.commands.CommandResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CommandResultChecker {

    private static final Logger logger = LoggerFactory.getLogger(CommandResultChecker.class);

    private CommandResultChecker() {

    }

    public static void checkResult(CommandResult result, String commandName) {

        // Only FAILED raises; any other status returns silently.
        if (result.status() == CommandResult.Status.FAILED) {
            String msg = commandName + " failed with StatusWord: " + result.statusWord();
            logger.warn(msg);
            throw new SecureElementException(msg, result.statusWord());
        }
    }
}

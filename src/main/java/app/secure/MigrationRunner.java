/*
 * Runs a list of migrations in order as one task. The first migration that throws ApiException
 * stops the run, and a false return is only logged. With a callback, the result is a
 * CallbackOutcome that carries either success or the exception. Without a callback, it is a
 * PlainOutcome of true or false.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MigrationRunner implements Task {
    private static final Logger logger = LoggerFactory.getLogger(MigrationRunner.class);

    private final List<Migration> migrations;
    private MobileKeysCallback callback;


    public MigrationRunner(List<Migration> migrations) {
        this.migrations = migrations;
        this.callback = null;
    }

    public MigrationRunner(List<Migration> migrations, MobileKeysCallback callback) {
        this.migrations = migrations;
        this.callback = callback;
    }

    @Override
    public Outcome execute() {
        logger.debug("{} tasks to run", migrations.size());
        for (Migration migration : migrations) {
            logger.debug("Running migration: {}", migration.getClass());
            try {
                // A false result does not stop the loop, and the run can still report success.
                if(!migration.migrate()) {
                    logger.error("Migration {} FAILED", migration.getClass());
                }
            } catch (ApiException e) {
                logger.error("Migration {} FAILED", migration.getClass(), e);
                if(callback != null) {
                    return new CallbackOutcome(callback, e);
                } else {
                    return new PlainOutcome(false);
                }
            }
        }

        if (callback != null) {
            return new CallbackOutcome(callback);
        }

        return new PlainOutcome(true);
    }

}

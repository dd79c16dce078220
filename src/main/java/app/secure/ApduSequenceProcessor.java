/*
 * Sends each command of an APDU batch over a reader session in order and wraps the responses into
 * an ApduSequenceResult. If a run fails without yielding an acknowledge code, the whole batch is
 * sent once more and the two runs are merged. A connection failure during that replay is recorded
 * as CONNECTION_ERROR instead of being thrown. An IOException from the first run becomes
 * SeosSessionException, and a SeosException becomes SecureElementException.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApduSequenceProcessor {

    private static final Logger LOG = LoggerFactory.getLogger(ApduSequenceProcessor.class);

    public static ApduSequenceResult processSequence(final ReaderSession session, ApduBatch apduSequence) {
        LOG.debug("Process SNMP");
        try {
            var result = sendCommands(session, apduSequence);
            // Only one replay is made, and only when the first run both failed and produced no
            // acknowledge code.
            if (result.hasFailure() && result.getAcknowledgeCode() == null) {
                LOG.debug("Last result failed without acknowledge code, replaying to receive ack code");
                try {
                    var replayResult = sendCommands(session, apduSequence);
                    result = ApduSequenceResult.merge(result, replayResult);
                } catch (IOException e) {
                    // Keeps the first run's responses and failure word but no acknowledge code, so
                    // the caller can tell a dropped connection from a rejected command.
                    result = new ApduSequenceResult(result.getApduResults(), null, result.getFailureWord(), ApduSequenceResult.ErrorType.CONNECTION_ERROR);
                }
            }
            return result;
        } catch (IOException e) {
            throw new SeosSessionException("Failed to process SNMP", e);
        } catch (SeosException e) {
            throw new SecureElementException("Failed to process SNMP", e);
        }
    }

    /**
     * The acknowledge code and status word come from the last response received. With an empty
     * command list, the result has no responses and no failure.
     */
    private static ApduSequenceResult sendCommands(ReaderSession session, ApduBatch apduSequence) throws IOException {
        final List<ApduCommand> commands = apduSequence.getCommands();
        final List<ApduResult> results = new ArrayList<>();

        ApduResult result = null;
        for (ApduCommand command : commands) {
            result = session.process(command);
            if (result == null) {
                throw new SecureElementException("Null result for command: " + command.toHexString());
            }

            results.add(result);
            // Stops at the first invalid status, so the failing response is the last entry in the
            // list and supplies the status word.
            if (!result.isValidStatus()) {
                break;
            }
        }

        return result != null ? new ApduSequenceResult(results, EncodedId.parseId(result.toBytes()), result.status()) : new ApduSequenceResult(Collections.emptyList());
    }
}

/*
 * Holds the outcome of one APDU sequence run: the responses, an acknowledge code parsed from the
 * last response, the failure status word and an error type. The four-argument constructor derives
 * the error type when none is given, so hasFailure is true for an explicit error type or for a
 * failure word other than NO_ERROR. merge combines a first run with its replay, preferring the
 * first run's data and letting an acknowledge code ending in FF from the replay clear the failure.
 */
package app.secure;

import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.util.ArrayList;
import java.util.List;

public class ApduSequenceResult {
    private final List<ApduResult> apduResults;
    private final EncodedId acknowledgeCode;
    private final StatusWord failureWord;
    private final ErrorType errorType;

    public ApduSequenceResult(List<ApduResult> apduResults) {
        this(apduResults, null, null, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, StatusWord failureWord) {
        this(apduResults, null, failureWord, null);
    }

    public ApduSequenceResult(List<ApduResult> apduResults, EncodedId acknowledgeCode, StatusWord failureWord) {
        this(apduResults, acknowledgeCode, failureWord, null);
    }

    /**
     * Example: a null errorType with NO_ERROR or a null word stays null, while a null errorType
     * with any other word becomes SECURE_ELEMENT_ERROR. An explicit errorType is always kept.
     */
    public ApduSequenceResult(List<ApduResult> results, EncodedId acknowledgeCode, StatusWord failureWord, ErrorType errorType) {
        this.apduResults = results;
        this.acknowledgeCode = acknowledgeCode;
        this.failureWord = failureWord;
        if (errorType == null && failureWord != null && failureWord != StatusWord.NO_ERROR) {
            this.errorType = ErrorType.SECURE_ELEMENT_ERROR;
        } else {
            this.errorType = errorType;
        }
    }

    /**
     * Produces the responses as comma-separated hex inside brackets, with the trailing comma
     * removed. An empty list gives "[]".
     */
    private String formatApduResults(List<ApduResult> apduResults) {
        StringBuilder sb = new StringBuilder("[");
        for (ApduResult res : apduResults) {
            sb.append(res.toHexString())
                    .append(',');
        }
        if (!apduResults.isEmpty()) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Responses and acknowledge code come from the first run when they are non-null. The error
     * type always comes from the second run, but the constructor may still derive
     * SECURE_ELEMENT_ERROR from the merged failure word.
     */
    public static ApduSequenceResult merge(ApduSequenceResult result1, ApduSequenceResult result2) {
        StatusWord failureWord = mergeFailureWord(result1, result2);
        return new ApduSequenceResult(result1.getApduResults() != null ? result1.getApduResults() : result2.getApduResults(),
                result1.getAcknowledgeCode() != null ? result1.getAcknowledgeCode() : result2.getAcknowledgeCode(),
                failureWord,
                result2.errorType);
    }

    /**
     * Example: the first run has a failure word other than NO_ERROR, and the replay's acknowledge
     * code ends with FF. The merged word becomes NO_ERROR, so the merged result has no failure
     * unless the replay carried an error type.
     */
    private static StatusWord mergeFailureWord(ApduSequenceResult result1, ApduSequenceResult result2) {
        StatusWord failureWord = result1.getFailureWord() != null ? result1.getFailureWord() : result2.getFailureWord();
        if (failureWord != StatusWord.NO_ERROR) {
            if (result2.getAcknowledgeCode() != null && result2.getAcknowledgeCode().endsWithFF()) {
                failureWord = StatusWord.NO_ERROR;
            }
        }
        return failureWord;
    }

    public boolean isConnectionError() {
        return errorType != null && errorType == ErrorType.CONNECTION_ERROR;
    }

    /**
     * Gives one hex string per response, in the order they were received.
     */
    public List<String> getResultHexStrings() {
        List<String> resultHexStrings = new ArrayList<>();
        for (ApduResult entry : apduResults) {
            resultHexStrings.add(entry.toHexString());
        }
        return resultHexStrings;
    }

    public StatusWord getFailureWord() {
        return failureWord;
    }

    public EncodedId getAcknowledgeCode() {
        return acknowledgeCode;
    }

    public boolean hasFailure() {
        return errorType != null || (failureWord != null && failureWord != StatusWord.NO_ERROR);
    }

    public List<ApduResult> getApduResults() {
        return apduResults;
    }

    @Override
    public String toString() {
        return "ApduSequenceResult{" +
                "apduResults=" + formatApduResults(apduResults) +
                ", failureWord=" + failureWord +
                ", acknowledgeCode=" + acknowledgeCode +
                ", errorType=" + errorType +
                '}';
    }

    public enum ErrorType {
        SECURE_ELEMENT_ERROR,
        CONNECTION_ERROR;

        /**
         * Matches the exact constant name. Enum.valueOf throws IllegalArgumentException for an
         * unknown name and NullPointerException for null.
         */
        public static ErrorType fromName(String name) {
            return ErrorType.valueOf(ErrorType.class, name);
        }
    }
}

/*
 * Signals secure element failures as an ApiException with the error code SECURE_ELEMENT_ERROR. The
 * public constructors differ only in whether a cause or an APDU status word comes with the detail
 * message.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.apdu.StatusWord;

public class SecureElementException extends ApiException {

    public SecureElementException(String errorDetail) {
        this(errorDetail, null, null);
    }

    public SecureElementException(String errorDetail, StatusWord statusWord) {
        this(errorDetail, null, statusWord);
    }

    public SecureElementException(String errorDetail, Throwable cause) {
        this(errorDetail, cause, null);
    }

    /**
     * Each public constructor passes through here, giving null for whichever of cause or status
     * word it lacks.
     */
    private SecureElementException(String errorDetail, Throwable cause, StatusWord statusWord) {
        super(InternalErrorCode.SECURE_ELEMENT_ERROR, cause, statusWord, errorDetail);
    }
}

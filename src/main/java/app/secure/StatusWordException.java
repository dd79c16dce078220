/*
 * Exception that pairs a failure with the StatusWord it came with; the error code is taken from a
 * MobileKeysException cause, or is INTERNAL_ERROR for any other cause.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.seos.access.apdu.StatusWord;

public class StatusWordException extends MobileKeysException
{
    private final StatusWord statusWord;

    public StatusWordException(String msg, StatusWord statusWord)
    {
        // The cast picks the Throwable overload; a bare null would pick the MobileKeysException
        // one and fail on getErrorCode().
        this(msg, (Throwable) null, statusWord);
    }

    public StatusWordException(String msg, MobileKeysException cause, StatusWord statusWord)
    {
        // Cause must be non-null here, since its error code is read.
        super(msg, cause.getErrorCode(), cause, statusWord);
        this.statusWord = statusWord;
    }

    public StatusWordException(String msg, Throwable cause, StatusWord statusWord)
    {
        super(msg, MobileKeysApiErrorCode.INTERNAL_ERROR, cause, statusWord);
        this.statusWord = statusWord;
    }

    public StatusWord getStatusWord()
    {
        return statusWord;
    }
}

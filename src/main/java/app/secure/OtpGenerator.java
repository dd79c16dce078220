/*
 * Reads one-time-password data for a single mobile key from a Seos secure element. Each getter
 * opens its own session, selecting the key's ADF by its OID with the privacy keyset disabled on
 * key 0. It then runs one get-object command, checks the result and casts the response data to the
 * expected type. The session is closed in finally on every path. Calls share only the injected
 * service and key, so they can run in any order.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpGenerator {
    private final SeosService seosService;
    private final MobileKey mobileKey;

    public OtpGenerator(SeosService seosService, MobileKey mobileKey) {
        this.seosService = seosService;
        this.mobileKey = mobileKey;
    }

    public String getOtpValue() {
        Session session = null;
        try {
            var builder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = seosService.openSession(builder.build());

            // The requested object decides the response type; OTP_VALUE yields an OtpValue.
            CommandResult otpResult = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));

            CommandResultChecker.checkResult(otpResult, "");

            // A result that passes the check but has no response data is treated as a permission
            // denial, not a default value.
            if (otpResult.hasResponseData()) {
                return ((OtpValue) otpResult.responseData()).formatted();
            }

            throw new SecureElementException("Permission denied for generating OTP for key " + mobileKey);
        } finally {
            // session is still null if openSession threw, so only an opened session is closed.
            if (session != null) {
                session.close();
            }
        }
    }

    public long getOtpCounter() {
        Session session = null;
        try {
            var builder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = seosService.openSession(builder.build());

            // Same flow as getOtpValue, but OTP_COUNTER_VALUE yields an OtpCounter.
            CommandResult otpResult = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));

            CommandResultChecker.checkResult(otpResult, "");

            if (otpResult.hasResponseData()) {
                return ((OtpCounter) otpResult.responseData()).counter();
            }

            throw new SecureElementException("Permission denied for generating OTP for key " + mobileKey);
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}

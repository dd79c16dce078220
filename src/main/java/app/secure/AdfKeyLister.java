/*
 * Lists the key entries stored on a secure element through a Seos session it is given, and turns
 * each returned OID with its metadata into a MobileKey. listKeys runs a list-ADF command, checks
 * the result and converts the response map entry by entry. The session is neither opened nor
 * closed here. Secure element errors become SecureElementException, and any other exception from
 * the command becomes an ApiException with an unknown error code.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosException;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AdfKeyLister {
    private final Session session;

    public AdfKeyLister(Session session) {
        this.session = session;
    }

    /**
     * Keys come out in the map's iteration order, and an empty map gives an empty list.
     */
    private List<MobileKey> toMobileKeys(Map<Oid, Metadata> oids) {
        List<MobileKey> keys = new LinkedList<>();
        for (Map.Entry<Oid, Metadata> oid : oids.entrySet()) {
            keys.add(new MobileKey(oid.getKey(), oid.getValue()));
        }
        return keys;
    }

    private Map<Oid, Metadata> listAdf(Session session, boolean includeInternal) {
        try {
            // The first argument to Commands.listAdf is always true here, and includeInternal is
            // passed through as the second.
            CommandResult commandResult = session.execute(Commands.listAdf(true, includeInternal));
            CommandResultChecker.checkResult(commandResult, "List keys");
            return (Map<Oid, Metadata>) commandResult.responseData();
        } catch (SeosException e) {
            throw new SecureElementException("Failed to list ADF", e);
        } catch (Exception e) {
            throw new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    public List<MobileKey> listKeys(boolean includeInternal) {
        return toMobileKeys(listAdf(session, includeInternal));
    }

    /**
     * Passes false, so internal entries are left out; listKeys(true) includes them.
     */
    public List<MobileKey> listAllKeys() {
        return listKeys(false);
    }
}

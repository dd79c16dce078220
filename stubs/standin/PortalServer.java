package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the building's portal server: residents with their units, sessions, the app's
 * menu, the beacons with their zone messages, and the doors a resident may open. Every answer is
 * computed from this state and the request, in the XML the app's entities read.
 */
public class PortalServer extends StandInServer {
    public static final String HOST = "register.service.example";
    public static final String ADDRESS = "127.0.0.2";
    public static final String BASE = "https://" + HOST + "/mobile/";
    public static final int PROJECT_ID = 47968;

    /** A resident: password, ids, and what the resident's building offers. */
    public static final class Resident {
        final String password;
        final String userID;
        final String unitID;
        final String firstName;
        final int usesBeacons;
        final int usesKeys;
        final List<String> doors = new ArrayList<>();
        String currentPassword;
        /** The resident's key chain at the portal: the endpoint registered for it and its code. */
        String seosEndpointID = "0";
        String invitationCode = "0";
        String transferCode;

        Resident(String password, String userID, String unitID, String firstName, int usesBeacons, int usesKeys) {
            this.password = password;
            this.currentPassword = password;
            this.userID = userID;
            this.unitID = unitID;
            this.firstName = firstName;
            this.usesBeacons = usesBeacons;
            this.usesKeys = usesKeys;
        }
    }

    private final Map<String, Resident> residents = new LinkedHashMap<>();
    private final Map<String, String> sessions = new LinkedHashMap<>();
    /** Menu entries: caption, target type and target. */
    private final List<String[]> menu = new ArrayList<>();
    /** Beacon XML elements by minor. */
    private final Map<Integer, String> beacons = new LinkedHashMap<>();
    private final Map<String, String> doors = new LinkedHashMap<>();
    private KeyServiceServer keyService;
    private String forcedInvitationCode;

    /** The key service that issues the invitation codes and keys the portal hands out. */
    public synchronized void useKeyService(KeyServiceServer keyService) {
        this.keyService = keyService;
    }

    /** Hands out this code instead of asking the key service, as a portal with a stale code would. */
    public synchronized void handOutInvitationCode(String code) {
        forcedInvitationCode = code;
    }

    /** The transfer code last sent to the resident's phone number. */
    public synchronized String transferCodeOf(String user) {
        return residents.get(user).transferCode;
    }

    public synchronized Resident addResident(String user, String password, String userID, String unitID, String firstName,
                                             boolean usesBeacons, boolean usesKeys) {
        Resident resident = new Resident(password, userID, unitID, firstName, usesBeacons ? 1 : 0, usesKeys ? 1 : 0);
        residents.put(user, resident);
        return resident;
    }

    public synchronized void addMenuItem(String caption, int targetType, String target) {
        menu.add(new String[]{caption, String.valueOf(targetType), target});
    }

    /**
     * A beacon of the project, with its messages: zone (immediate, nearInbound, nearOutbound,
     * farInbound, farOutbound), then type, wait and text, four entries per message.
     */
    public synchronized void addBeacon(int minor, int period, String... messages) {
        StringBuilder zones = new StringBuilder();
        StringBuilder immediate = new StringBuilder();
        for (int i = 0; i + 3 < messages.length; i += 4) {
            String message = "<" + messages[i] + " type=\"" + esc(messages[i + 1]) + "\" wait=\"" + esc(messages[i + 2]) + "\">"
                    + esc(messages[i + 3]) + "</" + messages[i] + ">";
            (messages[i].equals("immediate") ? immediate : zones).append(message);
        }
        beacons.put(minor, "<beacon major=\"" + PROJECT_ID + "\" minor=\"" + minor + "\" beaconID=\"" + minor + "\" period=\"" + period
                + "\"><name>Beacon " + minor + "</name><area>Area " + minor + "</area><immediate>" + immediate + "</immediate>"
                + zones + "</beacon>");
    }

    /** A door the residents named may open through its relay. */
    public synchronized void addDoor(String relayID, String name, String... userIDs) {
        doors.put(relayID, name);
        for (Resident resident : residents.values()) {
            for (String userID : userIDs) {
                if (resident.userID.equals(userID)) {
                    resident.doors.add(relayID);
                }
            }
        }
    }

    public synchronized String passwordOf(String user) {
        return residents.get(user).currentPassword;
    }

    private Resident byUserID(String userID) {
        for (Resident resident : residents.values()) {
            if (resident.userID.equals(userID)) {
                return resident;
            }
        }
        return null;
    }

    @Override
    protected Answer handle(String method, String path, Map<String, String> query, String body) {
        switch (path) {
            case "/mobile/getURL.asp":
                return xml("<getURL><url>" + BASE + "</url><projectID>" + esc(query.get("projID")) + "</projectID>"
                        + "<community>Building</community><usesKeys>true</usesKeys><usesBeacons>true</usesBeacons></getURL>");
            case "/mobile/ws/dologin.asmx/doLogin":
                return signIn(query.get("User"), query.get("Password"));
            case "/mobile/getMenu.aspx":
                return menu(query.get("sessionID"));
            case "/mobile/logOff.aspx":
                return xml("<logOff success=\"1\"/>");
            case "/mobile/changePassword.aspx":
                return changePassword(query.get("userID"), query.get("password"), query.get("newPassword"));
            case "/mobile/modules/beacons/getBeacons.aspx":
                return xml("<BEACONS success=\"1\">" + String.join("", beacons.values()) + "</BEACONS>");
            case "/mobile/modules/beacons/openDoor.aspx":
                return openDoor(query.get("relayID"), query.get("userID"));
            case "/mobile/modules/assaAbloy/getAssaAbloyInvitationCode.aspx":
                return invitationCode(byKeyChain(query.get("eKeyChain")));
            case "/mobile/modules/assaAbloy/setAssaAbloyEndpoints.aspx":
                return setEndpoint(byUserID(query.get("userID")), query.get("SEOSEndpointID"), query.get("invitationCode"));
            case "/mobile/modules/assaAbloy/issueKey_C.aspx":
                return issueKey(byKeyChain(query.get("endpoint")));
            case "/mobile/modules/assaAbloy/requestTransferCode_New.aspx":
                return transferCode(byKeyChain(query.get("eKeyChain")));
            case "/mobile/modules/assaAbloy/revokeAssaAbloyEndpoint.aspx":
                Resident revoked = byKeyChain(query.get("eKeyChain"));
                return xml("<EKEYCHAIN><revokeEndpoint><success>" + (revoked == null ? 0 : 1) + "</success></revokeEndpoint></EKEYCHAIN>");
            default:
                return status(404);
        }
    }

    private Answer signIn(String user, String password) {
        Resident resident = user == null ? null : residents.get(user);
        if (resident == null || !resident.currentPassword.equals(password)) {
            return xml("<allowedAccess success=\"0\"/>");
        }
        String sessionID = UUID.randomUUID().toString();
        sessions.put(sessionID, user);
        return xml("<allowedAccess success=\"1\" uses_beacons=\"" + resident.usesBeacons + "\" use_electronic_key=\"" + resident.usesKeys + "\">"
                + "<user><firstName>" + esc(resident.firstName) + "</firstName><userName>" + esc(user) + "</userName>"
                + "<userID>" + esc(resident.userID) + "</userID></user>"
                + "<sessionID>" + sessionID + "</sessionID><unitID>" + esc(resident.unitID) + "</unitID>"
                + "<unit>Unit " + esc(resident.unitID) + "</unit><assaAbloyEndpoints>" + (resident.usesKeys == 0 ? ""
                : "<assaAbloyEndpoint><SEOSEndpointID>" + esc(resident.seosEndpointID) + "</SEOSEndpointID><invitationCode>"
                + esc(resident.invitationCode) + "</invitationCode><key>" + esc(resident.userID) + "</key><eKeyChain>"
                + keyChain(resident) + "</eKeyChain></assaAbloyEndpoint>") + "</assaAbloyEndpoints></allowedAccess>");
    }

    private static String keyChain(Resident resident) {
        return PROJECT_ID + "_" + resident.unitID + "_" + resident.userID;
    }

    private Resident byKeyChain(String keyChain) {
        for (Resident resident : residents.values()) {
            if (keyChain(resident).equals(keyChain)) {
                return resident;
            }
        }
        return null;
    }

    private Answer invitationCode(Resident resident) {
        if (resident == null || keyService == null) {
            return xml("<EKEYCHAIN/>");
        }
        String code = forcedInvitationCode != null ? forcedInvitationCode : keyService.issueInvitationCode(app.secure.Environment.TEST);
        return xml("<EKEYCHAIN><invitationCode><invitationCode>" + esc(code) + "</invitationCode><endpointId>" + keyChain(resident)
                + "</endpointId></invitationCode></EKEYCHAIN>");
    }

    private Answer setEndpoint(Resident resident, String seosEndpointID, String invitationCode) {
        if (resident == null) {
            return xml("<response success=\"0\"/>");
        }
        resident.seosEndpointID = seosEndpointID;
        resident.invitationCode = invitationCode == null || invitationCode.isEmpty() ? "0" : invitationCode;
        return xml("<response success=\"1\"><eKeychainID>" + esc(resident.userID) + "</eKeychainID></response>");
    }

    /** Asks the key service to issue the resident's door key to the registered endpoint. */
    private Answer issueKey(Resident resident) {
        KeyServiceServer.Endpoint endpoint = resident == null || keyService == null ? null : keyService.endpointFor(resident.invitationCode);
        if (endpoint == null) {
            return xml("<issueKey success=\"-2\"/>");
        }
        keyService.issueKey(endpoint, new com.assaabloy.seos.access.domain.Oid("1.3.6.1.4.1.59999.2." + resident.userID),
                "Unit " + resident.unitID);
        return xml("<issueKey success=\"1\" keyID=\"" + esc(resident.userID) + "\"><keyType>eKeychainActivate</keyType>"
                + "<commonDoors>1</commonDoors><guestDoors>0</guestDoors></issueKey>");
    }

    /** A transfer code, as it would be sent to the resident's phone number. */
    private Answer transferCode(Resident resident) {
        if (resident == null) {
            return xml("<issueCode success=\"0\"/>");
        }
        resident.transferCode = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
        return xml("<issueCode success=\"1\"><code>" + resident.transferCode + "</code><eKeychainToTransfer>" + keyChain(resident)
                + "</eKeychainToTransfer></issueCode>");
    }

    private Answer menu(String sessionID) {
        if (!sessions.containsKey(sessionID)) {
            return xml("<mainMenu success=\"0\" menuFGColor=\"\" menuBGColor=\"\" separatorColor=\"\"/>");
        }
        StringBuilder items = new StringBuilder();
        int ordinal = 1;
        for (String[] entry : menu) {
            items.append("<item ordinal=\"").append(ordinal).append("\" itemID=\"").append(ordinal++).append("\">")
                    .append("<caption>").append(esc(entry[0])).append("</caption>")
                    .append("<target type=\"").append(entry[1]).append("\">").append(esc(entry[2])).append("</target></item>");
        }
        return xml("<mainMenu success=\"1\" menuFGColor=\"#FFFFFF\" menuBGColor=\"#1E63B4\" separatorColor=\"#CCCCCC\">" + items + "</mainMenu>");
    }

    private Answer changePassword(String userID, String password, String newPassword) {
        Resident resident = byUserID(userID);
        if (resident == null || !resident.currentPassword.equals(password) || newPassword == null || newPassword.isEmpty()) {
            return xml("<changePassword success=\"0\" error=\"1\"><description>The current password is wrong</description></changePassword>");
        }
        resident.currentPassword = newPassword;
        return xml("<changePassword success=\"1\"><parameters><userID>" + esc(userID) + "</userID></parameters>"
                + "<NewPassword>" + esc(newPassword) + "</NewPassword></changePassword>");
    }

    private Answer openDoor(String relayID, String userID) {
        Resident resident = byUserID(userID);
        String door = doors.get(relayID);
        if (door == null || resident == null || !resident.doors.contains(relayID)) {
            return xml("<openDoor success=\"0\"><description>You may not open this door</description></openDoor>");
        }
        return xml("<openDoor success=\"1\"><description>Welcome, " + esc(resident.firstName) + ": " + esc(door) + " is open</description></openDoor>");
    }
}

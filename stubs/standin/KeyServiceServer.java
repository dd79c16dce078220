package standin;

import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.domain.Metadata;
import com.assaabloy.seos.access.domain.Oid;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.secure.CredentialScripts;
import app.secure.Environment;

/**
 * Stand-in for the key service: it issues invitation codes, sets endpoints up (an AKE command
 * with the personalisation script, then the empty answer that ends setup), queues commands for
 * endpoints (issue, revoke), takes their acknowledgements and properties, runs readback sessions
 * and records asynchronous uninstall acknowledgements. Answers are computed from this state.
 */
public class KeyServiceServer extends StandInServer {
    public static final String ADDRESS = "127.0.0.3";
    private static final String ROOT = "/TransportService/v1/";
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** An endpoint the service set up. */
    public static final class Endpoint {
        final long id;
        final int environment;
        String accessToken;
        final Deque<JsonObject> commands = new ArrayDeque<>();
        final List<Map<String, String>> properties = new ArrayList<>();
        final List<String> acknowledged = new ArrayList<>();
        final List<String> readbacks = new ArrayList<>();
        final List<String> uninstallAcknowledgements = new ArrayList<>();

        Endpoint(long id, int environment) {
            this.id = id;
            this.environment = environment;
        }

        public long id() {
            return id;
        }

        public synchronized String accessToken() {
            return accessToken;
        }

        public synchronized List<Map<String, String>> getProperties() {
            return new ArrayList<>(properties);
        }

        public synchronized List<String> getAcknowledged() {
            return new ArrayList<>(acknowledged);
        }

        public synchronized List<String> getReadbacks() {
            return new ArrayList<>(readbacks);
        }

        public synchronized List<String> getUninstallAcknowledgements() {
            return new ArrayList<>(uninstallAcknowledgements);
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Endpoint> invitations = new LinkedHashMap<>();
    private final Map<Long, Endpoint> endpoints = new LinkedHashMap<>();
    private long nextEndpointId = 4711;
    private int nextCommandId = 1;

    /** A new invitation code for the environment, in InvitationCode's format. */
    public synchronized String issueInvitationCode(Environment environment) {
        StringBuilder code = new StringBuilder(Integer.toHexString(environment.getCode()).toUpperCase());
        while (code.length() < 19) {
            code.append(code.length() % 5 == 4 ? '-' : ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        invitations.put(code.toString(), null);
        return code.toString();
    }

    public synchronized Endpoint endpointFor(String invitationCode) {
        return invitations.get(invitationCode);
    }

    private synchronized String command(String type) {
        return type + "-" + nextCommandId++;
    }

    private static JsonArray array(List<String> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    private JsonObject seosCommand(String type, List<String> apdus) {
        JsonObject command = new JsonObject();
        command.addProperty("commandId", command(type));
        command.addProperty("seosCommandType", type);
        command.add("snmpApdus", array(apdus));
        return command;
    }

    /** Queues a new key for the endpoint; its readback URL points here. */
    public synchronized void issueKey(Endpoint endpoint, Oid oid, String label) {
        String readback = Environment.fromCode(endpoint.environment).getUrl() + "v1/readback/" + endpoint.id + "/" + oid.value();
        Metadata metadata = new Metadata("ext-" + oid.value(), label, "SEOS", "Building", String.valueOf(endpoint.id),
                System.currentTimeMillis(), null, null, readback);
        endpoint.commands.add(seosCommand("ISSUE", CredentialScripts.issueKey(oid, metadata, CredentialScripts.otpKey(oid))));
    }

    public synchronized void revokeKey(Endpoint endpoint, Oid oid) {
        endpoint.commands.add(seosCommand("REVOKE", CredentialScripts.revokeKey(oid)));
    }

    @Override
    protected Answer handle(String method, String path, Map<String, String> query, String body) {
        if (!path.startsWith(ROOT)) {
            return status(404);
        }
        List<String> parts = Arrays.asList(path.substring(ROOT.length()).split("/"));
        if (parts.get(0).equals("invitation") && parts.size() >= 3) {
            return setup(method, parts.get(1), parts.size() > 3, body);
        }
        if (parts.get(0).equals("readback") && parts.size() == 3) {
            return readback(method, endpoints.get(Long.parseLong(parts.get(1))), parts.get(2), body);
        }
        Endpoint endpoint = parts.get(0).equals("endpoint") && parts.size() >= 3 ? endpoints.get(Long.parseLong(parts.get(1))) : null;
        if (endpoint == null || !query.getOrDefault("accessToken", "").equals(endpoint.accessToken)) {
            return status(endpoint == null ? 404 : 401);
        }
        switch (parts.get(2)) {
            case "command":
                return commands(method, endpoint, parts.size() > 3 ? parts.get(3) : null, body);
            case "properties":
                Map<String, String> properties = new LinkedHashMap<>();
                JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("properties").entrySet()
                        .forEach(entry -> properties.put(entry.getKey(), entry.getValue().getAsString()));
                synchronized (endpoint) {
                    endpoint.properties.add(properties);
                }
                return status(204);
            default:
                return status(404);
        }
    }

    private Answer json(Object value) {
        return new Answer(200, "application/json", new Gson().toJson(value));
    }

    /** POST setup: the AKE command with the personalisation script; PUT its acknowledgement: done. */
    private Answer setup(String method, String code, boolean acknowledgement, String body) {
        if (!invitations.containsKey(code)) {
            return status(404);
        }
        if (acknowledgement) {
            return status(204);
        }
        Endpoint endpoint = invitations.get(code);
        if (endpoint == null) {
            endpoint = new Endpoint(nextEndpointId++, InvitationCode.environmentFromCode(code));
            invitations.put(code, endpoint);
            endpoints.put(endpoint.id, endpoint);
        }
        endpoint.accessToken = JsonParser.parseString(body).getAsJsonObject().get("ACCESS_TOKEN").getAsString();
        JsonObject ake = new JsonObject();
        ake.addProperty("commandType", "AKE");
        ake.addProperty("commandId", command("AKE"));
        ake.add("commands", array(CredentialScripts.personalize(endpoint.id, endpoint.environment)));
        ake.addProperty("keepSession", false);
        return json(ake);
    }

    /** GET: the next queued command; PUT: its acknowledgement, then the next; POST: an uninstall's. */
    private Answer commands(String method, Endpoint endpoint, String commandId, String body) {
        synchronized (endpoint) {
            if (method.equals("POST")) {
                endpoint.uninstallAcknowledgements.add(commandId);
                return status(200);
            }
            if (method.equals("PUT") && !endpoint.commands.isEmpty()
                    && endpoint.commands.peek().get("commandId").getAsString().equals(commandId)) {
                JsonObject ack = JsonParser.parseString(body).getAsJsonObject();
                endpoint.acknowledged.add(commandId + " " + ack.get("commandStatus").getAsString());
                endpoint.commands.poll();
            }
            return endpoint.commands.isEmpty() ? status(204) : json(endpoint.commands.peek());
        }
    }

    /** A readback of a key: the service asks for the key's OTP counter and records the answer. */
    private Answer readback(String method, Endpoint endpoint, String oid, String body) {
        if (endpoint == null) {
            return status(404);
        }
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        JsonObject answer = new JsonObject();
        answer.addProperty("sessionId", method.equals("POST") ? endpoint.id + "/" + oid : request.get("sessionId").getAsString());
        if (method.equals("POST")) {
            answer.add("readbackApdus", array(Arrays.asList(
                    ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_SELECT_ADF, (byte) 0, (byte) 0,
                            Commands.oidObject(new Oid(oid))).toHexString(),
                    ApduCommand.of(SeosConstants.CLA_PLAIN, SeosConstants.INS_GET_DATA, (byte) (SeosConstants.TAG_OTP_COUNTER >> 8),
                            (byte) SeosConstants.TAG_OTP_COUNTER, new byte[0]).toHexString())));
        } else {
            synchronized (endpoint) {
                request.getAsJsonArray("readbackApdus").forEach(apdu -> endpoint.readbacks.add(oid + " " + apdu.getAsString()));
            }
            answer.add("readbackApdus", new JsonArray());
        }
        return json(answer);
    }
}

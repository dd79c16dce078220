/*
 * Decodes setup commands in two passes. First it reads the commandType field to pick the concrete
 * SetupCommand class from a static table. Then Gson deserializes the whole document into that
 * class.
 */
package app.secure;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SetupCommandParser {

    private static final String COMMAND_TYPE_KEY = "commandType";
    /**
     * Filled once in the static block with four types; any type not listed makes parse throw.
     */
    private static Map<SetupCommandType, Class<? extends SetupCommand>> commandTypeMap = new HashMap<>();

    private SetupCommandType parseCommandType(String json) {
        JsonObject parsed = new JsonParser().parse(json).getAsJsonObject();
        // Throws if the field is missing, because get returns null, or if its value names no
        // SetupCommandType constant.
        return SetupCommandType.valueOf(parsed.get(COMMAND_TYPE_KEY).getAsString());
    }

    public SetupCommand parse(String json) {
        SetupCommandType commandType = parseCommandType(json);
        Class<? extends SetupCommand> commandClass = commandTypeMap.get(commandType);
        // Example: a valid enum name that is absent from the table ends here with
        // IllegalArgumentException naming that type.
        if (commandClass == null) {
            throw new IllegalArgumentException("Command type not mapped to a setup command class: " + commandType);
        }
        return new Gson().fromJson(json, commandClass);
    }

    static {
        commandTypeMap.put(SetupCommandType.PERSONALIZE, Personalize.class);
        commandTypeMap.put(SetupCommandType.CDM, RunCdmSession.class);
        commandTypeMap.put(SetupCommandType.POLL, PollForMoreData.class);
        commandTypeMap.put(SetupCommandType.AKE, AkeCommand.class);
    }


}

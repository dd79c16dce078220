package app.secure;

import com.assaabloy.seos.access.apdu.ApduCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p/>
 * Batch of APDU commands for transmission to the Secure Element on the Mobile Device.
 * </p>
 */
public class ApduBatch {
	private List<ApduCommand> apduCommands = new ArrayList<>();

	/**
	 * Creates a batch from hex-encoded APDU commands
	 */
	public static ApduBatch fromHexStrings(List<String> apduHexStrings) {
		ApduBatch result = new ApduBatch();
		for (String hexString : apduHexStrings) {
			result.add(ApduCommand.parseHexString(hexString));
		}
		return result;
	}

	/**
	 * Checks if there are commands in the batch
	 *
	 * @return returns true if none
	 */
	public boolean isEmpty() {
		return apduCommands.isEmpty();
	}


	/**
	 * Adds an ApduCommand to the batch
	 *
	 * @param apduCommand the command to add
	 */
	public void add(ApduCommand apduCommand) {
		apduCommands.add(apduCommand);
	}

	/**
	 * Returns all of the commands in the batch
	 *
	 * @return an unmodifiable list of commands
	 */
	public List<ApduCommand> getCommands() {
		return Collections.unmodifiableList(apduCommands);
	}


	/**
	 * Removes all commands from the batch
	 */
	public void clear() {
		apduCommands.clear();
	}

}

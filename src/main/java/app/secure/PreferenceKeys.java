/*
 * Extends Android's SharedPreferences and adds seven String constants, implicitly static and
 * final, shared by every implementer.
 */
package app.secure;

import android.content.SharedPreferences;

public interface PreferenceKeys extends SharedPreferences {

	static String keyReaderId = "";

	static String keyDeviceId = "";

	static String keySessionToken = "";

	static String keyEndpoint = "";

	static String keyLastSync = "";

	static String keyRegion = "";

	static String keyUserId = "";
}

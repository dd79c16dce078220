/*
 * Callback that receives the outcome of an opening together with the reader's message.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;

public interface OpeningListener {
	void onOpening(OpeningResult result, ReaderMessage message);
}

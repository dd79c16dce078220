/*
 * A Task that runs a readback through ReadbackTask with the platform, configuration and store,
 * then returns an outcome carrying the caller's callback.
 */
package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class ReadbackRunner implements Task {
	private final SecureElementPlatform platform;
	private final ApiConfiguration configuration;
	private final MobileKeysCallback callback;
	private final EndpointStore store;

	public ReadbackRunner(final SecureElementPlatform platform,
									final ApiConfiguration configuration,
									final MobileKeysCallback callback,
									final EndpointStore store) {
		this.platform = platform;
		this.configuration = configuration;
		this.callback = callback;
		this.store = store;
	}

	@Override
	public Outcome execute() {
		final ReadbackTask readbackTask = new ReadbackTask(platform, configuration, store);

		// The readback runs synchronously before the outcome is built; if runReadback throws,
		// execute exits without returning a CallbackOutcome.
		readbackTask.runReadback();
		return new CallbackOutcome(callback);
	}

}

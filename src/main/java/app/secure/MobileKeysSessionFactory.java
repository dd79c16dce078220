package app.secure;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;

public class MobileKeysSessionFactory implements Task {
	private final SecureElementPlatform context;
	private final ApiConfiguration configuration;
	private final MobileKeysCallback callback;
	private final EndpointStore sessionManager;

	public MobileKeysSessionFactory(final SecureElementPlatform context,
									final ApiConfiguration configuration,
									final MobileKeysCallback callback,
									final EndpointStore sessionManager) {
		this.context = context;
		this.configuration = configuration;
		this.callback = callback;
		this.sessionManager = sessionManager;
	}

	@Override
	public Outcome execute() {
		final ReadbackTask readbackTask = new ReadbackTask(context, configuration, sessionManager);

		readbackTask.runReadback();
		return new CallbackOutcome(callback);
	}

}

package app.secure;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Analytics tracker backed by a Mixpanel instance.
 */
public class MixpanelTracker implements StateListener {

    private static String deviceIdKey;
    private static String userIdKey;
    private static String superPropertyKey;
    private static String eventNameKey;
    private static String trackingToken;
    private static String timeKey;
    private static String logTag;
    private static String sessionKey;
    private static String peopleKey;
    public static String countKey;

    private final MixpanelAPI mixpanel;
    private final EndpointStore deviceInfo;
    private final TaskQueue taskQueue;
    private final EventThrottleLoader eventFilter;
    private final StartupStateStore startupStateStore;
    private final String apiKey;
    private static final Logger log = LoggerFactory.getLogger(MixpanelTracker.class);

    public MixpanelTracker(Context context, final EndpointStore deviceInfo, final TaskQueue taskQueue, String apiKey) {
        this.deviceInfo = deviceInfo;
        this.apiKey = apiKey;
        this.taskQueue = taskQueue;
        eventFilter = new EventThrottleLoader(context, apiKey);
        mixpanel = createMixpanel(context);
        onReset();
        startupStateStore = new StartupStateStore(buildDeviceKey(deviceInfo), PropertyStore.getPreferencesFor(context));
    }

    private void putUserId(String userId, Map<String, Object> properties) {
        if (userId != null) {
            mixpanel.getPeople().set(StringDecoder.decodeWithIndex("", '*', '\u0003'), userId);
            properties.put(StringDecoder.decodeByTable("", '\u0001', 'c', '\u0003'), userId);
        }
        mixpanel.getPeople().set(StringDecoder.decodeWithIndex("", '\u00ce', '\u0004'), "");
        properties.put(StringDecoder.decodeByTable("", '!', 'O', '\u0003'), "");
    }


    private MixpanelAPI createMixpanel(Context context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, StringDecoder.decodeWithIndex("", '\u00a7', '\u0003'));
        String installId = loadOrCreateInstallId(context);
        mixpanel.getPeople().identify(installId);
        mixpanel.identify(installId);
        return mixpanel;
    }

    private String loadOrCreateInstallId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decodeWithIndex("", '\u00b8', '\u0003'), Context.MODE_PRIVATE);
        String installId = preferences.getString(StringDecoder.decodeByTable("", '\u00a5', '\u0011', '\u0001'), null);
        if (installId == null) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString(StringDecoder.decodeWithIndex("", '\u00df', '\u0001'), installId).commit();
        }
        return installId;
    }

    private String buildDeviceKey(EndpointStore deviceInfo) {
        return deviceInfo.getDeviceManufacturer() +
                "" +
                deviceInfo.getDeviceModel() +
                "" +
                deviceInfo.getOsVersion() +
                "" +
                deviceInfo.getSdkVersion();
    }

    @Override
    public void onReset() {
        Map<String, Object> defaultValues = new HashMap<String, Object>();
        defaultValues.put(StringDecoder.decodeByTable("", 'T', '\u0012', '\u0001'), apiKey);
        String sdkVersion = deviceInfo.getSdkVersion();
        defaultValues.put(StringDecoder.decodeWithIndex("", 'L', '\u0002'), sdkVersion);
        defaultValues.put(StringDecoder.decodeWithIndex("", '(', '\u0004'), buildDeviceKey(deviceInfo));
        defaultValues.put(StringDecoder.decodeWithIndex("", '\u00bf', '\u0005'), deviceInfo.isDeviceRooted());
        mixpanel.registerSuperPropertiesMap(defaultValues);
    }

    @Override
    public void onMessage(String message) {
        HashMap<String, Object> registeredData = new HashMap<String, Object>();
        putUserId(message, registeredData);
        mixpanel.registerSuperPropertiesMap(registeredData);
    }

    @Override
    public void onProgress(String userId, int progress) {
        HashMap<String, Object> registeredData = new HashMap<String, Object>();
        putUserId(userId, registeredData);
        mixpanel.getPeople().set(StringDecoder.decodeByTable("", '\u00be', 'k', '\u0002'), progress);
        mixpanel.registerSuperPropertiesMap(registeredData);
        if (startupStateStore.updateStartupState(progress)) {
            onResult(new CounterEvent(progress));
        }
    }

    @Override
    public void onStateChanged(OpeningEvent.OpeningEventType state) {
        mixpanel.timeEvent(state.getLabel());
    }

    @Override
    public void onResult(OpeningEvent coreEvent) {
        if (eventFilter.isEventAllowed(coreEvent)) {
            Map metrics = coreEvent.getMetrics();
            if (!metrics.isEmpty()) mixpanel.getPeople().increment(metrics);
            Map<String, Object> data = coreEvent.getDetails();
            data.put(StringDecoder.decodeByTable("", '\u008e', '\u00e4', '\0'), TimeUnit.MILLISECONDS.toHours(deviceInfo.getUptimeMillis()));
            data.put(StringDecoder.decodeWithIndex("", '3', '\u0003'), taskQueue.isNetworkAvailable());
            log.debug(StringDecoder.decodeByTable("", '\u001c', '@', '\0'), coreEvent.getType());
            mixpanel.trackMap(coreEvent.getType().getLabel(), data);
        }
    }

    static {
        logTag = "";
        eventNameKey = "";
        userIdKey = "";
        peopleKey = "";
        superPropertyKey = "";
        deviceIdKey = "";
        sessionKey = "";
        countKey = "";
        timeKey = "";
        trackingToken = "";
        deviceIdKey = StringDecoder.decodeWithIndex(deviceIdKey, '\u0083', '\u0003');
        userIdKey = StringDecoder.decodeByTable(userIdKey, '\u0001', 'O', '\0');
        superPropertyKey = StringDecoder.decodeByTable(superPropertyKey, 'x', 'C', '\u0001');
        eventNameKey = StringDecoder.decodeWithIndex(eventNameKey, '\u00d4', '\u0004');
        trackingToken = StringDecoder.decodeWithIndex(trackingToken, '\u00d6', '\u0005');
        timeKey = StringDecoder.decodeByTable(timeKey, '\u00ef', 'A', '\u0003');
        logTag = StringDecoder.decodeWithIndex(logTag, '1', '\u0001');
        sessionKey = StringDecoder.decodeByTable(sessionKey, '\u00eb', '\u00ea', '\u0001');
        peopleKey = StringDecoder.decodeWithIndex(peopleKey, '\u00c7', '\u0005');
        countKey = StringDecoder.decodeWithIndex(countKey, '\u00ed', '\u0003');
    }
}

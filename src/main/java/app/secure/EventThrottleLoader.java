/*
 * Keeps the set of event labels that may be reported and refreshes it from a server. On
 * construction it builds a device-specific URL from the build fields, the SDK API version and a
 * caller-given segment, then loads the set last saved in shared preferences, or every
 * opening-event label if none is saved. If the URL resolved, a background task fetches a new
 * throttle; on success it replaces the in-memory one and saves its events for the next start.
 * isEventAllowed checks an event's label against whatever throttle is current.
 */
package app.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.assaabloy.mobilekeys.api.internal.statistics.EventThrottle;
import com.assaabloy.mobilekeys.api.internal.util.SdkVersion;
import com.google.gson.Gson;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventThrottleLoader {
  private static final Logger LOG = LoggerFactory.getLogger(EventThrottleLoader.class);
  private static final String CONFIG_KEY = "eventThrottleConfig";
  private static final String EVENT_NAMES_PREFIX = "event-names";
  /** Written by the background fetch and read by other threads. */
  private volatile EventThrottle throttle;
  private final String baseUrl;
  private final String pathSegment;
  private final SharedPreferences preferences;

  /**
   * Runs the fetch off the calling thread through AsyncTask.
   */
  private class FetchThrottleTask extends AsyncTask<Void, Void, Void> {
    private FetchThrottleTask() {
    }

    @Override
    protected Void doInBackground(Void... params) {
      SeosHttpClient httpClient = new SeosHttpClient();

      try {
        final HttpResponse response = httpClient.request(baseUrl, null, HttpClient.HttpMethod.GET);
        // A failed response changes nothing and the earlier throttle stays in use; only a
        // successful one replaces it and is saved.
        if (response.isSuccessful()) {
          throttle = new Gson().fromJson(response.getBody(), EventThrottle.class);
          // Saving the fetched events lets the next construction start from this set rather than
          // the default.
          preferences.edit().putStringSet(CONFIG_KEY, throttle.getEvents()).apply();
        }
      } catch (ServerCommunicationException e) {
        LOG.warn("Could not get EventThrottle from server, falling back to previous one", e);
      }

      return null;
    }
  }

  public EventThrottleLoader(Context context, String pathSegment) {
    // pathSegment must be assigned before resolveBaseUrl runs, because the device path built there
    // reads it.
    this.pathSegment = pathSegment;
    this.baseUrl = this.resolveBaseUrl(StatisticsUrls.getStatisticsUrl(context));
    this.preferences = PropertyStore.getPreferencesFor(context);
    // Runs last because it reads both preferences and baseUrl.
    this.refreshThrottle();
  }

  public EventThrottleLoader(Context context, String pathSegment, String baseUrl) {
    this.pathSegment = pathSegment;
    this.baseUrl = this.resolveBaseUrl(baseUrl);
    this.preferences = PropertyStore.getPreferencesFor(context);
    this.refreshThrottle();
  }

  private String buildDevicePath() {

    // With a segment "seg", this gives event-names/maker/model/release/apiVersion/seg/, ending in
    // a slash.
    return EVENT_NAMES_PREFIX + "/" +
        Build.MANUFACTURER + "/" +
        Build.MODEL + "/" +
        Build.VERSION.RELEASE + "/" +
        SdkVersion.getApiVersion() + "/" +
        this.pathSegment + "/";
  }

  private void refreshThrottle() {
    this.throttle = new EventThrottle(this.preferences.getStringSet(CONFIG_KEY, this.defaultEventNames()));
    // A null baseUrl comes from a URL that could not be resolved; the throttle then stays on the
    // cached or default set.
    if (this.baseUrl != null) {
      new FetchThrottleTask().execute();
    }

  }

  private Set<String> defaultEventNames() {
    Set<String> allNames = new HashSet<>();
    for (OpeningEvent.OpeningEventType eventType : OpeningEvent.OpeningEventType.values()) {
      allNames.add(eventType.getLabel());
    }

    return allNames;
  }

  private String resolveBaseUrl(String serverHost) {
    String path = buildDevicePath();
    try {
      URL serverUrl = new URL(serverHost);
      // The device path is appended to the server path with no separator, so a server path of
      // /stats/ yields /stats/event-names/..., and the server path needs its own trailing slash. A
      // missing port comes back from getPort as -1, which URI treats as no port. This URI
      // constructor quotes illegal characters, so a space in the model name becomes %20.
      URI baseUri = new URI(serverUrl.getProtocol(), null, serverUrl.getHost(), serverUrl.getPort(), serverUrl.getPath() + buildDevicePath(), null, null);
      return baseUri.toURL().toExternalForm();
    } catch (MalformedURLException serverUrlException) {
      // Falls through to the final return, so an invalid server URL also yields null.
      LOG.error("Base url is invalid: {}", serverHost, serverUrlException);
    } catch (URISyntaxException uriException) {
      LOG.error("Was not able to escape DevicePath: {}", path, uriException);
      return null;
    }
    return null;
  }

  public boolean isEventAllowed(OpeningEvent event) {
    // Events are matched by label text only.
    return this.throttle.getEvents().contains(event.getType().getLabel());
  }

}

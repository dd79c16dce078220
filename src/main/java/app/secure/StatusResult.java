package app.secure;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic metric class to be used for Open and Setup operations
 *
 */
public class StatusResult implements OpeningEvent {

  private final OpeningEventType state;
  private final Map<String, Object> attributes = new HashMap<String, Object>();

  /**
   * Constructor
   *
   * @param state     Operation state
   */
  public StatusResult(final OpeningEventType state) {
    this.state = state;
  }

  /**
   * Constructor
   *
   * @param state      Setup state (as well as success)
   * @param attributes Optional additional data according to the operation
   */
  public StatusResult(final OpeningEventType state, final Map.Entry<String, Object>... attributes) {
    this.state = state;
    if (attributes != null) {
      for (Map.Entry<String, Object> entry : attributes) {
        this.attributes.put(entry.getKey(), entry.getValue());
      }
    }
  }

  @Override
  public Map<String, ? extends Number> getMetrics() {
    return Collections.emptyMap();
  }

  @Override
  public Map<String, Object> getDetails() {
    // The live mutable map is returned, so callers can change this result's details.
    return attributes;
  }

  @Override
  public OpeningEventType getType() {
    return state;
  }

}

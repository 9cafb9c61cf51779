/*
 * Contract for supplying extra key-value data, computed from a TriggerContext, that is merged into
 * render requests.
 */
package app.inapp;

import java.util.HashMap;

public interface ConfigProvider {
  HashMap<String, Object> evaluateContext(TriggerContext context);
}

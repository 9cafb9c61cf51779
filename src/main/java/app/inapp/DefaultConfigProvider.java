/*
 * Supplies a shared provider, DEFAULT, whose evaluateContext returns a new empty map on every
 * call. Callers that merge its result therefore add nothing.
 */
package app.inapp;

import java.util.HashMap;

public abstract class DefaultConfigProvider implements ConfigProvider {
  public static DefaultConfigProvider DEFAULT = new DefaultConfigProvider() {
    @Override public HashMap<String, Object> evaluateContext(TriggerContext context) {
      return new HashMap<>();
    }
  };
}

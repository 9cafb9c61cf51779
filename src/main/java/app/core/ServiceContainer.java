/*
 * Holds the shared settings and environment for the app. Settings come from SettingsFactory's
 * default when the container is built, and the caller supplies the environment.
 */
package app.core;

import app.environment.Environment;

import app.settings.Settings;
import app.settings.SettingsFactory;

public class ServiceContainer {
  public ServiceContainer(Environment environment) {
    this.environment = environment;
  }
  public Settings settings = SettingsFactory.createDefault();
  public Environment environment;
}

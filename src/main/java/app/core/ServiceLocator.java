/*
 * Keeps one static ServiceContainer, which init builds with a DefaultEnvironment. A second init
 * call throws ExceptionInInitializerError, so init must run exactly once before container is read.
 */
package app.core;

import app.environment.DefaultEnvironment;

public abstract class ServiceLocator {

  public static ServiceContainer container;

  public static void init() {
    if (container != null) {
      throw new ExceptionInInitializerError("Init method can be called only once");
    }
    container = new ServiceContainer(new DefaultEnvironment());
  }

}

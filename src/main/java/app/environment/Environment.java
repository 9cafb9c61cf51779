package app.environment;

/** The environment the SDK's services run in; held by app.core.ServiceContainer. */
public interface Environment {
}

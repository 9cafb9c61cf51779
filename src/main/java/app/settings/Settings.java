package app.settings;

/** The settings held by app.core.ServiceContainer; made by {@link SettingsFactory}. */
public class Settings {
}

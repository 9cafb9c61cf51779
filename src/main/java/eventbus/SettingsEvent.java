package eventbus;

/**
 * Published when the tracking settings change, e.g. with "general_settings_enabled".
 */
public final class SettingsEvent extends BusEvent {

    public static final SettingsEvent instance = new SettingsEvent();

    public static SettingsEvent getInstance() {
        return instance;
    }
}

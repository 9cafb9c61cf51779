package registry;

/**
 * Marks a holder of the plugin's registrations with the engine; ActivityPluginBridge is the one.
 * Its users read its public fields, so it declares no members.
 */
public interface Registry {
}

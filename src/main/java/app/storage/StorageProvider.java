/*
 * Lazily makes one shared Storage; synchronized so concurrent first calls get the same instance.
 */
package app.storage;

public final class StorageProvider {

    public static Storage storage;

    public static synchronized Storage getStorage() {
        if (storage == null) {
            storage = new Storage();
        }
        return storage;
    }
}

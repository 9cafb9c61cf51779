/*
 * Returns a new Storage on every call; the private constructor keeps the class from being
 * instantiated.
 */
package app.inapp.storage;

public final class StorageFactory {

    private StorageFactory() {
    }

    public static Storage create() {
        return new Storage();
    }
}

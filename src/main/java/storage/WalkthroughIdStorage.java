/*
 * Contract for reading, storing and clearing one walkthrough id.
 */
package storage;

public interface WalkthroughIdStorage {

    String getWalkthroughId();

    void setWalkthroughId(String id);

    void clearWalkthroughId();

}

package analytics;

/**
 * The app's user has registered (created an account).
 */
public class RegisteredEvent extends Event {

    public RegisteredEvent(String label, EventParams params) {
        super("client", "client.registered", label, params);
    }
}

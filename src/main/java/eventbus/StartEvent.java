package eventbus;

/**
 * Published when the application has started.
 */
public final class StartEvent extends BusEvent {

    public static final StartEvent instance = new StartEvent();

    public static StartEvent getInstance() {
        return instance;
    }
}

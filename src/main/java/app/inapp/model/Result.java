package app.inapp.model;

/**
 * The backend's answer to a render: the action, and whether to show it, track it, or whether the
 * user's variant suppresses the campaign.
 */
public class Result {

    public Action action;
    public boolean render;
    public boolean track;
    public boolean suppressed;

    public Action getAction() {
        return action;
    }

    public boolean shouldRender() {
        return render;
    }

    public boolean shouldTrack() {
        return track;
    }

    public boolean isSuppressed() {
        return suppressed;
    }
}

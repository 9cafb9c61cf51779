package listeners;

import interaction.InteractionEvent;

/**
 * Told when a push is viewed, dismissed or clicked, or one of its buttons is clicked.
 */
public interface InteractionListener {

    void onPushViewed(InteractionEvent event);

    void onPushDismissed(InteractionEvent event);

    void onPushClicked(InteractionEvent event);

    void onPushButtonClicked(InteractionEvent event, String buttonId);

    InteractionListener NO_OP_LISTENER = new InteractionListener() {
        @Override
        public void onPushViewed(InteractionEvent event) {
        }

        @Override
        public void onPushDismissed(InteractionEvent event) {
        }

        @Override
        public void onPushClicked(InteractionEvent event) {
        }

        @Override
        public void onPushButtonClicked(InteractionEvent event, String buttonId) {
        }
    };
}

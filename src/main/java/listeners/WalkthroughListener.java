/*
 * Callbacks for the stages of a walkthrough campaign: the start of loading, the loaded campaign or
 * the API error instead, and its display.
 */
package listeners;

import net.sydalor.ApiError;
import walkthrough.WalkthroughCampaign;

/**
 * Told how loading a walkthrough campaign goes and when it is shown.
 */
public interface WalkthroughListener {

    void onLoadingStarted();

    void onLoaded(WalkthroughCampaign message);

    void onLoadingError(ApiError error);

    void onPresented();

    /**
     * Default to use when the host sets no listener, so callers can invoke the callbacks without
     * null checks.
     */
    WalkthroughListener NO_OP_LISTENER = new WalkthroughListener() {
        @Override
        public void onLoadingStarted() {
        }

        @Override
        public void onLoaded(WalkthroughCampaign message) {
        }

        @Override
        public void onLoadingError(ApiError error) {
        }

        @Override
        public void onPresented() {
        }
    };
}

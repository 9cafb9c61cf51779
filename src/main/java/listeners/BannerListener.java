package listeners;

import banner.BannerCampaign;

/**
 * Told when a banner campaign is shown or closed; decides whether a banner is shown at all.
 */
public interface BannerListener {

    void onPresented();

    void onClosed();

    boolean shouldPresent(BannerCampaign message);

    /**
     * Does nothing and lets every banner be shown.
     */
    BannerListener NO_OP_LISTENER = new BannerListener() {
        @Override
        public void onPresented() {
        }

        @Override
        public void onClosed() {
        }

        @Override
        public boolean shouldPresent(BannerCampaign message) {
            return true;
        }
    };
}

/*
 * Holds one image URL and an action as a campaign screen. getFragment draws it through
 * ImageContentFragment, which receives this whole object as a Serializable argument.
 */
package content;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

import action.CampaignAction;
import screen.CampaignScreenContent;

/**
 * A campaign screen that shows one image.
 */
public class ImageContent extends CampaignScreenContent {

    public Image image;

    public ImageContent(int order, CampaignAction action, Image image) {
        this.order = order;
        this.action = action;
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public Fragment getFragment() {
        return ImageContentFragment.newInstance(this);
    }

    /**
     * Must stay Serializable: the content travels in the fragment's arguments Bundle, and the
     * image travels with it.
     */
    public static class Image implements Serializable {

        public String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}

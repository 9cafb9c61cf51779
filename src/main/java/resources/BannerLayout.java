package resources;

import com.ixlera.sdk.R;

/**
 * Layouts of the campaign screens.
 */
public final class BannerLayout {

    public static final int banner = R.layout.banner;

    public static final int walkthrough = R.layout.walkthrough;

}

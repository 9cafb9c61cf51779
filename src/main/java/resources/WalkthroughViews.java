package resources;

import com.ixlera.sdk.R;

/**
 * View ids the campaign screens look up.
 */
public final class WalkthroughViews {

    public static final int fragmentContainer = R.id.fragmentContainer;

    public static final int walkthroughPager = R.id.walkthroughPager;

    public static final int walkthroughIndicators = R.id.walkthroughIndicators;

}

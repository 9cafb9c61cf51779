package resources;

import com.ixlera.sdk.R;

/**
 * Default size of the walkthrough's indicator dots.
 */
public final class IndicatorSize {

    public static final int defaultSize = R.dimen.indicatorSize;

}

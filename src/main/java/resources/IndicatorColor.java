package resources;

import com.ixlera.sdk.R;

/**
 * Default colours of the walkthrough's indicator dots.
 */
public final class IndicatorColor {

    public static final int selected = R.color.indicatorSelected;

    public static final int unselected = R.color.indicatorUnselected;

}

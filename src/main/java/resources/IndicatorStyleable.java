/*
 * Gives the SDK's IndicatorsLayout styleable attributes names inside this package. The array is
 * passed to obtainStyledAttributes, and the three ints are indices into the TypedArray it returns.
 */
package resources;

import com.ixlera.sdk.R;

/**
 * The IndicatorsLayout attributes and their indices in {@link #indicatorsLayout}.
 */
public final class IndicatorStyleable {

    /**
     * Lists the attribute ids in the order that the index constants below refer to.
     */
    public static final int[] indicatorsLayout = R.styleable.IndicatorsLayout;

    public static final int selectedColor = R.styleable.IndicatorsLayout_indicatorSelectedColor;

    public static final int unselectedColor = R.styleable.IndicatorsLayout_indicatorUnselectedColor;

    public static final int indicatorSize = R.styleable.IndicatorsLayout_indicatorSize;

}

/*
 * Draws a row of indicator dots for a ViewPager, one per real page. As pages are selected, it
 * marks the selected page's dot active and clears the previous one. Colors and dot size come from
 * the view's XML attributes and fall back to resource defaults. setupWithPager builds the dots,
 * marks the first one and then follows the pager's selection.
 */
package com.ixlera.sdk.injector.ui.walkthrough.indicators;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import indicator.IndicatorDot;
import pager.LoopPagerAdapter;
import resources.IndicatorColor;
import resources.IndicatorSize;
import resources.IndicatorStyleable;

import java.util.ArrayList;

public class IndicatorsLayout extends LinearLayout {

    public ArrayList<IndicatorDot> indicators;
    public IndicatorDot selectedIndicator;

    public int selectedColor;
    public int unselectedColor;
    /**
     * In pixels, truncated from the float dimension.
     */
    public final int indicatorSize;

    public IndicatorsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arr = context.getTheme().obtainStyledAttributes(
                attrs, IndicatorStyleable.indicatorsLayout, 0, 0);

        try {
            selectedColor = arr.getColor(IndicatorStyleable.selectedColor, ContextCompat.getColor(context, IndicatorColor.selected));
            unselectedColor = arr.getColor(IndicatorStyleable.unselectedColor, ContextCompat.getColor(context, IndicatorColor.unselected));
            indicatorSize = (int) arr.getDimension(IndicatorStyleable.indicatorSize, getResources().getDimension(IndicatorSize.defaultSize));
        } finally {
            // Recycled in finally, so the TypedArray is returned even if reading an attribute
            // throws.
            arr.recycle();
        }
    }

    public final void clearSelection() {
        if (selectedIndicator != null) {
            selectedIndicator.setActive(false);
        }
    }

    /** Select an indicator with given position */
    public void selectIndicator(int position) {
        clearSelection();
        // position must lie within the dot list, or get throws IndexOutOfBoundsException.
        indicators.get(position).setActive(true);
        selectedIndicator = indicators.get(position);
    }

    /** Prepare indicator dots */
    public void setIndicatorCount(int count) {
        this.indicators = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            IndicatorDot ind = IndicatorDot.create(getContext(), selectedColor, unselectedColor, indicatorSize);
            // Each dot is both a child view and a list entry; selection works through the list.
            this.addView(ind);
            this.indicators.add(ind);
        }
    }

    /** Setup indicators using {@link ViewPager} instance */
    public void setupWithPager(ViewPager pager) {
        if(pager.getAdapter() instanceof LoopPagerAdapter && ((LoopPagerAdapter) pager.getAdapter()).isLoopEnabled()) {
            // A looping adapter's count includes two extra end pages, so they are subtracted to
            // give one dot per real page.
            setIndicatorCount(pager.getAdapter().getCount() - 2);
        } else {
            setIndicatorCount(pager.getAdapter().getCount());
        }
        selectIndicator(0);
        // With an InfiniteLoopViewPager this listener goes into its own list and receives
        // positions already shifted to real pages.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }
}

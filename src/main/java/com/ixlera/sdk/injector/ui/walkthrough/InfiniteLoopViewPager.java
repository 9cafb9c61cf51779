package com.ixlera.sdk.injector.ui.walkthrough;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import pager.LoopPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager for a looping LoopPagerAdapter, which has one extra page at each end. It jumps over
 * those pages, so paging past either end wraps around.
 */
public class InfiniteLoopViewPager extends ViewPager {

    public boolean loopEnabled;

    /**
     * Listeners added through addOnPageChangeListener land here. Only the dispatch methods notify them, never ViewPager
     * itself.
     */
    public ArrayList<OnPageChangeListener> pageListeners = new ArrayList<>();

    public InfiniteLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void dispatchScrollStateChanged(int state) {
        for (OnPageChangeListener listener : pageListeners) {
            listener.onPageScrollStateChanged(state);
        }
    }

    public final void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (OnPageChangeListener listener : pageListeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public final void dispatchPageSelected(int position) {
        for (OnPageChangeListener listener : pageListeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        // loopEnabled must be set before setAdapter, because it decides the starting item.
        if (loopEnabled) {
            //set current item to 1, first item from valid pages
            setCurrentItem(1);
        } else {
            dispatchPageSelected(0);
        }

        if (adapter instanceof LoopPagerAdapter) {
            // Every call with a LoopPagerAdapter registers one more internal listener. With any
            // other adapter, pageListeners get only the first page's selection above.
            addLoopListener((LoopPagerAdapter) adapter);
        }
    }

    public void addLoopListener(final LoopPagerAdapter adapter) {
        //Add common listener to super class to keep control over the change
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (loopEnabled) {
                    // Jumps happen only once the scroll has settled at offset 0, and without
                    // animation, so the swap to the matching real page is not seen.
                    if (position == 0 && positionOffset == 0) {
                        //scrolled backward on first page, scroll to last valid page
                        setCurrentItem(adapter.getLastRealPosition(), false);
                    } else if (position == adapter.getLastPosition() && positionOffset == 0) {
                        //scrolled forward on last valid page, scroll back to first valid page
                        setCurrentItem(1, false);
                    } else {
                        //in between, dispatch the shifted position
                        //cycled adapter's positions are offset by one, so -1
                        dispatchPageScrolled((position == 0 ? adapter.getLastRealPosition() : position) - 1, positionOffset, positionOffsetPixels);
                    }
                } else {
                    //dispatch unmodified position, adapter is not cycled
                    dispatchPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                //dispatch page change event to subclass' listener
                // The position is shifted like the scrolled positions; the extra end pages are
                // not handed on.
                LoopPagerAdapter currentAdapter = (LoopPagerAdapter) getAdapter();
                if (currentAdapter != null && (!loopEnabled || !(position == 0 || position == currentAdapter.getLastPosition()))) {
                    dispatchPageSelected(loopEnabled ? --position : position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The scroll state is handed on unchanged.
                dispatchScrollStateChanged(state);
            }
        });
    }

    /**
     * Outside listeners go into pageListeners, so they receive events only after the loop
     * translation.
     */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        //Add listener to sub classes' common collection of listeners
        pageListeners.add(listener);
    }

    public void setIsLoopEnabled(boolean loopEnabled) {
        this.loopEnabled = loopEnabled;
    }

}

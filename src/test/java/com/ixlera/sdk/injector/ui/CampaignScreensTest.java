package com.ixlera.sdk.injector.ui;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixlera.sdk.injector.ui.walkthrough.InfiniteLoopViewPager;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;
import com.ixlera.sdk.injector.ui.walkthrough.indicators.IndicatorsLayout;

import content.ImageContentFragment;
import di.AppComponent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import resources.WalkthroughViews;
import walkthrough.WalkthroughCampaign;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignScreensTest {

    static final String SCREENS = "[{'content':{'type':'image','order':2,'image':{'url':''}}},"
            + "{'content':{'type':'image','order':0,'action':{'type':'close','closeable':true}}},"
            + "{'content':{'type':'image','order':1}}]";

    static WalkthroughActivity walkthrough(boolean loop) {
        WalkthroughCampaign campaign = AppComponent.getInstance().getGson().fromJson(
                "{'hash':'h1','loop':" + loop + ",'indicators':true,'screens':" + SCREENS
                        + ",'tracking':{'campaignHash':'c1'}}", WalkthroughCampaign.class);
        Intent intent = WalkthroughActivity.createIntent(RuntimeEnvironment.getApplication(), campaign);
        return Robolectric.buildActivity(WalkthroughActivity.class, intent).setup().get();
    }

    static int selectedDot(WalkthroughActivity activity) {
        IndicatorsLayout dots = activity.findViewById(WalkthroughViews.walkthroughIndicators);
        return dots.indicators.indexOf(dots.selectedIndicator);
    }

    @Test
    public void walkthroughShowsScreensInOrderAndDotsFollowThePage() {
        WalkthroughActivity activity = walkthrough(false);
        InfiniteLoopViewPager pager = activity.findViewById(WalkthroughViews.walkthroughPager);
        List<Integer> orders = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            orders.add(((ImageContentFragment) f).getContent().getOrder());
        }
        assertEquals(List.of(0, 1, 2), orders);
        assertTrue(activity.closeOnBack);
        assertEquals(0, selectedDot(activity));

        pager.setCurrentItem(2, false);
        assertEquals(2, selectedDot(activity));
        assertEquals(2, activity.currentPosition);
    }

    @Test
    public void loopingWalkthroughWrapsFromLastPageToFirst() {
        WalkthroughActivity activity = walkthrough(true);
        InfiniteLoopViewPager pager = activity.findViewById(WalkthroughViews.walkthroughPager);
        IndicatorsLayout dots = activity.findViewById(WalkthroughViews.walkthroughIndicators);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, dots.indicators.size());
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(3, false);
        assertEquals(2, selectedDot(activity));
        pager.setCurrentItem(4, false);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, selectedDot(activity));
        assertEquals(0, activity.currentPosition);
    }
}

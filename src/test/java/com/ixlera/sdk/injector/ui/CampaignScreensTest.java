/*
 * Drives the banner and walkthrough activities from campaign JSON under Robolectric and checks
 * what they show, broadcast and track. setUp installs an AppContext, clears the in-app manager
 * singleton, and replaces the event dispatcher with one that records each event as "name label
 * params". It also registers a banner receiver whose listener records "shown" and "closed". The
 * builder helpers parse a campaign, start the activity through its createIntent, and (for banners)
 * idle the main looper so queued broadcasts and fragment work run before the assertions.
 */
package com.ixlera.sdk.injector.ui;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.InfiniteLoopViewPager;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;
import com.ixlera.sdk.injector.ui.walkthrough.indicators.IndicatorsLayout;

import analytics.Event;
import analytics.EventDispatcher;
import analytics.EventTracker;
import app.inapp.InAppMessageManager;
import banner.BannerCampaign;
import campaign.BannerCampaignIntents;
import content.ImageContentFragment;
import core.AppContext;
import di.AppComponent;
import listeners.BannerListener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import resources.WalkthroughViews;
import walkthrough.WalkthroughCampaign;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CampaignScreensTest {

    /**
     * Four screens, the first without content and the rest with orders 2, 0 and 1; the walkthrough
     * test expects three pages sorted 0, 1, 2.
     */
    static final String SCREENS = "[{}, {'content':{'type':'image','order':2,'image':{'url':''}}},"
            + "{'content':{'type':'image','order':0,'action':{'type':'close','closeable':true}}},"
            + "{'content':{'type':'image','order':1}}]";

    /**
     * JUnit makes a new test object per test, so both lists start empty each time.
     */
    final List<String> broadcasts = new ArrayList<>();
    final List<String> tracked = new ArrayList<>();

    @Before
    public void setUp() {
        AppContext.instance = new AppContext(RuntimeEnvironment.getApplication(), "app-1", "Demo", null, true);
        InAppMessageManager.instance = null;
        // Events land in tracked as text instead of being dispatched.
        EventTracker.dispatcher = new EventDispatcher() {
            @Override
            public void enqueueEvent(Event event) {
                tracked.add(event.getName() + " " + event.getLabel() + " " + event.getParams());
            }
        };
        BannerCampaignIntents receiver = new BannerCampaignIntents();
        receiver.setListener(new BannerListener() {
            public void onPresented() { broadcasts.add("shown"); }
            public void onClosed() { broadcasts.add("closed"); }
            public boolean shouldPresent(BannerCampaign message) { return true; }
        });
        // Local broadcasts are delivered through the main looper, which is why the tests idle it
        // before checking broadcasts.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        manager.registerReceiver(receiver, new IntentFilter(BannerCampaignIntents.ACTION_SHOWN));
        manager.registerReceiver(receiver, new IntentFilter(BannerCampaignIntents.ACTION_CLOSED));
    }

    /**
     * Every banner has autoClose on; only the closeable flag and the seconds vary, and the
     * campaign hash c1 shows up in tracked params.
     */
    static BannerActivity banner(boolean closeable, int autoCloseSeconds) {
        BannerCampaign campaign = BannerCampaign.fromJson("{'screen':{'content':{'type':'image','action':"
                + "{'type':'close','closeable':" + closeable + "}}},'timing':{'autoClose':true,'autoCloseSeconds':"
                + autoCloseSeconds + "},'tracking':{'campaignHash':'c1'}}", AppComponent.getInstance().getGson());
        Intent intent = BannerActivity.createIntent(RuntimeEnvironment.getApplication(), campaign);
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void bannerShowsItsFragmentAndItsCloseActionClosesIt() {
        // Enabled here so the test can see that closing the banner turns the manager off.
        InAppMessageManager.getInstance().setEnabled(true);
        BannerActivity activity = banner(false, 0);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(WalkthroughViews.fragmentContainer);
        assertTrue(shown instanceof ImageContentFragment);
        assertEquals(List.of("shown"), broadcasts);
        assertEquals(List.of("mobileCampaign.view BANNER {campaignHash=c1}"), tracked);

        // The click on the fragment view runs its close action, and idling delivers the closed
        // broadcast.
        shown.requireView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("shown", "closed"), broadcasts);
        assertEquals("mobileCampaign.closed BANNER {campaignHash=c1}", tracked.get(1));
        assertTrue(activity.isFinishing());
        assertFalse(InAppMessageManager.getInstance().isEnabled());
    }

    @Test
    public void bannerClosesItselfAfterItsTime() {
        BannerActivity activity = banner(false, 5);
        // With autoCloseSeconds 5 the banner is still open at 4900 ms and finishing at 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        assertEquals(List.of("shown", "closed"), broadcasts);
    }

    @Test
    public void backClosesOnlyACloseableBanner() {
        BannerActivity fixed = banner(false, 0);
        // A banner whose close action is not closeable ignores back; one with closeable true
        // finishes.
        fixed.onBackPressed();
        assertFalse(fixed.isFinishing());
        BannerActivity closeable = banner(true, 0);
        closeable.onBackPressed();
        assertTrue(closeable.isFinishing());
    }

    /**
     * Indicators are on, so the activity shows one dot per page; loop toggles the wrapping pager.
     */
    static WalkthroughActivity walkthrough(boolean loop) {
        WalkthroughCampaign campaign = AppComponent.getInstance().getGson().fromJson(
                "{'hash':'h1','loop':" + loop + ",'indicators':true,'screens':" + SCREENS
                        + ",'tracking':{'campaignHash':'c1'}}", WalkthroughCampaign.class);
        Intent intent = WalkthroughActivity.createIntent(RuntimeEnvironment.getApplication(), campaign);
        return Robolectric.buildActivity(WalkthroughActivity.class, intent).setup().get();
    }

    /**
     * Index of the selected dot within the indicators list, e.g. 2 when the third page is shown.
     */
    static int selectedDot(WalkthroughActivity activity) {
        IndicatorsLayout dots = activity.findViewById(WalkthroughViews.walkthroughIndicators);
        return dots.indicators.indexOf(dots.selectedIndicator);
    }

    @Test
    public void walkthroughShowsScreensInOrderAndDotsFollowThePage() {
        WalkthroughActivity activity = walkthrough(false);
        InfiniteLoopViewPager pager = activity.findViewById(WalkthroughViews.walkthroughPager);
        List<Integer> orders = new ArrayList<>();
        // The fragment manager's list follows page order, so collecting each content's order shows
        // the sorting.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            orders.add(((ImageContentFragment) f).getContent().getOrder());
        }
        assertEquals(List.of(0, 1, 2), orders);
        assertTrue(activity.closeOnBack);
        assertEquals(0, selectedDot(activity));

        // Jumping straight to the last page without scrolling tracks a view of position 2 and then
        // a finished event.
        pager.setCurrentItem(2, false);
        assertEquals(2, selectedDot(activity));
        assertEquals(2, activity.currentPosition);
        assertEquals("mobileCampaign.view WALKTHROUGH {campaignHash=c1, position=2}", tracked.get(tracked.size() - 2));
        assertEquals("mobileCampaign.finished WALKTHROUGH {campaignHash=c1, position=2}", tracked.get(tracked.size() - 1));
    }

    @Test
    public void loopingWalkthroughWrapsFromLastPageToFirst() {
        WalkthroughActivity activity = walkthrough(true);
        InfiniteLoopViewPager pager = activity.findViewById(WalkthroughViews.walkthroughPager);
        IndicatorsLayout dots = activity.findViewById(WalkthroughViews.walkthroughIndicators);
        // Looping pads the three pages with one extra page on each side, giving 5 items, and
        // starts on item 1, the first real page.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(3, dots.indicators.size());
        assertEquals(1, pager.getCurrentItem());

        // Item 3 is the last real page, so dot 2 is selected.
        pager.setCurrentItem(3, false);
        assertEquals(2, selectedDot(activity));
        // Item 4 is the padding copy of the first page; the pager moves to item 1, and dot and
        // position return to 0.
        pager.setCurrentItem(4, false);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(0, selectedDot(activity));
        assertEquals(0, activity.currentPosition);
    }
}

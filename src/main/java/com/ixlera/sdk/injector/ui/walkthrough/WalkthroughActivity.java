/*
 * Shows a multi-screen walkthrough campaign in a paging view. onCreate drops screens without
 * content, sorts the rest by their order and hands them to a pager adapter inside an
 * InfiniteLoopViewPager; it finishes at once if nothing is left. Each selected page is passed to
 * trackPageChanged, which remembers the position so later click and close events carry the page
 * they happened on. Indicator dots follow the pager when enabled, and shown and closed broadcasts
 * go out through the local broadcast manager.
 */
package com.ixlera.sdk.injector.ui.walkthrough;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import action.CampaignAction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import base.BaseCampaignActivity;
import campaign.CampaignIntents;
import campaign.CampaignType;
import com.ixlera.sdk.injector.ui.walkthrough.indicators.IndicatorsLayout;
import pager.WalkthroughPagerAdapter;
import resources.BannerLayout;
import resources.WalkthroughViews;
import screen.CampaignScreen;
import screen.CampaignScreenContent;
import walkthrough.WalkthroughCampaign;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class WalkthroughActivity
        extends BaseCampaignActivity {

    public WalkthroughCampaign content;

    public boolean closeOnBack;

    /**
     * Stays -1 until the first page selection is tracked, so click or close events before that
     * report -1.
     */
    public int currentPosition = -1;

    public static Intent createIntent(Context context,
                                      WalkthroughCampaign content) {
        Intent intent = new Intent(context, WalkthroughActivity.class);
        intent.putExtra("content", content);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    //region: helpers

    public final void trackPageChanged(boolean isLast, int currentPosition) {
        // Saved first so that click and close events use the page now shown.
        this.currentPosition = currentPosition;
        this.trackPageEvent(content.getTrackingInfo(), "mobileCampaign.view", currentPosition);
        if (isLast) {
            // Sent each time the last page is selected, so paging back and forth can track it more
            // than once.
            this.trackPageEvent(content.getTrackingInfo(), "mobileCampaign.finished", currentPosition);
        }
    }

    public final void closeWalkthrough() {
        this.trackPageEvent(content.getTrackingInfo(), "mobileCampaign.closed", currentPosition);

        Intent intent = CampaignIntents.createClosedIntent();
        LocalBroadcastManager.getInstance(WalkthroughActivity.this)
                .sendBroadcast(intent);
    }

    //endregion

    //region: BaseCampaignActivity

    @Override
    public void onUrlAction(String actionValue) {
        this.trackPageEvent(content.getTrackingInfo(), "mobileCampaign.clicked", currentPosition);
        super.onUrlAction(actionValue);
    }

    @Override
    public void onDeepLinkAction(String actionValue) {
        this.trackPageEvent(content.getTrackingInfo(), "mobileCampaign.clicked", currentPosition);
        super.onDeepLinkAction(actionValue);
    }

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.WALKTHROUGH;
    }

    //endregion

    //region: Activity

    @Override
    public void onBackPressed() {
        // Back is ignored unless at least one screen is closeable.
        if (closeOnBack) {
            closeWalkthrough();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BannerLayout.walkthrough);
        content = getIntent().getParcelableExtra("content");
        if (content == null) {
            finish();
            return;
        }

        final List<CampaignScreen> screens = content.getScreens();
        // A screen without content has nothing to show, so it is left out.
        if (screens != null) {
            // Removing through the iterator edits the list returned by getScreens in place; the
            // later sort works on the same list.
            for (Iterator<CampaignScreen> it = screens.iterator(); it.hasNext(); ) {
                if (it.next().getContent() == null) {
                    it.remove();
                }
            }
        }
        if (screens == null || screens.isEmpty()) {
            finish();
            return;
        }

        // One closeable screen makes the whole walkthrough closable with back. Inside the loop,
        // content is the screen's content and hides the field; after the loop it is the field
        // again.
        for (CampaignScreen screen : screens) {
            CampaignScreenContent content = screen.getContent();
            if (content != null) {
                CampaignAction action = content.getAction();
                if (action != null) {
                    if (action.isCloseable()) {
                        closeOnBack = true;
                    }
                }
            }
        }

        boolean isLoopEnabled = content.isLoopEnabled();

        //sort screens
        Collections.sort(screens, new Comparator<CampaignScreen>() {
            @Override
            public int compare(CampaignScreen lhs, CampaignScreen rhs) {
                // Sorts the list from getScreens in place. Every screen left has content.
                return Integer.compare(lhs.getContent().getOrder(), rhs.getContent().getOrder());
            }
        });

        final WalkthroughPagerAdapter adapter =
                new WalkthroughPagerAdapter(this.getSupportFragmentManager(), screens, isLoopEnabled);
        InfiniteLoopViewPager pager =
                findViewById(WalkthroughViews.walkthroughPager);
        pager.setIsLoopEnabled(isLoopEnabled);
        // Registered before setAdapter, so a first-page selection that setAdapter hands on already
        // reaches the tracker.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // InfiniteLoopViewPager hands on the real position already; isLast compares it
                // with the pager's last position.
                boolean isLast = adapter.getLastPosition() == position;
                trackPageChanged(isLast, position);
            }
        });
        pager.setAdapter(adapter);
        // A limit equal to the page count keeps every page's fragment alive, so pages are not
        // rebuilt while swiping.
        pager.setOffscreenPageLimit(adapter.getCount());

        IndicatorsLayout indicators =
                findViewById(WalkthroughViews.walkthroughIndicators);
        // setupWithPager reads the adapter's count, so it has to run after setAdapter.
        if (content.isIndicatorsEnabled()) {
            indicators.setupWithPager(pager);
        } else {
            indicators.setVisibility(View.GONE);
        }


        // Sent only once the screens are valid and the pager is set up.
        Intent intent = CampaignIntents.createShownIntent();
        LocalBroadcastManager.getInstance(WalkthroughActivity.this)
                .sendBroadcast(intent);
    }

    //endregion

    @Override
    public void onCloseAction() {
        // Tracks the close against the current page before finishing.
        closeWalkthrough();
        finish();
    }

}

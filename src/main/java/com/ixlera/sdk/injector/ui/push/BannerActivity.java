/*
 * Shows a single-screen banner campaign. onCreate reads the parcelled campaign from the launch
 * intent, places its fragment in the container and broadcasts that it is shown. It finishes at
 * once if any required piece is missing. Clicks, views and closes are tracked against the
 * campaign's tracking info, and every close path goes through closeBanner. An optional auto-close
 * timer runs only while the activity is started: onStart posts it, and onStop cancels it and keeps
 * the time still left, so the banner stays open for the configured time in total across stops.
 */
package com.ixlera.sdk.injector.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import action.CampaignAction;
import banner.BannerCampaign;
import base.BaseCampaignActivity;
import campaign.BannerCampaignIntents;
import campaign.CampaignType;
import app.inapp.InAppController;
import app.inapp.InAppMessageManager;
import resources.BannerLayout;
import resources.WalkthroughViews;
import screen.CampaignScreen;
import screen.CampaignScreenContent;
import timing.CampaignTiming;

public class BannerActivity
        extends BaseCampaignActivity {

    public BannerCampaign campaignContent;

    /**
     * Stays false unless the screen's action is closeable; while it is false, back presses are
     * ignored.
     */
    public boolean closeOnBack;

    /**
     * Zero means no auto-close. After a stop it holds the time still left, not the full delay.
     */
    public long autoCloseDelayMillis;

    public long shownAtMillis;

    public final InAppController inAppController = InAppMessageManager.getInstance();

    /**
     * Bound to the looper of the thread that creates the activity, so the auto-close runnable runs
     * on that thread.
     */
    public Handler handler = new Handler();

    public Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // Tracks and broadcasts the close before finishing, in the same order as the close
            // action.
            closeBanner();
            finish();
        }
    };

    public static Intent createIntent(Context context,
                                      BannerCampaign content) {
        Intent intent = new Intent(context, BannerActivity.class);
        // NEW_TASK lets callers start the activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The key must match the one onCreate reads back.
        intent.putExtra("content", content);
        return intent;
    }

    /**
     * Back, the close action and auto-close all use this. It disables inAppController, tracks
     * "closed" and broadcasts the closed intent.
     */
    public final void closeBanner() {
        inAppController.setEnabled(false);
        trackEvent(campaignContent.getTrackingInfo(), "mobileCampaign.closed");

        Intent intent = BannerCampaignIntents.createClosedIntent();
        LocalBroadcastManager.getInstance(BannerActivity.this)
                .sendBroadcast(intent);
    }

    //region: BaseCampaignActivity

    @Override
    public void onUrlAction(String actionValue) {
        trackEvent(campaignContent.getTrackingInfo(), "mobileCampaign.clicked");
        super.onUrlAction(actionValue);
    }

    @Override
    public void onDeepLinkAction(String actionValue) {
        trackEvent(campaignContent.getTrackingInfo(), "mobileCampaign.clicked");
        super.onDeepLinkAction(actionValue);
    }

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.BANNER;
    }

    //endregion

    //region: Activity

    @Override
    public void onBackPressed() {
        // When the banner is not closeable, the back press is swallowed and the activity stays
        // open.
        if (closeOnBack) {
            closeBanner();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BannerLayout.banner);
        campaignContent = getIntent().getParcelableExtra("content");
        if (campaignContent == null) {
            finish();
            return;
        }

        CampaignScreen screen = campaignContent.getScreen();
        if (screen == null) {
            finish();
            return;
        }
        CampaignScreenContent content = screen.getContent();
        if (content == null) {
            finish();
            return;
        }
        CampaignAction action = content.getAction();
        // Without an action the flag keeps its default, false.
        if (action != null) {
            closeOnBack = action.isCloseable();
        }

        Fragment fragmentContent = content.getFragment();
        if (fragmentContent == null) {
            finish();
            return;
        }

        getSupportFragmentManager().beginTransaction()
                .replace(WalkthroughViews.fragmentContainer, fragmentContent)
                .commit();

        //region[auto-close]
        CampaignTiming timing = campaignContent.getTiming();
        if (timing != null && timing.isAutoCloseEnabled()) {
            if (timing.getAutoCloseSeconds() > 0) {
                // For example, 5 seconds gives 5000 ms. Zero or negative seconds leave the delay
                // at 0, which disables auto-close.
                autoCloseDelayMillis = timing.getAutoCloseSeconds() * 1000;
            }
        }
        //endregion

        Intent intent = BannerCampaignIntents.createShownIntent();
        // Sent only after every check above has passed, so a banner that finished early never
        // reports being shown.
        LocalBroadcastManager.getInstance(BannerActivity.this)
                .sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so a view is tracked each time.
        trackEvent(campaignContent.getTrackingInfo(), "mobileCampaign.view");

        //region[auto-close]
        shownAtMillis = System.currentTimeMillis();
        // Starts the clock for the remaining delay, which onStop may have shortened.
        if (autoCloseDelayMillis != 0) {
            handler.postDelayed(autoCloseRunnable, autoCloseDelayMillis);
        }
        //endregion
    }

    @Override
    public void onStop() {
        super.onStop();

        //region[auto-close]
        handler.removeCallbacks(autoCloseRunnable);
        if (autoCloseDelayMillis != 0) {
            // For example, a 5000 ms delay stopped 2000 ms after onStart leaves 3000 ms to post on
            // the next onStart.
            autoCloseDelayMillis = autoCloseDelayMillis - (System.currentTimeMillis() - shownAtMillis);
        }
        //endregion
    }

    //endregion

    @Override
    public void onCloseAction() {
        closeBanner();
        finish();
    }

}

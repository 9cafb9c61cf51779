/*
 * Supplies the walkthrough pager with pages built from the screen list. LoopPagerAdapter maps each
 * pager position to a list index, and this class builds the Fragment for that index.
 */
package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import screen.CampaignScreen;

/**
 * Pages of a walkthrough, one per screen in the given order.
 */
public class WalkthroughPagerAdapter extends LoopPagerAdapter {

    public final List<CampaignScreen> screens;

    public WalkthroughPagerAdapter(FragmentManager fragmentManager, List<CampaignScreen> screens,
                                   boolean loopEnabled) {
        super(fragmentManager, loopEnabled);
        this.screens = screens;
    }

    @Override
    public int getRealCount() {
        // The list size is the number of real pages; the looping copies are added by the base
        // class.
        return screens.size();
    }

    @Override
    public Fragment getRealItem(int realPosition) {
        // A fresh Fragment for each call, built from the screen's content at the mapped index.
        return screens.get(realPosition).getContent().getFragment();
    }
}

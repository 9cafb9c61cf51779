package pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter over real pages that, when looping, adds one extra page at each end: a copy of
 * the last page before the first and a copy of the first after the last. Pager position 1 is then
 * the first real page.
 */
public abstract class LoopPagerAdapter extends FragmentPagerAdapter {

    public final boolean loopEnabled;

    public LoopPagerAdapter(FragmentManager fragmentManager, boolean loopEnabled) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.loopEnabled = loopEnabled;
    }

    public abstract int getRealCount();

    public abstract Fragment getRealItem(int realPosition);

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    @Override
    public int getCount() {
        return loopEnabled ? getRealCount() + 2 : getRealCount();
    }

    @Override
    public Fragment getItem(int position) {
        return getRealItem(getRealPosition(position));
    }

    /**
     * The real page that a pager position shows: when looping, 0 is the last real page and the
     * last position the first.
     */
    public int getRealPosition(int position) {
        return loopEnabled ? (position - 1 + getRealCount()) % getRealCount() : position;
    }

    /** The pager's last position, the extra page when looping. */
    public int getLastPosition() {
        return getCount() - 1;
    }

    /** The pager position of the last real page. */
    public int getLastRealPosition() {
        return loopEnabled ? getRealCount() : getRealCount() - 1;
    }
}

package uk.co.syrodex.myschoolapp.app.ui;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Pager adapter whose pages are built again from their arguments: it saves no page states, so
 * the activity's saved state stays small however many pages were visited.
 */
public abstract class SaveStateFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public SaveStateFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}

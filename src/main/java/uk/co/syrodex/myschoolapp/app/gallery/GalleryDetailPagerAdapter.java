/*
 * Feeds a pager with one GalleryImageDetailFragment per GalleryImage, each given its image under
 * the "image" key.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.GalleryImage;
import uk.co.syrodex.myschoolapp.app.ui.SaveStateFragmentStatePagerAdapter;

public class GalleryDetailPagerAdapter extends SaveStateFragmentStatePagerAdapter {

    private List<GalleryImage> images;

    /**
     * images may be null, which makes getCount return zero.
     */
    public GalleryDetailPagerAdapter(@NonNull FragmentManager fm, @Nullable List<GalleryImage> images) {
        super(fm);
        this.images = images;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        // The pager only requests positions below getCount, so images is non-null here.
        bundle.putParcelable("image", images.get(position));
        return GalleryImageDetailFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    public void setItems(List<GalleryImage> items) {
        // Only replaces the list; the pager sees the change after notifyDataSetChanged is called.
        this.images = items;
    }
}

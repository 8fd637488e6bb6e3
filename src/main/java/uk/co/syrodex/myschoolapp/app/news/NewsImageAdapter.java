/*
 * Feeds a pager one page per news image. Each page is a NewImageFragment that gets its image as a
 * Parcelable under the key "image", taken from the list set by setImages.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class NewsImageAdapter extends FragmentStatePagerAdapter {

    private List<NewsImage> mImages;

    public NewsImageAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<NewsImage> getImages() {
        return this.mImages;
    }

    public void setImages(List<NewsImage> images) {
        this.mImages = images;
    }

    @Override
    public Fragment getItem(int position) {
        NewsImage newsImage = mImages.get(position);

        // pass the image to the fragment
        Bundle bundle = new Bundle();
        bundle.putParcelable("image", newsImage);

        return NewImageFragment.newInstance(bundle);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages, so the adapter can be attached before any images are set.
        return mImages == null ? 0 : mImages.size();
    }
}

/*
 * Shows a swipeable pager of gallery images that opens on a chosen image. onCreate takes the image
 * list and start position from saved state when there is any, otherwise from the fragment
 * arguments, and falls back to an empty list and position 0. onSaveInstanceState writes both back
 * under the same keys so a recreated fragment restores them. onCreateView gives the list to
 * GalleryDetailPagerAdapter and waits for the pager's first layout before jumping to the start
 * page.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.GalleryImage;
import uk.co.syrodex.myschoolapp.app.util.Convert;

public class GalleryDetailPagerFragment extends FragmentExt3 {

    public final static String BUNDLE_IMAGE_POSITION = "bundle_image_position";
    public final static String BUNDLE_IMAGES = "bundle_images";

    private GalleryDetailPagerAdapter adapter;

    private List<GalleryImage> images = null;
    private int imagePosition = -1;

    public static GalleryDetailPagerFragment newInstance(Bundle bundle) {
        GalleryDetailPagerFragment fragment = new GalleryDetailPagerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments. Saved state holds a parcelable
            // ArrayList (onSaveInstanceState), while the arguments carry a plain Parcelable array
            // under the same key.
            images = savedInstanceState.getParcelableArrayList(BUNDLE_IMAGES);
            imagePosition = savedInstanceState.getInt(BUNDLE_IMAGE_POSITION);
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                images = Convert.toListExt((GalleryImage[])bundle.getParcelableArray(BUNDLE_IMAGES));
                imagePosition = bundle.getInt(BUNDLE_IMAGE_POSITION);
            }
        }
        // Either source can leave images null: there may be no arguments, or the key may be
        // missing. The adapter then gets an empty list rather than null.
        if (images == null)
            images = new ArrayList<>();
        // Bundle.getInt returns 0 for a missing key, so -1 survives only when neither bundle was
        // read, or when -1 was stored explicitly.
        if (imagePosition == -1)
            imagePosition = 0;
        ((MainActivity) getActivity()).changeTitleByFragment(42);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // putParcelableArrayList needs an ArrayList, but the field is typed as List, so the items
        // are copied into a new one.
        outState.putParcelableArrayList(BUNDLE_IMAGES, new ArrayList<>(images));
        outState.putInt(BUNDLE_IMAGE_POSITION, imagePosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_detail_pager, container, false);
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.gallery_detail_pager);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new GalleryDetailPagerAdapter(getChildFragmentManager(), images);
        viewPager.setAdapter(adapter);
        if (viewPager != null) {
            // Select the starting page once the pager has been laid out
            ViewTreeObserver vto = viewPager.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on its first call. Later layout passes then
                    // cannot force the pager back to the start page after the user has swiped.
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The jump to the start page happens without the scroll animation.
                    viewPager.setCurrentItem(imagePosition, false);
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(42);
    }
}

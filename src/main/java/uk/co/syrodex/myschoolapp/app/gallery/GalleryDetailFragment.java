/*
 * Shows the images of one GalleryAlbum, received as a Parcelable under BUNDLE_GALLERY, in a
 * four-column grid. Tapping an image passes the album's whole image array and the tapped position
 * to fragment 42, so it can open at that image.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.GalleryImage;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.Convert;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class GalleryDetailFragment extends FragmentExt3 implements View.OnClickListener {

    public final static String BUNDLE_GALLERY = "gallery";

    private final static String TAG = GalleryDetailFragment.class.getSimpleName();

    private GalleryAlbum gallery;
    private GalleryDetailAdapter adapter;
    private RecyclerView recyclerView;

    public static GalleryDetailFragment newInstance(Bundle args) {
        GalleryDetailFragment fragment = new GalleryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read once here; onCreateView uses gallery.image_array, so the arguments must carry
            // this key.
            gallery = bundle.getParcelable(BUNDLE_GALLERY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_detail, container, false);

        recyclerView = rootView.findViewById(R.id.gallery_recycler);
        // Four columns, matching the span count 4 given to the decorator below.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()),
                OffsetItemDecorator.PADDING_ALL, 4, true, true, true, true));
        adapter = new GalleryDetailAdapter(gallery.image_array, getApi(getContext()), this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = ((MainActivity) getActivity());
        // Tells MainActivity to update its UI for this screen (code 29) each time the fragment
        // resumes.
        activity.updateUI(29);
    }

    @Override
    public void onClick(View view) {
        int position = recyclerView.getChildAdapterPosition(view);
        // A negative position gives null, so a tap on a view with no adapter position does
        // nothing.
        GalleryImage image = adapter.getGalleryImageItem(position);
        if (image != null) {
            Log.d(TAG, "Clicked on an image [" + image.caption + "]");

            Bundle bundle = new Bundle();
            // Passes the full image list plus the tapped index; e.g. tapping the third cell gives
            // position 2, so the viewer opens at that image.
            bundle.putParcelableArray("bundle_images", Convert.toArrayExtGalleryImage(gallery.image_array));
            bundle.putInt("bundle_image_position", recyclerView.getChildAdapterPosition(view));
            showFragment(42, false, bundle, false);
        }
    }

}

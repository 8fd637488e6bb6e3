/*
 * Shows one gallery image and its caption. onCreate reads the GalleryImage from the arguments
 * under BUNDLE_IMAGE. onCreateView needs that image to be non-null: it fills in the caption and
 * loads the picture with Glide from the resource URL that getApi builds.
 */
package uk.co.syrodex.myschoolapp.app.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.GalleryImage;

public class GalleryImageDetailFragment extends FragmentExt3 {

    public final static String BUNDLE_IMAGE = "image";

    private GalleryImage image;

    public static GalleryImageDetailFragment newInstance(Bundle bundle) {
        GalleryImageDetailFragment fragment = new GalleryImageDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            image = bundle.getParcelable(BUNDLE_IMAGE);
        }
        ((MainActivity) getActivity()).changeTitleByFragment(30);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_gallery_image_detail, container, false);

        // A caption is treated as missing when it is null, empty or the literal text "null". In
        // those cases the TextView keeps whatever the layout gives it.
        if (image.caption != null && !image.caption.isEmpty() && !image.caption.equals("null")) {
            TextView txtDescription = (TextView) rootView.findViewById(R.id.gallery_image_detail_text);
            txtDescription.setText(image.caption);
        }

        ImageView imageView = (ImageView) rootView.findViewById(R.id.gallery_image_detail_image);
        // Glide.with(rootView) ties the image load to this view, so Glide can drop the request
        // together with the view.
        Glide.with(rootView).load(getApi(getContext()).getResourceUrl(image.image)).into(imageView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(30);
    }
}

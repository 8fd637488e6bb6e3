/*
 * Shows one NewsImage, read from the fragment arguments in onCreate. It draws the image with Glide
 * in onResume, after resolving the stored path through the app API. When the image carries a video
 * link, it shows an overlay that, on tap, hands a Video to MainActivity for playback and records a
 * view event through the activity-scoped MainViewModel. onCreateView must run before onResume and
 * sendEvent, because it sets the root view and the view model they use.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MSAApi;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Event;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewImageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewImageFragment extends FragmentExt3 {

    /**
     * Arguments key for the parcelable NewsImage; whatever bundle is given to newInstance must
     * hold the image under this key for the fragment to show anything.
     */
    public static final String ARG_IMAGE = "image";
    private String mParam1;
    private String mParam2;

    /**
     * Set only in onCreate from the arguments, so it stays null when no arguments were given.
     */
    private NewsImage mImage;
    /**
     * Kept so onResume can look up the image view long after inflation.
     */
    private View mRootView;
    /**
     * Obtained from the activity's ViewModelProvider, so this is the same instance other fragments
     * of that activity get.
     */
    private MainViewModel mMainModel;

    public NewImageFragment() {
        // Required empty public constructor
    }

    /**
     * setArguments keeps the bundle across fragment recreation, so onCreate can read the image
     * again after a restore.
     */
    public static NewImageFragment newInstance(Bundle args) {
        NewImageFragment fragment = new NewImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImage = getArguments().getParcelable(ARG_IMAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_new_image, container, false);
        // The is_video view is both the play marker and the tap target for starting the video.
        View videoLayout = mRootView.findViewById(R.id.is_video);
        mMainModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // For example, a null image or an empty video string hides the overlay, while any
        // non-empty link shows it.
        if(mImage != null && !TextUtils.isEmpty(mImage.video)) {
            videoLayout.setVisibility(View.VISIBLE);
        }else{
            videoLayout.setVisibility(View.GONE);
        }
        // The listener is attached even when the overlay is GONE; a gone view receives no taps, so
        // it only fires for images with a video.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Playback goes through MainActivity only; under any other host a tap does
                // nothing.
                if(activity instanceof MainActivity) {
                    // An empty list is passed along with the single video built here.
                    ArrayList<Video> list = new ArrayList<>();
                    // The video is assembled from the image: its id, the image path as thumbnail,
                    // and the video link.
                    Video video = new Video();
                    video.videoID = mImage.video_id;
                    video.thumbnail = mImage.image;
                    video.link = mImage.video;
                    ((MainActivity)activity).onVideoClicked(video, list, null, false);

                    // Playback starts even without a video id, but the view event needs an id, so
                    // it is only sent when one exists.
                    if(mImage.video_id != null) {
                        // School and user ids come from the base class's integer config lookup and
                        // go into the event.
                        Integer schoolId = getConfigValI("school_id");
                        Integer userId = getConfigValI("user_id");
                        sendEvent(Event.createViewVideo(mImage.video_id, schoolId, userId));
                    }
                }
            }
        });
        Logger.logInfo("Image Create: ");
        return mRootView;
    }

    /**
     * Forwards to the shared view model; mMainModel is only set once onCreateView has run.
     */
    public void sendEvent(Event ev){
        mMainModel.trackEvent(ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.logInfo("Image Resume: ");
        // Loading in onResume makes Glide reload the picture each time the fragment comes back to
        // the foreground; a layout without the img view skips loading.
        ImageView img = mRootView.findViewById(R.id.img);
        if(img != null){
            // The stored image value is turned into a loadable URL by the API before being logged
            // and handed to Glide.
            String url = getApi(getActivity()).getResourceUrl(mImage.image);
            Logger.logInfo("Image: " + url);
            Glide
                    .with(getActivity())
                    .load(url)
                    .into(img);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Takes the API from the application object, which is cast to AppDefinition, rather than from
     * the context passed in.
     */
    @Override
    public MSAApi getApi(Context ctx) {
        return ((AppDefinition)getActivity().getApplication()).getApi();
    }
}

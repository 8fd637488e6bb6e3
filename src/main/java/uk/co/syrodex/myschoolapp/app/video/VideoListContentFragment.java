/*
 * Shows a vertical list of videos for one category, or the latest videos when no category was
 * passed in. onCreate reads the arguments and onCreateView builds the RecyclerView with its
 * adapter. Each onResume asks the shared MainViewModel to load videos, and the callback sorts them
 * newest first through setVideos. mIsLive is true only between onResume and onPause or onDetach,
 * so results that arrive later are kept but not shown. A click opens the video through
 * MainActivity and records a view event.
 */
package uk.co.syrodex.myschoolapp.app.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Event;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;

public class VideoListContentFragment extends FragmentExt3 implements View.OnClickListener {
    public static final String BUNDLE_NEWS_LIST = "news_list";
    public static final String BUNDLE_SHOW_DIVIDER = "show_divider";
    public static final String BUNDLE_EVENT = "news_event";
    public static final String BUNDLE_CATEGORY = "news_category";

    private static final String TAG = "NewsListContentFragment";
    private boolean showDivider = true;
    private RecyclerView recyclerView;
    private VideosAdapter adapter;
    private Category mCategory;
    private MainViewModel mMainModel;
    private boolean event;
    private List<Video> videos;
    /**
     * Read by the load callbacks in onResume, so a result that arrives after onPause or onDetach
     * is stored in videos but not pushed into the adapter.
     */
    private AtomicBoolean mIsLive = new AtomicBoolean(false);

    public static VideoListContentFragment newInstance(Bundle args) {
        VideoListContentFragment fragment = new VideoListContentFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // event stays true only when no arguments were given; with arguments it takes
        // BUNDLE_EVENT, which defaults to false.
        event = true;
        Bundle args = getArguments();
        if (args != null) {
            showDivider = args.getBoolean(BUNDLE_SHOW_DIVIDER, true);
            event = args.getBoolean(BUNDLE_EVENT, false);
            // videos is created only when arguments exist; otherwise it stays null and
            // onCreateView gives the adapter a fresh empty list instead.
            videos = new ArrayList<>();
            if (args.containsKey(BUNDLE_CATEGORY)) {
                mCategory = args.getParcelable(BUNDLE_CATEGORY);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_news_list_content, container, false);
        mMainModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        // Adds a 4dp offset around the list items, converted to pixels for the current screen
        // density.
        OffsetItemDecorator decorator = new OffsetItemDecorator(DimensionUtils.convertDpToPx(4, getContext()), OffsetItemDecorator.PADDING_ALL, false, false, true, false);
        recyclerView.addItemDecoration(decorator);

        if (showDivider) {
            DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
            recyclerView.addItemDecoration(itemDecoration);
        }

        // The adapter is built on the same list object held in videos, so both start with the same
        // contents.
        if (videos != null)
            adapter = new VideosAdapter(videos, this, this.getApi(getContext()));
        else
            adapter = new VideosAdapter(new ArrayList<Video>(), this, this.getApi(getContext()));

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsLive.set(true);
        if (mCategory != null) {
            // The callback result is cast to List<Video>, and the callback returns true after
            // handling it.
            mMainModel.loadVideosByCategory(mCategory, result -> {
                videos = (List<Video>) result;
                if (mIsLive.get())
                    setVideos(videos);
                return true;
            });
        } else {
            mMainModel.loadLatestVideos(result -> {
                videos = (List<Video>) result;
                if (mIsLive.get())
                    setVideos(videos);
                return true;
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsLive.set(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsLive.set(false);
    }

    @Override
    public void onClick(View view) {
        // Maps the clicked row view back to its adapter position to find the video it shows.
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        Video item = adapter.getVideo(itemPosition);
        if (videos == null) return;
        mMainModel.selectVideoCategory(mCategory);
        ArrayList<Video> clicked = new ArrayList<>();
        ((MainActivity) getActivity()).onVideoClicked(item,
                clicked, mCategory, false);
        if (item != null && item.video_id != null) {
            Integer school_id = getConfigValI("school_id");
            Integer user_id = getConfigValI("user_id");
            // A view event is sent only when the video has a non-empty id, which Integer.valueOf
            // must be able to parse as a whole number.
            if (!TextUtils.isEmpty(item.id)) {
                Event ev = Event.createViewVideo(Integer.valueOf(item.id), school_id, user_id);
                sendEvent(ev);
            }
        }
    }

    public void sendEvent(final Event ev) {
        mMainModel.trackEvent(ev);
    }

    public void setVideos(List<Video> videos) {
        // Sorts in place, newest first: if o1 was created at 2000 ms and o2 at 1000 ms, diff is
        // -1000, so compare returns -1 and o1 comes first. Returning the sign avoids casting the
        // long difference to int.
        Collections.sort(videos, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                long diff = o2.created_at.getTime() - o1.created_at.getTime();
                if (diff < 0)
                    return -1;
                else if (diff > 0)
                    return 1;
                else
                    return 0;
            }
        });
        adapter.setItems(videos);
        // Rebinds every row, because the whole list may have been replaced and reordered.
        adapter.notifyDataSetChanged();
    }

}

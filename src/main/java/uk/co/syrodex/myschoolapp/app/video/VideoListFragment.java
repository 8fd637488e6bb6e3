/*
 * Hosts a tabbed pager with one tab per video category, plus an "all" tab. The fragment observes
 * the MainViewModel's category-to-videos map. On each change, it passes the map to the application
 * object and to VideoPagerAdapter, then stretches the tabs to equal widths. onResume starts the
 * load with the "all" tab title. Static helpers write a downloaded video list into MSA2Database in
 * a single transaction. They also read it back as a category-keyed map, which depends on
 * allTabTitle having been set in onCreate.
 */
package uk.co.syrodex.myschoolapp.app.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.CategoryComparator;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventGridContentFragment;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;

public class VideoListFragment extends FragmentExt3 {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private Map<Category, List<Video>> videos = null;
    private boolean showDivider = true;
    private View mRootView;
    private String mParam1;
    private String mParam2;
    private VideoPagerAdapter adapter;
    private TabLayout tabLayout;
    private MainViewModel mMainModel;
    /**
     * Static, so it is shared by every instance and by the static loadVideos; it is null until
     * some instance has run onCreate.
     */
    private static String allTabTitle;

    public VideoListFragment() {
        // Required empty public constructor
    }

    public static VideoListFragment newInstance(Bundle bundle) {
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getArguments();
        Bundle args = getArguments();
        if (args != null) {
            showDivider = args.getBoolean(VideoListContentFragment.BUNDLE_SHOW_DIVIDER, true);
        }
        allTabTitle = translation.getAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        setContent(mRootView);
        mMainModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        // The observer is tied to the view's lifecycle, and null maps are ignored.
        mMainModel.getVideos().observe(getViewLifecycleOwner(), map -> {
            if (map != null)
                applyVideos(map);
        });
        ViewPager pager = (ViewPager) mRootView.findViewById(R.id.news_pager);
        // Starts with an empty map, so the pager shows no tabs until the first map arrives through
        // the observer.
        adapter = new VideoPagerAdapter(this.getChildFragmentManager(), showDivider, new HashMap<Category, List<Video>>());
        pager.setAdapter(adapter);

        // Give the TabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // its PagerAdapter set.
        tabLayout = (TabLayout) mRootView.findViewById(R.id.news_sliding_tabs);
        tabLayout.setupWithViewPager(pager);
        // Colours the selected-tab indicator with the school's primary colour taken from
        // MainActivity.
        tabLayout.setSelectedTabIndicatorColor(((MainActivity) getActivity()).getSchool().getPrimaryColor());
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).updateUI(46);
        // The loaded map reaches this fragment through the observer registered in onCreateView,
        // not as a return value.
        mMainModel.loadVideos(allTabTitle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Numbers the videos consecutively from one above order_from: with order_from 5 and three
     * videos, their video_order becomes 6, 7 and 8. A null or empty list is left alone.
     */
    public static void addOrder(List<Video> videos, int order_from) {
        if (videos == null || videos.size() <= 0) return;

        int from = order_from;
        from++;
        for(Video video : videos) {
            video.video_order = from;
            from++;
        }
    }

    /**
     * Returns 1000 plus the index of the first year-group category whose name equals
     * category_name: a match at index 2 gives 1002, and no match gives 1000.
     */
    public static int getCategoryOrder(MSAStore db, String category_name) {
        List<Category> all_sorted = db.selectCategoryYearGroups();
        int order = 1000;
        int length =  all_sorted.size();
        for(int ii = 0; ii < length; ii++) {
            if (all_sorted.get(ii).category_name.equals(category_name)) {
                order += ii;
                return order;
            }
        }

        return order;
    }

    /**
     * Replaces every stored video and video-category join in one transaction and returns true once
     * it is marked successful. Any exception is logged and returns false, and the transaction ends
     * without being marked successful. Category order is recomputed in finally, whether or not the
     * write succeeded.
     */
    public static boolean updateVideos(MSA2Database con, List<Video> videos) {
        con.beginTransaction();
        MSAStore store = con.msa2Store();
        try {
            // Joins are deleted before the videos they refer to.
            store.deleteAllVideoJoins();
            store.deleteAllVideos();
            int max_order = 0;
            // A failed or null lookup is ignored, so numbering then starts from 0.
            try {
                Integer tmp = store.selectMaxNews();
                if (null != tmp)
                    max_order = tmp.intValue();
            } catch(Exception ex) {
            }

            // Videos get consecutive order values starting one above the stored maximum.
            addOrder(videos, max_order);

            for(Video video : videos) {
                if (video.categories != null && video.categories.size() > 0) {
                    List<VideoCategoryBind> binds = new ArrayList<>();
                    // The id returned by the insert is kept on the video and used for its category
                    // binds below.
                    video.video_id = store.insert(video);
                    for(Category ct: video.categories) {
                        // Categories are matched by name: an existing row's id is reused,
                        // otherwise the category is inserted and gets a new id.
                        Category rec = store.selectCategoryByName(ct.category_name);

                        // A category with no order gets 1000 before it is inserted.
                        if (null == ct.category_order)
                            ct.category_order = 1000;

                        if (null == rec) {
                            ct.id = (int)store.insertCategory(ct);
                        } else {
                            ct.id = rec.id;
                        }

                        if (null == ct.category_order) {
                            ct.category_order = getCategoryOrder(store, ct.category_name);
                            store.updateCategory(ct);
                        }

                        binds.add(new VideoCategoryBind(0, ct.id, video.video_id.intValue()));
                    }

                    // Writes all binds for this video in one batch before going on to the next
                    // video.
                    store.insertVideoJoin(binds);
                    binds.clear();
                } else {
                    video.video_id = store.insert(video);
                }

            }

            con.setTransactionSuccessful();
            return true;
        } catch(Exception ex) {
            Logger.logError("Laod news", ex);
            return false;
        } finally {
            con.endTransaction();
            CalendarEventGridContentFragment.setCategoryOrder(store);
        }
    }

    /**
     * Builds a map whose "all" key, with id -1, holds every stored video. Each category that has
     * at least one video is added as its own key. Categories without videos are left out.
     */
    public static Map<Category, List<Video>> loadVideos(MSAStore store) {
        List<Category> categories = store.selectCategories();
        List<Video> allv = store.selectAllVideos();
        for(Video video : allv) {
        }


        // Key order comes from CategoryComparator, and the pager adapter builds its tabs in this
        // iteration order.
        Map<Category, List<Video>> result = new TreeMap<>(new CategoryComparator(allTabTitle, null));
        result.put(new Category(allTabTitle, false, -1), allv);

        if (categories != null && categories.size() > 0) {
            for (Category ct : categories) {
                List<Video> videos = store.selectVideosByCategory(ct.id);
                if (null != videos && videos.size() > 0) {

                    if (null == videos)
                        videos = new ArrayList<>();
                    result.put(ct, videos);
                }
            }
        }
        return result;
    }

    private void applyVideos(Map<Category, List<Video>> result) {
        // Stores the map on the application object as well as handing it to the pager.
        MSAApplication.getApplication(getActivity()).setVideos(result);
        adapter.setItems(result);
        adapter.notifyDataSetChanged();
        // Stretch every tab to an equal share of the strip width
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            View tabView = vg.getChildAt(j);
            LinearLayout.LayoutParams layoutParams;
            layoutParams = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;
            tabView.setLayoutParams(layoutParams);
        }
    }

}

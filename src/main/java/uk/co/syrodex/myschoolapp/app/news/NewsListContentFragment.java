/*
 * Shows a list of news items in a RecyclerView, filled in one of two ways. In home mode it
 * observes the latest-news LiveData of the activity-wide NewsViewModel. Otherwise, if a category
 * was given, it asks that view model for the category's news each time the fragment resumes. The
 * mIsLive flag, set in onResume and cleared in onPause and onDetach, decides whether a late
 * category result may still update the adapter. A click on an item is forwarded to the view model
 * and to MainActivity, and in event mode a view event is tracked through MainViewModel.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Event;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

/**
 * A fragment showing the list of news items, either the latest news
 * (home) or the news of a single category.
 */
public class NewsListContentFragment extends FragmentExt3  implements View.OnClickListener {

    private static final String TAG = "NewsListContentFragment";

    private MainViewModel mMainModel;

    public static final String BUNDLE_SHOW_DIVIDER = "show_divider";
    public static final String BUNDLE_EVENT = "news_event";
    public static final String BUNDLE_HOME = "news_home";
    public static final String BUNDLE_CATEGORY = "news_category";
    public static final String BUNDLE_NEWS_LIST = "news_list";
    /**
     * Defaults to true and keeps that value when the fragment was created without arguments.
     */
    private boolean showDivider = true;
    private boolean event;
    private boolean home;

    private List<News> news;
    private Category mCategory;

    private NewsAdapter adapter;
    private TextView noMessages;
    private RecyclerView recyclerView;

    private NewsViewModel mNewsModel;
    /**
     * Only the category-load callback reads this flag. A result that arrives while the fragment is
     * paused or detached is stored in news but not pushed to the adapter.
     */
    private AtomicBoolean mIsLive = new AtomicBoolean(false);

    /**
     * Arguments use the BUNDLE_* keys, which onCreate reads. An absent key falls back to its
     * default, for example true for the divider and false for home.
     */
    public static NewsListContentFragment newInstance(Bundle arguments) {
        final NewsListContentFragment fragment = new NewsListContentFragment();
        fragment.setArguments(arguments);
        fragment.setRetainInstance(false);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, event and home stay false and news stays null, so onCreateView starts
        // the adapter on a fresh empty list.
        this.event = false;

        Bundle args = getArguments();
        if (args != null) {
            showDivider = args.getBoolean(BUNDLE_SHOW_DIVIDER, true);
            event = args.getBoolean(BUNDLE_EVENT, false);
            home = args.getBoolean(BUNDLE_HOME, false);
            // Only the empty list is created here; BUNDLE_NEWS_LIST is not read, so the contents
            // come later from the observer or the category load.
            news = new ArrayList<>();
            mCategory = args.getParcelable(BUNDLE_CATEGORY);
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news_list_content, container, false);

        // Both view models are scoped to the activity, so these instances are shared with the
        // activity and any other fragment it hosts.
        mNewsModel = new ViewModelProvider(requireActivity()).get(NewsViewModel.class);
        mMainModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        if (home) {
            // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
            // LiveData delivers only once that lifecycle is started, after this method has created
            // the adapter that setNews needs. Null lists are ignored.
            mNewsModel.getLatestNewsList().observe(getViewLifecycleOwner(), new Observer<List<News>>() {
                @Override
                public void onChanged(List<News> news) {
                    if (news != null) {
                        NewsListContentFragment.this.news = news;
                        NewsListContentFragment.this.setNews(news);
                    }
                }
            });
        }

        recyclerView = rootView.findViewById(R.id.news_list);
        noMessages = rootView.findViewById(R.id.no_messages);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(4, getContext()),
                15, false, false, true, false));

        if (showDivider) {
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        }

        // When onCreate ran with arguments, the adapter receives that same list instance. A list
        // stored by an earlier load therefore reappears when the view is recreated.
        if (this.news != null) {
            adapter = new NewsAdapter(news, this, getApi(getContext()));
        } else {
            adapter = new NewsAdapter(new ArrayList<>(), this, getApi(getContext()));
        }

        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        this.mIsLive.set(true);

        // Category pages reload on every resume, while home pages rely on the observer set up in
        // onCreateView.
        if (mCategory != null && !home) {
            mNewsModel.loadNewsByCategory(mCategory, (newsList) -> {
                // The result is kept even when the fragment is not live, so a view created later
                // starts with it.
                this.news = (List<News>) newsList;
                if (mIsLive.get()) {
                    setNews(NewsListContentFragment.this.news);
                }
                return true;
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            this.mIsLive.set(false);
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            this.mIsLive.set(false);
        } catch (Exception ex) {
            Logger.logError(ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Launch News Detail Activity
        final int pos = recyclerView.getChildAdapterPosition(v);
        final News detail = adapter.getNewsItem(pos);

        if (detail != null) {
            // The view model is told first, then MainActivity opens the item with an empty list
            // and false as its last argument.
            mNewsModel.clickOnNews(detail, mCategory, home);

            ((MainActivity)getActivity()).onNewsClicked(detail, new ArrayList<>(), this.mCategory, false);

            // Tracking happens only in event mode and only for items with an id.
            if (detail != null && detail.id != null) {
                if (event) {
                    // send event
                    Integer schoolId = getConfigValI("school_id");
                    Integer userId = getConfigValI("user_id");

                    // The id is narrowed with intValue. School and user ids come from config and
                    // can be null.
                    sendEvent(Event.createViewNews(detail.id.intValue(), schoolId, userId));
                }
            }
        }
    }

    public void sendEvent(final Event ev) {
        mMainModel.trackEvent(ev);
    }

    /**
     * Replaces the adapter's items and redraws the whole list. It needs the adapter created in
     * onCreateView, so it must not run before the view exists.
     */
    public void setNews(List<News> news) {
        // update list
        adapter.setItems(news);
        adapter.notifyDataSetChanged();
    }


}

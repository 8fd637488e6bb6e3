/*
 * Shows news items in a ViewPager, one page per item, opening on the item passed in the arguments.
 * It observes the news list in the activity-scoped NewsViewModel and rebuilds the pager adapter
 * each time the list changes. After the next layout pass it jumps to the index of the current
 * item. Each page selection sends a view-news event through MainViewModel.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.tordaren.uitoolkit2.Logger;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.Event;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

public class NewsDetailFragment extends FragmentExt3 {

    /**
     * Arguments key for the News to open on; onCreate reads it together with the category.
     */
    public static final String BUNDLE_NEWS = "bundle_news";
    public static final String BUNDLE_NEWS_LIST = "bundle_news_list";
    public static final String BUNDLE_CATEGORY = "bundle_category";

    /**
     * Located in newsList through News.equals, so by id.
     */
    private News currentNews;
    private Category mCategory;
    /**
     * Replaced with the latest list each time the observed data changes.
     */
    private List<News> newsList;
    private NewsViewModel mNewsModel;
    private MainViewModel mMainModel;
    private NewsDetailPagerAdapter mAdapter;

    public NewsDetailFragment() {
    }

    public static NewsDetailFragment newInstance(Bundle bundle) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if(b != null){
            currentNews = b.getParcelable(BUNDLE_NEWS);
            mCategory = b.getParcelable(BUNDLE_CATEGORY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_news_detail, container, false);
        // Both models come from the activity's provider, so a list loaded by another fragment of
        // the same activity is what this pager shows.
        mNewsModel = new ViewModelProvider(getActivity())
                .get(NewsViewModel.class);
        mMainModel = new ViewModelProvider(getActivity())
                .get(MainViewModel.class);
        // Bound to the view lifecycle, so updates stop when the view is destroyed and a value
        // already held is delivered once the view starts.
        mNewsModel
                .getNewsList()
                .observe(getViewLifecycleOwner(), new Observer<List<News>>() {
                    @Override
                    public void onChanged(List<News> news) {
                        newsList = news;
                        updateFragmentUI(rootView);
                    }
                });
        return rootView;
    }


    /**
     * Updates all fragment elements with values available in current object
     */
    public void updateFragmentUI(View root) {

        // A new adapter is built on every list change, so all pages are recreated from the current
        // newsList.
        ViewPager pager = root.findViewById(R.id.news_detail_pager);
        mAdapter = new NewsDetailPagerAdapter(getChildFragmentManager(), newsList);
        pager.setAdapter(mAdapter);
        if(pager != null){
            ViewTreeObserver vto = pager.getViewTreeObserver();
            // Jumps once the next layout pass completes, and removes itself so the jump happens
            // only once per update.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = pager.getViewTreeObserver();
                    obs.removeOnGlobalLayoutListener(this);
                    // For example, if currentNews has id 42 and sits third in the list, the pager
                    // moves to index 2; if it is not found, indexOf gives -1, which ViewPager
                    // treats as the first page.
                    int position = newsList.indexOf(currentNews);
                    pager.setCurrentItem(position, false);
                }
            });
        }
        // Each update runs on the same pager, so the previous update's listener is dropped first;
        // otherwise each page selection would be sent once per update.
        pager.clearOnPageChangeListeners();
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The item is read from newsList at the moment of selection, so it follows the
                // latest list from the observer.
                News n = newsList.get(position);
                Logger.logInfo("Page: " + position + " " + n.id );
                // Items without an id send no event; the long id is narrowed to int for the event.
                if(n != null && n.id != null) {
                    Integer schoolId = getConfigValI("school_id");
                    Integer userId = getConfigValI("user_id");
                    sendEvent(Event.createViewNews(n.id.intValue(), schoolId, userId));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The host is cast to MainActivity on every resume, so this fragment must be shown inside that
     * activity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(9);
    }

    /**
     * Relies on mMainModel, which is only set in onCreateView.
     */
    public void sendEvent(Event ev){
        mMainModel.trackEvent(ev);
    }

}

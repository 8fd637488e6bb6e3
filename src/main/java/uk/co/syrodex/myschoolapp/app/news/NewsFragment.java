/*
 * Shows news in one tab per category through a ViewPager, and provides static routines that write
 * feed items into the local store and read them back grouped by category. The news map comes from
 * a view model shared with the activity. Each non-null update is passed to the pager adapter, the
 * tabs are stretched to equal width, and the category held by the view model is selected again.
 * onCreate stores the translated all title in a static field, which onResume passes to the view
 * model and the static loadNews uses for its first key.
 */
package uk.co.syrodex.myschoolapp.app.news;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.co.syrodex.myschoolapp.app.Category;
import uk.co.syrodex.myschoolapp.app.CategoryComparator;
import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventGridContentFragment;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.util.OnResultCallback;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

public class NewsFragment extends FragmentExt3 {
    private static final String TAG = "NewsFragment";

    /**
     * Obtained from the activity's ViewModelProvider, so fragments of the same activity share this
     * instance, its news and its selected category.
     */
    public NewsViewModel mNewsModel;

    private TabLayout tabLayout;
    private NewsPagerAdapter adapter;
    private boolean showDivider = true;
    /**
     * Static, so it keeps the last value any instance set in onCreate, and the static loadNews can
     * read it without an instance.
     */
    private static String allTabTitle;

    /**
     * Latest map from the view model, handed whole to the pager adapter by applyNews; it stays
     * null until the first non-null delivery.
     */
    private Map<Category, List<News>> news = null;

    public NewsFragment() {
    }

    public static NewsFragment newInstance(Bundle args) {
        NewsFragment fragment = new NewsFragment();
        fragment.setArguments(args);
        fragment.setRetainInstance(false);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            showDivider = args.getBoolean("show_divider", true);
        }

        allTabTitle = translation.getAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, container, false);

        mNewsModel = new ViewModelProvider(requireActivity()).get(NewsViewModel.class);
        // Observing with the view lifecycle owner detaches the observer when the view is
        // destroyed, so a rebuilt view does not receive updates twice.
        mNewsModel.getNews().observe(getViewLifecycleOwner(), newsData -> {
            if (newsData != null) {
                NewsFragment.this.news = newsData;
                applyNews();

                // Selected after applyNews, once tabs for the new map exist. A category with no
                // matching tab title changes nothing.
                Category selected = mNewsModel.getSelectedCategory().getValue();
                if(selected != null) selectCategory(selected);
            } else {
                Logger.logInfo("*** no news");
            }
        });

        ViewPager viewPager = rootView.findViewById(R.id.news_pager);
        adapter = new NewsPagerAdapter(getChildFragmentManager(), showDivider, new HashMap<>());
        viewPager.setAdapter(adapter);


        tabLayout = rootView.findViewById(R.id.news_sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);

        int primaryColor = getConfigValColor("primary_color", Color.WHITE);

        try {
            tabLayout.setSelectedTabIndicatorColor(primaryColor);
        } catch (Exception err) {
            Logger.logError(err.toString());
        }

        return rootView;
    }

    /**
     * Numbers the items one after another from max + 1, in list order: with max 7, three items get
     * 8, 9 and 10. A null or empty list is left alone.
     */
    public static void addOrder(List<News> news, int max) {
        if (news != null && news.size() > 0) {
            int i = max + 1;
            for (News item : news) {
                item.news_order = i;
                i++;
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).updateUI(2);
        mNewsModel.loadNews(allTabTitle);
    }

    public void UpdateNews(){
    }

    /**
     * Orders a category by its position among the store's year groups, so the third year group
     * gives 1002. A name that is not found also gives 1000, the same as the first year group.
     */
    public static int getCategoryOrder(MSAStore con, String name) {
        List<Category> yearGroups = con.selectCategoryYearGroups();
        for (int i = 0; i < yearGroups.size(); i++) {
            if (yearGroups.get(i).category_name.equals(name)) return i + 1000;
        }
        return 1000;
    }

    /**
     * Keeps the categories whose is_year_group equals the flag, in their input order, without
     * changing the input list.
     */
    public static List<Category> filterYearGroup(List<Category> categories, Boolean isYearGroup) {
        List<Category> yearGroups = new ArrayList<>();
        for(Category cat : categories) {
            if(cat.is_year_group == isYearGroup) yearGroups.add(cat);
        }
        return yearGroups;
    }

    /**
     * Puts the first category named "all" (in any case) first, then the year groups, then the
     * rest, each group sorted by name with case-sensitive compareTo, and numbers them from 1000.
     * For example All, Year 7 (a year group), Music and Sport get 1000 to 1003.
     */
    public static List<Category> orderCategory(List<Category> categories) {
        List<Category> allCategories = new ArrayList<>();
        List<Category> yearGroups = new ArrayList<>();
        List<Category> others = new ArrayList<>();

        for(Category cat : categories) {
            if(cat.category_name.equalsIgnoreCase("all")) {
                // Removes it from the caller's list. The break right after leaves the loop before
                // the iterator sees the change, and it keeps only the first match.
                categories.remove(cat);
                allCategories.add(cat);
                break;
            }
        }

        yearGroups = filterYearGroup(categories, true);
        others = filterYearGroup(categories, false);


        Collections.sort(yearGroups, (category, t1) -> category.category_name.compareTo(t1.category_name));
        Collections.sort(others, (category, t1) -> category.category_name.compareTo(t1.category_name));

        allCategories.addAll(yearGroups);
        allCategories.addAll(others);

        int i = 1000;
        for (Category category: allCategories) {
            category.category_order = i;
            i++;
        }

        return allCategories;
    }

    /**
     * Merges items into the store, clearing it first only when resetAll is set. Each item is
     * updated or inserted by id, its images and category joins are replaced, and unknown category
     * names are inserted. At the end all categories are renumbered with orderCategory. The outcome
     * goes to result: true, or false after any exception has been logged.
     */
    public static boolean updateNewsVer2(MSA2Database con, List<News> new_news, boolean resetAll, OnResultCallback<Boolean> result) {
        try {
            MSAStore db = con.msa2Store();

            if (resetAll) {
                db.deleteAllJoins();
                db.deleteAllNews();
                db.deleteAllNewsImages();
            }
            int next = 0;

            try {
                Integer max = db.selectMaxNews();
                if (max != null) {
                    next = max;
                }
            } catch (Exception ignored) {
            }

            addOrder(new_news, next);

            for (News item : new_news) {

                // A null id, like a null list at the loop, throws and ends in the catch, which
                // reports false.
                int newsId = item.id.intValue();
                News exist = db.selectNewsbyId(newsId);

                if (exist != null) {
                    db.updateNews(item);
                } else {
                    db.insertNews(item);
                }

                // Old images and joins for this id are removed first, so an update replaces them
                // rather than adding to them. item_order restarts at 0 for each item and follows
                // list order.
                db.deleteAllNewsImagesById(newsId);
                if (item.image_array != null && item.image_array.size() > 0) {
                    int o = 0;
                    for (NewsImage ni : item.image_array) {
                        ni.item_order = o;
                        ni.fk_news = item.id;
                        db.insertNewsImage(ni);
                        o++;
                    }
                }

                db.deleteAllCategoryJoinsByNewsId(newsId);

                if (item.categories != null && item.categories.size() > 0) {
                    List<NewCategoryBind> binds = new ArrayList<>();
                    for (Category c : item.categories) {
                        Category cc = db.selectCategoryByName(c.category_name);

                        if (cc == null) {
                            // Only a new category is stored, using getCategoryOrder when it brings
                            // no order. For an existing name the stored id is reused and the
                            // incoming order is not saved.
                            if (c.category_order == null) c.category_order = getCategoryOrder(db, c.category_name);
                            long id = db.insertCategory(c);
                            c.id = (int) id;
                        } else {
                            c.id = cc.id;
                        }
                        binds.add(new NewCategoryBind(0, c.id, newsId));
                    }
                    if (binds.size() > 0) {
                        db.insertJoin(binds);
                        binds.clear();
                    }
                }
            }

            // Runs only when items arrived, and renumbers every stored category, overwriting the
            // orders given above.
            if (new_news != null && new_news.size() > 0) {
                List<Category> categories = db.selectCategories();
                db.updateCategories(orderCategory(categories));
            }

            if(result != null) {
                result.onResult(true);
            }
        } catch (Exception err) {
            Logger.logError("updateNewsVer2", err);
            if(result != null) {
                result.onResult(false);
            }
        }
        // True on every path, including after an exception, so callers must read the outcome from
        // result.
        return true;
    }


    /**
     * Replaces the whole store in one transaction. All news, images and joins are deleted, then
     * each item is inserted with its images and one join per category. Returns false after logging
     * any exception; endTransaction and the category-order update run either way.
     */
    public static boolean updateNews(MSA2Database con, List<News> news) {
        con.beginTransaction();
        MSAStore db = con.msa2Store();
        try {
            db.deleteAllJoins();
            db.deleteAllNews();
            db.deleteAllNewsImages();
            int next = 0;

            try {
                Integer max = db.selectMaxNews();
                if (max != null) {
                    next = max;
                }
            } catch (Exception ignored) {
            }

            addOrder(news, next);

            for (News item : news) {
                if (item.categories != null && item.categories.size() > 0) {
                    List<NewCategoryBind> binds = new ArrayList<>();

                    // The id is cleared before insertNews and replaced by the value it returns,
                    // which the images' fk_news and the joins then use.
                    item.id = null;
                    long newsId = db.insertNews(item);
                    item.id = newsId;

                    if (item.image_array != null && item.image_array.size() > 0) {
                        int o = 0;
                        for (NewsImage ni : item.image_array) {
                            ni.item_order = o;
                            ni.fk_news = item.id;
                            db.insertNewsImage(ni);
                            o++;
                        }
                    }

                    for (Category c : item.categories) {
                        Category cc = db.selectCategoryByName(c.category_name);

                        if (c.category_order == null) {
                            c.category_order = 1000;
                        }

                        if (cc == null) {
                            long id = db.insertCategory(c);
                            c.id = (int) id;
                        } else {
                            c.id = cc.id;
                        }

                        if (c.category_order == null) {
                            c.category_order = getCategoryOrder(db, c.category_name);
                            db.updateCategory(c);
                        }

                        binds.add(new NewCategoryBind(0, c.id, item.id.intValue()));
                    }
                    db.insertJoin(binds);
                    binds.clear();
                } else {
                    item.id = null;
                    long newsId = db.insertNews(item);
                    item.id = newsId;
                    if (item.image_array != null && item.image_array.size() > 0) {
                        int o = 0;
                        for (NewsImage ni : item.image_array) {
                            ni.item_order = o;
                            ni.fk_news = item.id;
                            db.insertNewsImage(ni);
                            o++;
                        }
                    }
                }
            }
            con.setTransactionSuccessful();
        } catch (Exception err) {
            Logger.logError("Laod news", err);
            return false;
        } finally {
            con.endTransaction();
            // Runs after the transaction ends, on success and failure alike.
            CalendarEventGridContentFragment.setCategoryOrder(db);
        }
        return true;
    }

    /**
     * Puts all news, each with its images loaded, under one entry titled allTabTitle. Each
     * category with at least one news item gets only an empty list, and the map is sorted by a
     * CategoryComparator built with that title.
     */
    public static Map<Category, List<News>> loadNews(MSAStore db) {
        List<Category> categories = db.selectCategories();
        List<News> all_news = db.selectNews();

        for(News news_item : all_news) {
            news_item.image_array = db.selectImageNewsByNewsId(news_item.id);
        }

        Map<Category, List<News>> newsCategories = new TreeMap<>(new CategoryComparator(allTabTitle, null));

        newsCategories.put(new Category(allTabTitle, false, -1), all_news);
        if (categories != null && categories.size() > 0) {
            for (Category cat : categories) {
                long count = db.selectNewsByCategoryCount(cat.id);
                if (count > 0) {
                    newsCategories.put(cat, new ArrayList<>());
                }
            }
        }

        return newsCategories;
    }

    /**
     * Hands the map to the adapter and notifies it before touching the tabs, because the tab views
     * are rebuilt from the adapter when its data changes.
     */
    private void applyNews() {
        adapter.setItems(news);
        adapter.notifyDataSetChanged();

        // The TabLayout's first child holds one view per tab. Width 0 with weight 1 gives each tab
        // an equal share of the row.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            View vgTab = vg.getChildAt(j);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vgTab.getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
            vgTab.setLayoutParams(lp);
        }
    }

    private void selectCategory(Category cat) {
        selectTab(cat.category_name);
    }

    /**
     * Selects the first tab whose text equals the title exactly. An empty title or no match leaves
     * the selection unchanged.
     */
    private void selectTab(String tabTitle) {
        if (TextUtils.isEmpty(tabTitle)) return;

        int totalTabs = tabLayout.getTabCount();

        for (int j = 0; j < totalTabs; j++) {
            TabLayout.Tab t = tabLayout.getTabAt(j);
            if (t != null && t.getText() != null && t.getText().toString().equals(tabTitle)) {
                t.select();
                break;
            }
        }
    }
}

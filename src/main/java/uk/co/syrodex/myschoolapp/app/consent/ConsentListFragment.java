/*
 * Builds the consent screen: a TabLayout tied to a ViewPager, with one ConsentListContentFragment
 * page per consent category. onCreateView starts the pager on an empty map and observes the
 * consent data from AccountViewModel. Each non-null value replaces the pager's categories and
 * items, makes every existing page reload, and selects the tab of the category stored in the view
 * model. onResume passes 16 to MainViewModel.selFragment and calls loadData, which asks
 * AccountViewModel to load consent, and the result arrives through that observer. updateUI fills
 * the pager directly from the local database instead, with an extra "all" category first.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;

public class ConsentListFragment extends FragmentExt3 implements View.OnClickListener {

    private static final String TAG = "ConsentListFragment";

    private RecyclerView recyclerView;
    private ConsentAdapter adapter;

    /**
     * mPager and mTabLayout are linked by setupWithViewPager, so the tabs follow the adapter's
     * page titles.
     */
    private ViewPager mPager;
    private ConsentPagerAdapter mAdapter;
    private TabLayout mTabLayout;

    private AccountViewModel mAccountModel;
    private MainViewModel mMainModel;
    /**
     * Maps each category to its items. It starts as an empty map given to the adapter, and the
     * observer replaces it with each new map.
     */
    private Map<ConsentCategory, List<ConsentItem>> mData;

    public static ConsentListFragment newInstance(Bundle extras) {
        ConsentListFragment fragment = new ConsentListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_consent,
                container, false);

        mAccountModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);
        mMainModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);

        // The lambda uses mAdapter, which is assigned further down. This works because LiveData
        // delivers values only once the view lifecycle has started, which is after onCreateView
        // returns. Observing the view lifecycle also stops delivery when the view is destroyed.
        mAccountModel.getConsentData().observe(getViewLifecycleOwner(), (data) -> {
            if(data != null) {
                mData = data.getMap();
                mAdapter.setData(data.getMap(), data.getGroups());
                updateSwitchView();

                // Tabs are matched by category name, so the stored category is looked up only
                // after setData has rebuilt the tabs.
                ConsentCategory category = mAccountModel.getSelectedConsentCategory().getValue();
                if(category != null) {
                    selectCategory(category);
                }
            }
        });

        mTabLayout = rootView.findViewById(R.id.tabs);
        mPager = rootView.findViewById(R.id.pager);

        mData = new HashMap<>();
        // The child fragment manager makes the pages children of this fragment, which is where
        // updateSwitchView looks for them.
        mAdapter = new ConsentPagerAdapter(getChildFragmentManager(), true, mData);
        mPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mPager);

        // Assumes the host is MainActivity and tints the tab indicator with the school's primary
        // colour.
        mTabLayout.setSelectedTabIndicatorColor(((MainActivity) getActivity()).getSchool().getPrimaryColor());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mMainModel.selFragment(16);

        loadData(true);
    }

    @Override
    public void onClick(final View view) {

        // Only a host activity that implements ConsentOnClickListener receives the click.
        if (getActivity() instanceof ConsentOnClickListener) {
            ((ConsentOnClickListener) getActivity())
                    .onConsentClicked(adapter.getConsent(recyclerView.getChildAdapterPosition(view)));
        }
    }

    /**
     * Scans the list in order and returns the first entry whose child is non-null and has the
     * given id. Returns null for a null list or when nothing matches.
     */
    public ConsentChild findConsentChildren(List<ConsentChild> list, int child_id) {
        if(list == null) return null;

        for (ConsentChild item: list) {
            if(item.child != null && item.child.id == child_id )
                return item;
        }
        return null;
    }

    /**
     * Only starts the load. The results reach the screen through the observer registered in
     * onCreateView.
     */
    public void loadData(final boolean wait) {
        mAccountModel.loadConsent();
    }

    public void updateUI() {

        Map<ConsentCategory, List<ConsentItem>> data = new HashMap<>();
        // The database queries below run on whichever thread calls updateUI.
        MSAStore msaStore = MSA2Database.get(getActivity()).msa2Store();

        List<ConsentCategory> yearGroup = msaStore.selectConsentCategoryYearGroups();
        List<ConsentCategory> others = msaStore.selectConsentCategoryOthers();

        List<ConsentCategory> filtered = new ArrayList<>();
        // A category with id -1 is added at the front and labelled with translation.getAll(). The
        // loop further down maps it to every consent item.
        filtered.add(new ConsentCategory(-1, translation.getAll(), false, -1));
        filtered.addAll(yearGroup);
        filtered.addAll(others);

        // Renumbers the categories in list order. For example, with two year groups and one other
        // category, the orders become 0 for all, 1 and 2 for the year groups, and 3 for the other.
        int pos = 0;
        for (ConsentCategory item : filtered) {
            item.category_order = pos++;
        }

        for(ConsentCategory item : filtered) {
            if(item.id == -1)
                data.put(item, msaStore.selectAllConsentItem());
            else
                data.put(item, msaStore.selectConsentItemByCategory(item.id));
        }

        // The HashMap keeps no order, so the filtered list is passed to fix the tab order.
        mAdapter.setData(data, filtered);
        updateSwitchView();
    }

    public void updateSwitchView()
    {
        List<Fragment> items = getChildFragmentManager().getFragments();
        // Returns early when getFragments gives null; otherwise every ConsentListContentFragment
        // found is asked to reload.
        if(items == null) return;

        for(Fragment item : items) {
            if(item instanceof ConsentListContentFragment) {
                // A page whose view has not been created yet has no ApiViewModel, so updateData
                // would throw. The catch skips that page and carries on with the rest.
                try {
                    ((ConsentListContentFragment) item).updateData();
                } catch (Exception e) {
                }
            }
        }
    }

    private void selectCategory(ConsentCategory category) {

        selectTab(category.category_name);
    }

    private void selectTab(String category) {

        // A null or empty name leaves the current tab selected.
        if (TextUtils.isEmpty(category)) {
            return;
        }

        // Selects the first tab whose text equals the name. If no tab matches, the selection does
        // not change.
        int count = mTabLayout.getTabCount();
        for (int i=0; i<count; i++) {

            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                if (tab.getText() != null) {
                    String tabName = tab.getText().toString();
                    if (tabName.equals(category)) {
                        tab.select();
                        break;
                    }
                }
            }
        }
    }
}

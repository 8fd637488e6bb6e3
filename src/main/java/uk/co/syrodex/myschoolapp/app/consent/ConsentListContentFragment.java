/*
 * Shows one consent page: the items of a single category in a RecyclerView, with each tapped item
 * opened through MainActivity. onCreate takes the category from the arguments, and onCreateView
 * binds a ConsentAdapter to mData. On each resume, updateData asks the activity-scoped
 * ApiViewModel for the category's items and copies them into mData. mIsLive is true only between
 * onResume and onPause, so results that arrive while the page is paused are dropped.
 * onUpdatePageContent is a second way in, passing a parcelled list straight to the adapter.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class ConsentListContentFragment extends FragmentExt3 implements View.OnClickListener, OnUpatePageContent {

    public static final String CONSENT_LIST = "consent_list";
    /**
     * ConsentPagerAdapter stores each page's category under this key.
     */
    public static final String CONSENT_CATEGORY = "page_category";
    public static final String CONSENT_SHOW_DIVIDER = "show_divider";

    /**
     * Given to ConsentAdapter in onCreateView. updateData clears and refills this same list rather
     * than replacing it, and then notifies the adapter.
     */
    private List<ConsentItem> mData;
    private ConsentAdapter mAdapter;
    private boolean mShowDivider;

    private RecyclerView mList;
    private View mRootView;

    private String mParam1;
    private String mParam2;
    private int base_position;

    private ConsentCategory mCategory;
    private ApiViewModel mApiModel;
    private AccountViewModel mAccountModel;

    /**
     * Read inside the load callback to decide whether the result may still be applied to the list.
     */
    private AtomicBoolean mIsLive = new AtomicBoolean(false);

    public static ConsentListContentFragment newInstance(Bundle bundle) {
        ConsentListContentFragment fragment = new ConsentListContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When there are no arguments, mData and mCategory stay null.
        if (getArguments() != null) {
            mData = new ArrayList<>();
            mShowDivider = getArguments().getBoolean(CONSENT_SHOW_DIVIDER);
            mCategory = getArguments().getParcelable(CONSENT_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_consent_list_content, container, false);
        // Both view models are scoped to the activity, so every page and the parent
        // ConsentListFragment share the same instances.
        mApiModel = new ViewModelProvider(requireActivity()).get(ApiViewModel.class);
        mAccountModel = new ViewModelProvider(requireActivity()).get(AccountViewModel.class);

        mList = mRootView.findViewById(R.id.consent_list);
        if (mList != null) {
            mList.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mList.setLayoutManager(layoutManager);
            // The offset decoration is built from 8 dp converted to pixels for this context.
            mList.addItemDecoration(new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()), 5));
            mList.addItemDecoration(new DividerItemDecoration(mList.getContext(),
                    layoutManager.getOrientation()));
            mAdapter = new ConsentAdapter(mData, this);
            mList.setAdapter(mAdapter);
        }

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsLive.set(true);
        // Reloads every time the page resumes, so a page that comes back into view shows fresh
        // items.
        updateData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsLive.set(false);
    }

    public void updateData() {
        // The callback changes the list only when data is non-null and the page is still resumed;
        // otherwise the current items stay. It always returns true.
        mApiModel.loadConsentItemByCategory(mCategory, (data) -> {
            if (data != null && mIsLive.get()) {
                mData.clear();
                mData.addAll(data);
                mAdapter.notifyDataSetChanged();
            }
            return true;
        });
    }

    @Override
    public void onClick(final View view) {
        // For a view that is not a child of the list, this position is RecyclerView.NO_POSITION.
        // The click then does nothing if getConsent returns null for it.
        int position = mList.getChildAdapterPosition(view);
        ConsentItem item = mAdapter.getConsent(position);

        if (item != null) {
            if (mCategory != null) {
                // Records the page's category in the shared AccountViewModel before the activity
                // opens the item.
                mAccountModel.selectedCategory(mCategory);
            }
            ((MainActivity) getActivity())
                    .onConsentClicked(item, false);
        }
    }

    @Override
    public void onUpdatePageContent(Bundle bundle) {
        // Only a bundle with a "data" entry changes the page. The parcelled list replaces the
        // mData reference and is passed to addItems.
        if (bundle != null && bundle.containsKey("data")) {
            mData = bundle.getParcelableArrayList("data");
            if (mData != null) {
                mAdapter.addItems(mData);
            }
        }
    }
}

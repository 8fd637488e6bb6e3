/*
 * Lists shop categories and opens the products of a tapped one. onResume fetches the school's
 * products in the background once, while products is still null. From them it derives a sorted
 * list of distinct categories and hands it to the adapter on success, and failures show an error
 * dialog. Both lists survive a rotation through the saved state, so a restored fragment skips the
 * fetch. A tap maps the row to its Category, collects that category's products and passes them
 * with the category to showFragment.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaren.uitoolkit2.models.Reply;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.Convert;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class ShopCategoryFragment extends FragmentExt3 implements View.OnClickListener {

    private static final String TAG = "ShopCategoryFragment";

    private static final String BUNDLE_PRODUCTS = "products";
    private static final String BUNDLE_CATEGORIES = "categories";

    private ArrayList<Product> products = null;
    private ArrayList<Category> categories = null;

    private RecyclerView recyclerView;
    private ShopCategoryAdapter adapter;

    public ShopCategoryFragment() {
        // needs to be empty
    }

    public static ShopCategoryFragment newInstance(final Bundle bundle) {
        ShopCategoryFragment shopListFragment = new ShopCategoryFragment();
        shopListFragment.setArguments(bundle);
        return shopListFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Both lists are saved, so a restored screen can open a category without fetching again.
        state.putParcelableArrayList(BUNDLE_PRODUCTS, products);
        state.putParcelableArrayList(BUNDLE_CATEGORIES, categories);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the saved state is read. On a first open both lists stay null, which is what makes
        // onResume fetch.
        if (savedInstanceState != null) {
            products = savedInstanceState
                    .getParcelableArrayList(BUNDLE_PRODUCTS);
            categories = savedInstanceState
                    .getParcelableArrayList(BUNDLE_CATEGORIES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView
                = (ViewGroup) inflater.inflate(R.layout.fragment_shop, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.shop_category_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // Offsets rows by 8 dp converted to pixels for this screen.
        recyclerView.addItemDecoration(new OffsetItemDecorator(
                DimensionUtils.convertDpToPx(8, getContext()), 5, false,
                false, true, false));

        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(), mLayoutManager.getOrientation()));

        // On a first open categories is null, so the adapter starts with an empty list until the
        // fetch completes and setItems replaces it.
        adapter = new ShopCategoryAdapter(
                categories == null ? new ArrayList<>() : categories, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateUI(11);

        // products is only set when a reply succeeds with data, so a failed or empty fetch leaves
        // it null and the next onResume tries again.
        if (products == null) {
            showProgress(true);

            // get all the required resources ready for displaying objects
            Tasks.executeInBackground(getContext(), () -> {
                Integer userId = getConfigValI("user_id");
                Integer schoolId = getConfigValI("school_id");

                // get the shop items
                Reply productReply;
                // If either id is null, String.valueOf sends the text "null" to listProducts.
                productReply = getApi(getContext()).listProducts(
                        String.valueOf(userId), String.valueOf(schoolId));
                // Status and data are checked here, off the main thread, so both lists are filled
                // before onSuccess runs. onSuccess repeats the same check to choose between
                // refreshing and the error dialog.
                if (productReply != null
                        && productReply.getStatus()
                        && productReply.mData != null) {
                    products = (ArrayList<Product>) productReply.mData;
                    categories = getSortedCategories(products);
                }

                return productReply;
            }, new Completion<Reply>() {
                @Override
                public void onSuccess(Context context, Reply result) {
                    // The UI is touched only when a context is passed back.
                    if (context != null) {
                        showProgress(false);

                        if (result != null) {
                            // There are three outcomes: a successful reply with data refreshes the
                            // list, a reply that failed or has no data shows its own error
                            // message, and a null reply falls to the generic error text below.
                            if (result.getStatus() && result.mData != null) {
                                adapter.setItems(categories);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                DialogUtils.showDialog(context,
                                        translation.getErrorAlert(),
                                        result.mErrorMessage,
                                        translation.getOk(),
                                        null);
                            }
                        }
                        else {
                            DialogUtils.showDialog(context,
                                    translation.getErrorAlert(),
                                    translation.getErrorAlertMessage(),
                                    translation.getOk(),
                                    null);
                        }
                    }
                }

                @Override
                public void onError(Context context, Exception e) {
                    if (context != null) {
                        showProgress(false);

                        // An exception thrown in the background work ends here with the same
                        // generic error text as a null reply.
                        DialogUtils.showDialog(context,
                                translation.getErrorAlert(),
                                translation.getErrorAlertMessage(),
                                translation.getOk(),
                                null);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // A view no longer bound to an adapter position gives -1, for which the adapter returns
        // null.
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        Category category = adapter.getShopCategoryItem(itemPosition);

        if (category != null) {
            Bundle bundle = new Bundle();
            // Only the products of the tapped category are passed, converted to an array, together
            // with the Category under the key "category".
            bundle.putParcelableArray(BUNDLE_PRODUCTS,
                    Convert.toArrayExtProduct(getProducts(category)));
            bundle.putParcelable("category",
                    category);
            showFragment(44, false,
                    bundle, false);
        }
    }

    /**
     * Keeps each category once, in order of first appearance, using contains and therefore
     * Category's equals, then sorts by name ignoring case. For example, products in uniform,
     * Trips, uniform give [uniform, Trips], which sorts to [Trips, uniform] because t comes before
     * u.
     */
    private ArrayList<Category> getSortedCategories(
            final List<Product> products) {
        ArrayList<Category> categories = new ArrayList<>();

        for (Product product : products) {
            if (!categories.contains(product.getCategory())) {
                categories.add(product.getCategory());
            }
        }

        Collections.sort(categories,
                (first, second) -> {
                    return first.getName().compareToIgnoreCase(second.getName());
                });

        return categories;
    }

    private ArrayList<Product> getProducts(Category category) {
        // get all the products for the category
        ArrayList<Product> categoryProducts = new ArrayList<>();
        // Scans every fetched product in fetched order and matches with Category's equals, the
        // same test getSortedCategories used to remove duplicates.
        for (Product product : products) {
            if (product.getCategory().equals(category)) {
                categoryProducts.add(product);
            }
        }

        return categoryProducts;
    }
}

/*
 * Lists the products of one subcategory and opens the detail screen for a tapped one. The products
 * and subcategory arrive in the arguments as a Product array and a parcelable, and the products
 * are kept as a list. Both go into the saved state, so a rotation does not need the arguments
 * again. onCreateView sets the activity title to the subcategory name and hands the list to
 * ShopProductAdapter, and a tap maps the row back to its Product through the adapter.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.ui.recyclerview.OffsetItemDecorator;
import uk.co.syrodex.myschoolapp.app.util.Convert;
import uk.co.syrodex.myschoolapp.app.util.DimensionUtils;

public class ShopProductListFragment
        extends FragmentExt3
        implements View.OnClickListener {

    private static final String TAG = "ShopProductListFragment";

    public static final String BUNDLE_PRODUCTS = "products";
    public static final String BUNDLE_SUBCATEGORY = "subcategory";

    private List<Product> products;
    private Category subcategory;
    private RecyclerView recyclerView;
    private ShopProductAdapter adapter;

    public ShopProductListFragment() {
        // needs to be empty
    }

    public static ShopProductListFragment newInstance(final Bundle bundle) {
        ShopProductListFragment shopProductListFragment
                = new ShopProductListFragment();
        shopProductListFragment.setArguments(bundle);
        return shopProductListFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The cast requires products to be an ArrayList at runtime.
        state.putParcelableArrayList(BUNDLE_PRODUCTS, (ArrayList<Product>) products);
        state.putParcelable(BUNDLE_SUBCATEGORY, subcategory);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority, and the arguments are read only on a first creation.
        if (savedInstanceState != null) {
            products = savedInstanceState
                    .getParcelableArrayList(BUNDLE_PRODUCTS);

            subcategory = savedInstanceState
                    .getParcelable(BUNDLE_SUBCATEGORY);
        }
        else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The arguments hold a Product array under the key "products", which
                // Convert.toListExt turns into the list the adapter uses.
                products = Convert.toListExt((Product[])
                    bundle.getParcelableArray(BUNDLE_PRODUCTS));

                subcategory = bundle
                        .getParcelable(BUNDLE_SUBCATEGORY);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_shop_product_list, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.shop_product_list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // These are the same 8 dp offset and divider as the category list, so both screens space
        // their rows alike.
        recyclerView.addItemDecoration(new OffsetItemDecorator(
                DimensionUtils.convertDpToPx(8, getContext()), 5, false,
                false, true, false));

        recyclerView.addItemDecoration(new DividerItemDecoration(
                recyclerView.getContext(), mLayoutManager.getOrientation()));

        // set the heading
        MainActivity mainActivity = (MainActivity) getActivity();
        // subcategory comes from the arguments or the saved state, and its name becomes the screen
        // title.
        mainActivity.setTitle(subcategory.getName());

        // set the items
        adapter = new ShopProductAdapter(products, this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateUI(12);
    }

    @Override
    public void onClick(View view) {
        // NO_POSITION (-1) gives null from the adapter, so nothing opens.
        int itemPosition = recyclerView.getChildAdapterPosition(view);
        Product shopProductItem = adapter.getShopProductItem(itemPosition);

        if (shopProductItem != null) {
            Bundle bundle = new Bundle();
            // The product goes under ShopProductDetailFragment.BUNDLE_PRODUCT, the key that
            // fragment reads from its arguments in onCreate.
            bundle.putParcelable(ShopProductDetailFragment.BUNDLE_PRODUCT,
                    shopProductItem);
            showFragment(13, false,
                    bundle, false);
        }
    }
}

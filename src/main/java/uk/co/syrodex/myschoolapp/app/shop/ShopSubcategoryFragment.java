/*
 * Shows the subcategories of one shop category as a vertical list and opens a product list for the
 * subcategory tapped. onCreate loads the full product list and the parent category, from saved
 * state or, on first creation, from the arguments. onCreateView derives the distinct subcategories
 * from those products and hands them to ShopCategoryAdapter, with this fragment as click listener.
 * onClick filters the same product list by the tapped subcategory and passes the result on. The
 * products and category fields must therefore be set before onCreateView and onClick run.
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

/*
Displays a list of shop subcategories
 */

public class ShopSubcategoryFragment extends FragmentExt3 implements View.OnClickListener {

	public static final String BUNDLE_CATEGORY = "category";

	/**
	 * Arguments hold products under this key as a Product array, while onSaveInstanceState writes
	 * an ArrayList under it, so onCreate reads it with a different getter in each branch.
	 */
	public static final String BUNDLE_PRODUCTS = "products";

	private List<Product> products;
	private Category category;
	private ShopCategoryAdapter adapter;

	private RecyclerView recyclerView;


	public static ShopSubcategoryFragment newInstance(Bundle args) {
		ShopSubcategoryFragment shopFragment = new ShopSubcategoryFragment();
		shopFragment.setArguments(args);
		return shopFragment;
	}


	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// save products
		bundle.putParcelableArrayList(BUNDLE_PRODUCTS, (ArrayList<Product>)products);

		// save category
		bundle.putParcelable(BUNDLE_CATEGORY, category);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null state means the fragment is being recreated, so the saved copies take
		// precedence over the original arguments.
		if(savedInstanceState != null) {
			products = savedInstanceState.getParcelableArrayList(BUNDLE_PRODUCTS);
			category = savedInstanceState.getParcelable(BUNDLE_CATEGORY);
		}
		else {
			Bundle args = getArguments();
			if(args != null) {
				products = Convert.toListExt((Product[]) args.getParcelableArray(BUNDLE_PRODUCTS));
				category = args.getParcelable(BUNDLE_CATEGORY);
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout, get controls and add listeners
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_shop, container, false);

		// find recyclerview in root view
		recyclerView = rootView.findViewById(R.id.shop_category_list);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(layoutManager);

		// add item decorator to recyclerview
		OffsetItemDecorator offsetItemDecorator = new OffsetItemDecorator(DimensionUtils.convertDpToPx(8, getContext()), OffsetItemDecorator.PADDING_TOP | OffsetItemDecorator.PADDING_BOTTOM, false, false, true, false);
		// With one column and only the bottom edge forced, a three-item list gets these offsets:
		// item 0 has only an 8dp bottom offset, and items 1 and 2 have both top and bottom
		// offsets, so the first row has no top gap.
		recyclerView.addItemDecoration(offsetItemDecorator);

		// The divider is added after the offset decoration and uses the layout manager's vertical
		// orientation.
		recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));

		((MainActivity)getActivity()).setTitle(category.getName());

		// Set adapter, which handles the data set of our recyclerview
		adapter = new ShopCategoryAdapter(getSubcategories(category), this);
		recyclerView.setAdapter(adapter);

		return rootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		((MainActivity)getActivity()).updateUI(44);
	}


	@Override
	public void onClick(View v) {
		// retrieve row that was clicked
		int position =  recyclerView.getChildAdapterPosition(v);
		// The position comes from the clicked row view; a null item leaves the click without
		// effect.
		Category subcategory = adapter.getShopCategoryItem(position);

		if(subcategory != null) {
			Bundle bundle = new Bundle();
			// Only products whose subcategory equals the tapped one are passed on, converted back
			// to an array in the same form as the arguments this fragment itself received.
			bundle.putParcelableArray(BUNDLE_PRODUCTS, Convert.toArrayExtProduct(getProducts(subcategory)));
			bundle.putParcelable("subcategory", subcategory);
			showFragment(12, false, bundle, false);
		}
	}


	/*
	 * Get un-duplicated subcategories for a product category
	 */

	private ArrayList<Category> getSubcategories(Category category) {

		ArrayList<Category> subcategories = new ArrayList<>();

		// get unduplicated subcategories for category
		for(Product p : products) {
			// Deduplication uses List.contains, so Category equality decides, and first-seen order
			// is kept: products in subcategories A, B, A yield [A, B].
			if(p.getCategory().equals(category)) {
				if(!subcategories.contains(p.getSubcategory())) {
					subcategories.add(p.getSubcategory());
				}
			}
		}

		return subcategories;
	}


	/*
	 * Get products for a shop subcategory
	 */

	private ArrayList<Product> getProducts(Category categoryToMatch) {
		ArrayList<Product> result = new ArrayList<>();
		for(Product product : products) {
			if(product.getSubcategory().equals(categoryToMatch)) {
				result.add(product);
			}
		}
		return result;
	}

}

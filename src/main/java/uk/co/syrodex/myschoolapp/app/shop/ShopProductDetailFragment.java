/*
 * Shows one product with its image, name, description and first-variant price, and lets the user
 * pick which children it is for. The chosen names live in addedChildren and are mirrored as
 * closable chips in a FlexboxLayout. When no names are chosen, a hint view stands in their place.
 * Choosing from the dialog adds a chip and a name, and closing a chip removes both. The names and
 * the product are saved, so a rotation rebuilds the same chips, and the basket and checkout
 * controls receive translated labels.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.google.android.flexbox.FlexboxLayout;
import com.robertlevonyan.views.chip.Chip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.FragmentExt3;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.models.School;

public class ShopProductDetailFragment extends FragmentExt3 {

    public static final String BUNDLE_PRODUCT = "product";
    public static final String BUNDLE_ADDED_CHILDREN = "added_children";

    private Product product;
    private ArrayList<String> addedChildren;
    private School school;
    private FlexboxLayout childrenChipsLayout;

    public ShopProductDetailFragment() {
        // needs to be empty
    }

    public static ShopProductDetailFragment newInstance(final Bundle bundle) {
        ShopProductDetailFragment shopProductDetailFragment
                = new ShopProductDetailFragment();
        shopProductDetailFragment.setArguments(bundle);
        return shopProductDetailFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // addedChildren is saved because it is the only record of the chosen children, and
        // onCreateView rebuilds the chips from it.
        state.putStringArrayList(BUNDLE_ADDED_CHILDREN, addedChildren);
        state.putParcelable(BUNDLE_PRODUCT, product);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a rotation keeps the chosen children and the same
        // product.
        if (savedInstanceState != null) {
            addedChildren = savedInstanceState.getStringArrayList(BUNDLE_ADDED_CHILDREN);
            product = savedInstanceState.getParcelable(BUNDLE_PRODUCT);
        }
        else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                product = bundle.getParcelable(BUNDLE_PRODUCT);
            }
            // A fresh screen starts with no children, which makes onCreateView show the hint.
            addedChildren = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // createChip takes its colours from school, so school must be set before any chip is made.
        // It is read here: after a rotation onCreate runs before the activity has its school again.
        // The cast requires a MainActivity host.
        school = ((MainActivity)getActivity()).getSchool();

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_shop_product_detail, container, false);

        // add to basket button
        Button addToBasketButton = (Button)
                rootView.findViewById(R.id.shop_product_detail_add_to_basket);
        addToBasketButton.setText(translation.getAddToBasket());
        // checkout now button
        TextView checkoutNow = (TextView)
                rootView.findViewById(R.id.shop_product_detail_checkout_now);
        checkoutNow.setText(translation.getCheckoutNow());
        // continue shopping text
        TextView continueShopping = (TextView)
                rootView.findViewById(R.id.shop_product_detail_continue_shopping);
        continueShopping.setText(translation.getContinueShopping());

        // product name, image, etc..
        if (product != null) {
            ImageView imageView = (ImageView)
                    rootView.findViewById(R.id.shop_product_detail_image);
            Glide.with(rootView)
                    .load(getApi(getContext())
                            .getResourceUrl(product.getIconUrl()))
                    .into(imageView);

            // name of product
            TextView textView = (TextView)
                    rootView.findViewById(R.id.shop_product_detail_title);
            textView.setText(product.getProductName());

            // product description
            textView = (TextView)
                    rootView.findViewById(R.id.shop_product_detail_description);
            textView.setText(product.getDescription());

            // product price
            textView = (TextView)
                    rootView.findViewById(R.id.shop_product_detail_price);
            // Uses the first variant's price, as the product list does. A product without
            // variants shows no price.
            if (product.getVariants() != null && product.getVariants().length > 0) {
                textView.setText("\u00A3" + product.getVariants()[0].getPrice().toPlainString());
            }
        }

        // add all the children
        childrenChipsLayout = (FlexboxLayout)
                rootView.findViewById(R.id.shop_product_detail_children_layout);

        // Tapping the chip area, including the hint, opens the same dialog as the add another
        // child text.
        childrenChipsLayout.setOnClickListener(view -> openAddChildDialog());

        // add another child clicked
        TextView addAnotherChildTextView = (TextView)
                rootView.findViewById(R.id.shop_product_detail_add_child);
        addAnotherChildTextView.setText(translation.getAddAnotherChild());
        addAnotherChildTextView.setOnClickListener(view -> openAddChildDialog());

        // add a chip for each child already chosen (as after a rotation), else the hint
        for (String childName : addedChildren) {
            childrenChipsLayout.addView(createChip(childName));
        }
        if (addedChildren.isEmpty()) {
            addHint();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.updateUI(13);
    }

    private Chip createChip(final String childName) {

        Chip chip = new Chip(getContext());
        chip.setChipBackgroundColor(school.getPrimaryColor());
        chip.setTextColor(school.getPrimaryTextColor());
        chip.setChipCloseColor(school.getPrimaryTextColor());

        chip.setText(childName);
        chip.setClosable(true);
        // Closing removes the chip and its name, and once the layout is empty the hint returns.
        chip.setOnCloseClickListener(view -> {
            childrenChipsLayout.removeView(chip);
            // The name is removed by the chip's text, so it must match the string that was added.
            // With duplicate names, List.remove drops only the first copy, but the dialog does not
            // offer a name already added.
            addedChildren.remove(chip.getText());

            if (childrenChipsLayout.getChildCount() == 0) {
                addHint();
            }
        });

        return chip;
    }

    private void addHint() {
        // A new hint view is inflated on each call, so removeAllViews in the dialog can drop it
        // and a later close can add a fresh one.
        TextView textView = (TextView) getActivity()
                .getLayoutInflater()
                .inflate(R.layout.comp_shop_product_add_child_hint, null, false);
        textView.setText(translation.getAddChild());
        childrenChipsLayout.addView(textView);
    }

    private void openAddChildDialog() {
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(translation.getSelectChild());

        // placeholder child names; already added children are left out
        String[] possibleChildren = {"Child 1", "Child 2"};
        List<String> possibleChildrenList
                = new ArrayList<>(Arrays.asList(possibleChildren));
        // Names already chosen are removed by equals. For example, with addedChildren [Child 1],
        // only Child 2 is offered.
        possibleChildrenList.removeAll(addedChildren);

        // When every name is already added, no dialog opens at all.
        if (possibleChildrenList.isEmpty()) {
            return;
        }

        // Arrays.copyOf with String[].class turns the Object[] from toArray into the String[] that
        // setItems needs.
        final String[] remainingChildren
                = Arrays.copyOf(possibleChildrenList.toArray(),
                                possibleChildrenList.size(),
                                String[].class);
        alertDialogBuilder.setItems(remainingChildren,
                (dialog, which) -> {
                    dialog.dismiss();

                    // The hint is recognised as the only child carrying the id
                    // shop_product_detail_add_child_hint. It is cleared before the first chip is
                    // added, so the hint does not sit beside that chip.
                    if (childrenChipsLayout.getChildCount() == 1 &&
                        childrenChipsLayout.getChildAt(0).getId() ==
                            R.id.shop_product_detail_add_child_hint) {
                        childrenChipsLayout.removeAllViews();
                    }

                    // which indexes remainingChildren, the filtered list shown, not the full name
                    // list. With Child 1 already added, which 0 is Child 2.
                    Chip chip = createChip(remainingChildren[which]);
                    childrenChipsLayout.addView(chip);
                    addedChildren.add(remainingChildren[which]);
                });
        alertDialogBuilder.show();
    }
}

/*
 * Tests MainActivity's shop screens, opened through ContactsTest's open and intent helpers with a
 * fragment id and optional arguments. They are read back with ContactsTest's row, tap and text
 * helpers. One test walks from categories to subcategories to products to the detail, checking
 * titles, rows and prices, and then adds and removes a child chip. Two tests recreate the activity
 * to check that a category tap and a chosen child survive, one of them with the server stopped.
 * The last test builds a product with no variants from JSON.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static uk.co.syrodex.myschoolapp.app.ContactsTest.intent;
import static uk.co.syrodex.myschoolapp.app.ContactsTest.open;
import static uk.co.syrodex.myschoolapp.app.ContactsTest.rows;
import static uk.co.syrodex.myschoolapp.app.ContactsTest.tapRow;
import static uk.co.syrodex.myschoolapp.app.ContactsTest.text;
import static uk.co.syrodex.myschoolapp.app.ContactsTest.waitFor;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.robertlevonyan.views.chip.Chip;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;
import uk.co.syrodex.myschoolapp.app.shop.Product;
import uk.co.syrodex.myschoolapp.app.shop.ShopProductDetailFragment;

/**
 * Shop: categories from the server's products, subcategories, products with prices, detail;
 * a category and chosen children after a rotation, a product without variants.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Reads a text view inside the row-th laid-out child of the list, so the row must be bound on
     * screen.
     */
    private static String rowText(Activity a, int list, int row, int id) {
        return ((TextView) ((ViewGroup) a.findViewById(list)).getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void categoriesSubcategoriesProductsAndDetail() throws Exception {
        MainActivity a = open("1", true, 11, null);
        // the server's five products fall in three categories, sorted by name
        waitFor(() -> rows(a, R.id.shop_category_list) == 3);
        assertEquals("Clubs", rowText(a, R.id.shop_category_list, 0, R.id.shop_category_title));
        tapRow(a, R.id.shop_category_list, 3, 2);

        // The title changes asynchronously, so it is polled; contentEquals compares the
        // CharSequence title without converting it first.
        waitFor(() -> "Uniform".contentEquals(a.getTitle()));
        waitFor(() -> rows(a, R.id.shop_category_list) == 2);
        assertEquals("Logo jumpers and cardigans", rowText(a, R.id.shop_category_list, 0, R.id.shop_category_description));
        tapRow(a, R.id.shop_category_list, 2, 0);

        waitFor(() -> "Jumpers".contentEquals(a.getTitle()));
        waitFor(() -> rows(a, R.id.shop_product_list) == 2);
        assertEquals("Cardigan", rowText(a, R.id.shop_product_list, 1, R.id.shop_product_title));
        assertEquals("\u00A314.00", rowText(a, R.id.shop_product_list, 1, R.id.shop_product_price));
        assertEquals("\u00A312.50", rowText(a, R.id.shop_product_list, 0, R.id.shop_product_price));
        tapRow(a, R.id.shop_product_list, 2, 0);

        waitFor(() -> "Green school jumper with logo".equals(text(a, R.id.shop_product_detail_title)));
        assertEquals("\u00A312.50", text(a, R.id.shop_product_detail_price));
        // a child is picked as a chip, and closing the chip brings the hint back
        FlexboxLayout children = a.findViewById(R.id.shop_product_detail_children_layout);
        a.findViewById(R.id.shop_product_detail_add_child).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second entry of the dialog's list.
        dialog.getListView().performItemClick(null, 1, 1);
        Chip chip = (Chip) children.getChildAt(0);
        assertEquals("Child 2", chip.getText());
        // The chip's second child is its close control. Once it is tapped, the hint view is again
        // the layout's first child.
        chip.getChildAt(1).performClick();
        assertEquals(R.id.shop_product_detail_add_child_hint, children.getChildAt(0).getId());
    }

    @Test
    public void aCategoryTappedOfflineAfterRotationOpensItsSubcategories() throws Exception {
        ActivityController<MainActivity> shop = Robolectric.buildActivity(MainActivity.class, intent("1", true, 11, null)).setup();
        waitFor(() -> rows(shop.get(), R.id.shop_category_list) == 3);
        // The server is stopped before recreation, so the category tap after it is handled without
        // the server.
        SchoolServer.stop();
        MainActivity a = shop.recreate().get();
        tapRow(a, R.id.shop_category_list, 3, 2);
        waitFor(() -> "Uniform".contentEquals(a.getTitle()));
        waitFor(() -> rows(a, R.id.shop_category_list) == 2);
        // the server back for the tests that follow
        AppHost.start();
    }

    @Test
    public void aChosenChildKeepsItsChipAfterRotation() throws Exception {
        // Started again in case an earlier test left the server stopped.
        AppHost.start();
        Bundle args = new Bundle();
        // The first product from the API is passed as the detail's argument, so the detail opens
        // directly on it.
        args.putParcelable(ShopProductDetailFragment.BUNDLE_PRODUCT,
                ((List<Product>) MSAApplication.getInstance().getApi().listProducts("1", "1").mData).get(0));
        ActivityController<MainActivity> shop = Robolectric.buildActivity(MainActivity.class, intent("1", true, 13, args)).setup();
        shop.get().findViewById(R.id.shop_product_detail_add_child).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        MainActivity a = shop.recreate().get();
        FlexboxLayout children = a.findViewById(R.id.shop_product_detail_children_layout);
        // After recreation, exactly one chip with the same label must be restored, with no hint
        // view beside it.
        assertEquals(1, children.getChildCount());
        assertEquals("Child 2", ((Chip) children.getChildAt(0)).getText());
    }

    @Test
    public void aProductWithoutVariantsShowsItsDetailWithoutAPrice() throws Exception {
        Bundle args = new Bundle();
        // The JSON has no variant data, and the detail's price text must then be empty.
        args.putParcelable(ShopProductDetailFragment.BUNDLE_PRODUCT, new Gson().fromJson(
                "{\"id\": 806, \"product_name\": \"Book bag\", \"short_name\": \"Book bag\", \"icon_url\": \"products/1.png\"}", Product.class));
        MainActivity a = open("1", true, 13, args);
        assertEquals("Book bag", text(a, R.id.shop_product_detail_title));
        assertEquals("", text(a, R.id.shop_product_detail_price));
    }
}

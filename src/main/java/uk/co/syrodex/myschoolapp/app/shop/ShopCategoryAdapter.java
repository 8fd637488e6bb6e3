/*
 * Shows shop categories in a RecyclerView, one row per Category with its name and description.
 * Every row gets the same click listener passed to the constructor, so the listener works out
 * which row was tapped from the view. getShopCategoryItem then turns that position back into a
 * Category. setItems swaps in a new list without redrawing, and ShopCategoryFragment calls
 * notifyDataSetChanged right after it.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;

public class ShopCategoryAdapter extends RecyclerView.Adapter<ShopCategoryAdapter.ViewHolder> {

    private static final String TAG = "ShopCategoryAdapter";

    private List<Category> shopCategories;
    private View.OnClickListener listener;

    public ShopCategoryAdapter(List<Category> shopCategories, View.OnClickListener listener) {
        this.shopCategories = shopCategories;
        this.listener = listener;
    }

    @Override
    public ShopCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast needs the root of item_shop_category to be a LinearLayout. Passing parent with
        // false takes its layout params without attaching the row, which RecyclerView does itself.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_category, parent, false);
        return new ShopCategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopCategoryAdapter.ViewHolder holder, int position) {
        try {
            Category shopCategoryItem = shopCategories.get(position);
            holder.setTitle(shopCategoryItem.getName());
            holder.setDescription(shopCategoryItem.getDescription());

            // The listener is set on every bind because rows are recycled, and it is the same
            // shared listener each time.
            holder.view.setOnClickListener(listener);
        }
        catch (IndexOutOfBoundsException e) {
            // A position past the end of the list is only logged, and the row keeps whatever it
            // showed before.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return shopCategories.size();
    }

    public void setItems(List<Category> shopCategories) {
        this.shopCategories = shopCategories;
    }

    /**
     * A position outside the list, such as RecyclerView.NO_POSITION (-1), returns null, so no
     * category opens.
     */
    public Category getShopCategoryItem(int position) {
        if (position < 0 || position >= shopCategories.size()) {
            return null;
        }
        return shopCategories.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public void setTitle(String title) {
            TextView textView = ((TextView) view.findViewById(R.id.shop_category_title));
            textView.setText(title);
        }

        public void setDescription(String description) {
            TextView textView = ((TextView) view.findViewById(R.id.shop_category_description));
            textView.setText(description);
        }
    }
}

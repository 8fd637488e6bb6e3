/*
 * Shows a list of products, one row per Product with its short name, description, icon and a
 * price. All rows share the click listener from the constructor, and the owner maps a tapped row
 * back to its Product through getShopProductItem. The ViewHolder looks up each view by id on every
 * call. It resolves the icon path through the app's API before Glide loads it.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.R;

public class ShopProductAdapter
        extends RecyclerView.Adapter<ShopProductAdapter.ViewHolder> {

    private static final String TAG = "ShopProductAdapter";

    private List<Product> products;
    private View.OnClickListener listener;

    public ShopProductAdapter(List<Product> products,
                              View.OnClickListener listener) {
        this.products = products;
        this.listener = listener;
    }

    @Override
    public ShopProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
        // The root of item_shop_product has to be a LinearLayout for this cast.
        LinearLayout view = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shop_product, parent, false);
        return new ShopProductAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopProductAdapter.ViewHolder holder,
                                 int position) {
        try {
            Product shopProductItem = products.get(position);
            holder.setTitle(shopProductItem.getShortName());
            holder.setDescription(shopProductItem.getDescription());

            holder.setImage(shopProductItem.getIconUrl());

            // only the price of the first variant is shown
            if (shopProductItem.getVariants() != null
                    && shopProductItem.getVariants().length > 0) {
                holder.setPrice(shopProductItem
                        .getVariants()[0].getPrice());
            } else {
                // a recycled row would otherwise keep another product's price
                ((TextView) holder.view.findViewById(R.id.shop_product_price)).setText("");
            }

            // The shared listener is set on each bind because rows are recycled.
            holder.view.setOnClickListener(listener);
        }
        catch (IndexOutOfBoundsException e) {
            // An out-of-range position is only logged, leaving the row as it was last bound.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * A position outside the list, such as NO_POSITION (-1), returns null, so no product opens.
     */
    public Product getShopProductItem(int position) {
        if (position < 0 || position >= products.size()) {
            return null;
        }
        return products.get(position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
        }

        public void setTitle(String title) {
            TextView textView = ((TextView) view.findViewById(R.id.shop_product_title));
            textView.setText(title);
        }

        public void setDescription(String description) {
            TextView textView = ((TextView) view.findViewById(R.id.shop_product_description));
            textView.setText(description);
        }

        public void setImage(String iconUrl) {
            // The icon value is turned into a full address by getResourceUrl before loading.
            String iconPath = AppDefinition.getInstance()
                    .getApi().getResourceUrl(iconUrl);

            ImageView imageView = view.findViewById(R.id.shop_product_image);
            // Glide.with(view) ties the load to the row's view, and into replaces any earlier
            // request on the same ImageView, so a recycled row does not get the previous product's
            // image.
            Glide.with(view)
                    .load(iconPath)
                    .into(imageView);
        }

        /**
         * Expects a non-null price; the bind step passes the first variant's price.
         */
        public void setPrice(BigDecimal price) {
            // The pound sign is prefixed to toPlainString, which never uses exponent notation. A
            // price of 2.50 shows as £2.50, and 1E+1 shows as £10.
            String priceStr = "\u00A3" + price.toPlainString();
            TextView textView = ((TextView)view.findViewById(R.id.shop_product_price));
            textView.setText(priceStr);
        }
    }
}

/*
 * Holds a product's identity, names, description, icon path, category, subcategory and variants
 * behind getters, and sends the whole tree through a Parcel. The two categories travel as nested
 * Parcelables. The variants travel as a typed array that is rebuilt with Variant.CREATOR. Reading
 * follows the write order field by field.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A shop product with its category, subcategory and priced variants; icon_url is a path
 * resolved with MSAApi.getResourceUrl.
 */
public class Product implements Parcelable {

    private int id;
    private String product_name;
    private String short_name;
    private String description;
    private String icon_url;
    private Category category;
    private Category subcategory;
    private Variant[] variants;

    public Product() {
    }

    protected Product(Parcel in) {
        id = in.readInt();
        product_name = in.readString();
        short_name = in.readString();
        description = in.readString();
        icon_url = in.readString();
        // readParcelable needs Category's class loader to find its CREATOR. A null category
        // written by writeParcelable reads back as null.
        category = in.readParcelable(Category.class.getClassLoader());
        subcategory = in.readParcelable(Category.class.getClassLoader());
        // This must pair with the writeTypedArray call in writeToParcel. A null array written
        // there reads back as null here.
        variants = in.createTypedArray(Variant.CREATOR);
    }

    public String getProductName() {
        return product_name;
    }

    /**
     * The list shows the short name; a product without one shows its full name.
     */
    public String getShortName() {
        // Only null falls back to the full name. An empty short name is returned as it is, so
        // short_name "" shows an empty label.
        return short_name != null ? short_name : product_name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public Category getCategory() {
        return category;
    }

    public Category getSubcategory() {
        return subcategory;
    }

    public Variant[] getVariants() {
        return variants;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(product_name);
        dest.writeString(short_name);
        dest.writeString(description);
        dest.writeString(icon_url);
        dest.writeParcelable(category, flags);
        dest.writeParcelable(subcategory, flags);
        dest.writeTypedArray(variants, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}

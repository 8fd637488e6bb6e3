/*
 * Holds a variant's id, name and price, and passes them through a Parcel. Parcel has no BigDecimal
 * writer, so the price travels as its plain decimal string and is rebuilt with new BigDecimal when
 * read.
 */
package uk.co.syrodex.myschoolapp.app.shop;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * One orderable form of a Product (a size, a colour) with its price in pounds.
 */
public class Variant implements Parcelable {

    private int id;
    private String name;
    private BigDecimal price;

    public Variant() {
    }

    protected Variant(Parcel in) {
        id = in.readInt();
        name = in.readString();
        String p = in.readString();
        price = p != null ? new BigDecimal(p) : null;
    }

    public BigDecimal getPrice() {
        return price;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // toPlainString avoids exponent notation, so a price of 1E+1 is written as "10" and reads
        // back with the same value. A null price is written as a null string and restored as null.
        dest.writeString(price != null ? price.toPlainString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            return new Variant(in);
        }

        @Override
        public Variant[] newArray(int size) {
            return new Variant[size];
        }
    };
}

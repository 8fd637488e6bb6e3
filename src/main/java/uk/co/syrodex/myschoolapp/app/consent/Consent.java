/*
 * Parcelable value holder for one consent's short title, long title, description and granted flag,
 * so it can travel in a Bundle or Intent. writeToParcel and the Parcel constructor work as a pair:
 * CREATOR calls the constructor, which reads the fields back in the exact order they were written.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable model holding short and long titles, a description and the consentGranted flag.
 */
public class Consent implements Parcelable {

    public static final Creator<Consent> CREATOR = new Creator<Consent>() {
        @Override
        public Consent createFromParcel(Parcel source) {
            return new Consent(source);
        }

        @Override
        public Consent[] newArray(int size) {
            return new Consent[size];
        }
    };

    private String shortTitle;
    private String longTitle;
    private String description;
    private boolean consentGranted;

    public Consent() {

    }

    public Consent(final String shortTitle, final String longTitle, final String description, final boolean consentGranted) {
        this.shortTitle = shortTitle;
        this.longTitle = longTitle;
        this.description = description;
        this.consentGranted = consentGranted;
    }

    /**
     * Reads three strings and then the flag; the order must match writeToParcel, or values land in
     * the wrong fields. The flag arrives as a Serializable Boolean and is unboxed into the
     * primitive field.
     */
    public Consent(final Parcel in) {
        shortTitle = in.readString();
        longTitle = in.readString();
        description = in.readString();
        consentGranted = (Boolean) in.readSerializable();
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(final String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(final String longTitle) {
        this.longTitle = longTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public boolean isConsentGranted() {
        return consentGranted;
    }

    public void setConsentGranted(final boolean consentGranted) {
        this.consentGranted = consentGranted;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(shortTitle);
        dest.writeString(longTitle);
        dest.writeString(description);
        // The primitive flag is autoboxed to a Boolean here, so it is never null and the cast in
        // the Parcel constructor succeeds on a round trip.
        dest.writeSerializable(consentGranted);
    }
}

/*
 * Holds one school's settings as public fields and moves them through an Android Parcel. The
 * settings are names, colour strings, image and link strings, feature flags, nested Info and
 * Inspectorate details, home page links and user types. The Parcel constructor and writeToParcel
 * must read and write the same fields in the same order. Nullable Integers and Booleans are
 * carried by a leading flag byte or a tri-state byte. The colour getters turn the RGB strings into
 * colour ints on first use, cache them in private fields, and fall back to app colour resources
 * when parsing fails; those caches are parcelled too, so a copy keeps them.
 */
package uk.co.syrodex.myschoolapp.app.models;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import java.util.List;

import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.util.ColorUtils;

public class School implements Parcelable {

    /**
     * Filled from the parcel with HomePageLink.CREATOR; a null list written by writeToParcel comes
     * back as null, and an empty one as an empty list.
     */
    public List<HomePageLink> home_page_links = null;
    public Integer school_id;
    public String school_name;
    /**
     * Colour strings are kept as received; getPrimaryColor and the other colour getters convert
     * them with ColorUtils.updateToHtmlColor and Color.parseColor.
     */
    public String primary_colour_RGB;
    public String secondary_colour_RGB;
    public String primary_text_colour_RGB;
    public String secondary_text_colour_RGB;
    public String calendar_date_background_colour_RGB;
    public String calendar_date_text_colour_RGB;
    public String school_logo;
    public String menu_page_image;
    public String main_page_image;
    public String header_image;
    public String splash_image;
    public String facebook_link;
    public String twitter_link;
    public String website;
    /**
     * Boxed flags like this one have three states (null, true, false), which the parcel code keeps
     * as bytes 0, 1 and 2; the primitive boolean fields in this class are stored as 1 or 0 and
     * can't be null.
     */
    public Boolean absence_visible;
    public Boolean gallery_visible;
    public Boolean video_visible;
    public Boolean documents_visible;
    public Boolean consents_visible;
    public Boolean video_enabled;
    public String info_image;
    public Boolean analytics_enabled;
    public Boolean video_unlimited;
    public Boolean policy_visible;
    public Boolean new_message_functions_enabled;
    public boolean school_dictionary_visible;
    public Boolean products_visible;
    public Boolean orders_visible;
    public Boolean useful_links_visible;
    public Boolean local_childcare_visible;
    public Boolean donate_visible;
    public String donate_link;
    public Boolean volunteer_visible;
    public String volunteer_link;
    public Boolean disabled;
    public Boolean translation_active;
    public Boolean translation_flag;
    public Boolean has_entry_password;
    /**
     * Nested Parcelable, written with writeParcelable and read back with Info's class loader; see
     * Info for its own field order.
     */
    public Info info;
    public Boolean inspectorate_visible;
    public Inspectorate inspectorate;
    public boolean my_child_enabled;
    public boolean visitors_enabled;
    public boolean self_registered_enabled;
    public boolean invited_enabled;
    /**
     * Cache for getPrimaryColor: null until the first successful parse, then the parsed colour
     * int. The other five colour caches below work the same way and are parcelled after
     * home_page_links.
     */
    private Integer primaryColor = null;
    private Integer secondaryColor = null;
    private Integer primaryTextColor = null;
    private Integer secondaryTextColor = null;
    private Integer calendarBackgroundColor = null;
    private Integer calendarTextColor = null;
    /**
     * Private, reached through getUserTypes and setUser_types; it is the last value in the parcel.
     */
    private List<UserType> user_types = null;

    /**
     * Leaves every field at its default, so the colour caches start null and each getter parses on
     * its first call.
     */
    public School() {
    }

    /**
     * Rebuilds a School from the byte sequence written by writeToParcel, so each read here must
     * match the write at the same position. Adding, removing or reordering a field on only one
     * side shifts every later read and garbles the object.
     */
    protected School(Parcel in) {
        // Flag byte for the nullable id: 0 means null and no int follows; any other value means an
        // int follows.
        if (in.readByte() == 0) {
            school_id = null;
        } else {
            school_id = in.readInt();
        }
        school_name = in.readString();
        primary_colour_RGB = in.readString();
        secondary_colour_RGB = in.readString();
        primary_text_colour_RGB = in.readString();
        secondary_text_colour_RGB = in.readString();
        calendar_date_background_colour_RGB = in.readString();
        calendar_date_text_colour_RGB = in.readString();
        school_logo = in.readString();
        menu_page_image = in.readString();
        main_page_image = in.readString();
        header_image = in.readString();
        splash_image = in.readString();
        facebook_link = in.readString();
        twitter_link = in.readString();
        website = in.readString();
        // Tri-state decode: 0 gives null, 1 gives true, and any other byte gives false. For
        // example, a false written as 2 reads back as 2 == 1, which is false.
        byte tmpAbsence_visible = in.readByte();
        absence_visible = tmpAbsence_visible == 0 ? null : tmpAbsence_visible == 1;
        byte tmpGallery_visible = in.readByte();
        gallery_visible = tmpGallery_visible == 0 ? null : tmpGallery_visible == 1;
        byte tmpVideo_visible = in.readByte();
        video_visible = tmpVideo_visible == 0 ? null : tmpVideo_visible == 1;
        byte tmpDocuments_visible = in.readByte();
        documents_visible = tmpDocuments_visible == 0 ? null : tmpDocuments_visible == 1;
        byte tmpConsents_visible = in.readByte();
        consents_visible = tmpConsents_visible == 0 ? null : tmpConsents_visible == 1;
        byte tmpVideo_enabled = in.readByte();
        video_enabled = tmpVideo_enabled == 0 ? null : tmpVideo_enabled == 1;
        info_image = in.readString();
        byte tmpAnalytics_enabled = in.readByte();
        analytics_enabled = tmpAnalytics_enabled == 0 ? null : tmpAnalytics_enabled == 1;
        byte tmpVideo_unlimited = in.readByte();
        video_unlimited = tmpVideo_unlimited == 0 ? null : tmpVideo_unlimited == 1;
        byte tmpPolicy_visible = in.readByte();
        policy_visible = tmpPolicy_visible == 0 ? null : tmpPolicy_visible == 1;
        byte tmpNew_message_functions_enabled = in.readByte();
        new_message_functions_enabled = tmpNew_message_functions_enabled == 0 ? null : tmpNew_message_functions_enabled == 1;
        // Primitive flag: any non-zero byte is true, matching the 1 or 0 written for it.
        school_dictionary_visible = in.readByte() != 0;
        byte tmpProducts_visible = in.readByte();
        products_visible = tmpProducts_visible == 0 ? null : tmpProducts_visible == 1;
        byte tmpOrders_visible = in.readByte();
        orders_visible = tmpOrders_visible == 0 ? null : tmpOrders_visible == 1;
        byte tmpUseful_links_visible = in.readByte();
        useful_links_visible = tmpUseful_links_visible == 0 ? null : tmpUseful_links_visible == 1;
        byte tmpLocal_childcare_visible = in.readByte();
        local_childcare_visible = tmpLocal_childcare_visible == 0 ? null : tmpLocal_childcare_visible == 1;
        byte tmpDonate_visible = in.readByte();
        donate_visible = tmpDonate_visible == 0 ? null : tmpDonate_visible == 1;
        donate_link = in.readString();
        byte tmpVolunteer_visible = in.readByte();
        volunteer_visible = tmpVolunteer_visible == 0 ? null : tmpVolunteer_visible == 1;
        volunteer_link = in.readString();
        byte tmpDisabled = in.readByte();
        disabled = tmpDisabled == 0 ? null : tmpDisabled == 1;
        byte tmpTranslation_active = in.readByte();
        translation_active = tmpTranslation_active == 0 ? null : tmpTranslation_active == 1;
        byte tmpTranslation_flag = in.readByte();
        translation_flag = tmpTranslation_flag == 0 ? null : tmpTranslation_flag == 1;
        byte tmpHas_entry_password = in.readByte();
        has_entry_password = tmpHas_entry_password == 0 ? null : tmpHas_entry_password == 1;
        // Needs the Info class loader so the nested Parcelable's CREATOR can be found; a null
        // written by writeParcelable reads back as null.
        info = in.readParcelable(Info.class.getClassLoader());
        byte tmpInspectorate_visible = in.readByte();
        inspectorate_visible = tmpInspectorate_visible == 0 ? null : tmpInspectorate_visible == 1;
        inspectorate = in.readParcelable(Inspectorate.class.getClassLoader());
        my_child_enabled = in.readByte() != 0;
        visitors_enabled = in.readByte() != 0;
        self_registered_enabled = in.readByte() != 0;
        invited_enabled = in.readByte() != 0;
        // Read after the four primitive flags and before the colour caches, the same position
        // writeToParcel uses.
        home_page_links = in.createTypedArrayList(HomePageLink.CREATOR);
        // Each cached colour uses the same flag-then-int scheme as school_id. A School whose
        // colour getters were never called reads back with null caches and parses again on demand.
        if (in.readByte() == 0) {
            this.primaryColor = null;
        } else {
            this.primaryColor = in.readInt();

        }
        if (in.readByte() == 0) {
            this.secondaryColor = null;
        } else {
            this.secondaryColor = in.readInt();

        }
        if (in.readByte() == 0) {
            this.primaryTextColor = null;
        } else {
            this.primaryTextColor = in.readInt();

        }
        if (in.readByte() == 0) {
            this.secondaryTextColor = null;
        } else {
            this.secondaryTextColor = in.readInt();

        }
        if (in.readByte() == 0) {
            this.calendarBackgroundColor = null;
        } else {
            this.calendarBackgroundColor = in.readInt();

        }
        if (in.readByte() == 0) {
            this.calendarTextColor = null;
        } else {
            this.calendarTextColor = in.readInt();

        }
        // Last value in the parcel.
        user_types = in.createTypedArrayList(UserType.CREATOR);
    }

    /**
     * Returning 0 tells the framework the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in the fixed order the Parcel constructor reads; flags is passed on to
     * the nested Info and Inspectorate writes.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // A flag byte of 1 before the int marks a present id; 0 with no int marks null.
        if (school_id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(school_id);
        }
        dest.writeString(school_name);
        dest.writeString(primary_colour_RGB);
        dest.writeString(secondary_colour_RGB);
        dest.writeString(primary_text_colour_RGB);
        dest.writeString(secondary_text_colour_RGB);
        dest.writeString(calendar_date_background_colour_RGB);
        dest.writeString(calendar_date_text_colour_RGB);
        dest.writeString(school_logo);
        dest.writeString(menu_page_image);
        dest.writeString(main_page_image);
        dest.writeString(header_image);
        dest.writeString(splash_image);
        dest.writeString(facebook_link);
        dest.writeString(twitter_link);
        dest.writeString(website);
        // Encodes a nullable Boolean as 0 for null, 1 for true and 2 for false, so null survives
        // the round trip instead of turning into false.
        dest.writeByte((byte) (absence_visible == null ? 0 : absence_visible ? 1 : 2));
        dest.writeByte((byte) (gallery_visible == null ? 0 : gallery_visible ? 1 : 2));
        dest.writeByte((byte) (video_visible == null ? 0 : video_visible ? 1 : 2));
        dest.writeByte((byte) (documents_visible == null ? 0 : documents_visible ? 1 : 2));
        dest.writeByte((byte) (consents_visible == null ? 0 : consents_visible ? 1 : 2));
        dest.writeByte((byte) (video_enabled == null ? 0 : video_enabled ? 1 : 2));
        dest.writeString(info_image);
        dest.writeByte((byte) (analytics_enabled == null ? 0 : analytics_enabled ? 1 : 2));
        dest.writeByte((byte) (video_unlimited == null ? 0 : video_unlimited ? 1 : 2));
        dest.writeByte((byte) (policy_visible == null ? 0 : policy_visible ? 1 : 2));
        dest.writeByte((byte) (new_message_functions_enabled == null ? 0 : new_message_functions_enabled ? 1 : 2));
        // Primitive boolean, written as 1 or 0 with no null case.
        dest.writeByte((byte) (school_dictionary_visible ? 1 : 0));
        dest.writeByte((byte) (products_visible == null ? 0 : products_visible ? 1 : 2));
        dest.writeByte((byte) (orders_visible == null ? 0 : orders_visible ? 1 : 2));
        dest.writeByte((byte) (useful_links_visible == null ? 0 : useful_links_visible ? 1 : 2));
        dest.writeByte((byte) (local_childcare_visible == null ? 0 : local_childcare_visible ? 1 : 2));
        dest.writeByte((byte) (donate_visible == null ? 0 : donate_visible ? 1 : 2));
        dest.writeString(donate_link);
        dest.writeByte((byte) (volunteer_visible == null ? 0 : volunteer_visible ? 1 : 2));
        dest.writeString(volunteer_link);
        dest.writeByte((byte) (disabled == null ? 0 : disabled ? 1 : 2));
        dest.writeByte((byte) (translation_active == null ? 0 : translation_active ? 1 : 2));
        dest.writeByte((byte) (translation_flag == null ? 0 : translation_flag ? 1 : 2));
        dest.writeByte((byte) (has_entry_password == null ? 0 : has_entry_password ? 1 : 2));
        dest.writeParcelable(info, flags);
        dest.writeByte((byte) (inspectorate_visible == null ? 0 : inspectorate_visible ? 1 : 2));
        dest.writeParcelable(inspectorate, flags);
        dest.writeByte((byte) (my_child_enabled ? 1 : 0));
        dest.writeByte((byte) (visitors_enabled ? 1 : 0));
        dest.writeByte((byte) (self_registered_enabled ? 1 : 0));
        dest.writeByte((byte) (invited_enabled ? 1 : 0));
        dest.writeTypedList(home_page_links);
        // The parsed colour caches are written after home_page_links, each as a flag byte followed
        // by an int when present.
        if (primaryColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(primaryColor);
        }
        if (secondaryColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(secondaryColor);

        }
        if (primaryTextColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(primaryTextColor);

        }
        if (secondaryTextColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(secondaryTextColor);

        }
        if (calendarBackgroundColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(calendarBackgroundColor);

        }
        if (calendarTextColor == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(calendarTextColor);

        }
        dest.writeTypedList(user_types);

    }

    /**
     * On first call, normalises primary_colour_RGB with ColorUtils.updateToHtmlColor, parses it
     * with Color.parseColor and caches the result; later calls return the cache. Any exception,
     * such as from a string Color.parseColor rejects, returns R.color.default_primary_color
     * instead. The cache then stays null, so the next call tries to parse again.
     */
    public int getPrimaryColor() {
        try {
            if (primaryColor == null) {
                primaryColor = Color.parseColor(ColorUtils.updateToHtmlColor(primary_colour_RGB));
            }

            return primaryColor;
        } catch (Exception e) {
            // The fallback colour resource is resolved through the context returned by
            // MSAApplication.getContextExt.
            return ContextCompat.getColor(MSAApplication.getContextExt(), R.color.default_primary_color);
        }
    }

    /**
     * Same scheme as getPrimaryColor, for secondary_colour_RGB; its fallback is also
     * R.color.default_primary_color.
     */
    public int getSecondaryColor() {
        try {
            if (secondaryColor == null) {
                secondaryColor = Color.parseColor(ColorUtils.updateToHtmlColor(secondary_colour_RGB));
            }

            return secondaryColor;
        } catch (Exception e) {
            return ContextCompat.getColor(MSAApplication.getContextExt(), R.color.default_primary_color);
        }
    }

    /**
     * Same scheme for primary_text_colour_RGB, falling back to R.color.default_primary_text_color.
     */
    public int getPrimaryTextColor() {
        try {
            if (primaryTextColor == null) {
                primaryTextColor = Color.parseColor(ColorUtils.updateToHtmlColor(primary_text_colour_RGB));
            }

            return primaryTextColor;
        } catch (Exception e) {
            return ContextCompat.getColor(MSAApplication.getContextExt(), R.color.default_primary_text_color);
        }
    }

    /**
     * Same scheme for secondary_text_colour_RGB. Its fallback, R.color.default_primary_color, is
     * read through MSAApplication.getInstance().getResources() rather than ContextCompat.
     */
    public int getSecondaryTextColor() {
        try {
            if (secondaryTextColor == null) {
                secondaryTextColor = Color.parseColor(ColorUtils.updateToHtmlColor(secondary_text_colour_RGB));
            }

            return secondaryTextColor;
        } catch (Exception e) {
            return MSAApplication.getInstance().getResources().getColor(R.color.default_primary_color);
        }
    }

    /**
     * Same scheme for calendar_date_background_colour_RGB, falling back to
     * R.color.default_primary_color.
     */
    public int getCalendarBackgroundColor() {
        try {
            if (calendarBackgroundColor == null) {
                calendarBackgroundColor = Color.parseColor(ColorUtils.updateToHtmlColor(calendar_date_background_colour_RGB));
            }

            return calendarBackgroundColor;
        } catch (Exception e) {
            return ContextCompat.getColor(MSAApplication.getContextExt(), R.color.default_primary_color);
        }
    }

    /**
     * Same scheme as getPrimaryColor, for the calendar date text colour; the fallback is
     * R.color.default_primary_text_color.
     */
    public int getCalendarTextColor() {
        try {
            if (calendarTextColor == null) {
                calendarTextColor = Color.parseColor(ColorUtils.updateToHtmlColor(calendar_date_text_colour_RGB));
            }

            return calendarTextColor;
        } catch (Exception e) {
            return ContextCompat.getColor(MSAApplication.getContextExt(), R.color.default_primary_text_color);
        }
    }

    /**
     * Returns the stored list reference, which is null when none was set or parcelled.
     */
    public List<UserType> getUserTypes() {
        return user_types;
    }

    public void setUser_types(List<UserType> user_types) {
        this.user_types = user_types;
    }

    /**
     * Parcelable factory: createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls of the requested size.
     */
    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };

    /**
     * Four strings carried in a parcel in the order image, title, description, story; the
     * constructor and writeToParcel must keep that order.
     */
    public static class Info implements Parcelable {

        public String image;
        public String title;
        public String description;
        public String story;

        /**
         * Info's only constructor, so every Info is built from a parcel, reading the strings in
         * the order they were written.
         */
        public Info(Parcel parcel) {
            this.image = parcel.readString();
            this.title = parcel.readString();
            this.description = parcel.readString();
            this.story = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.image);
            dest.writeString(this.title);
            dest.writeString(this.description);
            dest.writeString(this.story);
        }

        public static final Creator<Info> CREATOR = new Creator<Info>() {
            @Override
            public Info createFromParcel(Parcel source) {
                return new Info(source);
            }

            @Override
            public Info[] newArray(int size) {
                return new Info[size];
            }
        };
    }

    /**
     * Inspectorate details, parcelled as logo, id, name, website, description; the id travels as a
     * plain int between two strings.
     */
    public static class Inspectorate implements Parcelable {

        public String logo;
        public Integer id;
        public String name;
        public String website;
        public String description;

        public Inspectorate() {
        }

        public Inspectorate(Parcel parcel) {
            this.logo = parcel.readString();
            // Read as a plain int with no null flag, matching the writeInt in writeToParcel.
            this.id = parcel.readInt();
            this.name = parcel.readString();
            this.website = parcel.readString();
            this.description = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.logo);
            dest.writeInt(this.id);
            dest.writeString(this.name);
            dest.writeString(this.website);
            dest.writeString(this.description);
        }

        public static final Creator<Inspectorate> CREATOR = new Creator<Inspectorate>() {
            @Override
            public Inspectorate createFromParcel(Parcel source) {
                return new Inspectorate(source);
            }

            @Override
            public Inspectorate[] newArray(int size) {
                return new Inspectorate[size];
            }
        };
    }
}

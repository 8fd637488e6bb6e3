/*
 * Gathers one child's profile together with nested attendance, achievement, behaviour and class
 * data. Gson fills it from JSON, and it is passed between components as a single Parcelable.
 * writeToParcel writes the scalar fields, then the two dates as epoch longs with -1 for null, then
 * the nested summary and the three lists. The Parcel constructor reads them back in that same
 * order, using a class loader or each nested type's CREATOR. Nested objects are parcelled inside
 * this one, so their own write and read orders must also stay in step.
 */
package uk.co.syrodex.myschoolapp.app.mychild;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.util.yyyy_MM_dd_HH_mm_ss_DateJsonAdapter;

public class MyChild implements Parcelable {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("forename")
    public String forename;
    @Expose
    @SerializedName("surname")
    public String surname;
    @Expose
    @SerializedName("gender")
    public String gender;
    @Expose
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @SerializedName("date_of_birth")
    public Date date_of_birth;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("current_nc_year")
    public String current_nc_year;
    @Expose
    @JsonAdapter(yyyy_MM_dd_HH_mm_ss_DateJsonAdapter.class)
    @SerializedName("updated_at")
    public Date updated_at;
    @Expose
    @SerializedName("attendance_summary")
    public AttendanceSummary attendance_summary;
    @Expose
    @SerializedName("achievements")
    public List<Achievement> achievements;
    @Expose
    @SerializedName("behaviours")
    public List<Behaviour> behaviours;
    @Expose
    @SerializedName("classes")
    public List<SchoolClass> classes;

    /**
     * Joins forename and surname with a single space. String concatenation renders a null part as
     * the text "null", so forename "X" with a null surname gives "X null".
     */
    public String getName() {
        return forename + " " + surname;
    }

    public MyChild() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.forename);
        dest.writeString(this.surname);
        dest.writeString(this.gender);
        // Uses -1 for a null date, the same marker the Parcel constructor checks. updated_at below
        // follows the same rule.
        dest.writeLong(this.date_of_birth != null ? this.date_of_birth.getTime() : -1L);
        dest.writeString(this.email);
        dest.writeString(this.phone);
        dest.writeString(this.current_nc_year);
        dest.writeLong(this.updated_at != null ? this.updated_at.getTime() : -1L);
        // writeParcelable records the summary's class name before its contents, and it also
        // handles a null summary. For this reason readParcelable in the constructor needs a class
        // loader that can find AttendanceSummary.
        dest.writeParcelable(this.attendance_summary, flags);
        // writeTypedList writes the list length, or -1 for a null list, and then each element.
        // createTypedArrayList in the constructor returns null when it reads that -1, so a null
        // list stays null.
        dest.writeTypedList(this.achievements);
        dest.writeTypedList(this.behaviours);
        dest.writeTypedList(this.classes);
    }

    protected MyChild(Parcel in) {
        this.id = in.readInt();
        this.forename = in.readString();
        this.surname = in.readString();
        this.gender = in.readString();
        long tmpDate_of_birth = in.readLong();
        this.date_of_birth = tmpDate_of_birth == -1 ? null : new Date(tmpDate_of_birth);
        this.email = in.readString();
        this.phone = in.readString();
        this.current_nc_year = in.readString();
        long tmpUpdated_at = in.readLong();
        this.updated_at = tmpUpdated_at == -1 ? null : new Date(tmpUpdated_at);
        // Reads the summary written by writeParcelable. The result is null if a null summary was
        // written.
        this.attendance_summary = in.readParcelable(AttendanceSummary.class.getClassLoader());
        this.achievements = in.createTypedArrayList(Achievement.CREATOR);
        this.behaviours = in.createTypedArrayList(Behaviour.CREATOR);
        this.classes = in.createTypedArrayList(SchoolClass.CREATOR);
    }

    public static final Creator<MyChild> CREATOR = new Creator<MyChild>() {
        @Override
        public MyChild createFromParcel(Parcel source) {
            return new MyChild(source);
        }

        @Override
        public MyChild[] newArray(int size) {
            return new MyChild[size];
        }
    };
}

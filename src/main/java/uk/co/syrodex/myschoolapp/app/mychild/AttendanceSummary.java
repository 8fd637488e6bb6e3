/*
 * Carries a set of attendance counts as plain ints. Gson fills them from JSON, and the object is
 * sent between components as a Parcelable. None of the fields can be null, so each count is
 * written as one int and read back by position. writeToParcel and the Parcel constructor must
 * therefore list the ten fields in the same order. Swapping two lines on only one side would
 * silently swap those two counts after a round trip.
 */
package uk.co.syrodex.myschoolapp.app.mychild;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class AttendanceSummary implements Parcelable {
    @Expose
    public int authorised_absences;
    @Expose
    public int unauthorized_absences;
    @Expose
    public int unexplained_absences;
    @Expose
    public int late_before_registration;
    @Expose
    public int late_after_registration;
    @Expose
    public int possible_marks;
    @Expose
    public int missing_marks;
    @Expose
    public int attendance_not_required;
    @Expose
    public int present;
    @Expose
    public int approved_education_activity;

    /**
     * With this no-arg constructor every count starts at 0, so any count absent from the JSON
     * stays 0.
     */
    public AttendanceSummary() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the layout that the Parcel constructor reads. A new field must be
        // added at the same position on both sides.
        dest.writeInt(this.authorised_absences);
        dest.writeInt(this.unauthorized_absences);
        dest.writeInt(this.unexplained_absences);
        dest.writeInt(this.late_before_registration);
        dest.writeInt(this.late_after_registration);
        dest.writeInt(this.possible_marks);
        dest.writeInt(this.missing_marks);
        dest.writeInt(this.attendance_not_required);
        dest.writeInt(this.present);
        dest.writeInt(this.approved_education_activity);
    }

    protected AttendanceSummary(Parcel in) {
        // Reads by position only, because the Parcel carries no names. This sequence must match
        // writeToParcel line for line.
        this.authorised_absences = in.readInt();
        this.unauthorized_absences = in.readInt();
        this.unexplained_absences = in.readInt();
        this.late_before_registration = in.readInt();
        this.late_after_registration = in.readInt();
        this.possible_marks = in.readInt();
        this.missing_marks = in.readInt();
        this.attendance_not_required = in.readInt();
        this.present = in.readInt();
        this.approved_education_activity = in.readInt();
    }

    public static final Creator<AttendanceSummary> CREATOR = new Creator<AttendanceSummary>() {
        @Override
        public AttendanceSummary createFromParcel(Parcel source) {
            return new AttendanceSummary(source);
        }

        @Override
        public AttendanceSummary[] newArray(int size) {
            return new AttendanceSummary[size];
        }
    };
}

/*
 * A Parcelable holder for a school's contact details: about texts, name, address lines, county,
 * postcode, phone, several email addresses, social and website links, and an Ofsted flag, plus
 * lists of Person contacts and SchoolLocation entries. The Parcel constructor and writeToParcel
 * must read and write fields in exactly the same sequence, and that sequence differs from the
 * order in which the fields are declared. ofsted_enabled comes sixth, after about_mail_subject,
 * and governor_email comes last, after both lists. CREATOR rebuilds instances through the Parcel
 * constructor.
 */
package uk.co.syrodex.myschoolapp.app.contacts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.models.Person;

public class SchoolContacts implements Parcelable {

    public String about_text;
    public String about_twitter_text;
    public String about_facebook_text;
    public String about_mail_text;
    public String about_mail_subject;
    public String school_name;
    public String address_line_1;
    public String address_line_2;
    public String address_line_3;
    public String county;
    public String postcode;
    public String main_phone;
    public String main_email_address;
    public String contact_email_address;
    public String governor_email;
    public String facebook_link;
    public String website;
    public String twitter_link;
    public boolean ofsted_enabled;


    /**
     * Both lists start empty, so readTypedList in the Parcel constructor has a list to fill and
     * the writer never meets null.
     */
    public List<Person> school_contacts = new ArrayList<>();
    public List<SchoolLocation> school_locations = new ArrayList<>();

    public SchoolContacts(){

    }

    /**
     * Each read must match the write at the same step of writeToParcel. Moving one field shifts
     * every later read onto the wrong value.
     */
    public SchoolContacts(Parcel parcel){
        this.about_text =parcel.readString();
        this.about_twitter_text =parcel.readString();
        this.about_facebook_text =parcel.readString();
        this.about_mail_text =parcel.readString();
        this.about_mail_subject=parcel.readString();
        // Written with writeSerializable from an autoboxed boolean, so it comes back as a Boolean
        // and is unboxed here.
        this.ofsted_enabled=(Boolean) parcel.readSerializable();
        this.school_name =parcel.readString();
        this.address_line_1 =parcel.readString();
        this.address_line_2 =parcel.readString();
        this.address_line_3 =parcel.readString();
        this.county =parcel.readString();
        this.postcode =parcel.readString();
        this.main_phone =parcel.readString();
        this.main_email_address =parcel.readString();
        this.contact_email_address=parcel.readString();
        this.facebook_link =parcel.readString();
        this.website =parcel.readString();
        this.twitter_link =parcel.readString();
        // Uses Person.CREATOR to rebuild the typed list written by writeTypedList at the same
        // step.
        parcel.readTypedList(this.school_contacts, Person.CREATOR);
        parcel.readTypedList(this.school_locations, SchoolLocation.CREATOR);
        // governor_email is read last because writeToParcel writes it after the two lists.
        this.governor_email=parcel.readString();

    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(about_text);
        dest.writeString(about_twitter_text);
        dest.writeString(about_facebook_text);
        dest.writeString(about_mail_text);
        dest.writeString(about_mail_subject);
        // Written as a Serializable at the sixth step, matching the Boolean cast in the Parcel
        // constructor.
        dest.writeSerializable(ofsted_enabled);
        dest.writeString(school_name);
        dest.writeString(address_line_1);
        dest.writeString(address_line_2);
        dest.writeString(address_line_3);
        dest.writeString(county);
        dest.writeString(postcode);
        dest.writeString(main_phone);
        dest.writeString(main_email_address);
        dest.writeString(contact_email_address);
        dest.writeString(facebook_link);
        dest.writeString(website);
        dest.writeString(twitter_link);
        // Each list is written as typed parcelables, so Person and SchoolLocation must both be
        // Parcelable.
        dest.writeTypedList(this.school_contacts);
        dest.writeTypedList(this.school_locations);
        dest.writeString(governor_email);

    }

    /**
     * Parcelable requires a static CREATOR; getParcelable and readTypedList use it to rebuild
     * instances.
     */
    public static final Parcelable.Creator<SchoolContacts> CREATOR=new Parcelable.Creator<SchoolContacts>(){
        @Override
        public SchoolContacts createFromParcel(Parcel source) {
            return new SchoolContacts(source);
        }

        @Override
        public SchoolContacts[] newArray(int size) {
            return new SchoolContacts[size];
        }
    };
}

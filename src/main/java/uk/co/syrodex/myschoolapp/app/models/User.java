/*
 * Holds a user's profile fields and school memberships, and flattens the memberships into their
 * SchoolBrief objects as an array or a list.
 */
package uk.co.syrodex.myschoolapp.app.models;

import java.util.ArrayList;
import java.util.List;

public class User {

    public int user_id;
    public String forename;
    public String surname;
    public String name;
    public String contact_number;
    public Boolean has_verified_email;
    public Boolean has_confirmed_terms;
    public Boolean should_update_notification_groups;
    public String user_pin;
    public UserSchool[] schools;

    public SchoolBrief[] getAllSchools() {
        // Sized to the membership count, or zero when schools is null, so callers get an empty
        // array rather than null; a membership with no school leaves a null slot.
        SchoolBrief[] results = new SchoolBrief[schools != null ? schools.length : 0];

        if (schools != null) {
            int j = 0;
            for (UserSchool school : schools) {
                results[j] = school.getSchool();
                j++;
            }
        }

        return results;
    }

    public List<SchoolBrief> getAllSchoolsList() {
        List<SchoolBrief> results = new ArrayList<>();

        if (schools != null) {
            for (UserSchool userSchool : schools) {
                results.add(userSchool.getSchool());
            }
        }

        return results;
    }

}

package uk.co.syrodex.myschoolapp.app.models;

/**
 * A school the user has signed in to (row of school: id and name).
 */
public class SchoolEntity {
    public int schoolId;
    public String schoolName;

    public SchoolEntity(int schoolId, String schoolName) {
        this.schoolId = schoolId;
        this.schoolName = schoolName;
    }
}

package uk.co.syrodex.myschoolapp.app.usefullinks;

/**
 * A useful link or a local childcare provider: a name and whichever contact details it has.
 */
public class Link {

    public String name;
    public String description;
    public String address;
    public String phone;
    public String email;
    public String website;

    public Link() {
    }
}

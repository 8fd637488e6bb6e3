package uk.co.syrodex.myschoolapp.app.models;

/**
 * A document in a Directory. file and link are absolute URLs; a non-empty link wins over file.
 */
public class File {

    public Long id;
    public String name;
    public String file;
    public String link;

    public File() {
    }
}

package uk.co.syrodex.myschoolapp.app.localization;

/**
 * A language the app can show: its display name and the code that keys its Translation.
 */
public class Language {

    private String name;
    private String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

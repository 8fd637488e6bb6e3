package uk.co.syrodex.myschoolapp.app.menu;

/**
 * The sections of the main screen, each with the id of the fragment it opens. MY_CHILD has no
 * screen (-1): it is reached from Home's PIN-gated button.
 */
public enum MenuItem {
    HOME(0),
    NEWS(2),
    CALENDAR(7),
    MESSAGES(8),
    VIDEOS(46),
    GALLERY(15),
    DOCUMENTS(18),
    CONSENT(16),
    CONTACTS(22),
    USEFUL_LINKS(33),
    LOCAL_CHILDCARE(33),
    SHOP(11),
    ABSENCE(19),
    SETTINGS(14),
    ABOUT(40),
    MY_CHILD(-1);

    public final int fragmentId;

    MenuItem(int fragmentId) {
        this.fragmentId = fragmentId;
    }
}

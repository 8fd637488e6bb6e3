/*
 * Hosts the app's screens in one fragment container, each known by an integer fragment id.
 * newFragment maps an id to its fragment, and both showFragment overloads drop any id it maps to
 * null before passing the request on. Taps from the bottom menu, from screens, from home page
 * links and from push notifications all end in showFragment with a Bundle of arguments, or in
 * starting another activity. When a screen reports itself through updateUI, either directly or
 * through MainViewModel's selected fragment, the title, the highlighted menu entry and the options
 * menu follow it. The school decides which menu entries exist and their colours, so setupMenu must
 * run again after the school changes, and setSchool does this.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.tordaren.uitoolkit2.FragmentContainerActivity;
import com.tordaren.uitoolkit2.FragmentExt;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.OnShowFragment;
import com.tordaren.uitoolkit2.ShareElements;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.calendar.CalendarEvent;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventDetailContentFragment;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventGridContentFragment;
import uk.co.syrodex.myschoolapp.app.calendar.CalendarEventListFragment;
import uk.co.syrodex.myschoolapp.app.consent.ConsentDetailFragment;
import uk.co.syrodex.myschoolapp.app.consent.ConsentItem;
import uk.co.syrodex.myschoolapp.app.consent.ConsentListFragment;
import uk.co.syrodex.myschoolapp.app.consent.ConsentOnClickListener;
import uk.co.syrodex.myschoolapp.app.contacts.ContactsFeedbackFragment;
import uk.co.syrodex.myschoolapp.app.contacts.ContactsFragment;
import uk.co.syrodex.myschoolapp.app.contacts.ContactsStaffDetail;
import uk.co.syrodex.myschoolapp.app.contacts.ContactsStaffFragment;
import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.documents.DocumentFilesFragment;
import uk.co.syrodex.myschoolapp.app.documents.DocumentFragment;
import uk.co.syrodex.myschoolapp.app.documents.DocumentSubdirFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryAlbum;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryAlbumListFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryDetailFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryDetailPagerFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryImageDetailFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GallerySubdirFragment;
import uk.co.syrodex.myschoolapp.app.gallery.GalleryAlbumOnClickListener;
import uk.co.syrodex.myschoolapp.app.about.AboutFragment;
import uk.co.syrodex.myschoolapp.app.home.HomeFragment;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.menu.BottomMenuFragment;
import uk.co.syrodex.myschoolapp.app.menu.MenuItem;
import uk.co.syrodex.myschoolapp.app.messages.MessageOnClickListener;
import uk.co.syrodex.myschoolapp.app.messages.MessagesFragment;
import uk.co.syrodex.myschoolapp.app.models.Person;
import uk.co.syrodex.myschoolapp.app.models.PushMessageExt;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.news.News;
import uk.co.syrodex.myschoolapp.app.news.NewsDetailContentFragment;
import uk.co.syrodex.myschoolapp.app.news.NewsDetailFragment;
import uk.co.syrodex.myschoolapp.app.news.NewsFragment;
import uk.co.syrodex.myschoolapp.app.push.PushNotificationActivity;
import uk.co.syrodex.myschoolapp.app.settings.SettingsNotificationGroupsOnClickListener;
import uk.co.syrodex.myschoolapp.app.shop.ShopCategoryFragment;
import uk.co.syrodex.myschoolapp.app.shop.ShopProductDetailFragment;
import uk.co.syrodex.myschoolapp.app.shop.ShopProductListFragment;
import uk.co.syrodex.myschoolapp.app.shop.ShopSubcategoryFragment;
import uk.co.syrodex.myschoolapp.app.usefullinks.UsefulLinksChildcareFragment;
import uk.co.syrodex.myschoolapp.app.ui.WebviewActivity;
import uk.co.syrodex.myschoolapp.app.absencereporting.AbsenceReportingFragment;
import uk.co.syrodex.myschoolapp.app.settings.ChangeLanguageFragment;
import uk.co.syrodex.myschoolapp.app.settings.ChangeSchoolFragment;
import uk.co.syrodex.myschoolapp.app.settings.NotificationGroupsFragment;
import uk.co.syrodex.myschoolapp.app.settings.SettingsFragment;
import uk.co.syrodex.myschoolapp.app.ui.WebviewFragment;
import uk.co.syrodex.myschoolapp.app.video.VideoListFragment;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.CalendarViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.MainViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.NewsViewModel;

/**
 * The main screen: hosts every section's fragment by its fragment id, the bottom menu and the
 * title bar. Extras: "ui" (School), "show_fragment" (fragment id to open instead of Home) and
 * "show_fragment_bundle" (its arguments).
 */
public class MainActivity extends FragmentContainerActivity implements OnShowFragment,
        GalleryAlbumOnClickListener, MessageOnClickListener, SettingsNotificationGroupsOnClickListener,
        ConsentOnClickListener {

    /**
     * Read in onCreate through getExtrasT. When a School is present it goes to setSchool, which
     * also builds the menu from it.
     */
    public static final String ARG_UI = "ui";
    /**
     * Fragment id of the first screen. With no extras or no such key it is 0, so Home opens. An id
     * with no screen is logged and nothing opens.
     */
    public static final String ARG_SHOW_FRAGMENT = "show_fragment";
    /**
     * Arguments for the first screen, passed unchanged to showFragment. They may be null.
     */
    public static final String ARG_SHOW_FRAGMENT_BUNDLE = "show_fragment_bundle";

    /**
     * Key under which mTitleButton survives recreation. onCreate reads it back only when there is
     * saved state.
     */
    private static final String BUNDLE_TITLE_BUTTON = "title_button";
    /**
     * Options menu item id of the custom title button. CALENDAR_VIEW_ID is one above it, so the
     * two ids never clash in onOptionsItemSelected.
     */
    private static final int TITLE_BUTTON_ID = Menu.FIRST;
    /** Switches the calendar between its list (7) and its month grid (26). */
    private static final int CALENDAR_VIEW_ID = Menu.FIRST + 1;

    /**
     * Null until setSchool runs. setupMenu then falls back to a blank School and a white tint, and
     * titleOf falls back to the translated Home word.
     */
    private School mSchool;
    /** String resource of the custom title button, 0 while none is shown. */
    private int mTitleButton;
    /**
     * The last section entered. It is the only thing that tells Useful links from Local childcare,
     * because screen 33 can belong to either; sectionOf and titleOf both read it for that id.
     */
    private MenuItem mCurrentMenuItem;

    /**
     * Obtained with this activity as owner. A fragment that sets the selected fragment id on the
     * same model reaches updateUI through the observer in onCreate.
     */
    private MainViewModel mMainModel;
    /**
     * setupMenu, updateUI and setUnreadMessagesCount all use it without a null check, so it must
     * be assigned in onCreate before any of them runs.
     */
    private BottomMenuFragment mMenu;
    /** The section of each bottom menu entry, by its index. */
    private final List<MenuItem> mMenuItems = new ArrayList<>();

    /**
     * The one place that gives each fragment id its screen: add a case when a screen is written.
     * Null means the id has no screen yet, and showFragment then does nothing.
     */
    public FragmentExt newFragment(int fragmentId, Bundle args) {
        // The cases are not in numeric order, and several numbers, such as 1 and 3 to 6, have
        // none. Adding a case also makes hasScreen true for that id, which lets its menu entry
        // appear and lets showFragment open it.
        switch (fragmentId) {
            case 0:
                return HomeFragment.newInstance(args);
            case 2:
                return NewsFragment.newInstance(args);
            case 9:
                return NewsDetailFragment.newInstance(args);
            case 28:
                return NewsDetailContentFragment.newInstance(args);
            case 46:
                return VideoListFragment.newInstance(args);
            case 39:
                return WebviewFragment.newInstance(args);
            case 40:
                return AboutFragment.newInstance(args);
            case 14:
                return SettingsFragment.newInstance(args);
            case 19:
                return AbsenceReportingFragment.newInstance(args);
            case 20:
                return NotificationGroupsFragment.newInstance(args);
            case 34:
                return ChangeSchoolFragment.newInstance(args);
            case 35:
                return ChangeLanguageFragment.newInstance(args);
            case 15:
                return GalleryAlbumListFragment.newInstance(args);
            // Built with its constructor rather than a newInstance factory. The args Bundle is set
            // as it comes, including the null that hasScreen passes.
            case 48: {
                GallerySubdirFragment subdir = new GallerySubdirFragment();
                subdir.setArguments(args);
                return subdir;
            }
            case 29:
                return GalleryDetailFragment.newInstance(args);
            case 42:
                return GalleryDetailPagerFragment.newInstance(args);
            case 30:
                return GalleryImageDetailFragment.newInstance(args);
            case 18:
                return DocumentFragment.newInstance(args);
            case 47:
                return DocumentSubdirFragment.newInstance(args);
            case 32:
                return DocumentFilesFragment.newInstance(args);
            case 11:
                return ShopCategoryFragment.newInstance(args);
            case 44:
                return ShopSubcategoryFragment.newInstance(args);
            case 12:
                return ShopProductListFragment.newInstance(args);
            case 13:
                return ShopProductDetailFragment.newInstance(args);
            case 22:
                return ContactsFragment.newInstance(args);
            case 23:
                return ContactsFeedbackFragment.newInstance(args);
            case 24:
                return ContactsStaffFragment.newInstance(args);
            case 31:
                return ContactsStaffDetail.newInstance(args);
            case 33:
                return UsefulLinksChildcareFragment.newInstance(args);
            case 7:
                return CalendarEventListFragment.newInstance(args);
            case 26:
                return CalendarEventGridContentFragment.newInstance(args);
            case 27:
                return CalendarEventDetailContentFragment.newInstance(args);
            case 8:
                return MessagesFragment.newInstance(args);
            case 16:
                return ConsentListFragment.newInstance(args);
            case 17:
                return ConsentDetailFragment.newInstance(args);
            // Ids from extras, push targets or menu items that have no case end up here, and the
            // guards in showFragment drop them.
            default:
                return null;
        }
    }

    /**
     * Answers by building a fragment with null arguments and discarding it. Each showFragment call
     * and each addMenuItem call therefore constructs one fragment, and every factory in
     * newFragment must accept null arguments.
     */
    public boolean hasScreen(int fragmentId) {
        return newFragment(fragmentId, null) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These steps must come first: the container gets the saved state and newFragment as its
        // factory, and it must be set up before any showFragment call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initFragmentContainer(getSupportFragmentManager(), R.id.main_fragment_container, savedInstanceState, this::newFragment);

        // Scoped to this activity, so every fragment that asks ViewModelProvider for MainViewModel
        // with this activity gets the same instance and feeds this observer.
        mMainModel = new ViewModelProvider(this).get(MainViewModel.class);
        // screens that report themselves through the view model instead of updateUI
        mMainModel.getSelFragment().observe(this, id -> {
            // A null id is ignored, so clearing the value does not reset the title or the menu.
            if (id != null) updateUI(id);
        });

        // After recreation the fragment manager has already restored the menu fragment, so it is
        // looked up first. commitNow attaches a new one at once, so setListener and setupMenu can
        // use it on the next lines.
        mMenu = (BottomMenuFragment) getSupportFragmentManager().findFragmentById(R.id.main_bottom_menu);
        if (mMenu == null) {
            mMenu = BottomMenuFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_bottom_menu, mMenu).commitNow();
        }
        // The index is the entry's position in the menu. It matches mMenuItems because addMenuItem
        // adds to both in the same order, and setupMenu clears both together.
        mMenu.setListener(index -> {
            onMenuItemClicked(mMenuItems.get(index));
            return true;
        });

        // Both branches build the menu. setSchool calls setupMenu itself. Without a school,
        // setupMenu uses a blank School, so only entries with a hard-coded true flag can appear.
        School school = getExtrasT(ARG_UI);
        if (school != null) {
            setSchool(school);
        } else {
            setupMenu();
        }
        // On recreation no first screen is shown here, and only the title button value comes back.
        // On a first start, the screen named in the extras opens as root.
        if (savedInstanceState != null) {
            mTitleButton = savedInstanceState.getInt(BUNDLE_TITLE_BUTTON);
        } else {
            Bundle extras = getExtras();
            // Example: extras with show_fragment 16 and a bundle open the consent list as root
            // with that bundle. An intent with no extras gives first 0 and args null, so Home
            // opens.
            int first = extras != null ? extras.getInt(ARG_SHOW_FRAGMENT, 0) : 0;
            Bundle args = extras != null ? extras.getBundle(ARG_SHOW_FRAGMENT_BUNDLE) : null;
            showFragment(first, false, args, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The options menu is rebuilt from this value after recreation, so the button stays in the
        // bar.
        outState.putInt(BUNDLE_TITLE_BUTTON, mTitleButton);
    }

    @Override
    public void showFragment(int fragmentId, boolean animation, Bundle argument, boolean asRoot) {
        // This check runs before the container sees the id, so an id with no case in newFragment
        // is logged and dropped instead of being shown.
        if (!hasScreen(fragmentId)) {
            Logger.logInfo("No screen for fragment " + fragmentId);
            return;
        }
        super.showFragment(fragmentId, animation, argument, asRoot);
    }

    @Override
    public void showFragment(int fragmentId, boolean animation, Bundle argument, boolean asRoot, ShareElements shareElements) {
        // Same guard as the four-argument overload, for transitions with shared elements.
        if (!hasScreen(fragmentId)) {
            Logger.logInfo("No screen for fragment " + fragmentId);
            return;
        }
        super.showFragment(fragmentId, animation, argument, asRoot, shareElements);
    }

    public School getSchool() {
        return mSchool;
    }

    /**
     * Also handed to the application, where screens without access to this activity read it.
     */
    public void setSchool(School school) {
        // The order matters here. mSchool must be set before setupMenu, which reads it for the
        // visibility flags, the background colour and the icon tint.
        mSchool = school;
        MSAApplication.getApplication(this).setSchool(school);
        setupMenu();
    }

    /**
     * One entry per section that has a screen and that the school shows; Messages stays fourth,
     * where the menu draws the unread badge. A visitor (not signed in) gets no menu.
     */
    private void setupMenu() {
        // A stored, non-null user id counts as signed in. For a visitor the menu view is hidden,
        // but its entries are still built below.
        boolean signedIn = new DaoConfig().getValInt(AppDefinition.USER_ID, ((AppDefinition) getApplication()).getDb()) != null;
        setVisibility(R.id.main_bottom_menu, signedIn);
        Translation t = translation();
        // Boolean.TRUE.equals counts a null flag as hidden. Before a school is set, the
        // conditional entries therefore depend on the blank School's flags.
        School s = mSchool != null ? mSchool : new School();
        // Both lists are cleared together, so that when setupMenu runs again, the menu indexes and
        // mMenuItems stay aligned.
        mMenu.clearItems();
        mMenuItems.clear();
        // The order of these calls is the menu order. An entry that addMenuItem skips shifts the
        // later ones left, so Messages is fourth only while Home, News and Calendar are all added.
        addMenuItem(MenuItem.HOME, t.getHome(), R.drawable.ic_menu_home, true);
        addMenuItem(MenuItem.NEWS, t.getNews(), R.drawable.ic_menu_news, true);
        addMenuItem(MenuItem.CALENDAR, t.getCalendar(), R.drawable.ic_menu_calendar, true);
        addMenuItem(MenuItem.MESSAGES, t.getMessages(), R.drawable.ic_menu_messages, true);
        // Videos takes its label from a string resource rather than the translation, so it does
        // not change with the chosen language.
        addMenuItem(MenuItem.VIDEOS, getString(R.string.main_videos), R.drawable.ic_menu_videos, Boolean.TRUE.equals(s.video_visible));
        addMenuItem(MenuItem.GALLERY, t.getImageGallery(), R.drawable.ic_menu_gallery, Boolean.TRUE.equals(s.gallery_visible));
        addMenuItem(MenuItem.DOCUMENTS, t.getDocuments(), R.drawable.ic_menu_documents, Boolean.TRUE.equals(s.documents_visible));
        addMenuItem(MenuItem.CONSENT, t.getConsent(), R.drawable.ic_menu_consent, Boolean.TRUE.equals(s.consents_visible));
        addMenuItem(MenuItem.CONTACTS, t.getContact(), R.drawable.ic_menu_contacts, true);
        addMenuItem(MenuItem.USEFUL_LINKS, t.getUsefulLinks(), R.drawable.ic_menu_links, Boolean.TRUE.equals(s.useful_links_visible));
        addMenuItem(MenuItem.LOCAL_CHILDCARE, t.getLocalChildcare(), R.drawable.ic_menu_links, Boolean.TRUE.equals(s.local_childcare_visible));
        addMenuItem(MenuItem.SHOP, t.getShop(), R.drawable.ic_menu_shop, Boolean.TRUE.equals(s.products_visible));
        addMenuItem(MenuItem.ABSENCE, t.getReportAbsence(), R.drawable.ic_menu_absence, Boolean.TRUE.equals(s.absence_visible));
        addMenuItem(MenuItem.SETTINGS, t.getSettings(), R.drawable.ic_menu_settings, true);
        addMenuItem(MenuItem.ABOUT, t.getAbout(), R.drawable.ic_menu_about, true);
        mMenu.setDefaultBackgroundColor(s.getPrimaryColor());
        // Reselects the section of the current screen after a rebuild. If that section has no
        // entry, or the screen has no section, indexOf gives -1 and the menu receives -1.
        mMenu.setSelectedIndex(mMenuItems.indexOf(sectionOf(mCurrentFragment)));
    }

    private void addMenuItem(MenuItem item, String title, int icon, boolean shown) {
        // An entry needs three things: its flag, a screen for its fragment id and a non-empty
        // translated title. Otherwise it is neither drawn nor listed, which keeps the indexes
        // aligned. The tint is the school's secondary colour, or white before a school is set.
        if (shown && hasScreen(item.fragmentId) && !TextUtils.isEmpty(title)) {
            mMenuItems.add(item);
            mMenu.addMenuItems(title, icon, mSchool != null ? mSchool.getSecondaryColor() : getColor(R.color.white));
        }
    }

    /**
     * Returns the field itself, so callers see every rebuild made by setupMenu.
     */
    public List<MenuItem> getMenuItems() {
        return mMenuItems;
    }

    /**
     * The menu section a screen belongs to; null for screens of no one section (web page).
     */
    private MenuItem sectionOf(int fragmentId) {
        // Groups detail screens with their section so the menu keeps the right entry highlighted.
        // Screen 39, the web page, returns null, so updateUI keeps the previous highlight for it.
        switch (fragmentId) {
            case 0: return MenuItem.HOME;
            case 2: case 9: case 28: return MenuItem.NEWS;
            case 7: case 26: case 27: return MenuItem.CALENDAR;
            case 8: return MenuItem.MESSAGES;
            case 46: return MenuItem.VIDEOS;
            case 15: case 48: case 29: case 30: case 42: return MenuItem.GALLERY;
            case 18: case 47: case 32: return MenuItem.DOCUMENTS;
            case 16: case 17: return MenuItem.CONSENT;
            case 22: case 23: case 24: case 31: return MenuItem.CONTACTS;
            // The section last entered through onMenuItemClicked decides. After any other section,
            // screen 33 counts as Useful links.
            case 33: return mCurrentMenuItem == MenuItem.LOCAL_CHILDCARE ? MenuItem.LOCAL_CHILDCARE : MenuItem.USEFUL_LINKS;
            case 11: case 44: case 12: case 13: return MenuItem.SHOP;
            case 19: return MenuItem.ABSENCE;
            case 14: case 20: case 34: case 35: return MenuItem.SETTINGS;
            case 40: return MenuItem.ABOUT;
            default: return null;
        }
    }

    private Translation translation() {
        // Read on every call, so titles and menu labels follow a change of language the next time
        // they are built.
        return AppDefinition.getInstance().getCurrentTranslation();
    }

    // ---- title and menu state ----

    /**
     * Called by each screen when it resumes: the title and the menu selection follow the screen.
     */
    public void updateUI(int fragmentId) {
        // Stored before invalidateOptionsMenu, because onCreateOptionsMenu reads it to decide
        // whether to add the calendar toggle.
        mCurrentFragment = fragmentId;
        changeTitleByFragment(fragmentId);
        MenuItem section = sectionOf(fragmentId);
        // Screens with no section leave mCurrentMenuItem and the highlighted entry as they were.
        if (section != null) {
            mCurrentMenuItem = section;
            mMenu.setSelectedIndex(mMenuItems.indexOf(section));
        }
        invalidateOptionsMenu();
        if (getSupportActionBar() != null) {
            // The up arrow shows only while getSize is above zero, and android.R.id.home then
            // routes back through onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(getSize() > 0);
        }
    }

    public void changeTitleByFragment(int fragmentId) {
        String title = titleOf(fragmentId);
        // An id that titleOf does not know keeps whatever title is already shown.
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * Title of each screen, from the current translation; null keeps the title a screen has set.
     */
    private String titleOf(int fragmentId) {
        Translation t = translation();
        switch (fragmentId) {
            case 0:
                // Home shows the school's name when the school has one, and the translated Home
                // word otherwise, including before a school is set.
                return mSchool != null && !TextUtils.isEmpty(mSchool.school_name) ? mSchool.school_name : t.getHome();
            case 2: case 9: case 28:
                return t.getNews();
            case 7: case 26: case 27:
                return t.getCalendar();
            case 8:
                return t.getMessages();
            case 46:
                return getString(R.string.main_videos);
            case 15: case 48: case 29: case 30: case 42:
                return t.getImageGallery();
            case 18: case 47: case 32:
                return t.getDocuments();
            case 16: case 17:
                return t.getConsent();
            case 22:
                return t.getContact();
            case 23:
                return t.getFeedback();
            case 24: case 31:
                return t.getStaffContacts();
            // Subcategories (44) and product lists (12) have no case and return null, so they keep
            // the title already shown.
            case 11: case 13:
                return t.getShop();
            // Same rule as sectionOf: the link section last entered picks the title of screen 33.
            case 33:
                return mCurrentMenuItem == MenuItem.LOCAL_CHILDCARE ? t.getLocalChildcare() : t.getUsefulLinks();
            case 19:
                return t.getReportAbsence();
            case 14:
                return t.getSettings();
            case 20:
                return t.getNotifications();
            case 34:
                return t.getChangeSchool();
            case 35:
                return t.getChangeLanguage();
            case 39:
                return t.getWebsite();
            case 40:
                return t.getAbout();
            default:
                return null;
        }
    }

    /**
     * Shows a button in the title bar (the visitor's way to the register form); tapping it
     * finishes this screen with RESULT_OK.
     */
    public void showCustomTitleButton(int stringRes) {
        // Passing 0 hides the button again. The value survives recreation through
        // onSaveInstanceState.
        mTitleButton = stringRes;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A non-zero string resource adds the button. It is added before the calendar toggle, and
        // both are always shown in the bar.
        if (mTitleButton != 0) {
            menu.add(Menu.NONE, TITLE_BUTTON_ID, Menu.NONE, mTitleButton)
                    .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // The toggle appears only on the calendar list (7) or the grid (26) and names the other
        // view. On 7 it reads the grid label, and on 26 the list label.
        if (mCurrentFragment == 7 || mCurrentFragment == 26) {
            menu.add(Menu.NONE, CALENDAR_VIEW_ID, Menu.NONE, mCurrentFragment == 7 ? translation().getGridView() : translation().getListView())
                    .setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == TITLE_BUTTON_ID) {
            // RESULT_OK is set before finish, so an activity that started this one for a result
            // sees the button tap.
            setResult(RESULT_OK);
            finish();
            return true;
        }
        if (item.getItemId() == CALENDAR_VIEW_ID) {
            // Swaps the calendar views as root: on 7 it opens 26, and on 26 it opens 7. The item
            // exists only on those two screens.
            showFragment(mCurrentFragment == 7 ? 26 : 7, false, null, true);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes through the back dispatcher, which falls back to onBackPressed
            // below when no callback takes the press.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The badge on the Messages entry; may be called from a background thread.
     */
    public void setUnreadMessagesCount(int count) {
        // Posted to the UI thread because the menu's views may only be changed there.
        runOnUiThread(() -> mMenu.setCounter(count));
    }

    /**
     * Stored calendar update time, sent to the server to get only what changed since.
     */
    public static String lastUpdatedDate() {
        // Static, so it can be called without an activity. It reads through the application
        // singleton's database, and the result may be null when nothing is stored.
        return new DaoConfig().getValS(DaoConfig.LAST_UPDATE_CALENDAR, MSAApplication.getInstance().getDb());
    }

    // ---- menu and Home ----

    public void onMenuItemClicked(MenuItem item) {
        switch (item) {
            case MY_CHILD:
                // no screen for My child
                return;
            case USEFUL_LINKS:
            case LOCAL_CHILDCARE:
                // Stored before the screen opens, so sectionOf and titleOf pick the right section
                // when screen 33 calls updateUI.
                mCurrentMenuItem = item;
                Bundle args = new Bundle();
                // The same screen serves both lists and tells them apart by this fragment_type
                // argument.
                args.putString("fragment_type", item == MenuItem.USEFUL_LINKS ? "fragment_type_useful_links" : "fragment_type_childcare");
                showFragment(item.fragmentId, false, args, true);
                return;
            default:
                // Every other section opens as root at its own fragment id with no arguments, so
                // the screens opened before it are replaced rather than stacked.
                showFragment(item.fragmentId, false, null, true);
        }
    }

    public void onHomePageKeyDatesClicked() {
        Bundle args = new Bundle();
        // Opens the calendar list on top of the current screen. The translated Key dates label
        // names the tab to select.
        args.putString("active_tab_name", translation().getKeyDates());
        showFragment(7, true, args, false);
    }

    /**
     * The school's information page, shown as the detail of one news item.
     */
    public void onHomePageInformationButtonClicked(News news) {
        Bundle args = new Bundle();
        args.putParcelable("news", news);
        // The information page reuses the news detail content screen (28), pushed with asRoot
        // false on top of Home.
        showFragment(28, true, args, false);
    }

    public void HomePageLinkClick(String target, String itemId, String extra) {
        // Home page links carry no push extras, so openTarget reads the id from itemId and a url
        // from extra.
        openTarget(target, itemId, extra, null);
    }

    // ---- clicks handed up by the screens ----

    public void onNewsClicked(News news, ArrayList<News> list, Category category, boolean animation) {
        // Screen 9 gets the tapped item, the whole list and its category, under keys that the news
        // detail reads.
        Bundle args = new Bundle();
        args.putParcelable("bundle_news", news);
        args.putParcelableArrayList("bundle_news_list", list);
        args.putParcelable("bundle_category", category);
        showFragment(9, animation, args, false);
    }

    public void onCalendarEventClicked(CalendarEvent event, boolean reload) {
        Bundle args = new Bundle();
        args.putParcelable("calendar_event", event);
        args.putBoolean("calendar_event_reload", reload);
        showFragment(27, true, args, false);
    }

    public void onVideoClicked(Video video, ArrayList<Video> list, Category category, boolean animation) {
        // Nothing opens without a link. The list, category and animation arguments are not used in
        // this method.
        if (video == null || TextUtils.isEmpty(video.link)) {
            return;
        }
        // The player activity is named by a string built from the package name. startActivity
        // throws if no activity with that name is declared.
        Intent intent = new Intent().setClassName(this, getPackageName() + ".video.VideoPlayerActivity");
        intent.putExtra("video_url", video.link);
        intent.putExtra("thumb_url", video.thumbnail);
        intent.putExtra("title", video.title);
        intent.putExtra("share_url", video.link);
        intent.putExtra("id", video.id);
        startActivity(intent);
    }

    public void onConsentClicked(ConsentItem item, boolean closeAfterUpdate) {
        Bundle args = new Bundle();
        args.putParcelable("bundle_consent", item);
        args.putBoolean("close_after_update", closeAfterUpdate);
        showFragment(17, true, args, false);
    }

    @Override
    public void onConsentClicked(ConsentItem item) {
        // Taps that come through the listener interface never ask the detail to close after an
        // update.
        onConsentClicked(item, false);
    }

    public void onFeedbackClicked(SchoolContacts contacts) {
        Bundle args = new Bundle();
        args.putParcelable("school_contacts", contacts);
        showFragment(23, true, args, false);
    }

    public void onStaffContactClicked(List<Person> persons) {
        Bundle args = new Bundle();
        // A Bundle stores a Parcelable array, so the list is copied into one. A null list becomes
        // an empty array rather than a missing key.
        args.putParcelableArray("persons", persons == null ? new Person[0] : persons.toArray(new Person[0]));
        showFragment(24, true, args, false);
    }

    public void onContactsStaffPersonClicked(Person person) {
        Bundle args = new Bundle();
        args.putParcelable("person", person);
        showFragment(31, true, args, false);
    }

    @Override
    public void onGalleryAlbumClicked(GalleryAlbum album) {
        Bundle args = new Bundle();
        args.putParcelable("gallery", album);
        showFragment(29, true, args, false);
    }

    @Override
    public void onMessageClicked(PushMessageExt message) {
        if (message != null) {
            // Packs the message's ids as String extras under the push keys. openTarget then reads
            // them through toId, exactly as it reads a stored notification.
            Intent data = new Intent()
                    .putExtra(PushNotificationActivity.PUSH_NEWS_ID, String.valueOf(message.news_item_id))
                    .putExtra(PushNotificationActivity.PUSH_CALENDAR_EVENT_ID, String.valueOf(message.calendar_event_id))
                    .putExtra(PushNotificationActivity.PUSH_DOCUMENT_ID, String.valueOf(message.document_id))
                    .putExtra(PushNotificationActivity.PUSH_CONSENT_ID, String.valueOf(message.consent_id))
                    .putExtra("video_id", String.valueOf(message.video_id))
                    .putExtra(PushNotificationActivity.PUSH_VIDEO_URL, message.video_url)
                    .putExtra("hyperlink", message.hyperlink)
                    .putExtra("title_data", message.text);
            openTarget(message.target, null, null, data);
        }
    }

    @Override
    public void onNotificationGroupsClicked() {
        // Opened without arguments, unlike the notification target in openTarget, which passes
        // exit_on_save.
        showFragment(20, true, null, false);
    }

    // ---- push notifications and home page links ----

    /**
     * Opens the screen of a push notification's target after sign-in. The extras are those of the
     * stored notification (see HomeFragment.processNotification).
     */
    public void processPushNotificationData(Intent data) {
        // Nothing opens without a target, and an empty target is treated the same as a missing
        // one.
        if (data == null || TextUtils.isEmpty(data.getStringExtra(PushNotificationActivity.PUSH_TARGET))) {
            return;
        }
        openTarget(data.getStringExtra(PushNotificationActivity.PUSH_TARGET), null, null, data);
    }

    /**
     * Opens the screen of a target named by a home page link (item id, extra) or a push
     * notification (its extras in push). News-item, calendar-event and
     * document items are looked up first.
     */
    public void openTarget(String target, String itemId, String extra, Intent push) {
        // A switch on a null String throws, so null is refused before it.
        if (target == null) {
            return;
        }
        // One Bundle serves whichever case runs. The news lookup fills it inside its callback.
        Bundle args = new Bundle();
        switch (target) {
            case PushNotificationActivity.PUSH_TARGET_HYPERLINK: {
                // A push carries the url in its hyperlink extra, while a home page link carries it
                // in extra. An empty url opens nothing.
                String url = push != null ? push.getStringExtra("hyperlink") : extra;
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(this, WebviewActivity.class);
                    intent.putExtra("webview_url", url);
                    startActivity(intent);
                }
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_NEWS: {
                Integer id = toId(push, PushNotificationActivity.PUSH_NEWS_ID, itemId);
                if (id != null) {
                    // The detail opens from the callback and only when a news item is found, so an
                    // unknown id shows nothing.
                    new ViewModelProvider(this).get(NewsViewModel.class).findNewsPushNotification(id, news -> {
                        if (news != null) {
                            args.putParcelable("news", news);
                            showFragment(28, true, args, false);
                        }
                        return true;
                    });
                }
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_VIDEO: {
                Video video = new Video();
                // The video is built from the push extras or the link's values. onVideoClicked
                // drops it when the link is empty, and a home page link gives it no title.
                video.link = push != null ? push.getStringExtra(PushNotificationActivity.PUSH_VIDEO_URL) : extra;
                video.id = push != null ? push.getStringExtra("video_id") : itemId;
                video.title = push != null ? push.getStringExtra("title_data") : null;
                onVideoClicked(video, new ArrayList<>(), null, false);
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_GALLERY:
                showFragment(15, true, null, false);
                break;
            case PushNotificationActivity.PUSH_TARGET_GALLERY_ALBUM: {
                Integer id = toId(push, PushNotificationActivity.PUSH_GALLERY_ID, itemId);
                // With a readable id, the gallery list receives it under id. Without one, the list
                // opens plain.
                if (id != null) {
                    args.putInt("id", id);
                }
                showFragment(15, true, args, false);
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_DOCUMENT_ALBUM: {
                Integer id = toId(push, PushNotificationActivity.PUSH_DOCUMENT_ID, itemId);
                if (id != null) {
                    // the documents screen loads its folders, then opens this one
                    args.putInt("id", id);
                }
                showFragment(18, true, args, false);
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_DOCUMENT: {
                // looked up in the school's folders; the messages screen opens the file it finds
                Integer id = toId(push, PushNotificationActivity.PUSH_DOCUMENT_ID, itemId);
                if (id != null) {
                    // Needs a school to be set, because its school_id is read here. The messages
                    // screen opens as soon as the lookup is started.
                    new ViewModelProvider(this).get(ApiViewModel.class).findDocumentById(id, getSchool().school_id);
                    showFragment(8, true, null, false);
                }
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_CALENDAR_CATEGORY: {
                Integer id = toId(push, PushNotificationActivity.PUSH_CALENDAR_EVENT_ID, itemId);
                // Only -2 selects the Key dates tab. For example, the text -2 gives id -2 and the
                // tab, while any other or unreadable id opens the calendar list plainly. The null
                // check comes before the comparison because the comparison unboxes the Integer.
                if (id != null && id == -2) {
                    args.putString("active_tab_name", translation().getKeyDates());
                }
                showFragment(7, true, args, false);
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_CONSENT:
                showFragment(16, true, null, false);
                break;
            case PushNotificationActivity.PUSH_TARGET_CALENDAR_EVENT: {
                // the event from the local calendar, else from the server's full calendar (getSchoolCalendarExt)
                Integer id = toId(push, PushNotificationActivity.PUSH_CALENDAR_EVENT_ID, itemId);
                if (id != null) {
                    new ViewModelProvider(this).get(CalendarViewModel.class).findCalendarEventPushNotification(id, event -> {
                        if (event != null) {
                            // The event goes through the same path as a tapped event, pushed on
                            // top of the current screen.
                            onCalendarEventClicked(event, false);
                        }
                        return true;
                    });
                }
                break;
            }
            case PushNotificationActivity.PUSH_TARGET_NOTIFICATION:
                // The notification groups screen gets exit_on_save true here, while
                // onNotificationGroupsClicked passes no arguments.
                args.putBoolean("exit_on_save", true);
                showFragment(20, true, args, false);
                break;
            default:
                // Unknown targets are only logged, so an unrecognised home page link or
                // notification does nothing.
                Logger.logInfo("No screen for target " + target);
        }
    }

    /**
     * The target's item id: the push extra named key, else the home page link's itemId.
     */
    private static Integer toId(Intent push, String key, String itemId) {
        try {
            // Integer.valueOf throws on null or non-numeric text, and any exception gives null.
            // For example, 42 gives 42, while an empty string or abc gives null. When push is
            // present its extra is used even if itemId is set.
            return Integer.valueOf(push != null ? push.getStringExtra(key) : itemId);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- OnShowFragment ----

    @Override
    public void onShowFragment(int fragmentId, boolean animation, Bundle args, boolean asRoot) {
        // Requests from screens go through the same guarded showFragment as the activity's own
        // calls.
        showFragment(fragmentId, animation, args, asRoot);
    }

    @Override
    public void onShowFragment(int fragmentId, boolean animation, Bundle args, boolean asRoot, ShareElements shareElements) {
        showFragment(fragmentId, animation, args, asRoot, shareElements);
    }

    @Override
    public void onGoBack() {
        onGoBack(null);
    }

    /**
     * Leaves the current screen; the screen below gets args through OnUpdateUI.
     */
    @Override
    public void onGoBack(Bundle args) {
        // When isEmpty reports nothing to pop, going back closes the activity instead.
        if (isEmpty()) {
            finish();
            return;
        }
        // The pop runs immediately, so findFragmentById on the next line returns the screen below,
        // not the one leaving.
        mFragmentManager.popBackStackImmediate();
        Fragment top = mFragmentManager.findFragmentById(R.id.main_fragment_container);
        // The args reach the screen below only when it is a FragmentExt3. Other screens get
        // nothing, and the args are dropped.
        if (args != null && top instanceof FragmentExt3) {
            ((FragmentExt3) top).OnUpdateUI(args);
        }
    }

    @Override
    public void onShowProgress(boolean show) {
        // The progress view is shown or hidden for the whole activity, whichever screen asks.
        setVisibility(R.id.main_progress, show);
    }

    @Override
    public void onRestoreFragment(int fragmentId, Bundle args) {
    }

    @Override
    public void onPauseFragment(int fragmentId) {
    }

    /**
     * The current screen may keep the back press (FragmentExt3.onBackPressed returns false). With
     * the bottom menu shown, back from a section's own screen shows Home, and back on Home leaves.
     */
    @Override
    public void onBackPressed() {
        Fragment top = mFragmentManager.findFragmentById(R.id.main_fragment_container);
        // A FragmentExt3 returning false keeps the press. Any other fragment lets it through.
        if (top instanceof FragmentExt3 && !((FragmentExt3) top).onBackPressed()) {
            return;
        }
        // Example: with the menu visible and isEmpty true on the news list (id 2), back opens Home
        // as root instead of leaving. On Home (id 0), or with the menu hidden for a visitor, the
        // press goes to super.
        if (isEmpty() && mCurrentFragment != 0 && findViewById(R.id.main_bottom_menu).getVisibility() == View.VISIBLE) {
            onMenuItemClicked(MenuItem.HOME);
            return;
        }
        super.onBackPressed();
    }
}

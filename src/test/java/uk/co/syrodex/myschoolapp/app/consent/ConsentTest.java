/*
 * Robolectric tests of the consent screens. signedInMain logs in and builds a MainActivity, and
 * the helpers read the tab names and each tab's RecyclerView page to check the consent list.
 * answer opens an item's detail screen, picks a child in the list dialog and enters a PIN in the
 * second dialog. Results are checked on screen and through serverStatus, which asks the API for
 * the stored status of one child on one consent. signedInMain and screen are public so
 * MessagesTest reuses the same signed-in setup, and waitFor polls until loaded data shows.
 */
package uk.co.syrodex.myschoolapp.app.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.syrodex.myschoolapp.app.AppHost.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.syrodex.myschoolapp.app.AppHost;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.MainActivity;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /** The demo parent signed in to Oakfield (through the account flow's view model), in MainActivity. */
    public static MainActivity signedInMain() throws Exception {
        AppHost.start();
        // Removing user_id first means the wait below can only pass once this login has stored a
        // new id.
        new DaoConfig().deleteVal("user_id", MSAApplication.getInstance().getDb());
        new ApiViewModel().loginUser("1", "parent@example.com", "Oak2024a");
        waitFor(() -> new DaoConfig().getValInt("user_id", MSAApplication.getInstance().getDb()) != null);
        // The school fetched from the API becomes the "ui" extra that MainActivity is built with.
        School school = (School) MSAApplication.getInstance().getApi().getSchoolInfo("1").mData;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ui", school);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    public static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    /**
     * Returns the child fragment whose CONSENT_CATEGORY argument names the category and whose view
     * exists; that view is the RecyclerView itself. Returns null while no such page has a view
     * yet.
     */
    private static RecyclerView page(MainActivity main, String category) {
        for (Fragment f : screen(main).getChildFragmentManager().getFragments()) {
            ConsentCategory c = f.getArguments().getParcelable(ConsentListContentFragment.CONSENT_CATEGORY);
            if (f.getView() != null && c.category_name.equals(category)) return (RecyclerView) f.getView();
        }
        return null;
    }

    private static List<String> titles(MainActivity main, String category) {
        List<String> out = new ArrayList<>();
        // Returns an empty list while some other fragment is in the container or the page is
        // missing, so waitFor callers keep polling instead of failing.
        RecyclerView list = screen(main) instanceof ConsentListFragment ? page(main, category) : null;
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            out.add(((ConsentAdapter) list.getAdapter()).getConsent(i).consent_title);
        }
        return out;
    }

    private static List<String> tabs(MainActivity main) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        // A missing TabLayout also gives an empty list.
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    /**
     * name must be a current tab: indexOf gives -1 otherwise, getTabAt(-1) returns null and
     * select() then throws.
     */
    private static void selectTab(MainActivity main, String name) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tabs(main).indexOf(name)).select();
    }

    /** Taps the one item on the tab and answers it for child (0 Oliver, 1 Amelia) with the PIN. */
    private static ConsentDetailFragment answer(MainActivity main, String tab, int child, String pin) throws Exception {
        // Opening the consent menu first makes each call start from the list, even when another
        // consent screen is showing.
        main.onMenuItemClicked(uk.co.syrodex.myschoolapp.app.menu.MenuItem.CONSENT);
        waitFor(() -> tabs(main).contains(tab));
        selectTab(main, tab);
        waitFor(() -> titles(main, tab).size() == 1);
        RecyclerView list = page(main, tab);
        // The RecyclerView has no child views until it is measured and laid out; 480 by 800 makes
        // room for the single row, so getChildAt(0) exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        waitFor(() -> screen(main) instanceof ConsentDetailFragment);
        ConsentDetailFragment detail = (ConsentDetailFragment) screen(main);
        View agree = detail.getView().findViewById(R.id.consent_detail_agree);
        assertFalse(agree.isEnabled()); // no child chosen yet

        detail.getView().findViewById(R.id.consent_detail_child_name).performClick();
        // The child picker is a list dialog; position 1 must be Amelia, matching the child indexes
        // this helper documents.
        ListView children = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Amelia", children.getAdapter().getItem(1));
        children.performItemClick(null, child, 0);
        agree.performClick();
        AlertDialog pinDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) pinDialog.findViewById(R.id.dlg_edit)).setText(pin);
        pinDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the PIN dialog's button before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /**
     * Walks every consent item the API returns for the fixed arguments 1, 1 and "en". It returns
     * the status of the child with childId on the consent with consentId, or null when that pair
     * has no entry.
     */
    private static String serverStatus(int consentId, int childId) {
        @SuppressWarnings("unchecked")
        List<ConsentItem> items = (List<ConsentItem>) MSAApplication.getInstance().getApi().consentItems(1, 1, "en").mData;
        for (ConsentItem item : items) {
            for (ConsentChild c : item.consent_children) {
                if (item.consent_id == consentId && c.child.id == childId) return c.status;
            }
        }
        return null;
    }

    @Test
    public void listShowsATabPerCategoryWithItsItemsOnce() throws Exception {
        MainActivity main = signedInMain();
        main.showFragment(16, false, null, true);
        waitFor(() -> tabs(main).size() == 5);
        // All first, then the year groups, then the other categories
        assertEquals(Arrays.asList("All", "Year 3", "Trips", "Whole school", "Clubs"), tabs(main));
        // Each row matches the tab order asserted above. All holds all three items, Year 3 and
        // Trips both hold the museum trip, and the last two tabs hold one item each.
        String[][] items = {
                {"Year 3 museum trip", "Photographs on the school website", "After school swimming club"},
                {"Year 3 museum trip"}, {"Year 3 museum trip"}, {"Photographs on the school website"},
                {"After school swimming club"}};
        for (int i = 0; i < items.length; i++) {
            String tab = tabs(main).get(i);
            selectTab(main, tab);
            List<String> expected = Arrays.asList(items[i]);
            // tab and expected are new locals on each pass, so the waitFor lambda can capture
            // them.
            waitFor(() -> titles(main, tab).equals(expected));
        }
    }

    @Test
    public void aLaterLoadWithoutACategoryShowsTheSelectedTabsOwnItems() throws Exception {
        MainActivity main = signedInMain();
        main.showFragment(16, false, null, true);
        waitFor(() -> tabs(main).size() == 5);
        selectTab(main, "Year 3");
        waitFor(() -> titles(main, "Year 3").size() == 1);

        // the Year 3 trip is withdrawn: the next load has no Year 3 tab
        AccountViewModel model = new ViewModelProvider(main).get(AccountViewModel.class);
        // Copies are edited rather than the live value, and a new ConsentData is then set so
        // observers get a changed value.
        Map<ConsentCategory, List<ConsentItem>> map = new HashMap<>(model.getConsentData().getValue().getMap());
        List<ConsentCategory> groups = new ArrayList<>(model.getConsentData().getValue().getGroups());
        // Index 1 of the groups is the Year 3 category, as the tab list asserted below confirms;
        // remove returns it, so the same key also leaves the map.
        map.remove(groups.remove(1));
        model.getConsentData().setValue(new ConsentData(map, groups));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("All", "Trips", "Whole school", "Clubs"), tabs(main));
        Fragment shown = null;
        for (Fragment f : screen(main).getChildFragmentManager().getFragments()) {
            // Only the page the ViewPager shows has its menu visible, so this finds the page on
            // screen.
            if (f.isMenuVisible()) shown = f;
        }
        ConsentCategory category = shown.getArguments().getParcelable(ConsentListContentFragment.CONSENT_CATEGORY);
        // The page on screen must carry the category of the tab at the pager's current position,
        // not the removed Year 3 one.
        assertEquals(tabs(main).get(((ViewPager) main.findViewById(R.id.pager)).getCurrentItem()), category.category_name);
    }

    @Test
    public void grantingWithTheRightPinChangesTheStateOnTheServerAndOnScreen() throws Exception {
        MainActivity main = signedInMain();
        // Child 1 is Amelia. On the server, this answer appears as consent 603 for child id 2,
        // checked below.
        answer(main, "Clubs", 1, "Oak2024a");

        // back on the list, reloaded from the server, on the tab the item was opened from
        waitFor(() -> titles(main, "Clubs").size() == 1
                && ((ConsentAdapter) page(main, "Clubs").getAdapter()).getConsent(0).consent_granted == 1);
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals("Clubs", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // The status comes from a new API read, not from the screen.
        assertEquals("granted", serverStatus(603, 2));
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        MainActivity main = signedInMain();
        ConsentDetailFragment detail = answer(main, "Year 3", 0, "wrong");

        // The refusal text is read from the newest dialog.
        assertEquals("The password you entered is incorrect, please try again.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // An identity check: the same detail fragment is still shown after the wrong PIN.
        assertTrue(screen(main) == detail);
        // Consent 601 has no status entry for child id 1, so the refused answer was not recorded.
        assertNull(serverStatus(601, 1));
    }
}

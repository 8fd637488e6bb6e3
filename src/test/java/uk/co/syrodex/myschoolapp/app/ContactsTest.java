/*
 * Tests the contacts, staff, feedback and useful links screens of MainActivity. The static helpers
 * build a launch intent: they clear the stored school and user ids, write them back only for a
 * signed-in user, fetch the school from the API and pass it as the "ui" extra together with the
 * screen id and its bundle. Tests then wait on views, tap rows or buttons, and read the next
 * started activity through AppHost to check call, email chooser and web targets. Further tests
 * cover the map page surviving back navigation, staff rows surviving saved state that has gone
 * through a parcel, a visitor's school without the inspectorate flag, and a tap made while a list
 * refreshes.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import uk.co.syrodex.myschoolapp.app.contacts.SchoolContacts;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.ui.WebviewActivity;
import uk.co.syrodex.myschoolapp.app.ui.WebviewFragment;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;

/**
 * Contacts, the visitor's contacts and useful links against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** MainActivity on screen id with args, for the demo parent (or a visitor: no stored school). */
    static MainActivity open(String schoolId, boolean signedIn, int id, Bundle args) throws Exception {
        // Builds and sets up the activity from the prepared intent, so the screen asked for is
        // shown straight away.
        return Robolectric.buildActivity(MainActivity.class, intent(schoolId, signedIn, id, args)).setup().get();
    }

    /** The intent of open(), after the same set-up. */
    static Intent intent(String schoolId, boolean signedIn, int id, Bundle args) throws Exception {
        // The intent does all the set-up itself, so a test can later build another activity from
        // it, as the saved-state test does with a.getIntent().
        AppHost.start();
        DaoConfig config = new DaoConfig();
        android.database.sqlite.SQLiteDatabase db = MSAApplication.getInstance().getDb();
        for (String key : new String[]{"school_id", "user_id"})
            config.deleteVal(key, db);
        if (signedIn) {
            config.putValI("school_id", Integer.parseInt(schoolId), db);
            config.putValI("user_id", 1, db);
        }
        School school = (School) MSAApplication.getInstance().getApi().getSchoolInfo(schoolId).mData;
        // For a visitor the flag is cleared on the passed school. The visitor test then expects
        // the inspectorate and governor rows to be hidden.
        if (!signedIn) school.inspectorate_visible = null;
        // args may be null; the tests pass null when the screen needs no bundle.
        return new Intent(MSAApplication.getInstance(), MainActivity.class).putExtra("ui", school)
                .putExtra("show_fragment", id).putExtra("show_fragment_bundle", args);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // idleFor advances the looper clock by 20 ms, so delayed posts run as well, and the
            // sleep gives background threads time. With up to 500 rounds this waits about 15 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns null rather than failing when the view is absent, so a waitFor can poll before
        // the screen exists.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    static int rows(Activity a, int id) {
        View list = a.findViewById(id);
        // -1 means the list is absent, as distinct from 0 for an empty list. getChildCount counts
        // laid-out rows, not adapter items.
        return list == null ? -1 : ((RecyclerView) list).getChildCount();
    }

    /** Taps row i of the list with id, once the list shows n rows. */
    static void tapRow(Activity a, int id, int n, int i) throws InterruptedException {
        // Waits for exactly n rows, so child i exists before it is tapped.
        waitFor(() -> rows(a, id) == n);
        ((RecyclerView) a.findViewById(id)).getChildAt(i).performClick();
    }

    static Intent next() throws InterruptedException {
        return AppHost.nextStartedActivity(5000);
    }

    static String emailTo(Intent chooser) {
        // Emails go through a chooser whose wrapped intent carries the addresses. The first
        // address is returned.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    @Test
    public void contactsShowTheSchoolAndCallAfterPermissionAndEmail() throws Exception {
        Bundle args = new Bundle();
        // With show_register_button set, the options menu gains a Register item at Menu.FIRST,
        // which is checked below.
        args.putBoolean("show_register_button", true);
        MainActivity a = open("1", true, 22, args);
        waitFor(() -> "01865 000100".equals(text(a, R.id.contacts_phone)));
        assertEquals("office@oakfield.example", text(a, R.id.contacts_email));
        // The address arrives after the phone number, so it needs its own wait.
        waitFor(() -> text(a, R.id.contacts_address) != null);
        assertTrue(text(a, R.id.contacts_address).startsWith("Oakfield Primary School\n1 Church Lane\nOakfield"));
        // Two pager dots stand for two map pages, which the next test uses to switch to the second
        // phone number.
        assertEquals(2, ((android.view.ViewGroup) a.findViewById(R.id.contacts_maps_pager_dot_layout)).getChildCount());
        Menu menu = shadowOf(a).getOptionsMenu();
        assertEquals("Register", menu.findItem(Menu.FIRST).getTitle().toString());

        // no permission yet: the call waits for the user's answer
        a.findViewById(R.id.contacts_phone_layout).performClick();
        // Without CALL_PHONE, tapping the phone only records a permission request.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity. Taking it here means
        // the next next() returns the call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next().getAction());
        shadowOf(MSAApplication.getInstance()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The answer is delivered by hand after the grant, and only then is the call started.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The tel: URI carries the number as displayed, space included.
        assertEquals("tel:01865 000100", call.getDataString());

        a.findViewById(R.id.contacts_email_layout).performClick();
        assertEquals("office@oakfield.example", emailTo(next()));
    }

    @Test
    public void theSecondMapsNumberStaysAfterTheStaffListAndBack() throws Exception {
        MainActivity a = open("1", true, 22, null);
        // A click listener on the staff row signals that the contacts have loaded.
        waitFor(() -> a.findViewById(R.id.contacts_staff_layout).hasOnClickListeners());
        ((ViewPager) a.findViewById(R.id.contacts_google_map_pager)).setCurrentItem(1);
        // Switching to map page 1 changes the phone shown to that page's number.
        assertEquals("01865 000101", text(a, R.id.contacts_phone));
        a.findViewById(R.id.contacts_staff_layout).performClick();
        waitFor(() -> rows(a, R.id.contacts_staff_list) == 3);

        // back on contacts, which load again
        SchoolContacts before = new ViewModelProvider(a).get(AccountViewModel.class).getSchoolContacts().getValue();
        a.onBackPressed();
        waitFor(() -> {
            SchoolContacts now = new ViewModelProvider(a).get(AccountViewModel.class).getSchoolContacts().getValue();
            return now != null && now != before;
        });
        // Idling lets the reloaded data bind, so the checks below see the pager page and number
        // after the reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.contacts_google_map_pager)).getCurrentItem());
        assertEquals("01865 000101", text(a, R.id.contacts_phone));
    }

    @Test
    public void staffListThenAPersonsDetailAndEmail() throws Exception {
        MainActivity a = open("1", true, 22, null);
        waitFor(() -> a.findViewById(R.id.contacts_staff_layout).hasOnClickListeners());
        a.findViewById(R.id.contacts_staff_layout).performClick();
        // Taps the second of the three staff rows.
        tapRow(a, R.id.contacts_staff_list, 3, 1);
        waitFor(() -> "Mr James Wood".equals(text(a, R.id.contacts_staff_detail_name)));
        assertEquals("Year 3 teacher", text(a, R.id.contacts_staff_detail_position));
        a.findViewById(R.id.contacts_staff_detail_email).performClick();
        assertEquals("j.wood@oakfield.example", emailTo(next()));
    }

    @Test
    public void theStaffListComesBackAfterTheAppWasClosedInTheBackground() throws Exception {
        MainActivity a = open("1", true, 22, null);
        waitFor(() -> a.findViewById(R.id.contacts_staff_layout).hasOnClickListeners());
        a.findViewById(R.id.contacts_staff_layout).performClick();
        waitFor(() -> rows(a, R.id.contacts_staff_list) == 3);

        // the saved state goes through a parcel, as when the process is ended
        Bundle saved = new Bundle();
        // The saved bundle is written to a parcel and read back, so only state that survives
        // parcelling reaches the new activity, as after the process is ended. setDataPosition(0)
        // is needed to read from the start.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The new activity uses the same intent plus the restored bundle, and has to show the
        // three staff rows again.
        MainActivity b = Robolectric.buildActivity(MainActivity.class, a.getIntent()).setup(restored).get();
        waitFor(() -> rows(b, R.id.contacts_staff_list) == 3);
    }

    @Test
    public void feedbackEmailsTheGovernorsAndOpensTheInspectorateReport() throws Exception {
        MainActivity a = open("1", true, 22, null);
        waitFor(() -> "01865 000100".equals(text(a, R.id.contacts_phone)));
        a.findViewById(R.id.contacts_feedback_layout).performClick();
        // The inspectorate button's label shows that the feedback screen has loaded.
        waitFor(() -> "Ofsted".equals(text(a, R.id.contacts_feedback_inspectorate_button)));
        a.findViewById(R.id.contact_feedback_contact_governor).performClick();
        assertEquals("governors@oakfield.example", emailTo(next()));
        // the inspectorate's report opens in the main screen's web view (39)
        a.findViewById(R.id.contacts_feedback_inspectorate_button).performClick();
        // The report opens in a WebviewFragment inside the main container, not in a new activity,
        // and its link is in the fragment's arguments.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof WebviewFragment);
        assertEquals("https://reports.ofsted.example/oakfield", a.getSupportFragmentManager()
                .findFragmentById(R.id.main_fragment_container).getArguments().getString("webview_url"));
    }

    @Test
    public void visitorSeesTheChosenSchoolsContactsAndFeedbackWithoutInspectorateFlag() throws Exception {
        // nothing stored for a visitor, and a school whose inspectorate_visible is unset
        MainActivity a = open("2", false, 22, null);
        waitFor(() -> "01865 000200".equals(text(a, R.id.contacts_phone)));
        // School 2 has its Facebook row hidden.
        assertEquals(View.GONE, a.findViewById(R.id.contacts_facebook).getVisibility());
        a.findViewById(R.id.contacts_feedback_layout).performClick();
        waitFor(() -> a.findViewById(R.id.contact_feedback_contact_school) != null);
        // Both rows stay hidden for this visitor, while the contact school button still works.
        assertEquals(View.GONE, a.findViewById(R.id.contacts_feedback_inspectorate).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.contact_feedback_contact_governor).getVisibility());
        a.findViewById(R.id.contact_feedback_contact_school).performClick();
        assertEquals("office@riverside.example", emailTo(next()));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void usefulLinksOfATypeOpenTheWebsiteElseWriteAnEmail() throws Exception {
        Bundle args = new Bundle();
        args.putString("fragment_type", "fragment_type_useful_links");
        MainActivity a = open("1", true, 33, args);
        // Row 0 is a link to a website, so it starts WebviewActivity with its link. Row 2 has an
        // email address instead, so it starts the email chooser.
        tapRow(a, R.id.useful_links_list, 3, 0);
        assertEquals("Useful Links", a.getTitle().toString());
        Intent web = next();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://oakfield.example/menu", web.getStringExtra("webview_url"));
        View row = ((RecyclerView) a.findViewById(R.id.useful_links_list)).getChildAt(2);
        assertEquals("Parent support adviser", ((TextView) row.findViewById(R.id.item_useful_link_title)).getText().toString());
        row.performClick();
        assertEquals("support@oakfield.example", emailTo(next()));
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void usefulLinkTappedWhileTheListRefreshesOpensNothing() throws Exception {
        Bundle args = new Bundle();
        args.putString("fragment_type", "fragment_type_useful_links");
        MainActivity a = open("1", true, 33, args);
        waitFor(() -> rows(a, R.id.useful_links_list) == 3);
        RecyclerView list = a.findViewById(R.id.useful_links_list);
        // the rows have no adapter position until the refreshed list is laid out
        list.getAdapter().notifyDataSetChanged();
        list.getChildAt(2).performClick();
        // The tap made before relayout starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

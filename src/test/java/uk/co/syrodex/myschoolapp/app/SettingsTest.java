/*
 * Tests the settings and absence screens of a MainActivity built after a real API login. Before
 * each test, signIn resets the server data and clears the stored user id. It then logs in through
 * ApiViewModel, polls until the local database holds the new id, and starts MainActivity with
 * school 1's info as its ui extra. Each test opens screens with show(id), fills fields with type,
 * answers PIN prompts with answer and reads the reply dialog with dialogAfter. It then checks the
 * result both on screen and in the server's or the database's state, through api() and db().
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.syrodex.myschoolapp.app.AppHost.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.home.HomeFragment;
import uk.co.syrodex.myschoolapp.app.localization.Language;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.menu.MenuItem;
import uk.co.syrodex.myschoolapp.app.models.PushGroups;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;
import uk.co.syrodex.myschoolapp.app.models.User;
import uk.co.syrodex.myschoolapp.app.viewmodels.AccountViewModel;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

/**
 * Settings (details, logout, language, notification groups) and absence reporting, signed in as
 * the demo parent, against the stand-in school server.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The demo parent's PIN, typed into each PIN prompt and used for direct API logins.
     */
    private static final String PIN = "Oak2024a";
    /**
     * Built fresh before each test; every helper reads its views from it.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // these tests change the demo parent on the server: each starts from the server's files
        AppHost.startWithFreshData();
        // Removing user_id first means the waitFor below can only see the id written by this
        // login, not one left by an earlier test.
        new DaoConfig().deleteVal("user_id", db());
        new ApiViewModel().loginUser("1", "parent@example.com", PIN);
        // loginUser finishes asynchronously, so polling the stored user id is how the test knows
        // the login has been saved.
        waitFor(() -> new DaoConfig().getValInt("user_id", db()) != null);
        // The school's info goes in as the ui extra, so MainActivity starts for that school.
        School school = (School) api().getSchoolInfo("1").mData;
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ui", school)).setup().get();
    }

    @AfterClass
    public static void leaveFreshData() {
        SchoolServer.stop();
    }

    @Test
    public void updateDetailsNeedsEveryFieldThenThePin() throws Exception {
        show(14);
        type(R.id.settings_user_tel, "");
        main.findViewById(R.id.settings_update_details).performClick();
        // An empty phone field is refused before any PIN prompt, so the latest dialog is already
        // the error.
        assertEquals("Please fill out all fields", dialogMessage(ShadowDialog.getLatestDialog()));

        type(R.id.settings_user_tel, "07700 111222");
        type(R.id.settings_user_name, "Sally");
        main.findViewById(R.id.settings_update_details).performClick();
        // Details are saved only after the PIN prompt is answered. A fresh login then confirms
        // that the server stored them, and the local config holds the new forename.
        assertEquals("Your details have been updated succesfully", dialogAfter(() -> answer(PIN)));
        User user = (User) api().login("1", null, "parent@example.com", null, PIN, false, null).mData;
        assertEquals("Sally", user.forename);
        assertEquals("07700 111222", user.contact_number);
        assertEquals("Sally", new DaoConfig().getValS("forename", db()));

        // refused by the server: its message shows, and the stored details stay
        type(R.id.settings_user_email, "maya.reid@example");
        main.findViewById(R.id.settings_update_details).performClick();
        assertEquals("Please enter a valid email address", dialogAfter(() -> answer(PIN)));
        // The email stored at sign-in must be unchanged after the refusal.
        assertEquals("parent@example.com", new DaoConfig().getValS("email", db()));
    }

    @Test
    public void logoutClearsTheCredentialsAndOpensLogin() throws Exception {
        show(14);
        main.findViewById(R.id.settings_logout).performClick();
        Intent login = AppHost.nextStartedActivity(5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Tests the single flag bit, so that other flags set on the Intent do not matter.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Both the stored user id and the stored pin must be gone after logout.
        assertNull(new DaoConfig().getValInt("user_id", db()));
        assertNull(new DaoConfig().getValS("pin", db()));
    }

    @Test
    public void forgottenPinIsEmailedAndARemovedAccountCannotSignIn() throws Exception {
        show(14);
        // Only the start of the reply text is checked.
        assertTrue(dialogAfter(() -> main.findViewById(R.id.settings_forgotten_pin).performClick())
                .startsWith("A Password reset link will be emailed to you."));

        main.findViewById(R.id.settings_remove_account).performClick();
        // button1 is the dialog's positive button, which confirms the removal.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Intent login = AppHost.nextStartedActivity(5000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(new DaoConfig().getValS("pin", db()));
        // A login with the old PIN must now fail on the server.
        assertFalse(api().login("1", null, "parent@example.com", null, PIN, false, null).getStatus());
    }

    @Test
    public void changeLanguageToTheSecondChangesTheTexts() throws Exception {
        // the translations of every language, as the start screen loads them
        AppDefinition.getInstance().setTranslations((List<Translation>) api().getTranslations().mData);
        // The finally block restores English both in AppDefinition and in the stored lang value,
        // so that the language change does not carry into other tests.
        try {
            show(14);
            show(35);
            RecyclerView list = main.findViewById(R.id.settings_language_list);
            assertEquals(2, list.getAdapter().getItemCount());
            // Tapping the second row stores its language code; showing the screen again then
            // renders its texts in that language.
            list.getChildAt(1).performClick();
            idle();
            assertEquals("tr", new DaoConfig().getValS("lang", db()));
            show(14);
            assertEquals("Çıkış yap", ((TextView) main.findViewById(R.id.settings_logout)).getText().toString());
            assertEquals("Geçerli dil:: Turkish", ((TextView) main.findViewById(R.id.settings_current_language)).getText().toString());
        } finally {
            AppDefinition.getInstance().setLanguage(new Language("English", "en"));
            new DaoConfig().putValS("lang", "en", db());
        }
    }

    @Test
    public void notificationGroupsSavedReachTheServerAndAPrivateGroupNeedsItsPassword() throws Exception {
        show(20);
        RecyclerView list = main.findViewById(R.id.notification_group_list);
        // Rows are bound asynchronously, so the test waits for all four before touching one.
        waitFor(() -> list.getChildCount() == 4);
        // Governors is private: a wrong password is refused and nothing is saved
        touch(((ViewGroup) list.getChildAt(3)).findViewById(R.id.notifgroup_select));
        answer("Gov2024");
        assertEquals("Incorrect password", dialogMessage(ShadowDialog.getLatestDialog()));
        // Still three memberships on the server means the refused join saved nothing.
        assertEquals(3, memberships());
        // PTA is left
        assertEquals("Group Memberships successfully saved",
                dialogAfter(() -> touch(((ViewGroup) list.getChildAt(2)).findViewById(R.id.notifgroup_select))));
        // Leaving one group drops the server's count from three to two.
        assertEquals(2, memberships());
    }

    @Test
    public void aGroupWithoutAPrivateFlagIsListedAsOpen() throws Exception {
        show(20);
        RecyclerView list = main.findViewById(R.id.notification_group_list);
        waitFor(() -> list.getChildCount() == 4);
        // The group is built without setting any private flag, to check the default display.
        PushGroups choir = new PushGroups();
        choir.group_id = "9";
        choir.group_name = "Choir";
        choir.group_member = false;
        Fragment screen = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        // The ViewModel is scoped to the displayed fragment, so the list set here replaces the
        // server's list and the adapter rebinds with one row.
        new ViewModelProvider(screen).get(AccountViewModel.class).getPushGroups().setValue(List.of(choir));
        waitFor(() -> list.getChildCount() == 1);
        // An open group's private marker is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.notifgroup_private).getVisibility());
    }

    @Test
    public void absenceReportNeedsItsFieldsThenThePinAndReachesTheServer() throws Exception {
        main.onMenuItemClicked(MenuItem.ABSENCE);
        idle();
        type(R.id.absence_first_name, "Ava");
        type(R.id.absence_surname, "Jones");
        type(R.id.absence_year_group, "Year 3");
        // Every field but the class is filled, so the first submit fails only for the class. The
        // picker's month index counts from zero, so the field shows the next month number.
        pick(R.id.absence_first_date, "FirstDatePickerFragment", 2027, 2, 8);
        pick(R.id.absence_expected_return, "ReturnDatePickerFragment", 2027, 2, 10);
        assertEquals("08/03/2027", ((TextView) main.findViewById(R.id.absence_first_date)).getText().toString());
        main.findViewById(R.id.absence_submit).performClick();
        assertEquals("Please fill out all fields", dialogMessage(ShadowDialog.getLatestDialog()));

        type(R.id.absence_class, "3B");
        // the picker opens again on the date picked
        main.findViewById(R.id.absence_first_date).performClick();
        idle();
        DatePickerDialog again = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag("FirstDatePickerFragment");
        assertEquals(8, again.getSelectedDay().getDay());
        // Dismissed without a new choice, so the date stays as it was picked.
        again.dismiss();
        idle();
        main.findViewById(R.id.absence_submit).performClick();
        // The reply repeats the school, the child's name and the first date, which shows that the
        // report reached the server.
        assertEquals("Thank you. Oakfield Primary School has received the absence notification for Ava Jones from 08/03/2027.",
                dialogAfter(() -> answer(PIN)));

        // OK leaves the form, a section opened from the menu, for Home
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        // The activity must stay open, and Home must replace the form in the fragment container.
        assertFalse(main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container) instanceof HomeFragment);
    }

    @Test
    public void addedSchoolIsListedToSwitchToAndRemoved() throws Exception {
        show(14);
        main.findViewById(R.id.settings_add_school).performClick();
        // Robolectric records started activities instead of launching them, so the test builds the
        // picker itself from the captured Intent.
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), add.getComponent().getClassName());
        LoginActivity pick = Robolectric.buildActivity(LoginActivity.class, add).setup().get();
        ListView schools = pick.findViewById(R.id.school_list);
        // Two schools are listed; choosing the second one finishes the picker with a result.
        waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 2);
        pick.chooseSchool((SchoolBrief) schools.getAdapter().getItem(1));
        waitFor(pick::isFinishing);
        assertEquals("School added successfully",
                dialogAfter(() -> shadowOf(main).receiveResult(add, Activity.RESULT_OK, shadowOf(pick).getResultIntent())));

        show(34);
        RecyclerView list = main.findViewById(R.id.settings_change_school_list);
        waitFor(() -> list.getChildCount() == 2);
        // switching signs in to Riverside with the stored credentials
        list.getChildAt(1).findViewById(R.id.school_change_item_text).performClick();
        Intent change = shadowOf(main).getNextStartedActivity();
        // Building LoginActivity from the change Intent runs the sign-in, and the splash Intent it
        // leads to carries the chosen school.
        Robolectric.buildActivity(LoginActivity.class, change).setup();
        Intent splash = AppHost.nextStartedActivity(5000);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("Riverside Academy", ((School) splash.getParcelableExtra(SplashActivity.ARG_SCHOOL_UI)).school_name);

        // removed on the server, the list keeps the user's other school
        list.getChildAt(1).findViewById(R.id.school_change_item_delete).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Oakfield Primary School", ((TextView) list.getChildAt(0).findViewById(R.id.school_change_item_text)).getText().toString());
        // The server's user is left with exactly one school.
        assertEquals(1, ((User) api().login("1", null, "parent@example.com", null, PIN, false, null).mData).schools.length);
    }

    @Test
    public void deleteTappedWhileTheSchoolListRefreshesRemovesNoOtherSchool() throws Exception {
        // Joins the parent to school 2 on the server and stores it locally, so the change list has
        // two rows without going through the add flow.
        api().login("2", null, "parent@example.com", null, PIN, false, null);
        MSA2Database.get(RuntimeEnvironment.getApplication()).msa2Store().insertSchoolEntity(new SchoolEntity(2, "Riverside Academy"));
        show(34);
        RecyclerView list = main.findViewById(R.id.settings_change_school_list);
        waitFor(() -> list.getChildCount() == 2);
        // tapped before the refreshed rows are laid out: no school is removed
        list.getAdapter().notifyDataSetChanged();
        // This first tap lands while the rows are being rebound. The test then waits until the row
        // is bound at position 1 again before tapping delete for real.
        list.getChildAt(1).findViewById(R.id.school_change_item_delete).performClick();
        waitFor(() -> list.getChildAdapterPosition(list.getChildAt(1)) == 1);
        list.getChildAt(1).findViewById(R.id.school_change_item_delete).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Oakfield Primary School", ((TextView) list.getChildAt(0).findViewById(R.id.school_change_item_text)).getText().toString());
        // One school left on the server means the first tap removed nothing.
        assertEquals(1, ((User) api().login("1", null, "parent@example.com", null, PIN, false, null).mData).schools.length);
    }

    /**
     * Counts the groups the server marks as joined, read through the API rather than from the
     * screen.
     */
    private int memberships() {
        int n = 0;
        for (PushGroups g : (List<PushGroups>) api().getPushGroups("1", "1", false).mData)
            if (g.group_member) n++;
        return n;
    }

    /**
     * Opens the field's picker by its fragment tag and sets the day as a user's choice would. It
     * then fires the listener that writes the date back to the form, and dismisses the picker. The
     * idle calls run the fragment transactions before and after.
     */
    private void pick(int field, String tag, int year, int month, int day) {
        main.findViewById(field).performClick();
        idle();
        DatePickerDialog dpd = (DatePickerDialog) main.getSupportFragmentManager().findFragmentByTag(tag);
        dpd.onDayOfMonthSelected(year, month, day);
        dpd.notifyOnDateListener();
        dpd.dismiss();
        idle();
    }

    /**
     * Shows a fragment by id in main and runs the pending transactions, so its views can be found
     * right after.
     */
    private void show(int id) {
        main.showFragment(id, false, null, false);
        idle();
    }

    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    private static void touch(View view) {
        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP is sent, at (0,0), with both event times set to now; no ACTION_DOWN
        // comes before it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
    }

    /** Types into the latest dialog's text field and presses its positive button. */
    private static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fills the first EditText found depth-first in the dialog's view tree.
        editText(dialog.getWindow().getDecorView()).setText(text);
        View ok = dialog.findViewById(android.R.id.button1);
        ok.performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree has none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /** The message of the dialog that the action leads to (the reply may come back within it). */
    private static String dialogAfter(Runnable action) throws InterruptedException {
        // The dialog open before the action is remembered, so the wait ends only once a different
        // dialog has become the latest.
        Dialog before = ShadowDialog.getLatestDialog();
        action.run();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return dialogMessage(ShadowDialog.getLatestDialog());
    }

    private static String dialogMessage(Dialog dialog) {
        // Reads android.R.id.message, the standard message view of alert dialogs.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static MSAApi api() {
        return MSAApplication.getInstance().getApi();
    }

    private static android.database.sqlite.SQLiteDatabase db() {
        return MSAApplication.getInstance().getDb();
    }

    private static void idle() {
        // Runs the main-looper tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

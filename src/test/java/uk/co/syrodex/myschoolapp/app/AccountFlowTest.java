/*
 * Drives the sign-in, registration, forgotten-PIN and postcode screens under Robolectric against
 * the local school server that AppHost runs, checking which screen each flow opens next and what
 * it leaves in the DaoConfig store. setUp reloads the server's data, signs the app out and fetches
 * school 1, which schoolActivity passes into every SchoolActivity these tests build. Server
 * replies come back on other threads, so the tests poll: idle pumps the main looper, next waits
 * for the next started activity and checks its class, and waitForDialog waits for a new dialog.
 * Results between screens are handed over by hand with receiveResult.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import schoolserver.SchoolServer;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.register.TermsConditionsActivity;

/**
 * Choose a school, sign in, register, forgotten PIN and the server's demands (terms, new
 * password), through the screens against the stand-in school server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * School 1 as the server sends it, fetched again for each test because some tests change its
     * fields before building SchoolActivity.
     */
    private School school;

    @Before
    public void setUp() throws Exception {
        // the terms and new-password users change on the server: each test starts from its files
        AppHost.startWithFreshData();
        // the config store outlives a test (a static of the app): start signed out
        for (String key : new String[]{"school_id", "user_id", "email", "pin"})
            new DaoConfig().deleteVal(key, MSAApplication.getInstance().getDb());
        // Fetched only after the server restarts, so it matches the fresh data; the same api the
        // screens use gives the same School they would get.
        school = (School) MSAApplication.getInstance().getApi().getSchoolInfo("1").mData;
    }

    @AfterClass
    public static void leaveFreshData() {
        // Stops the server once this class's last test has run, so it does not keep running after
        // these tests.
        SchoolServer.stop();
    }

    @Test
    public void chooseSchoolOpensSchoolActivityWithItsData() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ListView list = login.findViewById(R.id.school_list);
        // The adapter is set only when the server's school list arrives, so this polls for up to
        // 250 rounds of a 20 ms sleep plus a looper idle.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) idle(20);
        // the build's group (10) holds two of the server's three schools
        assertEquals(2, list.getAdapter().getCount());
        // Position 0 is the first school listed, which the next assertions expect to be Oakfield.
        list.performItemClick(null, 0, 0);

        Intent next = next(SchoolActivity.class);
        assertEquals("Oakfield Primary School", ((SchoolBrief) next.getParcelableExtra("school")).school_name);
        // The "ui" extra carries the full School, whose three user types come from the server.
        assertEquals(3, ((School) next.getParcelableExtra("ui")).getUserTypes().size());
    }

    @Test
    public void signInStoresTheUserAndSchoolThenSplashOpensMain() throws Exception {
        SchoolActivity activity = signIn("parent@example.com", "Oak2024a");
        Intent splash = next(SplashActivity.class);
        // The sign-in screen finishes itself once it has opened the splash screen.
        assertTrue(activity.isFinishing());

        DaoConfig config = new DaoConfig();
        android.database.sqlite.SQLiteDatabase db = MSAApplication.getInstance().getDb();
        // Each key below is written by the sign-in from the server's user and school replies;
        // school 1 and user 1 are the demo parent.
        assertEquals(Integer.valueOf(1), config.getValInt("school_id", db));
        assertEquals(Integer.valueOf(1), config.getValInt("user_id", db));
        assertEquals("Oak2024a", config.getValS("pin", db));
        assertEquals("Jones", config.getValS("surname", db));
        assertEquals("07700 900123", config.getValS("number", db));
        assertEquals(Integer.valueOf(0), config.getValInt("is_admin", db));
        // The colours are checked against the School fetched in setUp, so the test does not depend
        // on their values.
        assertEquals(Integer.valueOf(school.getPrimaryColor()), config.getValInt("primary_color", db));
        assertEquals(Integer.valueOf(school.getCalendarTextColor()), config.getValInt("calendar_primary_text_color", db));
        assertEquals("TERM DATES", config.getValS("hplink0_title", db));
        assertEquals("calendar-category", config.getValS("hplink1_target", db));
        assertEquals("Oakfield Primary School", activity.getDatabase().selectSchoolEntityById(1).schoolName);

        Robolectric.buildActivity(SplashActivity.class, splash).setup();
        // Advances the main looper's clock by 2.1 s, so anything the splash screen posted with a
        // delay up to that long runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent main = next(MainActivity.class);
        assertEquals(1, ((School) main.getParcelableExtra("ui")).school_id.intValue());
        // CLEAR_TASK means Back from Main cannot return to the splash or sign-in screens.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void signedInBeforeSignsInAgainWithTheStoredCredentials() throws Exception {
        storeCredentials();
        // With credentials already stored, LoginActivity moves straight to SchoolActivity, which
        // signs in by itself; the next calls only check that each screen follows.
        Robolectric.buildActivity(LoginActivity.class).setup();
        Robolectric.buildActivity(SchoolActivity.class, next(SchoolActivity.class)).setup();
        next(SplashActivity.class);
    }

    @Test
    public void aSchoolWithoutCalendarColoursSignsInAgainWithTheDefaultOnes() throws Exception {
        android.database.sqlite.SQLiteDatabase db = storeCredentials();
        new DaoConfig().deleteVal("calendar_primary_text_color", db);
        // With the stored colour gone and the school giving none, the sign-in must fall back to
        // white for calendar text.
        school.calendar_date_background_colour_RGB = null;
        school.calendar_date_text_colour_RGB = null;
        schoolActivity();
        next(SplashActivity.class);
        assertEquals(Integer.valueOf(Color.WHITE), new DaoConfig().getValInt("calendar_primary_text_color", db));
    }

    @Test
    public void visitorSeesContactsAndComesBackToRegister() throws Exception {
        SchoolActivity activity = schoolActivity();
        click(activity, R.id.btn_visitor);
        Intent main = next(MainActivity.class);
        // 22 is the fragment code Main receives for a visitor; the bundle asks that fragment to
        // show a register button.
        assertEquals(22, main.getIntExtra("show_fragment", 0));
        assertTrue(main.getBundleExtra("show_fragment_bundle").getBoolean("show_register_button"));
        // Returning RESULT_OK to SchoolActivity as if Main had closed must make the register
        // control visible.
        shadowOf(activity).receiveResult(main, Activity.RESULT_OK, null);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.register).getVisibility());
    }

    @Test
    public void wrongPinShowsTheServersMessage() throws Exception {
        signIn("parent@example.com", "Wrong123");
        waitForDialog();
        assertEquals("The email address or PIN is incorrect", dialogMessage());
        // A refused sign-in must store no user.
        assertNull(new DaoConfig().getValInt("user_id", MSAApplication.getInstance().getDb()));

        signIn("unverified@example.com", "Verify2024");
        waitForDialog();
        assertEquals("Please verify your email address using the link we sent to unverified@example.com", dialogMessage());
    }

    @Test
    public void registerRefusesAnEmptyFieldThenRegistersWithAllFields() throws Exception {
        SchoolActivity activity = schoolActivity();
        click(activity, R.id.btn_register);
        click(activity, R.id.enter_register);
        // Read without waiting for a server reply; the empty-field check shows the translated
        // fill-all-fields message.
        assertEquals(AppDefinition.getInstance().getCurrentTranslation().getFillAllFields(), dialogMessage());

        // The nanosecond clock gives a new address on every run, so the server never finds it
        // already registered.
        String email = "new" + System.nanoTime() + "@example.com";
        type(activity, R.id.name, "Ann");
        type(activity, R.id.surname, "Lee");
        type(activity, R.id.email, email);
        type(activity, R.id.confirm_email, email);
        type(activity, R.id.number, "07700 900999");
        type(activity, R.id.pin_register, "Lee2024x");
        click(activity, R.id.enter_register);
        // the school's three user types: the second one
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        Intent terms = next(TermsConditionsActivity.class);
        // Built from the intent SchoolActivity started; both switches must be on before confirm
        // sets RESULT_OK.
        TermsConditionsActivity termsActivity = Robolectric.buildActivity(TermsConditionsActivity.class, terms).setup().get();
        ((Switch) termsActivity.findViewById(R.id.terms_switch_terms)).setChecked(true);
        ((Switch) termsActivity.findViewById(R.id.terms_switch_privacy)).setChecked(true);
        click(termsActivity, R.id.terms_confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(termsActivity).getResultCode());
        // Robolectric does not send the result back by itself, so it is delivered by hand to let
        // registration finish.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_OK, null);

        next(SplashActivity.class);
        assertEquals(email, new DaoConfig().getValS("email", MSAApplication.getInstance().getDb()));
        assertEquals("Ann", new DaoConfig().getValS("forename", MSAApplication.getInstance().getDb()));
    }

    @Test
    public void registeredThenCancellingTheFingerprintScanStillSignsIn() throws Exception {
        // Fingerprint hardware, one enrolled print, a secure keyguard and the permission, so that
        // the app offers a fingerprint scan after registering.
        shadowOf(MSAApplication.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(MSAApplication.getInstance().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        shadowOf(MSAApplication.getInstance().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(MSAApplication.getInstance()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        SchoolActivity activity = schoolActivity();
        // Calls registration directly with user type 1 rather than filling in the form.
        activity.registerUser(1, "Ann", "Lee", "new" + System.nanoTime() + "@example.com", "07700 900999", "Lee2024x", null, null);
        waitForDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pumps the looper so the scan dialog opened by the positive button is shown before its
        // negative button is pressed.
        idle(0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        next(SplashActivity.class);
    }

    @Test
    public void forgottenPinSendsTheRequestAndTellsTheUser() throws Exception {
        SchoolActivity activity = schoolActivity();
        click(activity, R.id.btn_forgotten_pin);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_forgotten_pin_input)).setText("parent@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForDialog();
        // The message is the translation's PIN-email text, so the test does not depend on the
        // language.
        assertEquals(AppDefinition.getInstance().getCurrentTranslation().getPinEmailMessage(), dialogMessage());
    }

    @Test
    public void postcodeWithASchoolListsItsSchoolsAndOneWithoutWarns() throws Exception {
        PostCodeActivity activity = Robolectric.buildActivity(PostCodeActivity.class).setup().get();
        // ZZ9 has no school on the server, so a warning comes back instead of a new screen.
        type(activity, R.id.postcode, "ZZ9");
        click(activity, R.id.confirm);
        waitForDialog();
        assertEquals("No matching results found", dialogMessage());

        type(activity, R.id.postcode, "OX1");
        click(activity, R.id.confirm);
        // A postcode with schools opens LoginActivity, passing the postcode on as an extra.
        assertEquals("OX1", next(LoginActivity.class).getStringExtra("postcode"));
    }

    @Test
    public void aPostcodeReplyOpensTheSchoolsOnceThoughTheScreenTurns() throws Exception {
        ActivityController<PostCodeActivity> controller = Robolectric.buildActivity(PostCodeActivity.class).setup();
        type(controller.get(), R.id.postcode, "OX1");
        click(controller.get(), R.id.confirm);
        next(LoginActivity.class);
        // Rotation after the reply has been handled; the check below needs the recreated screen
        // not to act on it again.
        controller.recreate();
        idle(0);
        // A short wait is enough here: the server has already answered, so a second start would
        // show up at once.
        assertNull(AppHost.nextStartedActivity(500));
    }

    @Test
    public void termsAcceptedThenSignsInAgain() throws Exception {
        SchoolActivity activity = signIn("terms@example.com", "Terms2024");
        waitForDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent terms = next(TermsConditionsActivity.class);
        // User 2 is the terms user; the terms screen needs the id to send the acceptance.
        assertEquals(2, terms.getIntExtra("user_id", 0));
        TermsConditionsActivity termsActivity = Robolectric.buildActivity(TermsConditionsActivity.class, terms).setup().get();
        ((Switch) termsActivity.findViewById(R.id.terms_switch_terms)).setChecked(true);
        ((Switch) termsActivity.findViewById(R.id.terms_switch_privacy)).setChecked(true);
        click(termsActivity, R.id.terms_confirm);
        // Acceptance goes to the server, so the screen finishes only after its reply arrives.
        for (int i = 0; i < 250 && !termsActivity.isFinishing(); i++) idle(20);
        // The terms screen's own result code and intent are passed on, not a fixed RESULT_OK.
        shadowOf(activity).receiveResult(terms, shadowOf(termsActivity).getResultCode(), shadowOf(termsActivity).getResultIntent());
        next(SplashActivity.class);
    }

    @Test
    public void requiredPasswordChangeSignsInWithTheNewPassword() throws Exception {
        SchoolActivity activity = signIn("newpass@example.com", "Old2020x");
        // The server flags this user for a new password, so sign-in opens the change screen
        // instead of the splash screen.
        Intent change = next(ChangePasswordActivity.class);
        ChangePasswordActivity changeActivity = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        type(changeActivity, R.id.old_password_field, "Old2020x");
        type(changeActivity, R.id.new_password_field, "weak");
        type(changeActivity, R.id.confirm_new_password_field, "weak");
        click(changeActivity, R.id.new_password_confirm);
        // "weak" fails the app's password check before any server call, with the translated
        // failure message.
        assertEquals(AppDefinition.getInstance().getCurrentTranslation().get_failed_password_validation(), dialogMessage());

        type(changeActivity, R.id.new_password_field, "New2024x");
        type(changeActivity, R.id.confirm_new_password_field, "New2024x");
        click(changeActivity, R.id.new_password_confirm);
        for (int i = 0; i < 250 && !changeActivity.isFinishing(); i++) idle(20);
        Intent result = shadowOf(changeActivity).getResultIntent();
        assertEquals("New2024x", result.getStringExtra("new_password"));
        // The new password returns in the result intent; SchoolActivity must sign in with it and
        // store it as the PIN.
        shadowOf(activity).receiveResult(change, Activity.RESULT_OK, result);
        next(SplashActivity.class);
        assertEquals("New2024x", new DaoConfig().getValS("pin", MSAApplication.getInstance().getDb()));
    }

    /** Stores the demo parent's school, email and PIN, as a sign-in before this start did. */
    private static android.database.sqlite.SQLiteDatabase storeCredentials() {
        android.database.sqlite.SQLiteDatabase db = MSAApplication.getInstance().getDb();
        new DaoConfig().putValI("school_id", 1, db);
        new DaoConfig().putValS("email", "parent@example.com", db);
        new DaoConfig().putValS("pin", "Oak2024a", db);
        // Returned so callers can change further keys in the same store.
        return db;
    }

    private SchoolActivity schoolActivity() {
        // The brief gives school 1's id and name with the other fields false or null; setup runs
        // create, start and resume.
        Intent intent = new Intent(MSAApplication.getInstance(), SchoolActivity.class)
                .putExtra("school", new SchoolBrief(1, school.school_name, false, false, null, null, null))
                .putExtra("ui", school);
        return Robolectric.buildActivity(SchoolActivity.class, intent).setup().get();
    }

    private SchoolActivity signIn(String email, String pin) {
        SchoolActivity activity = schoolActivity();
        // Opens the sign-in form before the fields exist to be filled in.
        click(activity, R.id.btn_sign_in);
        type(activity, R.id.mail, email);
        type(activity, R.id.pin, pin);
        // Returns without waiting for the server; callers follow with next or waitForDialog.
        click(activity, R.id.btn_enter_login);
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // One looper pass lets work the click posted to the main thread run before the test goes
        // on.
        idle(0);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void idle(long ms) {
        try {
            // The sleep gives other threads time to post back to the main looper before it is
            // idled.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent next(Class<?> screen) throws InterruptedException {
        // Up to 10 s, since a start may wait on a server reply.
        Intent next = AppHost.nextStartedActivity(10000);
        assertNotNull("no screen opened, expected " + screen.getSimpleName(), next);
        // Matches by class name, so a wrong screen fails with both names shown.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for a dialog that a server reply opens. */
    private static void waitForDialog() {
        Dialog before = ShadowDialog.getLatestDialog();
        // A dialog only counts as new if it differs from the one already latest; after about 5 s
        // it returns without failing, and dialogMessage then reads the older dialog.
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog() == before; i++) idle(20);
    }

    private static String dialogMessage() {
        // android.R.id.message is the message view of both framework and AppCompat alert dialogs,
        // so either kind can be read.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

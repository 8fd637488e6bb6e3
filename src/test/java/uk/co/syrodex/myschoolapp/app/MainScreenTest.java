/*
 * Drives MainActivity and the push-notification path under Robolectric against the local school
 * server. signIn clears the stored user id and signs in through ApiViewModel. It then polls the
 * app database until a new user id is written, and fetches school 1 so startMain can pass it in
 * the "ui" extra. screen reads whichever fragment sits in the main container. Work that loads
 * asynchronously is waited out with AppHost.waitFor, and fragment transactions are run by idling
 * the main looper. The push tests hand RemoteMessages to the messaging service and follow the
 * resulting PendingIntent through PushNotificationActivity and the stored payload, up to
 * MainActivity opening the target.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.syrodex.myschoolapp.app.AppHost.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.tordaren.uitoolkit2.FragmentExt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.documents.DocumentFilesFragment;
import uk.co.syrodex.myschoolapp.app.documents.PdfActivity;
import uk.co.syrodex.myschoolapp.app.home.HomeFragment;
import uk.co.syrodex.myschoolapp.app.menu.BottomMenuFragment;
import uk.co.syrodex.myschoolapp.app.menu.MenuItem;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.push.MSAFirebaseMessagingService;
import uk.co.syrodex.myschoolapp.app.push.PushNotificationActivity;
import uk.co.syrodex.myschoolapp.app.ui.WebviewActivity;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Signs the demo parent in to Oakfield through the account flow's view model; returns the school. */
    private static School signIn() throws Exception {
        AppHost.start();
        // Deleting first means the wait below passes only once this sign-in writes an id, not on
        // one left by an earlier test.
        new DaoConfig().deleteVal("user_id", MSAApplication.getInstance().getDb());
        new ApiViewModel().loginUser("1", "parent@example.com", "Oak2024a");
        waitFor(() -> new DaoConfig().getValInt("user_id", MSAApplication.getInstance().getDb()) != null);
        // The school comes straight from the API, not from the view model, so it is fully loaded
        // before the activity starts.
        return (School) MSAApplication.getInstance().getApi().getSchoolInfo("1").mData;
    }

    private static MainActivity startMain(School school) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ui", school);
        // setup() drives the activity through create, start and resume, so the first fragment
        // transaction is already queued.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment screen(MainActivity main) {
        // Returns null before any fragment has been added to the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    @Test
    public void homeShowsTheSchoolAndEachMenuItemOpensItsScreen() throws Exception {
        School school = signIn();
        MainActivity main = startMain(school);
        // Both conditions are needed: Home is added at once, but the top information text arrives
        // only after its data loads.
        waitFor(() -> screen(main) instanceof HomeFragment
                && "TERM DATES".equals(((TextView) main.findViewById(R.id.home_top_information)).getText().toString()));

        assertEquals("Oakfield Primary School", main.getTitle().toString());
        // The frame's background must be a ColorDrawable in the school's primary colour; any other
        // drawable makes the cast fail.
        assertEquals(school.getPrimaryColor(), ((ColorDrawable) main.findViewById(R.id.school_image_frame).getBackground()).getColor());
        assertEquals("Latest News", ((TextView) main.findViewById(R.id.home_latest_news)).getText().toString());
        assertEquals("Oakfield Primary School", MSAApplication.getInstance().getSchool().school_name);
        BottomMenuFragment menu = (BottomMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_bottom_menu);
        // unread count of the push messages, loaded by Home
        waitFor(() -> menu.getCount().getValue() > 0);

        // Going from the last item to the first makes the opening click leave Home and the final
        // one return to it, so each click changes the screen.
        for (int i = main.getMenuItems().size() - 1; i >= 0; i--) {
            MenuItem item = main.getMenuItems().get(i);
            // Calls the menu's click callback with the index, as a tap would; the idle then runs
            // the fragment transaction before the checks.
            menu.getOnClick().invoke(i);
            shadowOf(Looper.getMainLooper()).idle();
            // The item name is the assertion message, so a failure names the menu entry whose
            // screen id or selection was wrong.
            assertEquals(item.name(), item.fragmentId, ((FragmentExt) screen(main)).getFragmentId());
            assertTrue(item.name(), menu.getItems().get(i).getSelected());
        }
        // Home must be the first menu entry, and About must be among the entries.
        assertEquals(MenuItem.HOME, main.getMenuItems().get(0));
        assertTrue(main.getMenuItems().contains(MenuItem.ABOUT));
    }

    @Test
    public void aboutShowsTheSchoolsContacts() throws Exception {
        School school = signIn();
        MainActivity main = startMain(school);
        // Calls the activity's menu handler directly; the About text comes from the server, so the
        // test waits for it.
        main.onMenuItemClicked(MenuItem.ABOUT);
        waitFor(() -> ((TextView) main.findViewById(R.id.about_text)).getText().toString()
                .equals("Oakfield is a village primary school where every child is known by name."));
        assertEquals("About", main.getTitle().toString());
    }

    @Test
    public void goingToTheRootLeavesEveryScreenAboveHome() throws Exception {
        MainActivity main = startMain(signIn());
        waitFor(() -> screen(main) instanceof HomeFragment);
        // Two screens are pushed by id on top of Home; going to the root must pop both, leaving
        // Home shown and the activity reporting an empty stack.
        main.showFragment(40, false, null, false);
        main.showFragment(22, false, null, false);
        main.goToTheRootFragmentBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen(main) instanceof HomeFragment);
        assertTrue(main.isEmpty());
    }

    @Test
    public void pushMessageBecomesANotificationWhoseTargetOpensAfterSignIn() throws Exception {
        signIn();
        Context app = RuntimeEnvironment.getApplication();
        // setupService creates the service, so onMessageReceived runs with a real context.
        MSAFirebaseMessagingService service = Robolectric.setupService(MSAFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("msa").addData("target", "hyperlink")
                .addData("hyperlink", "https://oakfield.example/menu").addData("title_data", "Lunch")
                .addData("body_data", "The new lunch menu is online").build());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A single message must post exactly one notification, titled from the title_data field.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Lunch", notification.extras.getString(Notification.EXTRA_TITLE));
        // The notification's tap intent must target PushNotificationActivity rather than the main
        // screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushNotificationActivity.class.getName(), tap.getComponent().getClassName());

        // tapping it stores the payload and starts the app again
        Robolectric.buildActivity(PushNotificationActivity.class, tap).setup();
        // PushNotificationActivity restarts the app at StartupActivity within 1000 and stores the
        // payload, readable through getNotifikace.
        assertEquals(StartupActivity.class.getName(), AppHost.nextStartedActivity(1000).getComponent().getClassName());
        assertEquals("hyperlink", MSAApplication.getInstance().getNotifikace().getString("target"));

        // signed in again, the main screen opens the target once
        startMain((School) MSAApplication.getInstance().getApi().getSchoolInfo("1").mData);
        // The target opens as a WebviewActivity with the pushed link, and the stored payload is
        // then cleared to null, so it opens only once.
        Intent web = AppHost.nextStartedActivity(5000);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://oakfield.example/menu", web.getStringExtra("webview_url"));
        assertNull(MSAApplication.getInstance().getNotifikace());
    }

    @Test
    public void eachNotificationOpensItsOwnMessagesTarget() throws Exception {
        // No sign-in happens here, so notifications are built without a signed-in user.
        AppHost.start();
        MSAFirebaseMessagingService service = Robolectric.setupService(MSAFirebaseMessagingService.class);
        // The first message has no title and targets a video; the second targets a link.
        service.onMessageReceived(new RemoteMessage.Builder("msa").addData("target", "video").addData("video_id", "7").build());
        service.onMessageReceived(new RemoteMessage.Builder("msa").addData("target", "hyperlink")
                .addData("hyperlink", "https://oakfield.example/snow").addData("title_data", "Snow day").build());

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification at index 0 is the titled one; firing its intent must deliver the link
        // message's own target and URL, not the video message's extras.
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Snow day", shown.extras.getString(Notification.EXTRA_TITLE));
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("hyperlink", tap.getStringExtra("target"));
        assertEquals("https://oakfield.example/snow", tap.getStringExtra("hyperlink"));
    }

    @Test
    public void documentLinksOpenTheFileAndTheFolder() throws Exception {
        MainActivity main = startMain(signIn());
        TextView termDates = main.findViewById(R.id.home_top_information);
        waitFor(() -> "TERM DATES".equals(termDates.getText().toString()));
        // Tapping the term-dates entry opens PdfActivity with the document title, waiting up to
        // 10000 for the start.
        termDates.performClick();
        Intent pdf = AppHost.nextStartedActivity(10000);
        assertEquals(PdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("Term dates", pdf.getStringExtra("title"));

        // the documents screen loads the folders, then opens the one linked
        main.HomePageLinkClick("document-album", "1", null);
        // The wait passes only once the document screen is shown and its file list holds the
        // linked folder's two files.
        waitFor(() -> screen(main) instanceof DocumentFilesFragment
                && ((RecyclerView) main.findViewById(R.id.document_file_list)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void visitorGetsNoMenuAndTheRegisterButtonReturnsOk() throws Exception {
        AppHost.start();
        // With no stored user, the activity starts as a visitor and gets no "ui" extra.
        new DaoConfig().deleteVal("user_id", MSAApplication.getInstance().getDb());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("show_fragment", 40);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Adds an options item with id Menu.FIRST; clicking it must set RESULT_OK and finish the
        // activity.
        main.showCustomTitleButton(R.string.about_email);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen(main) instanceof uk.co.syrodex.myschoolapp.app.about.AboutFragment);
        // The bottom menu is hidden for a visitor.
        assertFalse(main.findViewById(R.id.main_bottom_menu).isShown());
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(android.view.Menu.FIRST));
        shadowOf(main).clickMenuItem(android.view.Menu.FIRST);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(main).getResultCode());
        assertTrue(main.isFinishing());
    }
}

/*
 * Drives the app screen by screen inside Robolectric. launcher builds each activity from the last
 * Intent it got, polls the main looper until that screen's data shows, captures it with show, acts
 * on it through signIn, then asks AppHost for the next Intent the app started. The shot counter is
 * shared by every capture: it numbers the image files in order, and no new activity is built once
 * it reaches 20. On the main screen the helper methods open menu sections and fragments by id, so
 * their captures fall between the activity's own capture and the next activity's.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uk.co.syrodex.myschoolapp.app.menu.MenuItem;

/**
 * The app's start command (see README), not part of the test suite: runs the launcher against the
 * stand-in school server and follows the screens it opens, saving each as target/screens/NN-Name.png
 * and printing the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    /**
     * Count of captures so far. show pre-increments it, so files are numbered from 01, and
     * launcher builds no further activity once it reaches 20.
     */
    private int shot;

    @Test
    public void launcher() throws Exception {
        AppHost.start();
        Intent next = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class);
        // The loop ends when the 5000 ms wait below returns no Intent, or when the capture cap is
        // reached.
        while (next != null && shot < 20) {
            // The component's class name is loaded by reflection so that any activity type can be
            // built, and the Intent is passed on so that its extras reach the activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Runs the queued main-thread work first, so that the first layout and posted
            // callbacks are done before polling starts.
            shadowOf(Looper.getMainLooper()).idle();
            ListView schools = activity.findViewById(R.id.school_list);
            // Polls up to 250 times at 20 ms, about 5 seconds. The login screen waits until its
            // school list has an adapter, the main screen waits until Home shows its school
            // background, and other screens skip the loop. schools is null on other screens, but
            // the instanceof test runs first, so it is never used there.
            for (int i = 0; i < 250 && (activity instanceof LoginActivity && schools.getAdapter() == null
                    || activity instanceof MainActivity && !homeLoaded(activity)); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(activity);
            // The extra sections and the calendar are captured before signIn, which does nothing
            // for MainActivity.
            if (activity instanceof MainActivity)
            {
                showSections((MainActivity) activity);
                showCalendar((MainActivity) activity);
            }
            // Only the login, school and splash screens are acted on here, and that action is what
            // makes them start the next activity.
            signIn(activity);
            next = AppHost.nextStartedActivity(5000);
            // The remaining menu sections are captured only when the main screen started nothing;
            // next stays null, so the loop then ends.
            if (next == null && activity instanceof MainActivity)
                sections((MainActivity) activity);
        }
    }

    /** Opens sections of the bottom menu, as a tap on each would, and shows each screen. */
    private void sections(MainActivity main) throws Exception {
        // Each item gets 50 steps of 20 ms of real and looper time, about one second, with no
        // readiness check, so the capture shows whatever has loaded by then.
        for (MenuItem item : new MenuItem[]{MenuItem.CONTACTS, MenuItem.USEFUL_LINKS, MenuItem.LOCAL_CHILDCARE, MenuItem.SHOP, MenuItem.CONSENT, MenuItem.MESSAGES}) {
            main.onMenuItemClicked(item);
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            show(main);
        }
        // the news and the videos, each with its first tab's list
        for (int screen : new int[]{2, 46}) {
            main.showFragment(screen, false, null, true);
            shadowOf(Looper.getMainLooper()).idle();
            // Polls up to 250 times until tabListed sees items.
            for (int i = 0; i < 250 && !tabListed(main); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(main);
        }
    }

    /**
     * True once news_list exists and its adapter holds at least one item; the videos screen is
     * checked by the same id.
     */
    private static boolean tabListed(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.news_list);
        return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /**
     * Picks the first school, signs in there as a demo user (stubs/server/data/users.json) and lets
     * the splash screen's time pass.
     */
    private static void signIn(Activity activity) {
        // One branch runs per screen: a tap on the first school row, the sign-in form filled and
        // submitted, or splash time passed.
        if (activity instanceof LoginActivity) {
            ((ListView) activity.findViewById(R.id.school_list)).performItemClick(null, 0, 0);
        } else if (activity instanceof SchoolActivity) {
            activity.findViewById(R.id.btn_sign_in).performClick();
            ((EditText) activity.findViewById(R.id.mail)).setText("parent@example.com");
            ((EditText) activity.findViewById(R.id.pin)).setText("Oak2024a");
            activity.findViewById(R.id.btn_enter_login).performClick();
        } else if (activity instanceof SplashActivity) {
            // Moves the looper clock forward 2000 ms, so that delayed posts run without a real
            // wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        }
    }

    /** Sections opened from the menu, each shown once its list has loaded. */
    private void showSections(MainActivity main) throws Exception {
        // These two sections load lists, so each one waits for listed to see items; the next two
        // are captured after a single idle.
        for (MenuItem item : new MenuItem[]{MenuItem.GALLERY, MenuItem.DOCUMENTS}) {
            main.onMenuItemClicked(item);
            for (int i = 0; i < 250 && !listed(main); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(main);
        }
        for (MenuItem item : new MenuItem[]{MenuItem.SETTINGS, MenuItem.ABSENCE}) {
            main.onMenuItemClicked(item);
            shadowOf(Looper.getMainLooper()).idle();
            show(main);
        }
    }

    /** The calendar: its list, its month grid and the detail of the grid's first event. */
    private void showCalendar(MainActivity main) throws Exception {
        // Each id is shown and given settle's two seconds before its capture.
        for (int id : new int[]{7, 26}) {
            main.showFragment(id, false, null, true);
            settle();
            show(main);
        }
        // The event list is looked up inside the grid view of the last screen shown; when it has
        // no rows, no detail is opened or captured.
        ViewGroup events = main.findViewById(R.id.calendar_grid_event_list).findViewById(R.id.calendar_events_list);
        if (events.getChildCount() > 0) {
            events.getChildAt(0).performClick();
            settle();
            show(main);
        }
    }

    /**
     * Checks the fragment now in main_fragment_container: its root's first child must be a
     * RecyclerView with items. Any other layout counts as not listed, so the caller polls its full
     * 250 times.
     */
    private static boolean listed(MainActivity main) {
        View screen = main.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container).getView();
        View list = screen instanceof ViewGroup ? ((ViewGroup) screen).getChildAt(0) : null;
        return list instanceof RecyclerView && ((RecyclerView) list).getAdapter().getItemCount() > 0;
    }

    /**
     * 100 polls at 20 ms, about two seconds of real time, each running the due main-looper work.
     * It is used for screens without a single readiness check.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** MainActivity's Home has the school's data (its colour behind the logo). */
    private static boolean homeLoaded(Activity activity) {
        // A missing frame or a frame without a background means Home has not applied the school's
        // data yet.
        View frame = activity.findViewById(R.id.school_image_frame);
        return frame != null && frame.getBackground() != null;
    }

    /**
     * The decor view is measured and laid out at exactly 1080 x 1920 pixels before drawing,
     * because a view that was never laid out has no size to draw into.
     */
    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        // Creates target/screens on first use.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        // Prints the file path, then each collected text on its own indented line.
        System.out.println("== " + file + ":" + texts);
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, and empty texts are left out.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}

package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.net.URL;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/**
 * Does the Android host's part that Robolectric leaves out: runs the stand-in school server at the
 * app's api_base_url, the content provider that starts Firebase and WorkManager's start-up
 * initialisation (here with work run at once on the calling thread), as a device would at launch.
 */
public final class AppHost {

    public static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SchoolServer.start(new URL(app.getString(R.string.api_base_url)).getPort());
        if (FirebaseApp.getApps(app).isEmpty())
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        return app;
    }

    /**
     * start() with the server's data as its files hold it, dropping what earlier tests changed.
     */
    public static Application startWithFreshData() throws Exception {
        SchoolServer.stop();
        return start();
    }

    /**
     * Runs the main looper until condition holds (work on other threads posts back to it), for up
     * to about five seconds, then asserts it.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Runs the main looper until the app starts an activity (work on other threads posts back to
     * it), and returns that activity's intent.
     */
    public static Intent nextStartedActivity(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null)
                return next;
            Thread.sleep(20);
        }
        return null;
    }
}

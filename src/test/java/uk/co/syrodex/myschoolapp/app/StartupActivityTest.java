/*
 * Robolectric tests of the startup screen. Each test starts the app host, builds StartupActivity
 * and reads the next activity intent it launched to see where startup leads. A plain launch must
 * reach the login screen, leaving the translations and the stored DB_VER value updated. A launch
 * carrying notification extras must pass them unchanged to the push screen.
 */
package uk.co.syrodex.myschoolapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.syrodex.myschoolapp.app.push.PushNotificationActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void startLoadsTranslationsThenOpensLogin() throws Exception {
        AppHost.start();
        // built in at process start, from assets/default_translation.json
        assertEquals("en", AppDefinition.getInstance().getCurrentTranslation().getLanguageCode());

        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The checks on translations and DB_VER below run only after this intent is read, so they
        // see what startup has stored by then.
        Intent next = AppHost.nextStartedActivity(10000);

        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows StartupActivity finished itself after starting the login screen.
        assertTrue(activity.isFinishing());
        // the server's translations replaced the built-in ones, with its second language
        assertNotNull(AppDefinition.getInstance().getTranslationByLanguageCode("tr"));
        // getValInt returns an Integer, so the expected 2 is boxed for assertEquals to compare it
        // as an object.
        assertEquals(Integer.valueOf(2), new uk.co.syrodex.myschoolapp.app.db.DaoConfig()
                .getValInt("DB_VER", MSAApplication.getInstance().getDb()));
    }

    @Test
    public void launchedFromANotificationHandsItsTargetOnToThePushScreen() throws Exception {
        AppHost.start();
        // These extras stand for a tapped notification: a target kind plus the id of the news item
        // it points at.
        Intent tray = new Intent(MSAApplication.getInstance(), StartupActivity.class)
                .putExtra("target", "news-item").putExtra("news_item_id", "7");
        Robolectric.buildActivity(StartupActivity.class, tray).setup();
        Intent next = AppHost.nextStartedActivity(10000);

        assertEquals(PushNotificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("news-item", next.getStringExtra("target"));
        assertEquals("7", next.getStringExtra("news_item_id"));
    }
}

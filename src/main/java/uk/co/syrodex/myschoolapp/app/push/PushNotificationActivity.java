/*
 * Opened by tapping a push notification, this activity turns the notification's string extras into
 * a JSONObject and passes it to the MSAApplication singleton through setNotifikace. It then starts
 * StartupActivity and finishes. It does this only when school and user ids are configured;
 * otherwise it finishes at once. The constants name the payload keys and target values, which the
 * messaging service also uses when it reads incoming messages.
 */
package uk.co.syrodex.myschoolapp.app.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProvider;

import com.tordaren.uitoolkit2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.syrodex.myschoolapp.app.AppCompatActivityExt2;
import uk.co.syrodex.myschoolapp.app.MSAApplication;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.StartupActivity;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

public class PushNotificationActivity extends AppCompatActivityExt2 {

    private static final String TAG = "PushNotificationActivity";

    /**
     * The extra keys match the FCM data keys, because the messaging service copies every data
     * entry into the intent under its own key.
     */
    public static final String PUSH_NEWS_ID = "news_item_id";
    public static final String PUSH_VIDEO_URL = "video_url";
    public static final String PUSH_DOCUMENT_ID = "document_id";
    public static final String PUSH_CONSENT_ID = "consent_id";
    public static final String PUSH_CALENDAR_EVENT_ID = "calendar_event_id";
    public static final String PUSH_TARGET = "target";

    /**
     * Values the target key can carry. The messaging service checks PUSH_TARGET_NOTIFICATION,
     * comparing it without regard to case.
     */
    public static final String PUSH_TARGET_NEWS = "news-item";
    public static final String PUSH_TARGET_HYPERLINK = "hyperlink";
    public static final String PUSH_TARGET_VIDEO = "video";
    public static final String PUSH_TARGET_DOCUMENT = "document";
    public static final String PUSH_TARGET_DOCUMENT_ALBUM = "document-album";
    public static final String PUSH_TARGET_CONSENT = "consent";
    public static final String PUSH_TARGET_CALENDAR_EVENT = "calendar-event";
    public static final String PUSH_TARGET_CALENDAR_CATEGORY = "calendar-category";
    public static final String PUSH_TARGET_GALLERY = "gallery";
    public static final String PUSH_TARGET_GALLERY_ALBUM = "gallery-album";
    public static final String PUSH_TARGET_NOTIFICATION = "notification-prefs";
    public static final String PUSH_GALLERY_ID = "gallery_id";

    private ApiViewModel mApiModel;

    /**
     * Copies one string extra into parentObj under key. Nothing happens if the intent or object is
     * null, the extra is absent, or its value is empty. getStringExtra returns null for a
     * non-string extra, so such an extra is skipped too. For example, the extra news_item_id="42"
     * becomes {"news_item_id":"42"}. A JSONException is logged and the key is left out.
     */
    protected void processIntent(String key, String intentValName, Intent intent, JSONObject parentObj) {
        if (intent != null && parentObj != null) {
            if (intent.hasExtra(intentValName)) {
                String val = intent.getStringExtra(intentValName);

                if (!TextUtils.isEmpty(val)) {
                    try {
                        parentObj.put(key, val);

                        Logger.logInfo(String.format("FCM: %s -> %s", key, val));
                    } catch (JSONException e) {
                        Logger.logError(e.toString());
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notification);

        mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);

        // Both ids must be configured. Otherwise nothing is copied and the activity closes.
        final Integer school_id = getConfigValI("school_id");
        final Integer user_id = getConfigValI("user_id");

        // check content to display
        if (school_id != null && user_id != null) {
            try {
                JSONObject obj = new JSONObject();



                // Only these eleven keys are carried over; any other data entry in the intent is
                // dropped. Key and extra name are the same in every call.
                processIntent(PUSH_TARGET, PUSH_TARGET, getIntent(), obj);

                processIntent(PUSH_NEWS_ID, PUSH_NEWS_ID, getIntent(), obj);
                processIntent(PUSH_VIDEO_URL, PUSH_VIDEO_URL, getIntent(), obj);
                processIntent(PUSH_CONSENT_ID, PUSH_CONSENT_ID, getIntent(), obj);
                processIntent(PUSH_CALENDAR_EVENT_ID, PUSH_CALENDAR_EVENT_ID, getIntent(), obj);
                processIntent("title_data", "title_data", getIntent(), obj);
                processIntent("body_data", "body_data", getIntent(), obj);
                processIntent("hyperlink", "hyperlink", getIntent(), obj);
                processIntent("video_id", "video_id", getIntent(), obj);
                processIntent(PUSH_DOCUMENT_ID, PUSH_DOCUMENT_ID, getIntent(), obj);
                processIntent(PUSH_GALLERY_ID, PUSH_GALLERY_ID, getIntent(), obj);

                // The object is stored before the launch, so it is already set when
                // StartupActivity starts.
                MSAApplication.getInstance().setNotifikace(obj);

                // launch main screen
                Intent launchIntent = new Intent(this, StartupActivity.class);
                startActivity(launchIntent);
                // Finishing removes this activity from the back stack, so Back does not return to
                // its empty screen.
                this.finish();

            } catch (Exception e){
                // If anything throws before finish, the activity stays open on its own layout and
                // StartupActivity may not start.
                Logger.logError(e.toString());
            }

        } else {
            // no school or user configured
            this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}

/*
 * Handles Firebase Cloud Messaging callbacks. A new token is stored in the config database under
 * "token", and the login is then re-sent on a background thread using the saved school id, email,
 * pin and admin flag. Each data message resets the instance fields and fills them from known
 * payload keys. When the target is notification preferences, it raises a config flag so
 * notification groups are refreshed. It then fills in a default title and body, registers the
 * "msa" channel, and posts a notification whose tap opens PushNotificationActivity with every data
 * entry as a string extra.
 */
package uk.co.syrodex.myschoolapp.app.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tordaren.uitoolkit2.Logger;

import java.util.Map;

import uk.co.syrodex.myschoolapp.app.AppDefinition;
import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.db.DaoConfig;

public class MSAFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MSAFirebaseMessagingService";

    /**
     * These fields live on the service instance; each message clears them and sets those whose key
     * it holds.
     */
    private String mTarget;
    private String mDocumentId;
    private String mTitle;
    private String mMessage;
    private String mVideoId;
    private String mUrl;

    @Override
    public void onNewToken(String newToken) {
        super.onNewToken(newToken);

        try {
            // save latest token
            if (!TextUtils.isEmpty(newToken)) {

                // The database comes from the application object, which must be an AppDefinition.
                final SQLiteDatabase db = ((AppDefinition)getApplication()).getDb();


                DaoConfig dao = new DaoConfig();
                // The token is saved before the thread starts. The thread passes newToken directly
                // rather than reading it back.
                dao.putValS("token", newToken, db);

                // re-send the login so the server gets the new token
                new Thread (new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // These config reads and the login run on a new thread, so onNewToken
                            // returns without waiting for them. Errors inside the thread are
                            // logged there and do not reach the outer catch.
                            final Integer schoolId = getConfigValI("school_id", db);

                            final String email = getConfigValS("email", db);
                            final String pin = getConfigValS("pin", db);
                            final Integer isadmin = getConfigValI("is_admin", db);

                            // The login is sent only when a school id, email and pin are all
                            // saved. The admin flag is true only when is_admin equals 1, so a null
                            // or 0 gives false.
                            if (schoolId != null && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(pin)) {
                                ((AppDefinition) getApplication()).getApi().login(String.valueOf(schoolId), null, email, null, pin, Integer.valueOf(1).equals(isadmin), newToken);
                            }
                        } catch (Exception ex) {
                            Logger.logError("onNewToken", ex);
                        }
                    }
                }).start();

            }
        } catch (Exception ex) {
            // This catch covers only the save and the thread start, and logs the failure at info
            // level.
            Log.i("FCM", "Token: " + ex.getMessage());
        }
    }

    /**
     * Each call creates a fresh DaoConfig and reads from the database passed in.
     */
    public String getConfigValS(String key, SQLiteDatabase db) {
        return new DaoConfig().getValS(key, db);
    }

    public Integer getConfigValI(String key, SQLiteDatabase db) {
        return new DaoConfig().getValInt(key, db);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String requestParameters = "";
        // The service instance outlives a single message, so the fields are cleared first.
        // Otherwise a key missing from this message would keep the previous message's value.
        mTarget = mDocumentId = mTitle = mMessage = mVideoId = mUrl = null;


        try {


            Logger.logInfo(" ");
            Logger.logInfo("**** FCM Message ****");

            if (remoteMessage != null && remoteMessage.getData() != null) {

                Logger.logInfo("=== FCM message: " + remoteMessage.getData().toString());
                // The data map's text form is kept and passed along to the notification builder.
                requestParameters = remoteMessage.getData().toString();

            } else {

                Logger.logInfo("=== FCM message: none");
                requestParameters = "== parameters: none";
            }

            Logger.logInfo("**********************");
            Logger.logInfo(" ");


            if (remoteMessage.getData() != null) {
                if (remoteMessage.getData().containsKey(PushNotificationActivity.PUSH_TARGET)) {
                    mTarget = remoteMessage.getData().get(PushNotificationActivity.PUSH_TARGET);
                }

                if (remoteMessage.getData().containsKey(PushNotificationActivity.PUSH_DOCUMENT_ID)) {
                    mDocumentId = remoteMessage.getData().get(PushNotificationActivity.PUSH_DOCUMENT_ID);
                }
                if (remoteMessage.getData().containsKey("title_data")) {
                    mTitle = remoteMessage.getData().get("title_data");
                }
                if (remoteMessage.getData().containsKey("body_data")) {
                    mMessage = remoteMessage.getData().get("body_data");
                }
                if (remoteMessage.getData().containsKey("video_id")) {
                    mVideoId = remoteMessage.getData().get("video_id");
                }
                if (remoteMessage.getData().containsKey("hyperlink")) {
                    mUrl = remoteMessage.getData().get("hyperlink");
                }

                // The target is compared ignoring case, so "Notification-Prefs" also matches. The
                // only effect is a stored true flag for a later notification-group refresh.
                if (!TextUtils.isEmpty(mTarget)) {
                    if (mTarget.equalsIgnoreCase(PushNotificationActivity.PUSH_TARGET_NOTIFICATION)) {
                        DaoConfig dao = new DaoConfig();
                        dao.putValB("should_update_notification_groups", true, ((AppDefinition) getApplication()).getDb());
                    }
                }

            }
        } catch (Exception e) {
            Logger.logError("FCM receiver", e);
        }

        // fall back to the app name when no title was sent
        if (TextUtils.isEmpty(mTitle)) {
            // The title falls back to the app_name string resource.
            mTitle = getApplication().getResources().getString(R.string.app_name);
        }

        if (TextUtils.isEmpty(mMessage)) {
            // A missing or empty body becomes a single space, so the following check always passes
            // and a notification is posted even for a message with no body.
            mMessage = " ";
        }

        if (!TextUtils.isEmpty(mMessage)) {
            // The channel is registered before posting because the builder uses the "msa" channel
            // id. Registering an existing channel again with the same values changes nothing.
            createNotificationChannel();
            sendNotificationExt(mMessage, mTitle, remoteMessage.getData(), requestParameters);
        }
    }

    /**
     * Register the notification channel used for push messages.
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26. Below that, the channel id given to the
        // builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "mSA";
            String description = "mSA channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("msa", name, importance);
            channel.setDescription(description);
            // Register the channel with the system.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, Map<String, String> data, String debugMsg) {

        Intent intent = new Intent(this, PushNotificationActivity.class);
        // These flags start PushNotificationActivity in a fresh task, clearing whatever task it
        // would join.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (data != null && data.size() > 0) {
            for (String key : data.keySet()) {
                String value = data.get(key);
                intent.putExtra(key, value);
                Log.d(TAG, "*** Intent:Val = " + key + ", " + value);
            }
        }

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused and its
        // extras are replaced by the newest message's data.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "msa")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so a new message replaces the one already shown. After two
        // messages, only the second remains.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

        // play sound
        try {
            // A bundled asset sound plays in addition to the notification sound. Any failure to
            // open or play it is caught with no effect on the notification.
            final AssetFileDescriptor afd = getAssets().openFd("sound/ring.mp3");
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
            player.prepare();
            player.start();
        } catch (Exception ex) {
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotificationExt(String messageBody, final String notificationTitle, Map<String, String> data, String debugMsg) {

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.yoururl.com"));
        myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Log.d(TAG, "*** FCM ***");

        Intent intent = new Intent(this, PushNotificationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);


        if (data != null && data.size() > 0) {
            for (String key : data.keySet()) {
                // String.valueOf turns a null value into the text "null", so such a key still
                // arrives as an extra.
                String value = String.valueOf(data.get(key));
                intent.putExtra(key, value);
                Log.d(TAG, "*** FCM Intent key = " + key + ", value: " + value);
            }
        }


        PendingIntent pendingIntent = null;
        // From API 31 the pending intent is not one-shot. Below that, FLAG_ONE_SHOT lets it fire
        // only once. Both keep FLAG_IMMUTABLE and replace extras on reuse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "msa")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(notificationTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The same id 0 as the other builders, so only the latest push notification is visible.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Create and show a simple notification that opens the given url.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotificationWeb(String messageBody, String notificationTitle, String pushUrl) {

        // The tap opens the given URL with whatever app handles ACTION_VIEW for it, not through
        // PushNotificationActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pushUrl));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "msa")
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_SOUND)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}

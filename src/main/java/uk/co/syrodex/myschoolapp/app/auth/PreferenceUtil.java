package uk.co.syrodex.myschoolapp.app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PreferenceUtil {
    /**
     * Changing this name leaves messages stored under the old file unreachable.
     */
    private static final String SHARED_PREFS_FILENAME = "biometric_prefs";

    // Store encrypted message.
    public static void storeEncryptedMessage(final Context context, final String encryptedMessageKey, EncryptedMessage encryptedMessage) {
        Gson gson = new Gson();
        String encryptedMessageJson = gson.toJson(encryptedMessage);
        // Any message already saved under the same key is overwritten; apply() writes in the
        // background.
        SharedPreferences biometricPreferences = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        // Store the serialized json object as a string for use at a later time.
        biometricPreferences.edit().putString(encryptedMessageKey, encryptedMessageJson).apply();
    }

    // Retrieve encrypted message for user.
    public EncryptedMessage getEncryptedMessage(final Context context, final String encryptedMessageKey) {
        SharedPreferences biometricPreferences = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);

        // Retrieve encrypted message from shared preferences
        String encryptedMessageJson = biometricPreferences.getString(encryptedMessageKey, null);

        // Returns null both when the key is absent and when an empty string was stored.
        if (!TextUtils.isEmpty(encryptedMessageJson)) {
            Gson gson = new Gson();
            return gson.fromJson(encryptedMessageJson, EncryptedMessage.class);
        }
        return null;
    }
}

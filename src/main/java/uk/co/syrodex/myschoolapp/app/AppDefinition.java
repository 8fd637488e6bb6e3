/*
 * Defines the Application subclass that, on creation, records itself as a static singleton,
 * constructs a DatabaseHelper and loads the bundled translations from the asset
 * default_translation.json. It also holds the config table key names used by the activities and
 * tracks the current language and the translation map in static fields, so they are shared by
 * every caller. getLanguage reads the language from the config table on first use and seeds it
 * with English when absent. getCurrentTranslation combines that language with the translation map.
 * Several accessors, including getDb and getApi, return null here.
 */
package uk.co.syrodex.myschoolapp.app;

import android.app.Application;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.tordaren.uitoolkit2.models.Reply;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.DatabaseHelper;
import uk.co.syrodex.myschoolapp.app.localization.Language;
import uk.co.syrodex.myschoolapp.app.localization.Translation;

public class AppDefinition extends Application {
    private static final  String TAG = "AppDefinition";
    /**
     * Set only by the first onCreate; later instances never replace it.
     */
    private static AppDefinition instance;

    public static final String DEFAULT_LANGUAGE_CODE = "en";
    /**
     * Cached after the first getLanguage call; only setLanguage changes it afterwards, so later
     * edits to the stored lang rows are not picked up.
     */
    private static Language language = null;

    // Database configuration keys
    public static final String LANG_CODE = "lang";
    public static final String LANG_NAME = "lang_name";
    public static final String SCHOOL_ID = "school_id";
    public static final String SCHOOL_PASSWORD = "school_password";
    public static final String USER_ID = "user_id";
    public static final String EMAIL = "email";
    public static final String PIN = "pin";
    public static final String TOKEN = "token";
    public static final String QUERY_POSTCODE = "query_postcode";

    public static final String IS_ADMIN = "is_admin";
    public static final String HPLINK0_TITLE = "hplink0_title";
    public static final String HPLINK0_EXTRA = "hplink0_extra";
    public static final String HPLINK0_ITEMID = "hplink0_itemid";
    public static final String HPLINK0_TARGET = "hplink0_target";

    public static final String HPLINK1_TITLE = "hplink1_title";
    public static final String HPLINK1_EXTRA = "hplink1_extra";
    public static final String HPLINK1_ITEMID = "hplink1_itemid";
    public static final String HPLINK1_TARGET = "hplink1_target";
    public static final String HPLINK2_TITLE = "hplink2_title";
    public static final String HPLINK2_EXTRA = "hplink2_extra";
    public static final String HPLINK2_ITEMID = "hplink2_itemid";
    public static final String HPLINK2_TARGET = "hplink2_target";

    public static final String FINGERPRINT_ENABLED = "fingerprint_enabled";

    public static final String NAME = "name";
    public static final String FORENAME = "forename";
    public static final String SURNAME = "surname";
    public static final String NUMBER = "number";

    public static final String PRIMARY_COLOR = "primary_color";
    public static final String PRIMARY_TEXT_COLOR = "primary_text_color";
    public static final String SECONDARY_COLOR = "secondary_color";
    public static final String SECONDARY_TEXT_COLOR = "secondary_text_color";
    public static final String CALENDAR_PRIMARY_COLOR = "calendar_primary_color";
    public static final String CALENDAR_PRIMARY_TEXT_COLOR = "calendar_primary_text_color";


    public static final String FLAVOR_EMMAUS = "emmaus";

    public static final String FLAVOR_FLYING_STAR = "flyingstar";

    public static final String FLAVOR_GAMTA = "gamta";

    public static final String FLAVOR_AFC = "afc";

    // Loaded translations, keyed by language code
    private static Map<String, Translation> translations = new HashMap<>();



    @Override
    public void onCreate() {
        super.onCreate();
        if(instance == null)
            instance = this;
        new DatabaseHelper(getApplicationContext());
        // Failure to load the asset or parse it throws a RuntimeException out of onCreate.
        this.setTranslations(this.loadBuiltInTranslations());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }


    public static AppDefinition getInstance() {
       return instance;
    }

    public Bundle getGlobalData() { return null; }
    public void clearGlobalData() { }

    public Bitmap getBitmap() {return null;}
    public void putBitmap(Bitmap b) { }
    public DatabaseHelper getDatabaseHelper() { return null; }
    public SQLiteDatabase getDb() {
        return null;
    }
    public SQLiteDatabase getDb1() { return null; }
    public Language getLanguage() {
        if (language == null) {
            DaoConfig dao = new DaoConfig();
            String langName = dao.getValS(LANG_NAME, getDb());
            String langCode = dao.getValS(LANG_CODE, getDb());

            // If either stored row is missing, both rows are rewritten as English / "en" so later
            // reads agree.
            if (langName == null || langCode == null) {
                language = new Language("English", DEFAULT_LANGUAGE_CODE);
                dao.putValS(LANG_CODE, language.getCode(), getDb());
                dao.putValS(LANG_NAME, language.getName(), getDb());
            } else {
                language = new Language(langName, langCode);
            }
        }
        return language;
    }

    public void setLanguage(Language language) {
        AppDefinition.language = language;
    }

    public Translation getTranslationByLanguageCode(String langCode) {
        if(translations == null)
            return null;
        return translations.get(langCode);
    }

    public Translation getCurrentTranslation() {
        Translation result = translations.get(getLanguage().getCode());
        // Falls back to "en"; returns null if neither the current nor the default code is present
        // in the map.
        if(result == null) {
            // Current translation not available, try to get default one
            result = translations.get(DEFAULT_LANGUAGE_CODE);
        }
        return result;
    }

    public void setTranslations(final List<Translation> translations) {

        // Replaces the whole map rather than merging, so codes absent from the new list are
        // dropped.
        AppDefinition.translations.clear();

        for (Translation translation : translations) {
            AppDefinition.translations.put(translation.getLanguageCode(), translation);
        }

    }

    private List<Translation> loadBuiltInTranslations() {
        StringBuilder builder = new StringBuilder();
        // Each line is read back with a newline appended, so the JSON text is rebuilt line by line
        // before parsing.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(this.getAssets().open("default_translation.json")))) {
            String line = null;
            while((line = in.readLine()) != null) {
                builder.append(line).append("\n");
            }

            Reply reply = getApi().composeTranslationsReply(builder.toString());
            // A null reply, a false status or null data are all treated as failure.
            if(reply == null || !reply.getStatus() || reply.mData == null)
                throw new RuntimeException("Could not load built-in translation");

            return (List<Translation>)reply.mData;

        } catch(Exception ex) {
            Log.e(TAG, "Could not load built-in translation", ex);
            throw new RuntimeException(ex);
        }
    }

    public MSAApi getApi() {
        return null;
    }
}

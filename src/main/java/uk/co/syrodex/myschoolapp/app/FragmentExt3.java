/*
 * Base fragment that gives subclasses key/value config access through DaoConfig on the
 * SQLiteDatabase the application provides, typed readers for fragment arguments with defaults, and
 * navigation and progress calls forwarded to the host activity. The database and the host are
 * captured in onAttach, so the config helpers need an attached fragment, and the host reference is
 * cleared in onDetach, after which navigation calls do nothing. Colour getters read stored colour
 * ints and fall back to white backgrounds and black text. It also copies fields marked with
 * @SaveState into a Bundle by reflection.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.transition.Fade;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.tordaren.uitoolkit2.FragmentExt;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.OnShowFragment;
import com.tordaren.uitoolkit2.SaveState;
import com.tordaren.uitoolkit2.ShareElements;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.localization.Translation;

public class FragmentExt3 extends FragmentExt {
    /**
     * Set from the application in onAttach; every config helper passes this handle to DaoConfig,
     * so it is null before attachment.
     */
    private SQLiteDatabase mDb;

    /**
     * Holds the host activity only if it implements OnShowFragment; each navigation method checks
     * it for null and quietly does nothing when it is missing.
     */
    public OnShowFragment mShowFragment;
    protected Translation translation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned in onCreate, so subclasses cannot use translation before that.
        translation = AppDefinition.getInstance().getCurrentTranslation();
    }

    /**
     * Reached through the application context instead of mDb, so it does not depend on onAttach
     * having run.
     */
    public MSAStore getDatabase() {
        return MSA2Database.get(MSAApplication.getInstance().getApplicationContext()).msa2Store();
    }

    public MSA2Database getDbx() {
        return MSA2Database.get(MSAApplication.getInstance().getApplicationContext());
    }

    public String getConfigValS(String s) {
        return new DaoConfig().getValS(s, getDb());
    }

    public boolean setConfigValS(String key, String value) {
        DaoConfig daoConfig = new DaoConfig();
        return daoConfig.putValS(key, value, getDb());
    }

    public Integer getConfigValI(String s) {
        return new DaoConfig().getValInt(s, getDb());
    }

    /**
     * Returns the stored int, or the default when the key is absent; with no "primary_color"
     * entry, getPrimaryColor yields Color.WHITE.
     */
    public Integer getConfigValColor(String name, int defaultColor) {
        Integer val = new DaoConfig().getValInt(name, getDb());
        if (val != null) {
            return val;
        }
        return defaultColor;
    }

    public Integer getPrimaryColor() {
        return getConfigValColor("primary_color", Color.WHITE);
    }

    public Integer getPrimaryTextColor() {
        return getConfigValColor("primary_text_color", Color.BLACK);
    }

    public Integer getSecondaryColor() {
        return getConfigValColor("secondary_color", Color.WHITE);
    }

    public Integer getSecondaryTextColor() {
        return getConfigValColor("secondary_text_color", Color.BLACK);
    }

    public Integer getCalendarPrimaryColor() {
        return getConfigValColor("calendar_primary_color", Color.WHITE);
    }

    public Integer getCalendarPrimaryTextColor() {
        return getConfigValColor("calendar_primary_text_color", Color.BLACK);
    }

    /**
     * A missing key reads as false.
     */
    public boolean getConfigValB(String s) {
        return new DaoConfig().getValBDefaultValue(s, getDb(), false);
    }

    public boolean setConfigValI(String key, Integer value) {
        DaoConfig daoConfig = new DaoConfig();
        // Unboxing a null value throws NullPointerException before anything is written.
        return daoConfig.putValI(key, value.intValue(), getDb());
    }

    public boolean deleteVal(String key) {
        DaoConfig daoConfig = new DaoConfig();
        return daoConfig.deleteVal(key, getDb());
    }

    public Long getConfigValL(String s) {
        // Read through getValI, which stores through the same putValI used by setConfigValL.
        return new DaoConfig().getValI(s, getDb());
    }

    public boolean setConfigValL(String key, Long value) {
        DaoConfig daoConfig = new DaoConfig();
        return daoConfig.putValI(key, value, getDb());
    }

    public void saveInstanceState(FragmentExt3 fragment, Bundle outState) {
        if (fragment == null)
            return;
        if (outState == null)
            return;
        Field[] fields = fragment.getClass().getDeclaredFields();
        for (Field field : fields) {
            Annotation[] annotations = field.getAnnotations();
            if (annotations != null && annotations.length > 0) {
                for (Annotation annotation : annotations) {
                    if (annotation instanceof SaveState) {
                        try {
                            String fieldName = field.getName();
                            Type type = field.getGenericType();
                            Class<?> clazz = field.getType();
                            // Needed so private fields of subclasses can be read.
                            field.setAccessible(true);
                            // Matches the exact declared type, so a boxed Integer field does not
                            // enter the int branch.
                            if (type.equals(int.class)) {
                                Logger.logInfo("Field: " + fieldName);
                                outState.putInt(fieldName, field.getInt(fragment));
                            } else if (type.equals(boolean.class)) {
                                Logger.logInfo("Field: " + fieldName);
                                outState.putBoolean(fieldName, field.getBoolean(fragment));
                            } else if (type.equals(long.class)) {
                                Logger.logInfo("Field: " + fieldName);
                                outState.putLong(fieldName, field.getLong(fragment));
                            } else if (type.equals(float.class)) {
                                Logger.logInfo("Field: " + fieldName);
                            } else if (type.equals(double.class)) {
                                Logger.logInfo("Field: " + fieldName);
                            } else if (type.equals(Integer.class)) {
                                Logger.logInfo("Field: " + fieldName);
                            } else if (type.equals(String.class)) {
                                Logger.logInfo("Field: " + fieldName);
                            } else if (type.equals(Boolean.class)) {
                                Logger.logInfo("Field: " + fieldName);
                            } else if (type.equals(Double.class)) {
                                Logger.logInfo("Field: " + fieldName);
                            } else {
                                if (clazz.equals(List.class)) {
                                    Class<?> valueType = clazz.getComponentType();
                                    if (valueType.equals(int.class)) {
                                    } else if (valueType.isAssignableFrom(Parcelable.class)) {
                                    }
                                } else if (clazz.isArray()) {
                                    Class<?> valueType = clazz.getComponentType();
                                    if (valueType.equals(int.class)) {
                                    } else if (valueType.isAssignableFrom(Parcelable.class)) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failure on one field is logged and the loop moves on to the next
                            // field.
                            Logger.logError("saveInstanceState", e);
                        }
                    }
                }
            }
        }
    }

    /**
     * The default is returned only when there are no arguments or the key is absent; a key stored
     * with a null value returns null.
     */
    public String getParamString(String key, String defVal) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(key)) {
            return args.getString(key);
        }
        return defVal;
    }

    public Integer getParamInt(String key, Integer defVal) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(key)) {
            // Bundle.getInt returns 0 when the key holds a value of another type.
            return args.getInt(key);
        }
        return defVal;
    }

    public Boolean getParamBool(String key, Boolean defVal) {
        Bundle args = getArguments();
        if (args != null && args.containsKey(key)) {
            return args.getBoolean(key);
        }
        return defVal;
    }

    public void storeBitmap(Bitmap bmp) {
        ((AppDefinition) getActivity().getApplication()).putBitmap(bmp);
    }

    public Bitmap resumeBitmap() {
        return ((AppDefinition) getActivity().getApplication()).getBitmap();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof OnShowFragment) {
            mShowFragment = (OnShowFragment) activity;
        }
        // The activity is always available during onAttach, so the cast reads the database from
        // the application.
        mDb = ((AppDefinition) getActivity().getApplication()).getDb();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mShowFragment = null;
    }

    /**
     * Forwards an empty Bundle so the host never gets null arguments from this overload.
     */
    public void onRestoreFragment(int fragment_id) {
        Bundle args = new Bundle();
        if (mShowFragment != null)
            mShowFragment.onRestoreFragment(fragment_id, args);
    }

    public void onRestoreFragment(int fragment_id, Bundle args) {
        if (mShowFragment != null)
            mShowFragment.onRestoreFragment(fragment_id, args);
    }

    public void onPauseFragment(int fragment_id) {
        if (mShowFragment != null)
            mShowFragment.onPauseFragment(fragment_id);
    }

    public void showFragment(int fragment_id, Bundle args) {
        showFragment(fragment_id, true, args, false);
    }

    public void showFragment(int fragment_id, Bundle args, ShareElements share) {
        showFragment(fragment_id, true, args, false, share);
    }

    /**
     * Passes slide and addToBackStack both true, exactly as showFragmentB does.
     */
    public void showRootFragment(int fragment_id, Bundle args) {
        showFragment(fragment_id, true, args, true);
    }

    /**
     * Like showFragment, it does not add to the back stack, but it turns off the slide animation.
     */
    public void showFragmentNoAnim(int fragment_id, Bundle args) {
        showFragment(fragment_id, false, args, false);
    }

    public void showFragmentB(int fragment_id, Bundle args) {
        showFragment(fragment_id, true, args, true);
    }

    public void showFragment(int fragment_id) {
        showFragment(fragment_id, true, null, false);
    }

    public void showFragmentB(int fragment_id) {
        showFragment(fragment_id, true, null, true);
    }

    public void showFragment(int fragment_id, boolean slide, Bundle args, boolean addToBackStack) {
        if (mShowFragment != null)
            mShowFragment.onShowFragment(fragment_id, slide, args, addToBackStack);
    }

    public void showFragment(int fragment_id, boolean slide, Bundle args, boolean addToBackStack, ShareElements share) {
        // The fade exit transition is set on this fragment even when there is no host to show the
        // next fragment.
        setExitTransition(new Fade());
        if (mShowFragment != null)
            mShowFragment.onShowFragment(fragment_id, slide, args, addToBackStack, share);
    }

    public void goBack() {
        if (mShowFragment != null)
            mShowFragment.onGoBack();
    }

    public void goBack(Bundle args) {
        if (mShowFragment != null)
            mShowFragment.onGoBack(args);
    }

    /**
     * Requires an attached activity; the API comes from the application object.
     */
    public MSAApi getApi(Context ctx) {
        return ((AppDefinition) getActivity().getApplication()).getApi();
    }

    public SQLiteDatabase getDb() {
        return mDb;
    }

    public void OnUpdateUI(Bundle args) {
    }

    /**
     * Base hook: returns true unless a subclass overrides it.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void onRestoreFragmentState(Bundle savedInstanceState) {
    }


    /**
     * Base hook: stores nothing and returns false unless overridden.
     */
    public boolean onSaveFragmentState(Bundle outState) {
        return false;
    }

    /**
     * Progress display belongs to the host; with no host the call does nothing.
     */
    public void showProgress(boolean show) {
        if (mShowFragment != null)
            mShowFragment.onShowProgress(show);
    }

    public void styleFont(View rootView) {
        View content = getContent();
        if (content instanceof ViewGroup) {
            ViewGroup contentViewGroup = (ViewGroup) content;
        }
    }
}

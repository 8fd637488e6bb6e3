/*
 * Application subclass that holds process-wide state for the app. onCreate stores a static self
 * reference, sets up DatabaseManager and opens the main database handle, then reads the preset
 * school and group ids from resources. Activities reach this state through getInstance or
 * getApplication. Other things are built on first use: a second database handle, the MSAApi
 * client, and in-memory lists of news and videos. A shared Bundle passes data such as a bitmap
 * between screens. The notification settings are stored as JSON text in the config table through
 * DaoConfig, so they outlast a restart of the process.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import com.tordaren.uitoolkit2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import uk.co.syrodex.myschoolapp.app.db.DaoConfig;
import uk.co.syrodex.myschoolapp.app.db.DatabaseHelper;
import uk.co.syrodex.myschoolapp.app.db.DatabaseManager;
import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.Video;
import uk.co.syrodex.myschoolapp.app.news.News;

public class MSAApplication extends AppDefinition {
  public static final String SP_CURRENT_APP_VERSION = "_app_version";
  public static final String SP_CURRENT_APP_VERSION_CODE = "_app_version_code";
  private static final String TAG = "MSAApplication";
  /**
   * Holds the R.integer.school_id value. A value other than -1 makes isStandaloneApp true. These
   * ids stay 0 until onCreate has run.
   */
  private static int presetSchoolId;
  private static int presetSchoolGroupId;
  /**
   * This is null until onCreate runs, so getContextExt throws a NullPointerException if it is
   * called earlier.
   */
  private static MSAApplication INSTANCE = null;
  private Map<Category, List<News>> news = null;
  private List<News> latestNews = null;
  private Map<Category, List<Video>> videos = null;
  private List<Video> latestVideos = null;
  /**
   * Starts at -1. This class only stores and returns it.
   */
  private int lastValue = -1;
  private SQLiteDatabase mCon;
  private SQLiteDatabase mCon1;
  private DatabaseHelper mHelper;
  private DatabaseManager mManager;
  private MSAApi mApi;
  private School mSchool;

  private Bundle mBundle = null;

  public static MSAApplication getInstance() {
    return INSTANCE;
  }

  public static MSAApplication getApplication(Context context){
    return (MSAApplication)context.getApplicationContext();
  }

  public static Context getContextExt() {
    return INSTANCE.getApplicationContext();
  }

  public static int getPresetSchoolId(){
    return presetSchoolId;
  }

  public static int getPresetSchoolGroupId(){
    return presetSchoolGroupId;
  }

  public static boolean isStandaloneApp(){
    return (presetSchoolId != -1);
  }

  @Override
  public void onCreate() {
    super.onCreate();

    INSTANCE = this;

    // The builder adds no detections, so this replaces any earlier VM policy with one that checks
    // nothing.
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                               .build());
    mBundle = new Bundle();

    // DatabaseManager must be initialized before getInstance and getHelper are called, which is
    // why this line comes first.
    DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()));
    mManager = DatabaseManager.getInstance();
    mHelper = DatabaseManager.getHelper();
    mCon = DatabaseManager.getInstance().openDatabase(TAG);

    presetSchoolId = this.getApplicationContext().getResources().getInteger(R.integer.school_id);
    presetSchoolGroupId = this.getApplicationContext().getResources().getInteger(R.integer.school_group_id);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public DatabaseHelper getDatabaseHelper() {
    // Fetches the helper again only when it was lost but the manager exists.
    if (mHelper == null && mManager != null)
      mHelper = DatabaseManager.getHelper();
    return mHelper;
  }

  @Override
  public SQLiteDatabase getDb() {
    // Each handle is cached in its own field after the first openDatabase call, which is made with
    // the same tag for both.
    if (mCon == null)
      mCon = DatabaseManager.getInstance().openDatabase(TAG);
    return mCon;
  }

  @Override
  public SQLiteDatabase getDb1() {
    if (mCon1 == null)
      mCon1 = DatabaseManager.getInstance().openDatabase(TAG);
    return mCon1;
  }

  @Override
  public MSAApi getApi() {
    // Built with the application context, so the cached client does not hold on to an activity.
    if (mApi == null)
      mApi = new MSAApi(this.getApplicationContext());
    return mApi;
  }

  public School getSchool() {
    return mSchool;
  }

  public void setSchool(School school) {
    mSchool = school;
  }

  @Override
  public Bundle getGlobalData() {
    return mBundle;
  }

  @Override
  public void clearGlobalData() {
    if (mBundle != null) {
      mBundle.clear();
    }
  }

  @Override
  public void putBitmap(Bitmap bmp) {
    Bundle extras = getGlobalData();
    if (extras != null) {
      // The bitmap is stored under the "_img" key of the shared Bundle and replaces any earlier
      // one. getBitmap returns null when nothing is stored or when the bundle is missing.
      if (extras.containsKey("_img")) {
        extras.remove("_img");
      }
      extras.putParcelable("_img", bmp);
    }
  }

  @Override
  public Bitmap getBitmap() {
    Bundle extras = getGlobalData();
    if (extras != null) {
      if (extras.containsKey("_img")) {
        return extras.getParcelable("_img");
      }
    }
    return null;
  }

  public Map<Category, List<News>> getNews() {
    return news;
  }

  public List<News> getNewsListByCategory(Category cat) {
    List<News> list;
     MSAStore store = MSA2Database.get(getApplicationContext()).msa2Store();
    // A category_order of -1 selects all news instead of one category. Each news item then gets
    // its images with a separate query per item.
    if (cat.category_order == -1)
      list = store.selectNews();
    else
      list = store.selectNewsByCategory(cat.id);
    for (News n : list) {
      n.image_array = store.selectImageNewsByNewsId(n.id);
    }
    return list;
  }

  public Map<Category, List<Video>> getVideos() {
    return videos;
  }

  public void setVideos(Map<Category, List<Video>> videos) {
    this.videos = videos;
  }

  public List<Video> getVideosListByCategory(Category cat) {
    if (videos == null)
      videos = new HashMap<>();
    try {
      // On a map with no entry for the category, get returns null, so callers can receive null.
      // The empty list is returned only if get throws.
      return videos.get(cat);
    } catch (Exception e) {
    }
    return new ArrayList<Video>();
  }

  public void setNews(Map<Category, List<News>> news) {
    this.news = news;
  }

  public List<News> getLatestNews() {
    // Created on first use, so these getters never return null unless a setter stored null.
    if (latestNews == null)
      latestNews = new ArrayList<>();
    return latestNews;
  }

  public void setLatestNews(List<News> latestNews) {
    this.latestNews = latestNews;
  }

  public List<Video> getLatestVideo() {
    if (latestVideos == null)
      latestVideos = new ArrayList<>();
    return latestVideos;
  }

  public void setLatestVideo(List<Video> latestVideos) {
    this.latestVideos = latestVideos;
  }

  public int getLastValue() {
    return lastValue;
  }

  public void setLastValue(int lastValue) {
    this.lastValue = lastValue;
  }

  private static final String NOTIFICATION_APP = "notification_app";

  private JSONObject mNotifikace;

  public JSONObject getNotifikace() {
    // Reads the stored JSON on every call instead of using the mNotifikace field. It returns null
    // when nothing is stored or when parsing fails, and a parse failure is logged.
    String json = new DaoConfig().getValS(NOTIFICATION_APP, MSAApplication.getInstance().getDb());
    if (!TextUtils.isEmpty(json)) {
      JSONObject obj = null;
      try {
        obj = new JSONObject(json);
      } catch (Exception e) {
        Logger.logError(e);
        return null;
      }
      return obj;
    }
    return null;
  }

  public void setNotifikace(JSONObject notifikace) {
    // Only non-null settings with non-empty text are written. The field is updated even for null
    // input.
    if (notifikace != null) {
      String json = notifikace.toString();
      if (!TextUtils.isEmpty(json)) {
        new DaoConfig().putValS(NOTIFICATION_APP, json, MSAApplication.getInstance().getDb());
      }
    }
    mNotifikace = notifikace;
  }

  public void clearNotifikace() {
    mNotifikace = null;
    DaoConfig config = new DaoConfig();
    SQLiteDatabase db = MSAApplication.getInstance().getDb();
    // The config entry is deleted only if it exists.
    if (config.existName(NOTIFICATION_APP, db))
      config.deleteVal(NOTIFICATION_APP, db);
  }

}

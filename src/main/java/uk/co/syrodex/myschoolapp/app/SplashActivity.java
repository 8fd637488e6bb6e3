/*
 * Splash screen shown for two seconds, after which MainActivity replaces the whole task. The
 * School comes from saved state or from the "ui" extra. It sets the status bar color and, when it
 * has a splash image, provides the URL that Glide loads. The School is passed on to MainActivity
 * under the same key.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import uk.co.syrodex.myschoolapp.app.models.School;

public class SplashActivity extends AppCompatActivityExt2 {
  /**
   * The delay is in milliseconds, so the splash shows for 2 seconds.
   */
  private static final int SPLASH_DURATION = 2000;

  public static final String ARG_SCHOOL_UI = "ui";

  private Handler mHandler;
  private School mSchool;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putParcelable(ARG_SCHOOL_UI, mSchool);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    getSupportActionBar().hide();

    // Saved state is preferred over the extras, so a recreated activity keeps the same School.
    if(savedInstanceState != null) {
      mSchool = savedInstanceState.getParcelable(ARG_SCHOOL_UI);
    }  else{
      mSchool = getExtrasT(ARG_SCHOOL_UI);
    }

    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    if (mSchool != null) {
      window.setStatusBarColor(mSchool.getPrimaryColor());
    }

    if(mSchool != null && !TextUtils.isEmpty(mSchool.splash_image)) {
      final String url = getApi().getResourceUrl(mSchool.splash_image);
      ImageView img = (ImageView) findViewById(R.id.img);
      Glide.with(this)
           .load(url)
           .into(img);
    }

    mHandler = new Handler();
    // The handler posts to the main thread's looper. finish runs before the next screen starts, so
    // back does not return to the splash.
    mHandler.postDelayed(() -> {
      finish();
      final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
      // NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task, which
      // removes the earlier screens.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra(ARG_SCHOOL_UI,mSchool);
      SplashActivity.this.startActivity(intent);
      overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }, SPLASH_DURATION);
  }
}

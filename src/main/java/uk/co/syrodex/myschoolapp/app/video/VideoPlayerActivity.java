/*
 * Plays a single video full screen from a URL, taken from the intent extras or, after recreation,
 * from saved state. onCreate sets up the VideoView and calls startPlay. startPlay shows a progress
 * indicator and polls every 200 ms to hide it once playback passes 10 ms. On completion the
 * activity returns RESULT_OK with error=false and finishes after 500 ms. On a playback error it
 * shows a dialog, then returns RESULT_CANCELED with error=true.
 */
package uk.co.syrodex.myschoolapp.app.video;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.tordaren.uitoolkit2.FragmentContainerActivity;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.OnQueryResult;
import com.tordaren.uitoolkit2.Utils;

import java.util.Timer;
import java.util.TimerTask;

import uk.co.syrodex.myschoolapp.app.R;

public class VideoPlayerActivity extends FragmentContainerActivity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private static final String TAG = VideoPlayerActivity.class.getSimpleName();
    public static final String ARG_VIDEO_URL = "video_url";
    public static final String ARG_THUMB_URL = "thumb_url";
    public static final String ARG_TITLE = "title";
    public static final String ARG_SHARE_URL = "share_url";
    public static final String ARG_ID = "id";

    private RelativeLayout.LayoutParams paramsNotFullscreen;
    private VideoView mVideo;
    private MediaController mController;
    /**
     * Checked by the polling task, so hiding is no longer posted once the UI thread has cleared
     * it.
     */
    private boolean mIsProgressBarVisible;
    private String mUrl, mUrlThumb, mTitle, mShareUrl;
    private Timer mTimer;
    private int mId;
    private Handler mHandler;

    /**
     * Playback position in milliseconds at which playVideo starts.
     */
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        // Hides the action bar so the video has the whole screen.
        getSupportActionBar().hide();


        pos = 0;
        // After recreation only the video URL, thumbnail URL and position are restored; the title
        // and share URL stay null.
        if (savedInstanceState != null) {
            mUrlThumb = savedInstanceState.getString(ARG_THUMB_URL);
            mUrl = savedInstanceState.getString(ARG_VIDEO_URL);
            pos = savedInstanceState.getInt("pos");

        } else {
            Intent intent = getIntent();
            // Requires the launching intent to carry extras, since getExtras() is dereferenced
            // directly.
            if (intent.getExtras().containsKey(ARG_VIDEO_URL)) {
                mUrl = intent.getExtras().getString(ARG_VIDEO_URL);
            }
            if (intent.getExtras().containsKey(ARG_THUMB_URL)) {
                mUrlThumb = intent.getExtras().getString(ARG_THUMB_URL);
            }
            if (intent.getExtras().containsKey(ARG_TITLE)) {
                mTitle = intent.getExtras().getString(ARG_TITLE);
            }
            if (intent.getExtras().containsKey(ARG_SHARE_URL)) {
                mShareUrl = intent.getExtras().getString(ARG_SHARE_URL);
            }
            intent.getExtras().containsKey(ARG_ID);
        }

        mVideo = (VideoView) findViewById(R.id.videoPlayer);
        if (mVideo != null) {
            mController = new MediaController(this);
            // set the media controller in the VideoView
            mVideo.setMediaController(mController);
            // Shows the playback controls for one second when the screen opens.
            mController.show(1000);

            mVideo.setOnTouchListener(this);
            mVideo.setOnCompletionListener(this);
            mVideo.setOnErrorListener(this);
        }

        // Makes the video fill its parent and centres it.
        updateLayout(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

        startPlay();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_THUMB_URL, mUrlThumb);
        outState.putString(ARG_VIDEO_URL, mUrl);

        // The position is saved only while the video is playing, so a paused video starts again
        // from 0 after recreation.
        if (mVideo != null && mVideo.isPlaying())
            outState.putInt("pos", mVideo.getCurrentPosition());
        else
            outState.putInt("pos", 0);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the progress polling, whose thread would otherwise outlive the activity.
        if (mTimer != null)
            mTimer.cancel();
    }

    public void updateLayout(boolean isPortrait) {
        if (mVideo != null) {
            // Keeps the current layout params in paramsNotFullscreen before replacing them with
            // fill-parent, centred ones.
            paramsNotFullscreen = (RelativeLayout.LayoutParams) mVideo.getLayoutParams();
            RelativeLayout.LayoutParams params;

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,0);
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mVideo.setLayoutParams(params);
        }
    }

    public void startPlay() {
        Logger.logInfo("Video url: " + mUrl);
        // A null or empty URL shows a toast and starts no playback and no timer.
        if (!TextUtils.isEmpty(mUrl)) {
            setVisibility(R.id.progressContainer, true);
            mIsProgressBarVisible = true;
            playVideo(mUrl);

            // Hide the progress indicator once playback has actually started
            mTimer = new Timer();
            // Polls every 200 ms on the Timer's own thread, starting at once. Hiding the indicator
            // is posted to the UI thread because views may only be changed there. Any exception in
            // a poll is swallowed.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (mVideo != null && mVideo.getCurrentPosition() > 10 && mIsProgressBarVisible) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mIsProgressBarVisible = false;
                                    setVisibility(R.id.progressContainer, false);
                                }
                            });
                        }
                    } catch (Exception ex) {

                    }
                }
            }, 0, 200);
        } else {
            Toast.makeText(this, "Video can not be played.", Toast.LENGTH_SHORT).show();
        }
    }

    public void playVideo(String mUrl) {
        if (mUrl != null && mVideo != null && !TextUtils.isEmpty(mUrl)) {
            // Listeners are set on every play, and the prepared callback does nothing.
            mVideo.setOnCompletionListener(this);
            mVideo.setOnPreparedListener(this);

            Uri url = Uri.parse(mUrl);
            mVideo.setVideoURI(url);

            // A new controller bound to this VideoView replaces the one attached in onCreate.
            MediaController vidControl = new MediaController(this);
            vidControl.setMediaPlayer(mVideo);
            mVideo.setMediaController(vidControl);

            mVideo.requestFocus();
            // Goes on from the position saved before a rotation (0 on a first start).
            mVideo.seekTo(pos);
            // VideoView waits until the stream is prepared before playback actually begins.
            mVideo.start();
        }
    }


    @Override
    public void onClick(View view) {

    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves the touch unconsumed, so the VideoView still handles it.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        try {
            Intent intent = new Intent();
            // Tells the caller that playback ended normally.
            intent.putExtra("error", false);
            setResult(RESULT_OK, intent);
        } catch(Exception ex) {
            Logger.logError("Completion", ex);
        }

        if (mHandler == null)
            mHandler = new Handler();
        // Finishes the activity half a second after playback ends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, 500);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        if (mHandler == null)
            mHandler = new Handler();
        // Whatever the user answers, the activity finishes 100 ms later with RESULT_CANCELED and
        // error=true.
        Utils.showMessageDialog(this, "Cant't play this video.", R.string.warning, new OnQueryResult() {
            @Override
            public boolean onQueryResult(boolean answer) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.putExtra("error", true);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                }, 100);
                return false;
            }
        });

        // Returning true marks the error as handled, so VideoView shows no dialog of its own and
        // onCompletion is not called.
        return true;
    }
}

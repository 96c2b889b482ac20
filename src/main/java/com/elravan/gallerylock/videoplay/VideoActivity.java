/*
 * A full-screen video player with its own control bar. It plays the file passed as the video_path
 * extra, shows position and duration, and lets the user play, pause, seek and mute. A main-thread
 * Handler drives two timed messages: a 300 ms progress loop and a delayed auto-hide of the
 * controls. Each listener schedules or cancels those messages as it changes playback. Mute state
 * lives both in the music stream volume and in the video_mute preference, and a captured volume is
 * written back when the screen is destroyed.
 */
package com.elravan.gallerylock.videoplay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.client.Analytics;
import com.elravan.gallerylock.R;
import com.elravan.gallerylock.base.BaseActivity;
import com.elravan.gallerylock.util.PreferenceUtils;

public class VideoActivity extends BaseActivity {
    /**
     * Message codes for the handler: one refreshes the time labels and seek bar, the other hides
     * the control bar.
     */
    public static final int UPDATE_PROGRESS = 1;
    public static final int HIDE_CONTROLS = 2;
    private CustomVideoView videoView;
    private SeekBar seekBar;
    private ImageView playPauseImage;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView muteImage;
    private LinearLayout muteLayout;
    private LinearLayout controlLayout;
    private MediaController mediaController;
    private int screenWidth;
    private int screenHeight;
    private AudioManager audioManager;
    int maxVolume;
    /**
     * Music-stream level that onDestroy restores. It is captured in init before any muting and
     * recaptured each time the user mutes.
     */
    private int savedVolume = 0;
    /**
     * Tracks whether this screen has set the stream to zero. It is seeded from the preference in
     * init and toggled by the mute button.
     */
    private boolean muted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched first because init reads and changes the stream volume.
        audioManager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);
        setContentView(R.layout.layout_videoplayer);
        // Views must be found before init and setupListeners use them.
        initViews();
        init();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the progress loop while the screen is hidden; a pending auto-hide is left in
        // place.
        handler.removeMessages(UPDATE_PROGRESS);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the music volume back to the level captured at start or at the last mute,
        // whatever was set through this screen in between.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        handler.removeMessages(UPDATE_PROGRESS);
        handler.removeMessages(HIDE_CONTROLS);
    }

    /**
     * Created on the main thread, so its messages run there and can touch views. UPDATE_PROGRESS
     * reposts itself every 300 ms and runs until removeMessages stops it. Each extra send adds
     * another self-reposting message, which is why the pause path removes pending ones first.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_PROGRESS) {
                int currentPosition = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                setTimeText(totalTimeView, duration);
                setTimeText(currentTimeView, currentPosition);
                // getDuration can report -1 before the file is prepared, so the max is reapplied
                // on every tick instead of being set once.
                seekBar.setMax(duration);
                seekBar.setProgress(currentPosition);
                handler.sendEmptyMessageDelayed(UPDATE_PROGRESS, 300);
            } else if (msg.what == HIDE_CONTROLS) {
                hideControls();
            }

        }
    };

    /**
     * Converts milliseconds to text by integer division and drops the hour field when it is zero.
     * For example, 3725000 ms gives 3725 s, h=1, m=2, s=5, shown as 01:02:05, while 65000 ms gives
     * 01:05.
     */
    private void setTimeText(TextView timeView, int pastTime) {
        int past = pastTime / 1000;
        int h = past / (3600);
        int m = (past % 3600) / (60);
        int s = past % 60;
        String text = "";
        if (h != 0) {
            text = String.format("%02d:%02d:%02d", h, m, s);
        } else {
            text = String.format("%02d:%02d", m, s);
        }
        timeView.setText(text);
    }

    private void setupListeners() {
        // Tapping the video toggles the control bar. Showing it also schedules a hide 2 s later,
        // and hiding cancels any pending hide so a stale timer cannot fire afterwards.
        videoView.addOnTouch(new CustomVideoView.TouchListener() {

            @Override
            public void onTouch() {

                if (controlLayout.getVisibility() == View.VISIBLE) {
                    handler.removeMessages(HIDE_CONTROLS);
                    hideControls();
                } else {
                    showControls();

                    handler.removeMessages(HIDE_CONTROLS);
                    handler.sendEmptyMessageDelayed(HIDE_CONTROLS, 2000);
                }

            }
        });

        playPauseImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pausing stops the progress loop and hides the bar after 500 ms. Resuming
                // restarts the loop and hides the bar at once.
                if (videoView.isPlaying()) {
                    playPauseImage.setImageResource(R.mipmap.video_pause2);
                    videoView.pause();
                    handler.removeMessages(UPDATE_PROGRESS);
                    handler.removeMessages(HIDE_CONTROLS);
                    handler.sendEmptyMessageDelayed(HIDE_CONTROLS, 500);
                } else {
                    playPauseImage.setImageResource(R.mipmap.video_play2);
                    videoView.start();
                    handler.sendEmptyMessage(UPDATE_PROGRESS);
                    hideControls();
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int progress = bar.getProgress();
                videoView.seekTo(progress);
                videoView.start();
                handler.sendEmptyMessage(UPDATE_PROGRESS);
                hideControls();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Halts the loop so its setProgress calls do not fight the user's drag.
                handler.removeMessages(UPDATE_PROGRESS);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress,
                                          boolean fromUser) {


                // Only a user drag cancels a pending auto-hide; the loop's own setProgress does not.
                if (fromUser) {
                    handler.removeMessages(HIDE_CONTROLS);
                }
                // Keeps the current-time label following the thumb during a drag as well as during
                // playback.
                setTimeText(currentTimeView, progress);

                // Only a progress exactly equal to the duration swaps the image; a value short of
                // it leaves the image unchanged.
                if (videoView.getDuration() == progress) {
                    playPauseImage.setImageResource(R.mipmap.video_play2);

                }


            }
        });
        muteLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unmuting sets the stream to half its maximum by integer division (15 gives 7),
                // not to savedVolume. Muting first records the current level in savedVolume for
                // onDestroy.
                if (muted) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume / 2, 0);
                    muteImage.setImageResource(R.mipmap.video_nomute);
                    muted = false;
                    PreferenceUtils.putPreference(VideoActivity.this, "video_mute", false);
                } else {
                    savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            0, 0);
                    muteImage.setImageResource(R.mipmap.video_mute);
                    muted = true;

                    PreferenceUtils.putPreference(VideoActivity.this, "video_mute", true);
                }
                // In both branches the bar hides 500 ms after the tap.
                handler.removeMessages(HIDE_CONTROLS);
                handler.sendEmptyMessageDelayed(HIDE_CONTROLS, 500);
            }
        });

        // At the end it resets the time label and seek bar to zero and stops both timers. It then
        // shows the controls so the user can replay, and records analytics events.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                playPauseImage.setImageResource(R.mipmap.video_pause2);
                currentTimeView.setText("00:00");
                seekBar.setProgress(0);
                handler.removeMessages(UPDATE_PROGRESS);
                handler.removeMessages(HIDE_CONTROLS);
                playPauseImage.setImageResource(R.mipmap.video_play2);
                showControls();

                //统计：播放结束
                Analytics.logEvent("custom");
                Analytics.trackEvent("视频播放", "视频播放", "播放结束", 1);
            }

        });

    }

    @Override
    protected void initViews() {
        videoView = findViewById(R.id.main_video);
        seekBar = findViewById(R.id.main_play_seek);
        playPauseImage = findViewById(R.id.play_pasue_image);
        currentTimeView = findViewById(R.id.main_current_time);
        totalTimeView = findViewById(R.id.main_totally_time);
        muteImage = findViewById(R.id.play_mute_image);
        muteLayout = findViewById(R.id.play_mute_lin);
        controlLayout = findViewById(R.id.video_container);

        // The video_mute preference defaults to true, so a first run starts muted. Only the icon
        // is set here; init applies the volume.
        boolean startMuted = (boolean) PreferenceUtils.getPreference(VideoActivity.this, "video_mute", true);
        if (startMuted)
            muteImage.setImageResource(R.mipmap.video_mute);
        else muteImage.setImageResource(R.mipmap.video_nomute);

    }

    protected void init() {
        Intent intent = getIntent();
        // Without an intent, playback, the volume setup and the progress loop are all skipped, and
        // maxVolume stays 0.
        if (intent == null)
            return;
        String url = intent.getStringExtra("video_path");
        videoView.setVideoPath(url);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Captured before the mute below, so onDestroy can restore the level the user had on
        // entry.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        // Goes through the overridden setMediaController, which does not attach the controller to
        // the video.
        videoView.setMediaController(mediaController);

        boolean startMuted = (boolean) PreferenceUtils.getPreference(VideoActivity.this, "video_mute", true);
        if (startMuted) {
            muted = true;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else muted = false;

        // VideoView defers the actual start until the file is prepared, so calling it right after
        // setVideoPath works.
        videoView.start();
        handler.sendEmptyMessage(UPDATE_PROGRESS);

        // Starts with the bar hidden; if the bar is already GONE, hideControls returns without
        // animating.
        hideControls();


        DisplayMetrics dm = new DisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Slides the bar down by its own height and fades the play/pause image over 300 ms, then sets
     * both to GONE when the animation ends. Visibility stays VISIBLE during those 300 ms, and that
     * is the state the tap toggle and showControls check.
     */
    private void hideControls() {
        if (controlLayout == null)
            return;
        if (controlLayout.getVisibility() == View.GONE)
            return;
        if (playPauseImage == null) {
            return;
        }

        ObjectAnimator bottomMove = ObjectAnimator.ofFloat(controlLayout,
                "translationY", 0, controlLayout.getHeight());

        ObjectAnimator alphaPlay = ObjectAnimator.ofFloat(playPauseImage, "Alpha", 1, 0);

        AnimatorSet set = new AnimatorSet();
        set.play(bottomMove).with(alphaPlay);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (controlLayout != null)
                    controlLayout.setVisibility(View.GONE);
                if (playPauseImage != null)
                    playPauseImage.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        set.start();
    }

    /**
     * The reverse of hideControls. Visibility turns VISIBLE at animation start so the views are
     * drawn while they slide up from their own height and fade in.
     */
    private void showControls() {
        if (controlLayout == null)
            return;
        if (controlLayout.getVisibility() == View.VISIBLE)
            return;
        if (playPauseImage == null) {
            return;
        }
        ObjectAnimator bottomMove = ObjectAnimator.ofFloat(controlLayout,
                "translationY", controlLayout.getHeight(), 0);
        ObjectAnimator alphaPlay = ObjectAnimator.ofFloat(playPauseImage, "Alpha", 0, 1);

        AnimatorSet set = new AnimatorSet();
        set.play(bottomMove).with(alphaPlay);
        set.setDuration(300);
        set.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                if (controlLayout != null)
                    controlLayout.setVisibility(View.VISIBLE);
                if (playPauseImage != null)
                    playPauseImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
        set.start();
    }
}

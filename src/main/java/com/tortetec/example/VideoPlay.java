/*
 * Plays a video from a URL passed in the launching intent on a TextureView, with a play/pause
 * button, a seek bar, elapsed and total time labels, a 180-degree rotation toggle (its button
 * hidden) and a button that flips screen orientation. onCreate binds the views and initView
 * registers the activity as the TextureView listener. When the surface texture becomes available,
 * a MediaPlayer is created on it and prepared asynchronously. onPrepared starts playback, fills
 * the seek bar and labels through Duration() and starts a thread that pushes the position to the
 * UI every 500 ms while isStart is true. onPause clears isStart, and surface destruction and
 * onDestroy release the player.
 */
package com.tortetec.example;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cpwb.dyfz.R;
import com.tortetec.activity.BaseActivity;
import com.tortetec.cpwb.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录像
 */

public class VideoPlay extends BaseActivity implements TextureView.SurfaceTextureListener, View.OnClickListener {
    private final static String TAG = "TVplay";
    @BindView(R.id.title_text)
    TextView mTitleText;
    @BindView(R.id.Rotation)
    TextView mRotation;
    @BindView(R.id.textureview)
    TextureView mTextureview;
    @BindView(R.id.end_time)
    TextView mEndTime;
    @BindView(R.id.run_time)
    TextView mRunTime;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.play)
    ImageView mPlay;
    @BindView(R.id.iv_Config)
    ImageView mIvConfig;
    @BindView(R.id.rl_layout)
    RelativeLayout mRlLayout;
    @BindView(R.id.iv_share)
    ImageView mIvShare;
    private TextView Rotation;
    /**
     * True while the video is shown at 0 degrees. onClick flips it with each tap on the rotation
     * view.
     */
    private boolean rot = true;
    private String mUrl;
    private Intent mIntent;
    private Surface mMSurface;
    private long duration;
    private boolean isDragging;
    private boolean instantSeeking;
    /**
     * Chooses the play or pause icon in onResume.
     */
    private boolean isPlaying = true;
    /**
     * Loop condition of the polling thread started in onPrepared. It is written on the UI thread
     * and read on that worker thread.
     */
    private boolean isStart = true;
    /**
     * Duration and last read position in milliseconds, both filled by Duration().
     */
    private long mDurtion;
    private long mCurrentPosition;
    private String mStream;
    private String mName;
    /**
     * Static, so every instance of this activity shares one player, and a release in one clears it
     * for all.
     */
    private static MediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //取消页面标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //取消系统状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The no-title request above must come before any content is added, so it runs ahead of
        // setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vidoeplay);

        // Binding must follow setContentView so the ids resolve. initView then uses the bound
        // fields.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    private void initView() {
        // With no extras, mUrl and mStream stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUrl = bundle.getString("url");
            mStream = bundle.getString("stream");
        }

        mRotation.setVisibility(View.GONE); //隐藏旋转
        // Registering the listener is what leads to playback, since the player is built only in
        // onSurfaceTextureAvailable.
        mTextureview.setSurfaceTextureListener(this);


        mRotation.setOnClickListener(this); //setOnClickListener（）点击事件
        mPlay.setOnClickListener(this);

    }

    private void initData() {


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {  //监听屏幕切换
        super.onConfigurationChanged(newConfig);
        //判断当前是横屏还是竖屏
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //设置控件集合居中显示
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mDisplayWidth = dm.widthPixels;
            int mDisplayHeight = dm.heightPixels;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = mDisplayWidth;
            // In portrait the box is the full display width and a fixed 810 pixels high. On a
            // 1080-pixel-wide display that gives 1080 x 810, centred.
            lp.height = 810;
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRlLayout.setLayoutParams(lp);

            Logger.i("intent", "name---" + "ORIENTATION_PORTRAIT");


        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            Logger.i("intent", "name---" + "ORIENTATION_LANDSCAPE");
            //设置控件集合布满全屏
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            lp.setMargins(0, 0, 0, 0);
            mRlLayout.setLayoutParams(lp);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Rotation:
                if (rot) {
                    // Rotates the whole TextureView, so the picture is shown upside down.
                    mTextureview.setRotation(180);
                    rot = false;
                } else {
                    mTextureview.setRotation(0);
                    rot = true;
                }
                break;
            case R.id.play:
                // Decides from the player's own state rather than isPlaying. The player exists
                // only once the surface has been available.
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                    isPlaying = false;
                    mPlay.setImageResource(R.mipmap.play);
                } else {
                    mPlayer.start();
                    isPlaying = true;
                    mPlay.setImageResource(R.mipmap.pause);
                    // Setting isStart here does not start a polling thread by itself. Only
                    // onPrepared starts one.
                    isStart = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // There is no player yet before the surface comes, and none to pause while it prepares.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        // Clearing isStart ends the polling loop at its next check. With isPlaying false, onResume
        // shows the play icon.
        isPlaying = false;
        isStart = false;

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the icon is updated here. Playback is not resumed.
        if (isPlaying) {
            mPlay.setImageResource(R.mipmap.pause);
        } else {
            mPlay.setImageResource(R.mipmap.play);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the shared static player and clears it so no later call reaches a released
        // instance.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            isPlaying = false;
        }

        if (mSeekbar != null) {
            mSeekbar = null;
        }
        // Cancelling the Timer stops its background thread. mTimer is created with the activity,
        // so it exists here even if playback never began.
        mTimer.cancel();
        mTimerTask.cancel();
        if (mTimer != null) {
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask = null;
        }
        if (mTextureview != null) {
            mTextureview = null;
        }
    }

    /**
     * prepareAsync() returns at once, and mPreparedListener starts the playback once the stream
     * is ready. An IOException is only logged, and the player is then left alone.
     */
    private void initVideo() {

        try {
            // A new player is built each time the surface becomes available and is stored in the
            // static field before setup.
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(mUrl);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Draws onto the Surface that wraps the TextureView's texture, so mMSurface must be
            // set first.
            mPlayer.setSurface(mMSurface);
            mPlayer.setOnPreparedListener(mPreparedListener);  /*准备监听*/
            mPlayer.prepareAsync();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 视频播放监听时间进度
     */
    private void Duration() {

        // Both values are in milliseconds.
        mDurtion = mPlayer.getDuration();
        mCurrentPosition = mPlayer.getCurrentPosition();

        // The smaller of 100,000 ms and the time left, used only in the log. Duration 300000 at
        // position 0 gives 100000. Duration 60000 at 10000 gives 50000.
        long deltaMax = Math.min(100 * 1000, mDurtion - mCurrentPosition);

        Logger.i(TAG, "durtion---" + mDurtion + "currentPosition---" + mCurrentPosition + "deltaMax---" + deltaMax);

        // The int cast keeps millisecond values only up to Integer.MAX_VALUE, about 24.8 days.
        mSeekbar.setMax((int) mDurtion);
        mPlayer.seekTo((int) mCurrentPosition);

        mRunTime.setText(generateTime(mCurrentPosition));
        mEndTime.setText(generateTime(mDurtion));
        // The progress is the position in ms, as the max is the duration in ms.
        mSeekbar.setProgress((int) mCurrentPosition);
        // Attached only here, after preparation, so seeking by touch works only once the player is
        // prepared.
        mSeekbar.setOnSeekBarChangeListener(mSeekbarListener);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  //播放完成监听
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlay.setImageResource(R.mipmap.play);
                isPlaying = false;
                // Rewinds to the start and shows the play icon. isStart is left unchanged, so the
                // polling loop keeps running.
                mPlayer.seekTo(0);
                Toast.makeText(VideoPlay.this, "播放完成", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Starts the prepared player. Then a background thread polls the position every 500 ms and
     * posts seek bar and time-label updates to the UI thread. It enters the loop only if the
     * player is already playing, and it exits once isStart is false.
     */
    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Uses the mPlayer field, which is the same player that prepareAsync was called on.
            mPlayer.start();
            isPlaying = true;
            isStart = true;
            mPlay.setImageResource(R.mipmap.pause);
            Duration();

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Checked once. If the player is not playing, the thread ends at once without
                    // polling.
                    if (mPlayer.isPlaying()) {
                        // Runs the empty task every 1500 ms from now. A TimerTask can be scheduled
                        // only once, and scheduling it again throws IllegalStateException.
                        mTimer.schedule(mTimerTask, 0, 1500);
                        while (isStart) {
                            Logger.i(TAG, "----mSeekbar----mRun_time--------" + isPlaying);
                            // Read on the worker thread and copied into a final local so the UI
                            // runnable can use it.
                            final int pos = mPlayer.getCurrentPosition();
                            // Views may only be changed on the UI thread, so each update is posted
                            // there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSeekbar.setProgress(pos);
                                    mRunTime.setText(generateTime(pos));

                                    Logger.i(TAG, "----mSeekbar----mRun_time------------------------" + pos + "-----" + generateTime(pos));
                                }
                            });

                            try {
                                // The 500 ms pause sets the refresh rate, about two label and
                                // seek-bar updates per second.
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }).start();

        }
    };
    /**
     * 修改进度条监听
     */
    SeekBar.OnSeekBarChangeListener mSeekbarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Seeks only when the finger lifts, so dragging does not seek on every step. Progress
            // maps straight to a seek position in milliseconds.
            mPlayer.seekTo(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
    };
    /**
     * Its task does nothing, and its thread is ended in onDestroy.
     */
    Timer mTimer = new Timer();
    //计时器
    TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {

        }
    };


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Wraps the view's texture in a Surface for the player. Each time the texture becomes
        // available, a new Surface and a new player are made.
        mMSurface = new Surface(surface);
        initVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            // Stops and releases the player before its Surface goes away, and clears the shared
            // static field.
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // The Surface wrapper is released here. The TextureView frees the underlying texture after
        // the return below.
        mMSurface.release();
        if (mTextureview != null) {
            mTextureview = null;
        }

        // true: the TextureView releases the SurfaceTexture
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * 播放总时间
     *
     * @param duration 时长（毫秒）
     * @return 格式化后的时间
     */
    private String generateTime(long duration) {
        // 3725000 ms gives totalSec 3725, hours 1, minutes 2 and seconds 5, formatted as
        // "01:02:05". 65000 ms gives "01:05", because the hours part is left out when it is zero.
        int totalSec = (int) (duration / 1000);
        int hours = totalSec / 60 / 60;
        int minutes = totalSec / 60 % 60;
        int second = totalSec % 60;

        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, second)
                : String.format("%02d:%02d", minutes, second);
    }

    @OnClick({R.id.iv_Config, R.id.iv_share})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_Config: //切换屏幕方向
                // Requests the opposite orientation. A fixed requested orientation then holds
                // instead of following the device. iv_share does nothing.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.iv_share:
                break;
        }
    }



}

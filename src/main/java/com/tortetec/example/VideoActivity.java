/*
 * Shows a camera device's live view through LibVLC on a rotated TextureView and drives recording,
 * photo capture, mode switching and exposure by sending blocking NVTKitModel commands. The flow is
 * this. onCreate builds the panels, takes a wake lock and registers a network receiver. onResume
 * installs the surface listener, which prepares the player. A worker thread then checks the
 * heartbeat and hands off to onResumeTask, which switches the device mode, runs checkDeviceStatus
 * off the UI thread and starts playback. Device calls run on worker threads and post their UI work
 * through runOnUiThread; setLoading, setProcessing and setRecordUI do that posting themselves, so
 * any thread may call them. isRecording, mode and NVTKitModel.isRecAble are shared across those
 * threads. The static mediaPlayer and the BRC counters are shared with the static videoHandler.
 * eventHandler turns device Wi-Fi events into button clicks, record state and dialogs.
 */
package com.tortetec.example;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.cpwb.dyfz.R;
import com.tortetec.activity.BaseActivity;
import com.tortetec.activity.MainvActivity;
import com.tortetec.album.XmlBean;
import com.tortetec.album.XmlHelper;
import com.tortetec.cpwb.Logger;
import com.tortetec.cpwb.MyProgressDialog;
import com.tortetec.cpwb.SettingDialog;
import com.tortetec.cpwb.ShowDialog;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 *  录像模式
 */
public class VideoActivity extends BaseActivity implements View.OnLayoutChangeListener {
    public static final String TAG = "VideoActivity";

    // UI
	private int mode = 1;

	boolean isRecAble = true;

	/**
	 * Written from worker threads, eventHandler and the network receiver. Read by the tab
	 * listeners, the EV controls, the blink timer and setRecordUI to decide start versus stop and
	 * what to show.
	 */
	public boolean isRecording = false;
	/**
	 * When false, setRecordUI keeps the elapsed-time row hidden during recording.
	 * checkDeviceStatus clears it when key 2016 reports "1", and the record-stopped event sets it
	 * back to true.
	 */
	public boolean istime=true;
	
	private boolean hidePanel = true;

	/**
	 * Tracks whether the EV seek bar is hidden; the EV button flips it and swaps the button
	 * background to match.
	 */
	private boolean hideEV = true;

	boolean state = true;

	int style = 0;
	

	private RelativeLayout movie_leftPanel;
	private RelativeLayout movie_topPanel;
	private RelativeLayout movie_rightPanel;
	private RelativeLayout photo_rightPanel;
	private RelativeLayout layout_blank;

	private LinearLayout mLl_time;
	private LinearLayout mLl_tab;
	public ImageView image_record;
	private Chronometer mTimer;
	private ImageView button_capture;
	public ImageView button_record;
	public Button button_pic_on_record;
	private Button button_changeMode;
	private ImageView mView_motion;
	private ImageView imageView_battery;
	private ImageView mImageView_gpsl;
	private ImageView mImageView_gps;
	private ImageView mView_p;
	private ImageView button_MovieEV;
    private ImageView button_back;
	private TextView textView_res;
	private TextView textView_max_recordtime;
	private SeekBar seekBar_MovieEV;
	private TabLayout mTabLayout;

	private FrameLayout videoLayout;
	private SurfaceHolder holder;

	private PowerManager.WakeLock mWakeLock;

	private TextureView mTextureView;

	private RelativeLayout mVideo_title;

	private Map deviceStatusMap;

	/**
	 * Intent extra "Living", read again on each onResumeTask; "Video" and "Photo" pick the
	 * starting device mode in the AP-disabled branch.
	 */
	private String mLiving;
	private String free_capture_num;
	private String max_rec_time;
	/**
	 * Parallel lists filled from qryDeviceRecSizeList: the index string at position i pairs with
	 * the display text at the same i, which is how key 2002 finds the resolution label.
	 */
	private ArrayList<String> movie_res_indexList;
	private ArrayList<String> movie_res_infoList;
	String device_mac;
	private int mDisplayWidth;
	private int mDisplayHeight;
	private MyProgressDialog mMyProgressDialog;
	private MyProgressDialog mErorrDialog;

	private SettingDialog mPsdialog;
	private SettingDialog mDialog;

	private ProgressDialog psDialog;
	private ProgressDialog pausedialog;


	private ShowDialog mfullDialog;

	public NetworkConnectChangedReceiver mNetReceiver;

	private SurfaceView mSurface;
	Timer blinkTimer;
	/**
	 * Device EV index last sent by the seek bar; it runs 0..12 in the reverse direction of the
	 * bar's progress.
	 */
	private int mSeek;

	int screen_width ;

	

    private static WifiManager manager;
	/**
	 * Static, so it is shared by every instance and by the static handlers.
	 * onSurfaceTextureAvailable creates it, the mode paths and event 8 call play on it, and
	 * onDestroy stops it and sets it to null.
	 */
	private static MediaPlayer mediaPlayer;

	private static String wifi_ssid;
	private boolean isHeartbeat=false;
	boolean mReceiverTag = false;

	/**
	 * Tab position 0, 1 or 2, chosen by the tab listener; it picks which start/stop command the
	 * record button sends, with 1 meaning recordStart/recordStop.
	 */
	public int mRecmode = 1;
	public int mtabmode = 1;

	private String mFwversion;

	/**
	 * Every brc_interval-th BRC event, counted by brc_count, ends a counting window in
	 * videoHandler; brc_down_count counts BRC_LEVEL_DOWN events inside the current window.
	 */
	static int brc_interval = 6;
	/**
	 * Cleared in onPause; videoHandler acts on BRC_LEVEL_UP and BRC_LEVEL_DOWN only while this is
	 * true.
	 */
	private static boolean isBRC = false;
	static int brc_count;
	static int brc_down_count;

	/**
	 * The null check makes repeat calls no-ops, so at most one lock is held. releaseWakeLock sets
	 * the field back to null so that a later acquire creates a fresh lock.
	 */
	private void acquireWakeLock() {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The lock is tagged with this class's canonical name and acquired with no timeout, so
			// it stays held until releaseWakeLock runs in onDestroy.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getCanonicalName());
			mWakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Sets up the window and views only; no device traffic starts here. The panel init calls must
	 * come before onResume, because onResumeTask touches seekBar_MovieEV, button_capture and
	 * button_record. FLAG_KEEP_SCREEN_ON keeps the display on while the preview is open. The
	 * loading dialog opened here stays up until a successful mode switch calls setLoading(false).
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video);

		// A placeholder dialog; checkDeviceStatus and eventHandler replace psDialog with a fresh
		// one before they show it.
		psDialog = new ProgressDialog(VideoActivity.this);

        //  camera is playing video on this layout
        videoLayout = (FrameLayout) findViewById(R.id.video_surface_frame);

		Log.e("val", "NVTKitModel done1");
		setLoading(true);

		Log.e("val", "NVTKitModel done2");

		layout_blank = (RelativeLayout)findViewById(R.id.layout_blank);


		imageView_battery = (ImageView) findViewById(R.id.iv_battery);

		// init movie mode left panel
		initMovieLeftPanel();
		// init movie mode right panel
		initMovieRightPanel();
		// init movie mode top panel
		initMovieTopPanel();
		// init photo mode right panel
		initPhotoRightPanel();

        mTextureView = (TextureView) findViewById(R.id.mTextureView);
        mTimer = (Chronometer) findViewById(R.id.timer);
        mLl_time = (LinearLayout) findViewById(R.id.ll_time);
        mLl_tab = (LinearLayout) findViewById(R.id.ll_tab);
        mLl_time.setVisibility(View.GONE);

		// Held for the life of the activity and released in onDestroy.
		acquireWakeLock();

		// Registers the connectivity receiver once per instance; onDestroy unregisters it.
		ListenerInternet();

	}

	@Override
	public boolean onTouchEvent (MotionEvent event) {
		event.getAction();
		return super.onTouchEvent(event);
	}

	/**
	 * Runs on the UI thread only after onResume's heartbeat check has succeeded. It rebinds the
	 * device listeners, then uses the Wi-Fi AP state to choose a path: in DISABLED the clock is
	 * synced and the mode comes from mLiving, while in ENABLED movie mode is forced. Both paths do
	 * the blocking device work on a new thread.
	 */
	private void onResumeTask(){
		mLiving = getIntent().getStringExtra("Living");
		Logger.i("mLiving","--------------" + mLiving);

		hidePanel = true;

		// The constructor receives the static videoHandler; only the static NVTKitModel methods
		// are used afterwards.
		new NVTKitModel(this,videoHandler);
		NVTKitModel.resetWifiEventListener();

		// hide ev seekbar
		seekBar_MovieEV.setVisibility(View.GONE);
		// set wifi event listener to receive wifi event
        if(NVTKitModel.getWifiApState().equals(Util.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)){
			setLoading(true);
			// eventHandler is registered before any command is sent, so device events that arrive
			// during the mode switch reach it.
			NVTKitModel.setWifiEventListener(eventHandler);
			// Clock sync runs on its own thread, in parallel with the status check below.
			Syn_time();
			Logger.i("checkDeviceStatus", "--------------" + "WIFI_AP_STATE_DISABLED");
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					new ProfileItem();
					mode = 1;
					boolean checkDeviceStatusResult = checkDeviceStatus();
					// Nothing after this runs unless every query in checkDeviceStatus answered.
					// Any Living value other than "Video" or "Photo" changes no mode, but
					// autoTestDone and qryMode still run.
					if(checkDeviceStatusResult){
						//mode initialization
						if(mLiving.equals("Video")){
							Logger.i("checkDeviceStatus", "--------------" + "MODE_MOVIE");
							// changeMode(1) selects movie mode and changeMode(0) selects photo
							// mode, matching the mode field. A null reply ends the thread before
							// any UI change or timer start.
							String result = NVTKitModel.changeMode(1);
							if (result == null) {
								Log.e("VideoActivity", "mode_change fail");
								return;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									button_capture.setVisibility(View.GONE);
									button_record.setVisibility(View.VISIBLE);
									image_record.setVisibility(View.VISIBLE);
									// Starts the player that onSurfaceTextureAvailable built and
									// loaded with Util.photo_url.
									mediaPlayer.play();
									Logger.i("play", "play-------------" + "2222");
									setLoading(false);
								}
							});
							// A daemon timer with a 1 s delay and 1 s period, driving
							// MyTimerTask's blinking of the record dot. onPause cancels it.
							blinkTimer = new Timer(true);
							blinkTimer.schedule(new MyTimerTask(), 1000, 1000);

						}else if(mLiving.equals("Photo")){
							Logger.i("checkDeviceStatus", "--------------" + "MODE_PHOTO");
							String result = NVTKitModel.changeMode(0);
							if (result == null) {
								Log.e("VideoActivity", "mode_change fail");
								return;
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									button_capture.setVisibility(View.VISIBLE);
									button_record.setVisibility(View.GONE);
									image_record.setVisibility(View.INVISIBLE);
									// Photo mode hands the preview to
									// NVTKitModel.videoPlayForPhotoCapture instead of the LibVLC
									// player.
									NVTKitModel.videoPlayForPhotoCapture(VideoActivity.this, videoLayout, videoHandler,mTextureView,VideoActivity.this);
									setLoading(false);
								}
							});
						}

						NVTKitModel.autoTestDone();
						String qryMode = NVTKitModel.qryMode();
						Logger.i("qryMode","----"+qryMode);
					}
				}
			});
			t.start();
		}
		else if(NVTKitModel.getWifiApState().equals(Util.WIFI_AP_STATE.WIFI_AP_STATE_ENABLED)){
			NVTKitModel.setWifiEventListener(eventHandler);
            Logger.i("checkDeviceStatus", "--------------" + "WIFI_AP_STATE_ENABLED");
			// The AP-enabled path always works in movie mode and never reads mLiving.
			this.mode = 1;
			new Thread(new Runnable() {
				@Override
				public void run() {
					new ProfileItem();
					if(checkDeviceStatus()){
						String result = NVTKitModel.changeMode(1);
						if (result == null) {
							Log.e("VideoActivity", "mode_change fail");
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mediaPlayer.play();
									Logger.i("play", "play-------------" + "33333");
									setLoading(false);
								}
							});

							NVTKitModel.autoTestDone();
						}
					}
				}
			}).start();
			// Unlike the DISABLED path, the blink timer here starts at once on the UI thread
			// without waiting for the mode switch to answer.
			blinkTimer = new Timer(true);
			blinkTimer.schedule(new MyTimerTask(), 1000, 1000);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
        // The listener is installed on every resume; the player is built when the surface becomes
        // available, so play calls made later find it ready.
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
		// The BRC enable command runs first on its own thread; the heartbeat thread below waits
		// for it with join.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				NVTKitModel.setMovieBRCEnableFWAdjust(true);
			}
		});
		t.start();
		if(NVTKitModel.isHeartbeat){

		}
			// Heartbeat failure drops the loading dialog and opens the init-fail dialog, which
			// leads back to MainvActivity. Success posts onResumeTask to the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// This thread, not the UI thread, waits until the BRC call has returned,
						// so it is done before the heartbeat check starts.
						t.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// devHeartBeat blocks on the device, so it stays off the UI thread; a null
					// reply means no answer.
					String ack_heartbeat =  NVTKitModel.devHeartBeat();
					if(ack_heartbeat==null){
						Log.e("VideoActivity", "heartbeat no response");
						Log.e("VideoActivity", Util.device_ip);
						setLoading(false);
						setProcessing(true);
					}else {
						VideoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								onResumeTask();
							}
						});
					}
				}
			}).start();
	}

	@Override
	protected void onPause() {
		// Stops BRC adjustments in videoHandler while the activity is in the background.
		isBRC = false;
		// The player is stopped but kept; onResume plays it again through onResumeTask, and only
		// onDestroy clears the static reference.
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
		// the next resume starts a new blink timer
		if (blinkTimer != null) {
			blinkTimer.cancel();
		}
		super.onPause();
	}


	/**
	 * Tears down in this order: receiver, NVTKitModel, the Wi-Fi listener, dialogs, player, wake
	 * lock, and finally the loading dialog. Because mediaPlayer is static, setting it to null here
	 * is what the null checks in onPause and in the surface listener see next time.
	 */
	@Override  
    protected void onDestroy() {

        super.onDestroy();  

		// Only non-null when ListenerInternet registered it in onCreate, so the unregister pairs
		// with that single registration.
		if(mNetReceiver!=null){
			unregisterReceiver(mNetReceiver);
		}
		NVTKitModel.releaseNVTKitModel();
		NVTKitModel.removeWifiEventListener();
		if(eventHandler != null){
			eventHandler = null;
		}

		if (mErorrDialog!=null) {
			mErorrDialog.cancel();
			mErorrDialog = null;
		}
		if (mediaPlayer!=null) {
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		releaseWakeLock();
		setLoading(false);
		
    }  
      
    /**
     * Back finishes this activity directly, unlike button_back, which first starts MainvActivity.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
  
        boolean ret;  
          
        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();  
	        ret = true;  
        } else {  
	        ret = super.onKeyDown(keyCode, event);  
        }  

        return ret;  
    }

	/**
	 * Applies visible to both movie panels, except that the left panel is forced to INVISIBLE
	 * while recording whatever value is passed.
	 */
	private void setMovieVisible(int visible){
		movie_leftPanel.setVisibility(visible);
		if(isRecording){
			movie_leftPanel.setVisibility(View.INVISIBLE);
		}
		movie_rightPanel.setVisibility(visible);
	}

	private void setPhotoVisible(int visible){
		movie_leftPanel.setVisibility(visible);
		photo_rightPanel.setVisibility(visible);
	}

	

	/**
	 * Runs on a worker thread, since every NVTKitModel query blocks, and posts each UI change. It
	 * returns true only when every required query answered. The checks run in a fixed order:
	 * heartbeat, init state, card status and free space, live-view links, battery, recording
	 * sizes, device status, then the time or photo limits. Reading deviceStatusMap is what sets
	 * isRecording, the resolution text and the EV bar.
	 */
	private boolean checkDeviceStatus(){
		// be sure that wifi event listening is enabled here
		// if heartbeat fail, show the init fail dialog that leads back to the main activity
		String ack_heartbeat =  NVTKitModel.devHeartBeat();
		// No heartbeat opens the init-fail dialog through setProcessing(true) and stops the check.
		if(ack_heartbeat==null){
			Log.e("VideoActivity", "heartbeat no response");
			Log.e("VideoActivity", Util.device_ip);
			setProcessing(true);

			return false;
		}
		// Init state 2 shows a warning whose save button returns to MainvActivity, and state 3
		// shows an "Unknown Device" dialog that finishes the activity. Neither stops the method:
		// what happens next depends on isHeartbeat, below.
		if(NVTKitModel.getInitState()==2){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPsdialog= new SettingDialog(VideoActivity.this, new SettingDialog.MyListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
								case R.id.close:
									mPsdialog.dismiss();
									break;
								case R.id.save:
									mPsdialog.dismiss();
									Intent intent = new Intent(VideoActivity.this, MainvActivity.class);
									startActivity(intent);
									finish();
									break;
							}
						}
					});
					mPsdialog.Show();
					mPsdialog.msg(R.string.Warning, R.string.BadCommand);
					mPsdialog.but(R.string.ok, R.string.setting_cancel);
				}
			});

		}
		else if(NVTKitModel.getInitState()==3){
			// A fresh ProgressDialog replaces psDialog; it cannot be cancelled, so Close is the
			// only way out, and it finishes the activity.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					psDialog = new ProgressDialog(VideoActivity.this);
					psDialog.setMessage("Unknown Device!!");
					psDialog.setCancelable(false);
					psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Close",
							new DialogInterface.OnClickListener() { // add stop button to progress dialog
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									finish();
								}
							});
					psDialog.show();
				}
			});
		}
		else{
			// Set only here and never cleared, so after one call reaches this branch, later calls
			// run the full check even if the init state is 2 or 3.
			isHeartbeat = true;
			// get mac address of current connected device
			if(NVTKitModel.getWifiApState().equals(Util.WIFI_AP_STATE.WIFI_AP_STATE_DISABLED)){
				// The MAC is stored under "device_info"/"device_mac" only in the AP-disabled
				// state. commit writes it synchronously on this worker thread.
				SharedPreferences pref = getSharedPreferences("device_info", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("device_mac", NVTKitModel.getDeviceMac());
				editor.commit();
			}
		}
		// On a first call where the init state was 2 or 3, isHeartbeat is still false, so the
		// method returns true here with the dialog queued and skips every query below.
		if(!isHeartbeat){
			return true;
		}

		//get status of SD card
		String card_status_result =  NVTKitModel.qryCardStatus();
		// No card status reply fails the check before isRecAble is touched.
		if(card_status_result==null){
			return false;
		}

		// Only "1" enables recording; "0", "2" and "3024" through "3029" disable it. Any other
		// value leaves NVTKitModel.isRecAble as it was.
		switch(card_status_result){
			case "0":
				NVTKitModel.isRecAble = false;
				break;
			case "1":
				NVTKitModel.isRecAble = true;
								String space = NVTKitModel.qryDiskSpace();
				// No answer to the space query counts as a failed status check.
				if (space == null) {
					return false;
				}
				// The reply is divided by 1024 three times. For example, "21474836" gives about
				// 0.02, which is under 0.03, so Sd_full is posted; recording stays enabled in that
				// case.
				Double D_space = Double.parseDouble(space);
				Double space1 = ((((D_space/1024)/1024))/1024);
				Logger.i("space", "space--:" + space1);
				if(space1<0.03){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Sd_full();
						}
					});
				}
				break;
			case "2":
				NVTKitModel.isRecAble = false;
				break;
			case "3024":
				NVTKitModel.isRecAble = false;
				break;
			case "3025":
				NVTKitModel.isRecAble = false;
				break;
			case "3026":
				NVTKitModel.isRecAble = false;
				break;
			case "3027":
				NVTKitModel.isRecAble = false;
				break;
			case "3028":
				NVTKitModel.isRecAble = false;
				break;
			case "3029":
				NVTKitModel.isRecAble = false;
				break;
		}
		// Posted after the switch, so the toast reflects the card status just applied.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!NVTKitModel.isRecAble){
					Toast.makeText(VideoActivity.this,"SD card ERROR!! Cant't REC!!",Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The links are stored in static Util fields. A missing key keeps the previous URL, and
		// photo_url is what the surface listener loads into the player.
		Map map= NVTKitModel.get_liveView_FMT();
		if(map!=null && map.get("MovieLiveViewLink") != null){
		Util.movie_url=map.get("MovieLiveViewLink").toString();
		}

		if(map!=null && map.get("PhotoLiveViewLink") != null){
		Util.photo_url=map.get("PhotoLiveViewLink").toString();
		}

		// A missing battery reply fails the whole check. Codes "0" to "5" each pick a drawable,
		// and any other value leaves the icon unchanged.
		final String ack_battery=NVTKitModel.qryBatteryStatus();
		if(ack_battery==null){
			Log.e("ack_battery", "battery no response");
			return false;
		}else {
			Log.e("play","----"+ack_battery+"------"+"fwversion-----:"+mFwversion);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					switch (ack_battery){
						case "0":
							imageView_battery.setImageResource(R.drawable.battery_full);
							break;
						case "1":
							imageView_battery.setImageResource(R.drawable.battery_75);
							break;
						case "2":
							imageView_battery.setImageResource(R.drawable.battery_half);
							break;
						case "3":
							imageView_battery.setImageResource(R.drawable.battery_zero);
							break;
						case "4":
							imageView_battery.setImageResource(R.drawable.battery_25);
							break;
						case "5":
							imageView_battery.setImageResource(R.drawable.battery_charging);
							break;
					}
				}
			});
		}

		// No size list, or an empty index list, fails the check, because key 2002 below needs the
		// list to label the resolution.
		ParseResult result =  NVTKitModel.qryDeviceRecSizeList();
		if(result==null){
			return false;
		}

		movie_res_indexList = result.getRecIndexList();
		movie_res_infoList = result.getRecInfoList();

		if(movie_res_indexList.isEmpty()){
			Log.e("VideoActivity", "query_movie_size fail");
			return false;
		}

		// Fetched before the 8006 and 3020 commands but null-checked only after them, so those
		// commands and the tab update still run when this map is null.
		deviceStatusMap = NVTKitModel.qryDeviceStatus();
		Logger.i("qryDeviceStatus","qryDeviceStatus-----"+deviceStatusMap);
		final String command = NVTKitModel.customFunctionForCommand(Util.Set_cmdStrs("8006"));
		// The 8006 reply is parsed as XML under a "root" element. No reply, a parse that yields
		// null or a null value all default to "2", which leaves the tabs alone.
		final XmlBean obj = command == null ? null : XmlHelper.getInstance().getObject(XmlBean.class, command, "root");
		final String status = obj == null || obj.getValue() == null ? "2" : obj.getValue();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The status picks which tab starts selected. "2", or no answer, leaves the current
				// tabs as they are.
				switch (status){
					case "0":
						RemoveTabs(0);
						break;
					case "1":
						RemoveTabs(1);
						break;
					case "2":

						break;
					case "3":
						RemoveTabs(3);
						break;
				}
			}
		});
		// The 3020 reply is only logged.
		String commands = NVTKitModel.customFunctionForCommand(Util.Set_cmdStrs("3020"));
		Logger.i("command","command-----"+command+"-----"+commands);
		if(deviceStatusMap==null){
			return false;
		}
		// Keys and values are cast to String. Keys with empty branches are read but change
		// nothing.
		Iterator iter = deviceStatusMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			String key = (String)entry.getKey();
			final String val = (String)entry.getValue();
			// In movie mode the reported value is looked up in movie_res_indexList. For example, a
			// value equal to the entry at index 2 shows movie_res_infoList.get(2); if there is no
			// match the label is kept.
			if(key.equals("2002") && mode == 1) {
				for(int i = 0; i < movie_res_indexList.size(); i++){
					if(val.equals(movie_res_indexList.get(i))){
						final int index = i;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								textView_res.setText(movie_res_infoList.get(index));
							}
						});
						break;
					}
				}

			}

			if(key.equals("2005") ){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The raw value becomes the bar's progress. The seek listener maps
						// progress p to 12 - p only when it sends a new value to the device.
						seekBar_MovieEV.setProgress(Integer.valueOf(val));

					}
				});
			}
			if(key.equals("1002") && mode == 0) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
			if(key.equals("3042") && mode == 1) {

			}
			if(key.equals("2006") && mode == 1) {

			}
			if(key.equals("2012")) {

			}
			// Both 2016 and 2001 drive isRecording, and 2016 also drives istime. If both keys are
			// present, the one iterated last decides isRecording.
			if(key.equals("2016")) {
				if(val.equals("1")){

					isRecording = true;
					istime = false;
					Logger.i("val", "----------------" + "isRecording-" + "true");
					setRecordUI();
				}else{
					Logger.i("val", "----------------" + "isRecording-" + "false");
					isRecording = false;
					istime = true;
					setRecordUI();
				}
			}
			if(key.equals("2001")) {
				if(val.equals("1")){
					isRecording = true;
					Logger.i("val", "----------------" + "isRecording-" + "true");
					setRecordUI();
				}else{
					Logger.i("val", "----------------" + "isRecording-" + "false");
					isRecording = false;
					setRecordUI();
				}
				Logger.i("val", "----------------DefineTable.MOVIE_MODE---" + key + "------" + val);
			}
		}
		// The limits are only needed when recording is possible; a missing reply fails the check.
		if(NVTKitModel.isRecAble){
			max_rec_time = NVTKitModel.qryMaxRecSec();
			if(max_rec_time==null){
				return false;
			}
			free_capture_num = NVTKitModel.qryMaxPhotoNum();
			if(free_capture_num==null){
				return false;
			}
		}
		// setRecordUI runs first so that its "(Recording...)" text can be overwritten below when
		// recording is possible.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRecordUI();
				if(NVTKitModel.isRecAble){
					if(mode == 0){
						textView_max_recordtime.setText(free_capture_num);
					}
					else if(mode == 1){
						// The seconds are split into hours, minutes and seconds. For example, 3725
						// gives 3725/3600 = 1, 3725/60%60 = 2 and 3725%60 = 5, shown as
						// "01:02:05".
						int max_rec_time_sec1 = Integer.valueOf(max_rec_time);
						textView_max_recordtime.setText(String.format("%02d",(max_rec_time_sec1 /3600)) +":"+String.format("%02d",(max_rec_time_sec1 /60%60))+":"+String.format("%02d",(max_rec_time_sec1 %60)));
					}
				}
			}
		});

		return true;
	}

	/**
	 * Rebuilds the three tabs with one selected: 0 selects the middle tab, 1 the first and 3 the
	 * third. Any other value leaves the layout with no tabs. Selecting through addTab reaches
	 * onTabSelected, so, for example, status "0" sets mRecmode to 1 unless a recording is running.
	 */
	private void RemoveTabs(int tabs)
	{
		mTabLayout.removeAllTabs();
		switch (tabs) {
			case 0:
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[0]).setIcon(R.drawable.tab_dots),false);
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[1]).setIcon(R.drawable.tab_dot), true);
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[2]).setIcon(R.drawable.tab_dots),false);
				break;
			case 1:
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[0]).setIcon(R.drawable.tab_dot), true);
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[1]).setIcon(R.drawable.tab_dots), false);
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[2]).setIcon(R.drawable.tab_dots), false);
				break;
			case 3:
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[0]).setIcon(R.drawable.tab_dots),false);
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[1]).setIcon(R.drawable.tab_dots), false);
				mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[2]).setIcon(R.drawable.tab_dot), true);
				break;
		}
	}

	/**
	 * Inflates item_view without a parent and fills in its label and icon; the caller is
	 * responsible for attaching the returned view.
	 */
	private View tab_icon(String name,int iconID){
		View newtab = LayoutInflater.from(this).inflate(R.layout.item_view, null);
		TextView tv = (TextView) newtab.findViewById(R.id.tab_text);
		tv.setText(name);
		ImageView im = (ImageView) newtab.findViewById(R.id.tab_icon);
		im.setImageResource(iconID);
		return newtab;
	}

	/**
	 * Wires the tabs, back, mode and EV controls. These listeners only read fields when they fire,
	 * so they can reference views that are assigned later in this method or in later init calls.
	 */
	private void initMovieLeftPanel(){
		mTabLayout = (TabLayout) findViewById(R.id.video_tab_layout);

		// The listener is on the TabLayout container, not on the tabs, and shows a toast asking
		// the user to stop recording first.
		mTabLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(VideoActivity.this, "请先停止录像", Toast.LENGTH_LONG).show();
			}
		});

		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// While recording the choice is ignored and mRecmode keeps its value.
				// setTabLayoutCanClick(false) normally blocks tab taps during recording anyway.
				if (!isRecording) {
					tab.setIcon(R.drawable.tab_dot);
					// Unselected text is white and selected text red; onTabUnselected resets both
					// colours to white.
					mTabLayout.setTabTextColors(Color.WHITE, Color.RED);
					int position = tab.getPosition();
					// Positions 0 to 2 map straight onto mRecmode, which selects the record
					// command.
					switch (position){
						case 0:
							mRecmode = position;
							break;
						case 1:
							mRecmode = position;
							break;
						case 2:
							mRecmode = position;
							break;
						default:
							break;
					}
				}else {
					Toast.makeText(VideoActivity.this, "请先停止录像-1", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				if (!isRecording) {
					tab.setIcon(R.drawable.tab_dots);
					mTabLayout.setTabTextColors(Color.WHITE,Color.WHITE);
				}else {
					Toast.makeText(VideoActivity.this, "请先停止录像-2", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		movie_leftPanel = (RelativeLayout) findViewById(R.id.layout_left);

		image_record = (ImageView) findViewById(R.id.image_onRecord);
		button_back = (ImageView) findViewById(R.id.return_back);
		// Returns to MainvActivity and finishes; onDestroy then releases the model and the player.
		button_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(VideoActivity.this, MainvActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		button_changeMode = (Button) findViewById(R.id.button_mode_switch);
		button_changeMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles between photo (0) and movie (1). eventHandler's command "1" triggers the
				// same path through callOnClick.
				if(mode==1){
					changeMode(0);
				}
				else{
					changeMode(1);
				}
			}
		});

		button_MovieEV = (ImageView) findViewById(R.id.button_MovieEV);
		button_MovieEV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The EV bar can only be opened or closed when no recording is running.
				if (!isRecording) {
					if (hideEV) {
						hideEV = false;
						seekBar_MovieEV.setVisibility(View.VISIBLE);
						button_MovieEV.setBackgroundResource(R.mipmap.ev_adjust);
					} else {
						hideEV = true;
						seekBar_MovieEV.setVisibility(View.GONE);
						button_MovieEV.setBackgroundResource(R.mipmap.ev_off);
					}
				}
			}
		});

		mSeek = 0;
		// Assigned after the EV button listener is built; that listener reads it only when
		// clicked, which happens after this method has returned.
		seekBar_MovieEV = (SeekBar) findViewById(R.id.seekBar_MovieEV);
		seekBar_MovieEV.setVisibility(View.GONE);
		button_MovieEV.setBackgroundResource(R.mipmap.ev_off);
		seekBar_MovieEV.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (!isRecording) {
					// The conversion and the blocking setMovieEV call run on a new thread, so the
					// UI stays responsive; the progress is read when the thread runs.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// the seek bar runs opposite to the device EV index
							switch (seekBar_MovieEV.getProgress()) {
								case 0:
									mSeek = 12;
									break;
								case 1:
									mSeek = 11;
									break;
								case 2:
									mSeek = 10;
									break;
								case 3:
									mSeek = 9;
									break;
								case 4:
									mSeek = 8;
									break;
								case 5:
									mSeek = 7;
									break;
								case 6:
									mSeek = 6;
									break;
								case 7:
									mSeek = 5;
									break;
								case 8:
									mSeek = 4;
									break;
								case 9:
									mSeek = 3;
									break;
								case 10:
									mSeek = 2;
									break;
								case 11:
									mSeek = 1;
									break;
								case 12:
									mSeek = 0;
									break;
							}
							// For example, progress 3 sends "9" and progress 12 sends "0". A
							// progress outside 0 to 12 resends the previous mSeek.
							NVTKitModel.setMovieEV(String.valueOf(mSeek));
							Log.e("seekBar", "seekBar_MovieEV=====" + mSeek);
						}
					}).start();
				} else {
					Toast.makeText(VideoActivity.this, R.string.Unable_to_get_the_brightness, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

		});
		
	}
	/**
	 * Wires the orientation toggle, the record button and the snapshot-while-recording button. The
	 * GPS, motion and P indicators start out invisible.
	 */
	private void initMovieRightPanel(){
		movie_rightPanel = (RelativeLayout) findViewById(R.id.layout_right);
		mImageView_gpsl = (ImageView)findViewById(R.id.imageView_gpsl);
		mImageView_gps = (ImageView)findViewById(R.id.imageView_gps);
		mView_motion = (ImageView)findViewById(R.id.imageView_motion);
		mView_p = (ImageView)findViewById(R.id.imageView_p);
		mView_motion.setVisibility(View.INVISIBLE);
		mView_p.setVisibility(View.INVISIBLE);

		mVideo_title = (RelativeLayout)findViewById(R.id.Video_title);

		ImageView mVideo_size = (ImageView)findViewById(R.id.video_size);
		mVideo_size.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only requests the orientation change; onConfigurationChanged resizes the
				// preview and shows or hides the title.
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

				} else if (getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});

		button_record = (ImageView) findViewById(R.id.button_record);
		// The UI thread only checks the card and shows loading. The worker decides start versus
		// stop from isRecording at the moment it runs. Then it sends the command for mRecmode,
		// updates the state and tabs, and calls autoTestDone after a short pause.
		button_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Logger.i("val", "----------------" + "recordStart-" + mRecmode);
				// NVTKitModel.isRecAble comes from the last card status check or from card events
				// in eventHandler.
				if (!NVTKitModel.isRecAble) {
					Toast.makeText(VideoActivity.this, "SD card ERROR!!", Toast.LENGTH_SHORT).show();
					return ;
				}
				setLoading(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (!isRecording) {
							String result = "";
							// mRecmode 0 sends command 8004 and 2 sends command 8005, each with
							// "1" to start; the stop branch sends "0". Any other mRecmode leaves
							// result as "", which is not null, so the state is flipped without any
							// command being sent.
							if (mRecmode == 0) {
								result = NVTKitModel.customFunctionForCommand(Util.Set_cmd("8004", "1"));
							} else if (mRecmode == 1) {
								result = NVTKitModel.recordStart();
							} else if (mRecmode == 2) {
								result = NVTKitModel.customFunctionForCommand(Util.Set_cmd("8005", "1"));
							}

							Logger.i("val", "----------------" + "recordStart-" + result);
							// Only a failed start shows the timeout toast; a failed stop just
							// closes loading and leaves isRecording true.
							if (result == null) {
								setLoading(false);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(VideoActivity.this, "Rrquest time out!!", Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							// Tab taps are blocked while recording and re-enabled after a stop, so
							// the record mode cannot change mid-recording.
							setTabLayoutCanClick(false);
							isRecording = true;
							setRecordUI();
						} else {
							String result = "";
							if (mRecmode == 0) {
								result = NVTKitModel.customFunctionForCommand(Util.Set_cmd("8004", "0"));
							} else if (mRecmode == 1) {
								result = NVTKitModel.recordStop();
							} else if (mRecmode == 2) {
								result = NVTKitModel.customFunctionForCommand(Util.Set_cmd("8005", "0"));
							}
							Logger.i("val", "----------------" + "recordStop-" + result);
							if (result == null) {
								setLoading(false);
								return;
							}
							setTabLayoutCanClick(true);
							isRecording = false;
							setRecordUI();
						}
						setLoading(false);
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						NVTKitModel.autoTestDone();
					}
				}).start();
			}
		});
		button_pic_on_record = (Button) findViewById(R.id.button_pic_on_record);
		button_pic_on_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Snapshots are only allowed during recording. layout_blank covers the preview
				// until the device answers; on success it is hidden again.
				if(isRecording) {
					setLoading(true);
					layout_blank.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {
							String result = NVTKitModel.movie_rec_trigger_rawenc();
							if(result!=null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										layout_blank.setVisibility(View.GONE);
									}
								});
								setLoading(false);
								NVTKitModel.autoTestDone();
							}
							else {
								setLoading(false);
							}
						}
					}).start();
				}
				else{
					Toast.makeText(VideoActivity.this,"Not in REC!!",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Expects the TabLayout's first child to be the LinearLayout that holds one view per tab, and
	 * sets the clickable flag on each of them.
	 */
	public void setTabLayoutCanClick(final boolean canClick){
		LinearLayout mTabStrip = (LinearLayout) mTabLayout.getChildAt(0);
		for (int i=0;i<mTabStrip.getChildCount();i++){
			View tabView = mTabStrip.getChildAt(i);
			if (tabView!=null){
				tabView.setClickable(canClick);
			}
		}
	}

	/**
	 * Portrait shows the title and sizes both the TextureView and the frame to the full display in
	 * pixels. Landscape hides the title and gives only the frame match_parent with zero margins,
	 * so the TextureView keeps its earlier size.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {



			mVideo_title.setVisibility(View.VISIBLE);
			DisplayMetrics dms= getResources().getDisplayMetrics();
			int screenWidth=dms.widthPixels;
			int screenHeight=dms.heightPixels;
			Logger.i("getResources","---dm-----"+mDisplayWidth+"----"+mDisplayHeight+ "---dms---"+screenWidth+"-----"+screenHeight);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.width=screenWidth;
			lp.height=screenHeight;
			mTextureView.setLayoutParams(lp);
			videoLayout.setLayoutParams(lp);


		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mVideo_title.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			lp.setMargins(0, 0,0, 0);
			videoLayout.setLayoutParams(lp);
		}
	}

	private void initMovieTopPanel(){
		textView_res = (TextView) findViewById(R.id.textView_top_resolution);
		textView_max_recordtime = (TextView) findViewById(R.id.textView_top_max_record_time);
	}
	private void initPhotoRightPanel(){
		photo_rightPanel = (RelativeLayout) findViewById(R.id.photo_layout_right);
		button_capture = (ImageView) findViewById(R.id.button_capture);
		// Hidden until photo mode is entered in onResumeTask.
		button_capture.setVisibility(View.GONE);
		button_capture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same card guard as the record button. The overlay is hidden and the remaining
				// photo count refreshed from the reply's "FREEPICNUM" entry.
				if (!NVTKitModel.isRecAble) {
					Toast.makeText(VideoActivity.this, "SD card ERROR!!", Toast.LENGTH_SHORT).show();
					return;
				}
				setLoading(true);
				layout_blank.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						final Map result = NVTKitModel.takePhoto();

						if (result==null) {
							setLoading(false);
							return;
						}
						else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									layout_blank.setVisibility(View.GONE);
									free_capture_num = (String) result.get("FREEPICNUM");
									textView_max_recordtime.setText(free_capture_num);
								}
							});
							setLoading(false);
						}
					}
				}).start();
			}
		});


	}

	/**
	 * The field mode is stored before the device answers, and the button background changes at
	 * once. The worker then switches the preview source and re-runs checkDeviceStatus so that the
	 * mode-dependent keys and limits follow the new mode. A null ack only shows a toast.
	 */
	private void changeMode(final int mode){
		this.mode = mode;
		setLoading(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ack =  NVTKitModel.changeMode(mode);
				if(ack!=null){
					// Waits 1 s after the acknowledgement before starting the preview.
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Photo mode uses videoPlayForPhotoCapture; movie mode resumes the LibVLC
					// player.
					if(mode == 0){
						NVTKitModel.videoPlayForPhotoCapture(VideoActivity.this, videoLayout, videoHandler,mTextureView,VideoActivity.this);
					}
					else if(mode == 1){
						mediaPlayer.play();
						Logger.i("play", "play-------------" + "44444");
					}
					setLoading(false);
					// autoTestDone is reported only when the full status check succeeds.
					if(checkDeviceStatus()){
						NVTKitModel.autoTestDone();
					}
				}
				else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(VideoActivity.this, "changeMode fail!!!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

		// The background shows the mode the next press will switch to: in movie mode it offers
		// "still", and otherwise "video".
		if(mode == 1)
			button_changeMode.setBackgroundResource(R.drawable.mode_changeto_still);
		else
			button_changeMode.setBackgroundResource(R.drawable.mode_changeto_video);
	}


	/**
	 * Posts itself to the UI thread, so workers and handlers can call it directly. It redraws the
	 * record dot, shutter icon, tabs, timer row and limit text from isRecording and istime.
	 */
	public void setRecordUI(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Logger.i("record", "setRecordUI:" + isRecording);
				if (!isRecording) {
					image_record.setVisibility(View.INVISIBLE);
					button_record.setImageResource(R.mipmap.shutter_rec_start);
					hidePanel = true;
					mTimer.stop();
					mLl_tab.setVisibility(View.VISIBLE);
					mLl_time.setVisibility(View.GONE);
				} else {
					// The chronometer restarts from zero on every call while recording. Each of
					// keys 2016 and 2001, and the final post in checkDeviceStatus, therefore
					// resets the displayed elapsed time.
					mTimer.setBase(SystemClock.elapsedRealtime());
					mTimer.start();
					mLl_tab.setVisibility(View.GONE);
					if (istime) {
						mLl_time.setVisibility(View.VISIBLE);
					} else {
						mLl_time.setVisibility(View.GONE);
					}
					image_record.setVisibility(View.VISIBLE);
					button_record.setImageResource(R.mipmap.shutter_rec_stop);
					// This replaces the time or photo limit; checkDeviceStatus writes the limit
					// back when it next runs.
					textView_max_recordtime.setText("(Recording...)");
					hidePanel = true;

				}
			}
		});
	}

	/**
	 * Swaps the measured width and height for the TextureView's size, because the surface listener
	 * rotates that view by 90 degrees. For example, a 1080x1920 view gives params 1920 wide and
	 * 1080 high, after which the video surfaces are updated.
	 */
	@SuppressLint("ResourceAsColor")
	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();

		RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.width = height;
		lp.height = width;
		mTextureView.setLayoutParams(lp);
		Logger.i("onLayoutChange", "---width--" + width + "--height--" + height);

		NVTKitModel.updateVideoSurfaces();
	}

	/**
	 * Tab titles indexed by tab position, which is the same index stored in mRecmode.
	 */
	public static final String[] sTitle = new String[]{"缩时录像", "正常模式", "变焦录像"};

	/**
	 * Posts to the UI thread. isLoading stops a second dialog from stacking when loading is
	 * requested again while one is up; closing resets the flag only when a dialog exists.
	 */
	private void setLoading(final boolean isOpen) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isOpen){
					// Only touched inside runnables on the UI thread, so there is no cross-thread
					// race on it.
					if(isLoading == false){
						mMyProgressDialog = new MyProgressDialog(VideoActivity.this);
						mMyProgressDialog.show();
						mMyProgressDialog.setCancelable(true);
						mMyProgressDialog.msg(R.string.Loading, R.string.Please_wait);
						mMyProgressDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
						isLoading = true;
					}
				}
				else{
					if (mMyProgressDialog != null) {
						isLoading = false;
						mMyProgressDialog.dismiss();
					}
				}
			}
		});
	}


	private boolean isLoading = false;
	/**
	 * Shows the init-fail dialog at most once while isProcessing is true, and never while the
	 * activity is finishing. Both buttons go to MainvActivity and finish; setCancelable(false)
	 * leaves the buttons as the only way out.
	 */
	private void setProcessing(final boolean is){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(is){
					if(isProcessing == false && !VideoActivity.this.isFinishing()){
						isProcessing = true;

						Intent intent = new Intent(VideoActivity.this, MainvActivity.class);
						mDialog = new SettingDialog(VideoActivity.this,new SettingDialog.MyListener() {
							@Override
							public void onClick(View v) {
								switch (v.getId()) {
									case R.id.close:
										mDialog.cancel();
										startActivity(intent);
										finish();
										break;
									case R.id.save:
										mDialog.cancel();
										startActivity(intent);
										finish();
										break;
								}
							}
						});
						mDialog.Show();
						mDialog.msg(R.string.Warning, R.string.Init_Fail);
						mDialog.setBG();
						mDialog.setCancelable(false);
					}
				}
				else{
					isProcessing = false;
					mDialog.cancel();
				}
			}
		});
	}

	/**
	 * Sets one clickable flag on all record, capture, mode and EV controls together.
	 */
	private void setClickable(boolean isClickable){
		button_record.setClickable(isClickable);
		button_pic_on_record.setClickable(isClickable);
		button_changeMode.setClickable(isClickable);
		button_MovieEV.setClickable(isClickable);
		seekBar_MovieEV.setClickable(isClickable);
		button_capture.setClickable(isClickable);

	}

	/**
	 * Used by eventHandler command "2": sends the given EV value as-is on a new thread and reports
	 * autoTestDone only when the device acknowledges it.
	 */
	private void setEV(final String which){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String ack = NVTKitModel.setMovieEV(which);
				if(ack != null){
					NVTKitModel.autoTestDone();
				}
			}
		}).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private boolean isProcessing = false;
			/**
			 * Static handler for GPS messages. The string in msg.obj is split on "," and then on
			 * ":", and the second piece of each part is logged. For example, "a:1.5,b:2.5" logs
			 * 1.5 and 2.5; what 0 only logs the raw text.
			 */
			private static Handler gpsHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					String info = msg.obj.toString();
					switch (msg.what) {
						case 0:
							Log.e("VideoActivity","GPS_INVALID , info = " + info);
							break;
						case 1:
							String[] temp = info.split(",");
							String [] lati = temp[0].split(":");
							String [] longi = temp[1].split(":");
							Log.e("VideoActivity","GPS_VALID lati="+lati[1] + ", longi="+longi[1]);
							break;
					}
				}
			};

	/**
	 * Static handler fed through the NVTKitModel constructor; msg.obj carries a string event name.
	 * It holds the BRC counters and refreshes the video surfaces on "reSize". The BRC branches act
	 * only while isBRC is true.
	 */
	public static Handler videoHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String info = msg.obj.toString();
			switch (info){
                case "BRC_LEVEL_UP":
                    if(isBRC){
                        ++brc_count;
                        // Every brc_interval-th event ends a window. If no BRC_LEVEL_DOWN came in
                        // that window, the level is raised by 1. Either way both counters are
                        // reset, so the next window starts clean.
                        if(brc_count%brc_interval == 0){
                            if(brc_down_count==0){
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NVTKitModel.setMovieBRCLevel(1);
                                    }
                                });
                                t.start();
                                // join makes the handler's thread wait until the BRC command has
                                // returned before the counters change.
                                try {
                                    t.join();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            brc_down_count = 0;
                            brc_count = 0;
                        }
                    }
                    break;
                case "BRC_LEVEL_DOWN":
                    if(isBRC){
                        ++brc_count;
                        ++brc_down_count;
                        // The second BRC_LEVEL_DOWN in a window sends -3 and breaks without
                        // resizing. The counters are not reset here, so every further down event
                        // sends -3 until a window ends.
                        if(brc_down_count>1){
                            Thread t1 = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NVTKitModel.setMovieBRCLevel(-3);
                                }
                            });
                            t1.start();
                            try {
                                t1.join();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            break;
                        } else if(brc_count%brc_interval == 0) {
                            brc_down_count = 0;
                            brc_count = 0;
                        }
                    }
                    // falls through to reSize
                case "reSize":
					Log.e(TAG, "reSize");
					NVTKitModel.updateVideoSurfaces();
					break;
			}
		}
	};

	/**
	 * Builds a new LibVLC player each time the texture surface becomes available, binds it to the
	 * surface and loads the live-view URL without playing it. The mode paths and event 8 call play
	 * later.
	 */
	private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			try {
				ArrayList<String> options = new ArrayList<String>();
				// Created with an empty option list.
				LibVLC libVLC = new LibVLC(getApplication(), options);
				DisplayMetrics dm= new DisplayMetrics();
				VideoActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int mDisplayWidth=dm.widthPixels;
				int mDisplayHeight=dm.heightPixels;

				// A previous player is stopped and released only if it is still playing; otherwise
				// the reference is simply replaced.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}

				mediaPlayer = new MediaPlayer(libVLC);
				final IVLCVout vlcVout = mediaPlayer.getVLCVout();
				vlcVout.setVideoSurface(surface);
				Logger.i("getResources","---dm-----"+mDisplayWidth+"----"+mDisplayHeight+"---dms---"+width+"-----"+height);
				vlcVout.attachViews();

                // The view is rotated 90 degrees, and the scales compensate for the swapped axes.
                // For example, a 1080x1920 surface gives scaleX 1920/1080 ≈ 1.78 and scaleY
                // 1080/1920 = 0.5625; w and h are only logged.
                mTextureView.setRotation(90f);
				int w= (mDisplayHeight*width)/height;
				int h= (mDisplayWidth*height)/width;
				float x = (float)height / (float)width;
				float y = (float)width / (float)height;
                mTextureView.setScaleX(x);
                mTextureView.setScaleY(y);
				Logger.i("getResources","---dm-----"+mDisplayWidth+"----"+mDisplayHeight+"---dms---"+width+"-----"+height+"---"+w+"---------"+h+"----"+x+"---"+y);
				// The window size and aspect ratio use the surface's own dimensions, and scale 0
				// lets the player fit the video to that window.
				vlcVout.setWindowSize(width, height);
				mediaPlayer.setAspectRatio(width + ":" + height);
				mediaPlayer.setScale(0);


              // Loads Util.photo_url in every mode. The URL is the one read when the surface
              // appeared, filled by checkDeviceStatus or by event 8.
              Media media = new Media(libVLC, Uri.parse(Util.photo_url));
				mediaPlayer.setMedia(media);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			// Returning true lets the TextureView release the SurfaceTexture.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			surface.getTimestamp();
		}
	};

	/**
	 * Handles device Wi-Fi events as strings on the handler's thread. Strings in the "n&arg" form
	 * replay UI actions. Strings containing "SocketHBModel" toggle loading. Plain codes update the
	 * record state, card state and battery, and open timeout or error dialogs.
	 */
	private Handler eventHandler = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			String info = msg.obj.toString();
			int i = -1;
			Logger.i("record", "------msg.obj------" + info);
			if(Util.isContainExactWord(info, "&")){
				String cmd[] = info.split("&");
				Logger.i("record", "------cmd------" + cmd);
				// The first field picks an action: "1" clicks the mode button, "2" sets EV from
				// the second field, "3" does nothing, "5" clicks record and "6" clicks snapshot.
				// For example, "2&7" calls setEV("7"), and an unknown first field only reports
				// autoTestDone.
				switch(cmd[0]){
					case "1":
						i = 0;
						break;
                    case "2":
						i = 1;
						break;
                    case "3":
						i = 2;
						break;
                    case "5":
						i = 3;
						break;
                    case "6":
						i = 4;
						break;
				}
				switch(i){
					case 0:
						button_changeMode.callOnClick();
						break;
					case 1:
						setEV(cmd[1]);
						break;
					case 2:
						break;
					case 3:
						button_record.callOnClick();
						break;
					case 4:
						button_pic_on_record.callOnClick();
						break;
					default:
						new Thread(new Runnable() {
							@Override
							public void run() {
								NVTKitModel.autoTestDone();
							}
						}).start();
						break;

				}
			} else if(Util.isContainExactWord(info, "qwer")){
				Toast.makeText(VideoActivity.this, info, Toast.LENGTH_SHORT).show();
			} else if(Util.isContainExactWord(info, "SocketHBModel")){
				// "on" opens the loading dialog and "off" closes it.
				if(Util.isContainExactWord(info, "on")){
					setLoading(true);
				} else if(Util.isContainExactWord(info, "off")){
					setLoading(false);
				}
			} else {
				Logger.i("record", "------info------" + info);
				if(info.equals(String.valueOf(6))){
					// power_off is cleared before the dialog opens, so repeated events show the
					// error dialog only until the flag is set true again.
					if(power_off){
						power_off = false;
						mErorrDialog();
					}
				}
				else if(info.equals(String.valueOf(1))){
					// This code is logged as record started; it mirrors a button start by
					// disabling the tabs.
					isRecording = true;
					setRecordUI();
					Logger.i("record", "WIFIAPP_RET_RECORD_STARTED");
					setTabLayoutCanClick(false);
				}
				else if(info.equals(String.valueOf(2))){
					// The stop code also restores istime, so the next recording shows the time row
					// again.
					Logger.i("record", "WIFIAPP_RET_RECORD_STOPPED");
					isRecording = false;
					istime = true;
					setRecordUI();
					setTabLayoutCanClick(true);
				}

				else if(info.equals("-9") || info.equals(String.valueOf(7))){
					// these events are ignored here
				}
				else if(info.equals(String.valueOf(-1001))){
					Toast.makeText(VideoActivity.this, "WIFIAPP_RET_CMD_SOCKET_TIMEOUT", Toast.LENGTH_SHORT).show();
					// The dialog cannot be cancelled, so OK, which finishes the activity, is the
					// only way out.
					psDialog = new ProgressDialog(VideoActivity.this);
					psDialog.setMessage("WIFIAPP_RET_CMD_SOCKET_TIMEOUT!!! Close APP");
					psDialog.setCancelable(false);
					psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "OK",
							new DialogInterface.OnClickListener() { // add stop button to progress dialog
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
					// a button set after show() would never appear
					if (!VideoActivity.this.isFinishing()) {
						psDialog.show();
					}

				}
				else if(info.equals(String.valueOf(-1002))){
					Toast.makeText(VideoActivity.this, "WIFIAPP_RET_CMD_CONNECT_TIMEOUT", Toast.LENGTH_SHORT).show();
					psDialog = new ProgressDialog(VideoActivity.this);
					psDialog.setMessage("WIFIAPP_RET_CMD_CONNECT_TIMEOUT!!! Close APP");
					psDialog.setCancelable(false);
					psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "OK",
							new DialogInterface.OnClickListener() { // add stop button to progress dialog
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
					// a button set after show() would never appear
					if (!VideoActivity.this.isFinishing()) {
						psDialog.show();
					}
				}
				else if(info.equals(String.valueOf(8))) {
					// The links are re-read on a worker thread and then play is posted. The player
					// keeps the media it loaded when its surface appeared.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							Map map = NVTKitModel.get_liveView_FMT();
							if(map!=null && map.get("MovieLiveViewLink") != null){
								Util.movie_url=map.get("MovieLiveViewLink").toString();
								// The photo link is refreshed only when it is present as well.
								if (map.get("PhotoLiveViewLink") != null)
									Util.photo_url=map.get("PhotoLiveViewLink").toString();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mediaPlayer.play();
									Logger.i("play", "play-------------" + "55555");
								}
							});
						}
					});
					t.start();
				}
				else if(info.equals(String.valueOf(9))) {
					// Recording is enabled optimistically, then checkDeviceStatus overwrites it
					// from the new card status before the toast is queued.
					NVTKitModel.isRecAble = true;
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							checkDeviceStatus();
							// The toast is queued once the full status refresh is done.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(VideoActivity.this, "SD card insert!!", Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					t.start();
				}
				else if(info.equals(String.valueOf(10)))
				{
					// On card removal, recording is marked off and the limit text is replaced with
					// "card removed".
					NVTKitModel.isRecAble = false;
					isRecording = false;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(VideoActivity.this, "SD card remove!!", Toast.LENGTH_SHORT).show();
							setRecordUI();
							textView_max_recordtime.setText("card removed");
						}
					});
				}
				else if(info.equals(String.valueOf(1112))) {
					// The battery query blocks, so it runs on a worker thread; the icon mapping
					// matches checkDeviceStatus.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String ack_battery = NVTKitModel.qryBatteryStatus();
							if (ack_battery == null) {
								Log.e("ack_battery", "battery no response");
							} else {
								Log.e("play", "----" + ack_battery + "------" + "fwversion-----:" + mFwversion);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {

										switch (ack_battery) {
											case "0":
												imageView_battery.setImageResource(R.drawable.battery_full);
												break;
											case "1":
												imageView_battery.setImageResource(R.drawable.battery_75);
												break;
											case "2":
												imageView_battery.setImageResource(R.drawable.battery_half);
												break;
											case "3":
												imageView_battery.setImageResource(R.drawable.battery_zero);
												break;
											case "4":
												imageView_battery.setImageResource(R.drawable.battery_25);
												break;
											case "5":
												imageView_battery.setImageResource(R.drawable.battery_charging);
												break;
										}
									}
								});
							}
						}
					}).start();

				}
				else if(info.equals("-7")) {
					Logger.i("mSetting_result", "---------mErorrDialog---------44444444444444444");
					// Codes "-7", "-11" and "-12" all show the full-card dialog and stop recording
					// state locally, without sending any command to the device.
					Sd_full();
					NVTKitModel.isRecAble = false;
					isRecording = false;
					setRecordUI();
				}
				else if(info.equals("-11")){
					Sd_full();
					NVTKitModel.isRecAble = false;
					isRecording = false;
					setRecordUI();
				}
				else if(info.equals("-12")){
					Sd_full();
					NVTKitModel.isRecAble = false;
					isRecording = false;
					setRecordUI();
				}
			}
		}
	};

	/**
	 * A new dialog is built on each call and shown only while the activity is not finishing. Its
	 * button returns to MainvActivity with the extra "Format" set to "Format".
	 */
	public void mErorrDialog(){
		mErorrDialog = new MyProgressDialog(VideoActivity.this);
		if (!VideoActivity.this.isFinishing() && !mErorrDialog.isShowing()) {
			mErorrDialog.Show();
			mErorrDialog.setCancelable(true);
			mErorrDialog.msg(R.string.wifi_erorr,R.string.wifi_erorr_msg);
			mErorrDialog.Icon_Show();
			mErorrDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
			mErorrDialog.setMyListener(new MyProgressDialog.MyListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.prog_butt:
							mErorrDialog.cancel();
							Intent intent = new Intent(VideoActivity.this, MainvActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("Format","Format");
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
							break;
					}
				}
			});
		}
	}


		/**
		 * Shows the full-card warning built from R.string.SD_full; its OK button only dismisses it
		 * and leaves recording state to the caller.
		 */
		public void Sd_full(){
			mfullDialog  = new ShowDialog(VideoActivity.this, new ShowDialog.MyListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.sd_full_ok:
							mfullDialog.Dismiss();
							break;
					}
				}
			});

			mfullDialog.Show();
			mfullDialog.msg(R.string.Warning, R.string.SD_full);
			mfullDialog.setSDFull();

		}

	/**
	 * mReceiverTag guards against a second registration; the filter covers Wi-Fi state, network
	 * state and connectivity changes.
	 */
	private void ListenerInternet() {
		if(!mReceiverTag){
			mReceiverTag = true;
			mNetReceiver = new NetworkConnectChangedReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mNetReceiver, filter);
		}


	}

	/**
	 * Sends commands 3005 and 3006 with the values from Util.getTime1 and Util.getTime2 on a new
	 * thread. The Calendar fields and both replies are only used for logging.
	 */
	public void  Syn_time() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);//获取年月日时分秒
					int month = c.get(Calendar.MONTH) + 1;
					int day = c.get(Calendar.DAY_OF_MONTH);
					int hour = c.get(Calendar.HOUR);
					int min = c.get(Calendar.MINUTE);
					int second = c.get(Calendar.SECOND);
					String time1 = NVTKitModel.customFunctionForCommand(Util.Set_cmdStr("3005", Util.getTime1()));
					String time2 = NVTKitModel.customFunctionForCommand(Util.Set_cmdStr("3006", Util.getTime2()));

					Logger.i("syn_time", "----" + Util.getTime1() + "----" + Util.getTime2() + time1 + "--" + time2);

				}
			}).start();
	}


	/**
	 * Writes the bitmap as PNG to test.png under Util.local_photo_path, replacing any earlier
	 * file. PNG is lossless, so the quality argument 90 has no effect.
	 */
	private void saveBitmap(Bitmap image) {
		File pictureFile = new File(Util.local_photo_path + "/test.png");
		if (pictureFile == null) {
			Log.d(TAG, ("Error creating media file, check storage permissions: "));
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}
	}

	//Background WIFI Listener
	public class NetworkConnectChangedReceiver extends BroadcastReceiver {

		/**
		 * With no active network it marks recording stopped and opens the Wi-Fi error dialog once
		 * through power_off. On every broadcast it stores the current SSID with its quotes
		 * stripped, so "\"CAM\"" becomes CAM.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Bundle bundle = intent.getExtras();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				//获取联网状态的NetworkInfo对象
				ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo localNetworkInfo = localConnectivityManager == null ? null : localConnectivityManager.getActiveNetworkInfo();
				if (localNetworkInfo != null) {
					//判断当前的网络连接状态是否可用
					if (localNetworkInfo.isConnected()) {

					}
				}else {
					isRecording = false;
					Logger.i("mSetting_result", "---------mErorrDialog---------55555555555555");
					if (power_off) {
						power_off = false;
						mErorrDialog();
					}
				}
			}

			manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);



			ConnectivityManager connmanager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connmanager.getActiveNetworkInfo();

			wifi_ssid = manager.getConnectionInfo().getSSID().replace("\"", "");

			// The network info in EXTRA_NETWORK_INFO is only logged.
			if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info!=null){
				int s1=  manager.getWifiState();
				String infoname=info.getExtraInfo();
				NetworkInfo.State ss=info.getState();
				String name=ss.name();
				Logger.i("manager", "getParcelableExtra--------------"+s1);
				Logger.i("manager", "getParcelableExtra--------------"+infoname);
				Logger.i("manager", "getParcelableExtra--------------"+ss+"----"+name);

				}
			}
		}
	}

	/**
	 * Each tick flips the record dot between invisible and visible while recording is on and the
	 * card is usable; at other times ticks change nothing. isOn belongs to the task, and each new
	 * timer gets a new task, so blinking starts by hiding the dot.
	 */
	public class MyTimerTask extends TimerTask{
		boolean isOn = true;
		@Override
		public void run() {
			if (isRecording && NVTKitModel.isRecAble) {
				if (isOn) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image_record.setVisibility(View.INVISIBLE);
						}
					});
					isOn = false;
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							image_record.setVisibility(View.VISIBLE);
						}
					});
					isOn = true;
				}
			}
		}
	}
}

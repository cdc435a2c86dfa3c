/*
 * Lists the files held on a remote device in a three-column grid, with a photo view and a video
 * view, and lets the user sort, download, delete and play them. onCreate first sends a heartbeat
 * on a worker thread. A reply leads to initAllList, which fetches and filters the file list off
 * the main thread and then installs a fresh adapter on the main thread. The tab listener re-sorts
 * that same list, and a tap on an item opens a MyDialog whose buttons start a DownloadFileFromURL
 * task, a delete on a worker thread, the player or a GPS fetch. A connectivity receiver is
 * registered at the end of onCreate and released in onDestroy; when no active network is left it
 * opens an error dialog that leads back to MainvActivity.
 */
package com.tortetec.example;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cpwb.dyfz.R;
import com.tortetec.activity.BaseActivity;
import com.tortetec.activity.MainvActivity;
import com.tortetec.album.ListItem;
import com.tortetec.album.XmlBean;
import com.tortetec.album.XmlHelper;
import com.tortetec.cpwb.DowProgressDialog;
import com.tortetec.cpwb.Logger;
import com.tortetec.cpwb.MyDialog;
import com.tortetec.cpwb.MyProgressDialog;
import com.tortetec.cpwb.SettingDialog;
import com.tortetec.cpwb.Utils.NameComparator;
import com.tortetec.cpwb.Utils.SizeComparator;
import com.tortetec.cpwb.Utils.TimeComparator;
import com.tortetec.cpwb.Video_Adpater;
import com.tortetec.gps.NVTKitGPS;
import com.tortetec.gps.NVTKitGPSFile;
import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Most state is replaced on each load: initAllList sets mListMockData and mVideo_adpater together
 * on the main thread, and the item dialogs and delete confirmations are rebuilt on every tap.
 */
public class ListActivity extends BaseActivity{
    private static final String TAG = "ListActivity";

    private LinearLayout mLl_photo;
    private LinearLayout mLl_video;
    private TabLayout mTabLayout;
    private ImageView button_movie;
    private ImageView button_photo;
    /**
     * False at start, so the first load after the heartbeat is the video list. Each header button
     * sets this before it reloads.
     */
    private boolean isPhoto = false;
    /**
     * Holds the same list object the current adapter was built from. It stays null until the first
     * load finishes, and the tab listener does nothing while it is null.
     */
    private ArrayList<ListItem> mListMockData;
    private DowProgressDialog mProgressDialog;
    /**
     * Holds the most recently started download. The cancel button of the shared progress dialog
     * cancels whatever task is held here.
     */
    private DownloadFileFromURL downloadTask;
    /**
     * Holds the action dialog of the last tapped item. A new one is built on each tap, and
     * setProcessing(false) cancels it.
     */
    private MyDialog mDialog;
    private SettingDialog mEdDialog;
    private Video_Adpater mVideo_adpater;
    // -----------------Network Connect Check ----------------
    public boolean power_off = true;
    public NetworkConnectChangedReceiver mNetReceiver;
    /**
     * Guards ListenerInternet so that the receiver is registered at most once for each activity
     * instance.
     */
    boolean mReceiverTag = false;
    /**
     * Static, so it is shared by all instances. The receiver overwrites it on every broadcast with
     * the current SSID, with the quotes stripped.
     */
    private static String wifi_ssid;
    private static WifiManager manager;
    private MyProgressDialog mErorrDialog;
    private ProgressDialog pDialog;
    /**
     * The dialog id passed to showDialog and dismissDialog. onCreateDialog builds the download
     * progress dialog for it.
     */
    public static final int progress_bar_type = 0;
    private SettingDialog mWarningDialog;
    private TextView mFile_title;
    /**
     * These are the tab labels for time, size and name. Their order matters, because the tab
     * listener picks the comparator by tab position: 0 sorts by time, 1 by size and 2 by name.
     */
    public static final String[] sTitle = { "时间", "大小", "名称"};
    private TextView mText_movie;
    private TextView mText_photo;
    /**
     * Built on the thread that creates the activity, so it posts to the main looper. Its callback
     * returns false, so each message falls through to the Handler's own empty handleMessage. It is
     * handed to the NVTKitModel constructor in onCreate.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_list);
        ImageView mReturn_back = (ImageView) findViewById(R.id.return_back);
        mFile_title = (TextView) findViewById(R.id.file_title);
        mText_movie = (TextView) findViewById(R.id.text_movie);
        mText_photo = (TextView) findViewById(R.id.text_photo);
        mFile_title.setText(R.string.list_title);
        mReturn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The heartbeat is a device round trip, so it runs on its own thread. The branches below
        // post any view work back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ack_heartbeat = NVTKitModel.devHeartBeat();
                // A null reply means the device did not answer. The loading panel is hidden, and
                // the user gets a non-cancelable warning that leads to MainvActivity.
                if (ack_heartbeat == null) {
                    Log.e(TAG, "heartbeat no response");
                    Log.e(TAG, Util.device_ip);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoading(false);
                        }
                    });
                    // Called straight from this worker thread, because setProcessing posts its own
                    // body to the main thread.
                    setProcessing(true);
                } else {
                    // The model is built with mHandler and the list is loaded on the main thread,
                    // because initAllList calls setLoading before it starts its own worker.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            new NVTKitModel(ListActivity.this, mHandler);
                            initAllList(isPhoto);
                        }
                    });

                    // Once the load is posted, this thread goes on at once and queries the device
                    // with the command built from "2016". The query therefore overlaps the list
                    // fetch that initAllList runs on another thread.
                    String recording = NVTKitModel.customFunctionForCommand(Util.Set_cmdStrs("2016"));
                    if (recording != null) {
                        Logger.i("record","xmlBean-----"+recording);
                        // Parses the reply with "root" as its root element. A failed parse gives
                        // null, and then the recording check is skipped.
                        XmlBean xmlBean = XmlHelper.getInstance().getObject(XmlBean.class, recording, "root");
                        if (xmlBean != null){
                            // Recording is stopped only when the reply echoes command "2016" and
                            // reports status "0". Any other command or status leaves the device as
                            // it is.
                            if (xmlBean.getCmd().equals("2016")) {
                                if (xmlBean.getStatus().equals("0")) {
                                    NVTKitModel.recordStop();
                                    Logger.i("record","xmlBean-----"+xmlBean.getCmd()+"--gps--"+xmlBean.getStatus()+"---"+xmlBean.getValue());
                                }
                            }
                        }
                    }
                    // Reached on every path where the heartbeat answered, whether the recording
                    // query replied, parsed or matched.
                    NVTKitModel.autoTestDone();
                }
            }
        }).start();
        button_photo = (ImageView) findViewById(R.id.button_photo);
        mLl_photo = (LinearLayout) findViewById(R.id.ll_photo);
        // Each tap, even on the view already shown, starts a full reload from the device, and that
        // reload also resets the sort to time order.
        mLl_photo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                isPhoto = true;
                initAllList(isPhoto);
            }
        });
        button_movie = (ImageView) findViewById(R.id.button_movie);
        mLl_video = (LinearLayout) findViewById(R.id.ll_video);
        mLl_video.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                isPhoto = false;
                initAllList(isPhoto);
            }
        });
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // TabLayout selects the first tab it is given, so the time tab starts selected, which
        // matches the time-sorted default load.
        mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[0]));
        mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[1]));
        mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[2]));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {//选中了tab的逻辑
                int tabs = tab.getPosition();//获取当前的TAB
                // A tap that comes before the first load completes changes nothing, because there
                // is no list yet to sort.
                if (mListMockData != null) {
                    for (ListItem listItem : mListMockData) {
                        Logger.i("listItem","------listItem-11---"+listItem.getName() + "---" + listItem.getSize());
                    }
                    if(tabs==0) {//如果是第一钟TAB的情况
                        // Sorts mListMockData in place. This is the same object as the listData
                        // that the item click handler indexes, so a tapped position still names
                        // the item drawn there after a re-sort.
                        Collections.sort(mListMockData, new TimeComparator());//排序
                        // The adapter is given the re-sorted list and then told that all of its
                        // data changed, so the grid is redrawn in the new order.
                        mVideo_adpater.setData(mListMockData);
                        mVideo_adpater.notifyDataSetChanged();
                        for (ListItem listItem : mListMockData) {
                            Logger.i("listItem", "\n------listItem-22---" + listItem.getName() + "--Size--" + listItem.getSize()+ "--getTime--" + listItem.getTime());
                        }
                    }else if(tabs==1){

                        // The same in-place sort as for time, here by SizeComparator.
                        Collections.sort(mListMockData, new SizeComparator());//排序
                        mVideo_adpater.setData(mListMockData);
                        mVideo_adpater.notifyDataSetChanged();
                        for (ListItem listItem : mListMockData) {
                            Logger.i("listItem", "\n------listItem-22---" + listItem.getName() + "--Size--" + listItem.getSize()+ "--getTime--" + listItem.getTime());
                        }
                    } else if (tabs == 2) {

                        // The same in-place sort again, here by NameComparator.
                        Collections.sort(mListMockData, new NameComparator());//排序
                        mVideo_adpater.setData(mListMockData);
                        mVideo_adpater.notifyDataSetChanged();
                        for (ListItem listItem : mListMockData) {
                            Logger.i("listItem", "\n------listItem-22---" + listItem.getName() + "--Size--" + listItem.getSize()+ "--getTime--" + listItem.getTime());
                        }
                    }


                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {//未选中tab的逻辑
            }
            // Tapping the tab already selected does nothing, so it does not re-sort. This also
            // covers the select() of tab 0 after a load when tab 0 is still selected.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {///再次选中tab的逻辑
            }
        });
        // The receiver is registered last, once the views it may cover with its dialog exist.
        ListenerInternet();
    }
    /**
     * Read and written only inside the runnable that setProcessing posts, so only the main thread
     * touches it. While it is true, a second failure opens no second warning.
     */
    private boolean isProcessing = false;
    /**
     * With true, this shows the init-failure warning at most once and never on a finishing
     * activity. With false, it clears the flag and cancels the item dialog. Either way the work is
     * posted to the main thread, so callers on any thread may use it.
     */
    private void setProcessing(final boolean is) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(is == true) {
                    if ((isProcessing == false) && (isFinishing() == false)) {
                        isProcessing = true;
                        final Intent intent = new Intent(ListActivity.this, MainvActivity.class);
                        // Both buttons do the same thing: close the warning, open MainvActivity
                        // and finish this screen, so the list is never shown without a device.
                        mWarningDialog = new SettingDialog(ListActivity.this, new SettingDialog.MyListener() {
                            @Override public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.close:
                                        mWarningDialog.cancel();
                                        startActivity(intent);
                                        finish();
                                        break;
                                    case R.id.save:
                                        mWarningDialog.cancel();
                                        startActivity(intent);
                                        finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        // The dialog is shown before its text and background are set.
                        mWarningDialog.Show();
                        mWarningDialog.msg(R.string.Warning, R.string.Init_Fail);
                        mWarningDialog.setBG();
                        // Not cancelable, so the back key cannot dismiss the warning and leave a
                        // list with no device behind it.
                        mWarningDialog.setCancelable(false);
                    }
                } else {
                    // Also resets the guard, so a later failure can warn again.
                    isProcessing = false;
                    mDialog.cancel();
                }
            }
        });
    }
    @Override
    public void onBackPressed () {
        super.onBackPressed();
    }


    /**
     * Registers one NetworkConnectChangedReceiver for Wi-Fi state, network state and connectivity
     * broadcasts. mReceiverTag makes any repeat call a no-op.
     */
    private void ListenerInternet() {
        if (!mReceiverTag) {
            mReceiverTag = true;
            mNetReceiver = new NetworkConnectChangedReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // Stays registered until onDestroy unregisters it. mNetReceiver is set only here, so
            // that check pairs with this call.
            registerReceiver(mNetReceiver, filter);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // mNetReceiver is non-null only if ListenerInternet ran, which keeps unregisterReceiver
        // from being called for a receiver that was never registered.
        if (mNetReceiver != null) {
            unregisterReceiver(mNetReceiver);
        }
        // Cancels the network error dialog if one is open, so it does not outlive the window it
        // belongs to.
        if (mErorrDialog != null) {
            mErorrDialog.cancel();
            mErorrDialog = null;
        }
    }


    /**
     * Must be called on the main thread, because it shows the loading panel first. The parameter
     * shadows the field, so each load and its click handlers keep the view chosen when the load
     * started, even if the field changes later.
     */
    private void initAllList(final boolean isPhoto) {
        setLoading(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The device is switched with changeMode(2) before each listing, on this worker
                // thread.
                NVTKitModel.changeMode(2);
                // A null result, or a result with a null item list, skips the loop below. The grid
                // then gets an empty list and the loading panel is still hidden.
                final ParseResult result = NVTKitModel.getFileList();
                // A fresh list is built on every load, in this thread alone. It becomes
                // mListMockData on the main thread together with its adapter, and the tab listener
                // sorts it in place, so sorting reorders what the grid shows.
                final ArrayList<ListItem> listData = new ArrayList<ListItem>();
                // Collects the names of the video files whose URL contains "PARK" or "EMR" in this
                // load.
                List<String> list1 = new ArrayList<>();
                if (result != null) {
                    if (result.getFileItemList() != null) {
                        for (int i = 0; i < result.getFileItemList().size(); i++) {
                            Logger.i("getFileList", "" + result.getFileItemList().get(i).FPATH);
                            // Each device entry goes to exactly one view: names that
                            // Util.isContainExactWord matches with "JPG" go to photos, and all
                            // other names go to videos.
                            if (isPhoto) {
                                    ListItem newsData = new ListItem();

                                    if (Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG")) {
                                        String url = result.getFileItemList().get(i).FPATH;
                                        String url1 = url.replace("A:", "http://" + Util.getDeciceIP());
                                        String url2 = url1.replace("\\", "/");
                                        Logger.i("getFileList", "--url1--" + url1 + "----url2----" + url2);
                                        newsData.setUrl(url2);
                                        newsData.setName(result.getFileItemList().get(i).NAME);
                                        newsData.setFpath(result.getFileItemList().get(i).FPATH);
                                        newsData.setTime(result.getFileItemList().get(i).TIME);
                                        newsData.setSize(result.getFileItemList().get(i).SIZE);
                                        Logger.i("listItem", "------.get(i).SIZE----" + result.getFileItemList().get(i).SIZE);
                                        listData.add(newsData);
                                    }

                            } else {
                                    ListItem newsData = new ListItem();
                                    if (!Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG")) {
                                        String url = result.getFileItemList().get(i).FPATH;
                                        String url1 = url.replace("A:", "http://" + Util.getDeciceIP());
                                        String url2 = url1.replace("\\", "/");
                                        Logger.i("getFileList", "--url1--" + url1 + "----url2----" + url2);
                                        newsData.setUrl(url2);
                                        // setmList is given the same growing list after each
                                        // match, so ListItem ends up holding every PARK or EMR
                                        // name of this load. If this load has no such name,
                                        // setmList is not called at all and whatever ListItem held
                                        // before is left as it is.
                                        if (url2.contains("PARK") || url2.contains("EMR")) {
                                            list1.add(result.getFileItemList().get(i).NAME);
                                            ListItem.setmList(list1);
                                        }
                                        newsData.setName(result.getFileItemList().get(i).NAME);
                                        newsData.setFpath(result.getFileItemList().get(i).FPATH);
                                        newsData.setTime(result.getFileItemList().get(i).TIME);
                                        newsData.setSize(result.getFileItemList().get(i).SIZE);
                                        listData.add(newsData);
                                    }

                            }
                        }
                    }
                }
                // Sorted by time here, on the worker thread, so the grid first shows the order
                // that the selected time tab stands for.
                Collections.sort(listData, new TimeComparator());//默认加载排序列表

                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void run() {
                        // Set on the main thread, the thread the tab listener reads it on, so a
                        // sort never runs against a list that is still being built.
                        mListMockData = listData;
                        setLoading(false);
                        // The current view's icon is drawn fully opaque (alpha 255) and the other
                        // one dimmed (alpha 100).
                        if (isPhoto) {
                            button_photo.getBackground().setAlpha(255);
                            button_movie.getBackground().setAlpha(100);
                        } else {
                            button_photo.getBackground().setAlpha(100);
                            button_movie.getBackground().setAlpha(255);
                        }
                        RecyclerView listView = (RecyclerView) findViewById(R.id.custom_list);
                        // A new adapter and layout manager are built on every load rather than
                        // reused, so the grid starts from the top with three columns.
                        mVideo_adpater = new Video_Adpater(ListActivity.this, listData);

                        GridLayoutManager manager = new GridLayoutManager(ListActivity.this,3);
                        listView.setLayoutManager(manager);
                        listView.setAdapter(mVideo_adpater);
                        // the new list is in time order, so the time tab is selected with it
                        mTabLayout.getTabAt(0).select();
                        // The listener is installed on each new adapter and captures this load's
                        // listData and isPhoto. Taps therefore always act on the list this adapter
                        // shows.
                        mVideo_adpater.setOnItemOclickListener(new Video_Adpater.onItemClickListener() {
                            @Override public void click(int position){

                            }
                            @Override
                            public void onItemlick(final int position) {
                                // The position indexes listData, which the tab listener sorts in
                                // place. It therefore names the item shown at that place in the
                                // current order.
                                final ListItem newsData = listData.get(position);
                                Log.e(TAG, "seName : " + newsData.getName());
                                Log.e(TAG, "setUrl : " + newsData.getUrl());
                                Log.e(TAG, "setFpath : " + newsData.getFpath());
                                Log.e(TAG, "setTime : " + newsData.getTime());

                                // Photos get a dialog labelled Download, Cancel and Delete. Videos
                                // get Play, Cancel and Download, plus a separate Delete label.
                                if (isPhoto) {
                                    mDialog = new MyDialog(ListActivity.this, new MyDialog.MyListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                case R.id.msg_text1:
                                                    if (Util.isContainExactWord(newsData.getName(), "JPG")) {
                                                        // A new task is built for each download, because an
                                                        // AsyncTask can run only once. Storing it in the
                                                        // field lets the progress dialog's cancel button
                                                        // reach it.
                                                        downloadTask = new DownloadFileFromURL();
                                                        downloadTask.execute(newsData.getUrl(), newsData.getName());
                                                    } else {
                                                        downloadTask = new DownloadFileFromURL();
                                                        downloadTask.execute(newsData.getUrl(), newsData.getName());
                                                    }

                                                    mDialog.dismiss();
                                                    break;
                                                case R.id.msg_text2:
                                                    mDialog.dismiss();
                                                    break;
                                                case R.id.msg_text3:
                                                    // Deleting asks for confirmation first, in a
                                                    // SettingDialog. Only its save button deletes.
                                                    mEdDialog = new SettingDialog(ListActivity.this,new SettingDialog.MyListener() {
                                                        @Override public void onClick(View v) {
                                                            switch(v.getId()) {
                                                                case R.id.close:
                                                                    mEdDialog.Dismiss();
                                                                    break;
                                                                case R.id.save:
                                                                    // The delete uses the device path (FPATH), not the
                                                                    // HTTP URL built for display and download.
                                                                    final String deurl = newsData.getFpath();
                                                                    Logger.i("encodedurl","------"+deurl);
                                                                    // Paths containing "PARK" or "EMR" are not deleted.
                                                                    // The user gets the Lock_file toast instead, and the
                                                                    // list is left unchanged.
                                                                    if(!deurl.contains("PARK") && !deurl.contains("EMR")) {
                                                                        Logger.i("encodedurl","-----2222-");
                                                                        new Thread(new Runnable() {
                                                                            public void run() {
                                                                                String encodedurl = null;
                                                                                try {
                                                                                    // The device path is URL-encoded as ISO-8859-1
                                                                                    // before it is sent. For example, backslashes become
                                                                                    // %5C and spaces become +.
                                                                                    encodedurl = URLEncoder.encode(deurl, "ISO-8859-1");
                                                                                } catch (UnsupportedEncodingException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                Logger.i("encodedurl","------"+encodedurl);
                                                                                // The device call runs on this worker thread, and
                                                                                // only then does the grid drop the item on the main
                                                                                // thread.
                                                                                NVTKitModel.delFileFromUrl(encodedurl);
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        // Removes by the position captured at tap time. If
                                                                                        // the list is re-sorted or reloaded while the delete
                                                                                        // runs, that position may point at a different item.
                                                                                        mVideo_adpater.removeItem(position);
                                                                                        mVideo_adpater.notifyDataSetChanged();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }).start();
                                                                    } else {
                                                                        Logger.i("encodedurl","-----11111-");
                                                                        Toast.makeText(Util.getContext(), Util.getString(R.string.Lock_file), Toast.LENGTH_LONG).show();
                                                                    }
                                                                    mEdDialog.Dismiss();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }});
                                                    mEdDialog.Show();
                                                    mEdDialog.msg(R.string.prompt, R.string.Delete_file);
                                                    // The action dialog is closed right after the
                                                    // confirmation opens, so only the confirmation stays
                                                    // on screen.
                                                    mDialog.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    mDialog.show();
                                    mDialog.setGone();
                                    // The labels are set after show(). Here msg_text1 downloads,
                                    // msg_text2 only closes and msg_text3 asks to delete.
                                    mDialog.msg(R.string.Download, R.string.Cancel, R.string.Delete);
                                    Window dialogWindow = mDialog.getWindow();
                                    // Centres the dialog window on the screen.
                                    dialogWindow.setGravity(Gravity.CENTER);
                                } else {
                                    mDialog = new MyDialog(ListActivity.this, new MyDialog.MyListener() {
                                        @Override
                                        public void onClick(View v) {
                                            switch (v.getId()) {
                                                // msg_text carries the Delete label set by
                                                // setSharemsg. It asks for confirmation with the
                                                // video wording, then deletes by FPATH with the same
                                                // PARK and EMR lock as in the photo dialog.
                                                case R.id.msg_text:
                                                    mEdDialog = new SettingDialog(ListActivity.this, new SettingDialog.MyListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            switch (v.getId()) {
                                                                case R.id.close:
                                                                    mEdDialog.Dismiss();
                                                                    break;
                                                                case R.id.save:
                                                                    final String deurl = newsData.getFpath();
                                                                    Logger.i("encodedurl","------"+deurl);
                                                                    if(!deurl.contains("PARK") && !deurl.contains("EMR")) {
                                                                        Logger.i("encodedurl","-----2222-");
                                                                        new Thread(new Runnable() {
                                                                            public void run() {
                                                                                String encodedurl = null;
                                                                                try {
                                                                                    encodedurl = URLEncoder.encode(deurl, "ISO-8859-1");
                                                                                } catch (UnsupportedEncodingException e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                Logger.i("encodedurl","------"+encodedurl);
                                                                                NVTKitModel.delFileFromUrl(encodedurl);
                                                                                runOnUiThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        mVideo_adpater.removeItem(position);
                                                                                        mVideo_adpater.notifyDataSetChanged();
                                                                                    }
                                                                                });
                                                                            }
                                                                        }).start();
                                                                    } else {
                                                                        Logger.i("encodedurl","-----11111-");
                                                                        Toast.makeText(Util.getContext(), Util.getString(R.string.Lock_file), Toast.LENGTH_LONG).show();
                                                                    }
                                                                    mEdDialog.Dismiss();
                                                                    break;
                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    });
                                                    mEdDialog.Show();

                                                    mEdDialog.msg(R.string.delete_video, R.string.delete_content);
                                                    mDialog.dismiss();
                                                    break;
                                                // Play. The video list holds only names without
                                                // "JPG", so the player branch below is the one these
                                                // items take.
                                                case R.id.msg_text1:
                                                    if (Util.isContainExactWord(newsData.getName(), "JPG")) {
                                                        Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("name", newsData.getName());
                                                        bundle.putString("url", newsData.getUrl());
                                                        bundle.putInt("position", position);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    } else {
                                                        // The local GPS file is kept under
                                                        // Util.gps_list_path, named after the video, so each
                                                        // video is fetched at most once while that file
                                                        // exists.
                                                        File gps_dir = new File(Util.gps_list_path + "/" + newsData.getName());

                                                        if (gps_dir.exists()) {
                                                            Log.e(TAG, "GPSFile exist, passing.");
                                                        } else if (isPlainFileName(newsData.getName())) {
                                                            Thread t = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Fetched by the HTTP URL on a worker thread. Which
                                                                    // branch of the switch runs depends only on the
                                                                    // status string the device returns.
                                                                    NVTKitGPSFile gps_file = NVTKitModel.GetGpsFile(newsData.getUrl());

                                                                    switch (gps_file.getStatus()){
                                                                        case "0":
                                                                            // Only status "0" writes a file. It is then read
                                                                            // back from disk and each point's latitude and
                                                                            // longitude are logged, which checks the saved copy.
                                                                            NVTKitModel.saveGPSFile(gps_file, Util.gps_list_path + "/" + newsData.getName());

                                                                            NVTKitGPSFile tmp = NVTKitModel.loadGPSFile(Util.gps_list_path + "/" + newsData.getName());
                                                                            Log.e(TAG, "NVTKitGPSFile = "+ tmp.getStatus() +" "+tmp.getGPSFormat());
                                                                            ArrayList<NVTKitGPS> gpsDataList = tmp.getGPSDataList();
                                                                            for (int i=0; i<gpsDataList.size(); i++) {
                                                                                Log.e(TAG, "list = "+ tmp.qryGPSFromGPSDataList(i).lat +" "+tmp.qryGPSFromGPSDataList(i).lng);
                                                                            }
                                                                            break;
                                                                        case "-13":
                                                                            Log.e(TAG, "This video not has gps info.");
                                                                            break;
                                                                        case "-256":
                                                                            Log.e(TAG, "No command");
                                                                            break;
                                                                        case "-5":
                                                                            Log.e(TAG, "Parsing Fail.");
                                                                            break;
                                                                        case "-3":
                                                                            Log.e(TAG, "Must in PlayBack Mode");
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            });
                                                            // The fetch goes on in the background, and the player
                                                            // below, which does not read the GPS file, opens at once.
                                                            t.start();
                                                        }

                                                        // The player gets the HTTP URL, the file name and a
                                                        // "stream" extra, and it starts whether or not a GPS
                                                        // fetch is running.
                                                        Intent intent = new Intent(ListActivity.this, VideoPlay.class);
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("url", newsData.getUrl());
                                                        bundle.putString("name", newsData.getName());
                                                        bundle.putString("stream", "stream");
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                    }
                                                    mDialog.dismiss();
                                                    break;
                                                // Cancel only closes the dialog.
                                                case R.id.msg_text2:
                                                    mDialog.dismiss();
                                                    break;
                                                case R.id.msg_text3:
                                                    if (Util.isContainExactWord(newsData.getName(), "JPG")) {
                                                        downloadTask = new DownloadFileFromURL();
                                                        downloadTask.execute(newsData.getUrl(), newsData.getName());
                                                    } else {
                                                        // As for Play, the GPS data is fetched once per
                                                        // video name, beside the download. The fetch is
                                                        // skipped when the local file exists or the name is
                                                        // not a plain file name.
                                                        File gps_dir = new File(Util.gps_list_path + "/" + newsData.getName());

                                                        if (gps_dir.exists()) {
                                                            Log.e(TAG, "GPSFile exist, passing.");
                                                        } else if (isPlainFileName(newsData.getName())) {
                                                            Thread t = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    NVTKitGPSFile gps_file = NVTKitModel.GetGpsFile(newsData.getUrl());

                                                                    // Same GPS handling as for Play: only status "0"
                                                                    // saves a file, and the download below does not
                                                                    // wait for it.
                                                                    switch (gps_file.getStatus()){
                                                                        case "0":
                                                                            NVTKitModel.saveGPSFile(gps_file, Util.gps_list_path + "/" + newsData.getName());

                                                                            NVTKitGPSFile tmp = NVTKitModel.loadGPSFile(Util.gps_list_path + "/" + newsData.getName());
                                                                            Log.e(TAG, "NVTKitGPSFile = "+ tmp.getStatus() +" "+tmp.getGPSFormat());
                                                                            ArrayList<NVTKitGPS> gpsDataList = tmp.getGPSDataList();
                                                                            for (int i=0; i<gpsDataList.size(); i++) {
                                                                                Log.e(TAG, "list = "+ tmp.qryGPSFromGPSDataList(i).lat +" "+tmp.qryGPSFromGPSDataList(i).lng);
                                                                            }
                                                                            break;
                                                                        case "-13":
                                                                            Log.e(TAG, "This video not has gps info.");
                                                                            break;
                                                                        case "-256":
                                                                            Log.e(TAG, "No command");
                                                                            break;
                                                                        case "-5":
                                                                            Log.e(TAG, "Parsing Fail.");
                                                                            break;
                                                                        case "-3":
                                                                            Log.e(TAG, "Must in PlayBack Mode");
                                                                            break;
                                                                        default:
                                                                            break;
                                                                    }
                                                                }
                                                            });
                                                            t.start();
                                                        }
                                                        // The download starts whether or not a GPS fetch was
                                                        // started above. The two run side by side.
                                                        downloadTask = new DownloadFileFromURL();
                                                        downloadTask.execute(newsData.getUrl(), newsData.getName());
                                                    }
                                                    mDialog.dismiss();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    mDialog.show();
                                    // setSharemsg puts the Delete label on msg_text, and msg sets
                                    // the other three buttons.
                                    mDialog.setSharemsg(R.string.Delete);
                                    mDialog.msg(R.string.Play, R.string.Cancel, R.string.Download);
                                    Window dialogWindow = mDialog.getWindow();
                                    dialogWindow.setGravity(Gravity.CENTER);
                                }
                            }
                        });

        }
    });
            }
        }).start();
    }


    /**
     * Under the Activity's managed dialogs, this runs on the first showDialog for an id. Later
     * showDialog calls show the same instance again, so this dialog and its cancel listener are
     * built once for each activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                mProgressDialog = new DowProgressDialog(this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.Show();
                mProgressDialog.setDownloadListener(new DowProgressDialog.DownloadListener() {
                    @Override public void DowOnClick(View v) {
                        // Because the listener reads the field each time, it cancels the latest
                        // download. cancel(true) also interrupts the worker, and the read loop
                        // checks isCancelled before each read.
                        downloadTask.cancel(true);
                        mProgressDialog.dismiss();
                    }
                });
                return mProgressDialog;
            default:
                return null;
        }
    }


    /**
     * Takes the URL as params[0] and the file name as params[1]. Names matching "JPG" go to
     * Util.local_photo_path, all others to Util.local_movie_path. The result is the local path, or
     * null on failure.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set only after the name passes isPlainFileName in doInBackground, so it is either null
         * or a bare file name.
         */
        private String fileName;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared progress dialog on the main thread before the worker starts.
            showDialog(progress_bar_type);
        }

        /**
         * Removes the local copy from the folder that the "JPG" rule chooses. It returns at once
         * while fileName is null or not a plain name, so it can only delete inside those two
         * folders.
         */
        public void deleteFile() {
            if (!isPlainFileName(fileName)) {
                return;
            }
            if (Util.isContainExactWord(fileName, "JPG")) {
                File f = new File(Util.local_photo_path + "/" + fileName);
                if(f.exists()) {
                    f.delete();
                }
            } else {
                File f = new File(Util.local_movie_path + "/" + fileName);
                if(f.exists()) {
                    f.delete();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            int count;
            OutputStream output = null;
            InputStream input = null;
            try {
                String file_name = params[1];
                // The name is checked before any connection is opened. A name with a separator,
                // ".", ".." or nothing returns null, so no file is created.
                if (!isPlainFileName(file_name)) {
                    Log.e(TAG, "Invalid file name: " + file_name);
                    return null;
                }
                fileName = file_name;
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                String path = "";
                if (Util.isContainExactWord(file_name, "JPG")) {
                    path = Util.local_photo_path + "/" + file_name;
                } else {
                    path = Util.local_movie_path + "/" + file_name;

                }

                File fileThatExists = new File(path);
                // Opened in append mode, so the bytes received are added after what is already on
                // disk instead of overwriting it.
                output = new FileOutputStream(path, true);
                // resume from what is already on disk
                connection.setRequestProperty("Range", "bytes=" + fileThatExists.length() + "-");

                connection.connect();
                // 416: nothing is left past what is on disk, so the file is already whole
                if (((HttpURLConnection) connection).getResponseCode() == 416) {
                    return path;
                }
                // With a Range request this counts only the bytes still missing, not the whole
                // file. That is why the percentage below adds the existing length back in.
                int lenghtOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream());
                byte data[] = new byte[1024];

                long total = 0;
                // Progress starts from the bytes already on disk, so a resumed download does not
                // restart at 0%.
                total += fileThatExists.length();
                int progress = 0;
                // a cancelled download stops after the read under way
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    total += count;
                    // The percentage is bytes held over the whole size. For example, with 4000
                    // bytes on disk and 6000 to come, after 1000 more bytes it is 5000*100/10000 =
                    // 50. total is a long, so total*100 does not overflow an int.
                    publishProgress("" + (int) ((total * 100) / (lenghtOfFile + fileThatExists.length())));
                    output.write(data, 0, count);
                    // The log line is written only when the integer percentage rises, not for
                    // every 1 KiB buffer.
                    if (progress < (int) ((total * 100) / (lenghtOfFile + fileThatExists.length()))) {
                        progress = (int) ((total * 100) / (lenghtOfFile + fileThatExists.length()));
                        Log.e("progress", "" + progress*2);
                    }
                }
                output.flush();
                // A cancelled run also reaches this point with the partial file kept. AsyncTask
                // then calls onCancelled instead of onPostExecute, so no toast is shown.
                return path;
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e));
            } finally {
                // Both streams are closed on every path, including the early 416 return, and
                // output is closed before input.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A refused name or a failed download returns null, a finished one its local path.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // The dialog is given twice the percentage, so 50% becomes Progress(100). The value
            // published by doInBackground is always a plain integer string, so parseInt takes it.
            mProgressDialog.Progress(Integer.parseInt(progress[0])*2);
        }


        @Override
        protected void onPostExecute(String file_url) {
            // Hides the shared dialog but keeps it for the next showDialog.
            dismissDialog(progress_bar_type);
            Log.e("onPostExecute", "onPostExecute");
            // An early 416 return also yields a path, so an already complete file is reported with
            // the success text.
            Toast toast = Toast.makeText(ListActivity.this, file_url != null ? "视频已下载" : "下载失败", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Accepts a name only if File.getName returns it unchanged. For example, "a.MP4" passes;
     * "dir/a.MP4" (getName gives "a.MP4"), "", "." and ".." fail, and null fails before any call.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
                && name.equals(new File(name).getName());
    }

    /**
     * Touches a view, so it must run on the main thread. Every call here is made there.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        else findViewById(R.id.loadingPanel).setVisibility(View.GONE);
    }

    private void writeHashMap(String name) {

    }

    /**
     * Inner class, so it reads and writes the activity's fields and uses its context for system
     * services.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //获取Extras
            Bundle bundle = intent.getExtras();
            //判断是否是CONNECTIVITY_ACTION
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                //获取ConnectivityManager对象对应的NetworkInfo对象
                //NetworkInfo对象包含网络连接的所有信息
                ConnectivityManager localConnectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);


                // A null service or a null active network both take the no-network branch below.
                NetworkInfo localNetworkInfo = localConnectivityManager == null ? null
                        : localConnectivityManager.getActiveNetworkInfo();


                //获取并且判断当前网络是否连接状态
                if (localNetworkInfo != null) {

                    // A connected or merely inactive network changes nothing on screen.
                    if (localNetworkInfo.isConnected()) {
                    } else {
                    }

                } else {
                    Logger.i("mSetting_result", "---------mErorrDialog---------55555555555555");
                    // The flag is cleared before the dialog is opened, so later broadcasts without
                    // a network do not stack further error dialogs.
                    if (power_off) {
                        power_off = false;
                        mErorrDialog();
                    }
                }

            }

            // Runs for every action in the filter, not only for connectivity changes, and
            // overwrites the static manager each time.
            manager = (WifiManager)
                    getApplicationContext().getSystemService(WIFI_SERVICE);


            ConnectivityManager connmanager = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);


            NetworkInfo netInfo = connmanager.getActiveNetworkInfo();

            // Android reports the SSID in double quotes, so they are stripped. For example,
            // "\"Cam\"" becomes Cam.
            wifi_ssid = manager.getConnectionInfo()
                    .getSSID().replace("\"", "");



            String infoname;
            String name;
            NetworkInfo.State state;
            String action1 = intent.getAction();
            // For connectivity broadcasts this logs the Wi-Fi state, the extra info and the state
            // of the network carried in the intent. Nothing else reads these values.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action1)) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    int s1 = manager.getWifiState();
                    infoname = info.getExtraInfo();
                    state = info.getState();
                    name = state.name();
                    Logger.i("manager", "getParcelableExtra--------------" + s1);
                    Logger.i("manager", "getParcelableExtra--------------" + infoname);
                    Logger.i("manager", "getParcelableExtra--------------" + state + "----" + name);
                }
            }
        }
    }
    /**
     * Builds the network error dialog. It is shown only if the activity is not finishing, but its
     * text and listener are set either way, and it stays in mErorrDialog so onDestroy can cancel
     * it.
     */
    public void mErorrDialog() {
        mErorrDialog = new MyProgressDialog(ListActivity.this);

        if (isFinishing() == false)
            mErorrDialog.Show();
        // Unlike the init warning, this dialog can be cancelled, so the user may stay on the list
        // after losing the network.
        mErorrDialog.setCancelable(true);
        mErorrDialog.msg(R.string.wifi_erorr, R.string.wifi_erorr_msg);
        mErorrDialog.Icon_Show();
        // Clears the window's default background, so only the dialog's own layout is drawn.
        mErorrDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        mErorrDialog.setMyListener(new MyProgressDialog.MyListener() {
            @Override public void onClick(View v) {
                switch (v.getId()) {
                    // The button opens MainvActivity with a "Format" extra and finishes this
                    // activity, so the list is not left behind a dead connection.
                    case R.id.prog_butt:
                        mErorrDialog.dismiss();
                        mErorrDialog.cancel();
                        Intent intent = new Intent(ListActivity.this, MainvActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("Format","Format");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}

/*
 * Shows the photos or videos stored in one of two local folders as a three-column grid, lets the
 * user re-sort them by time, size or name through tabs, and offers share, view or play, and delete
 * actions on a tapped item through a pop-up dialog. onResume and the two type buttons call
 * initAllList, which rebuilds mListMockData and a fresh adapter around that same list object. The
 * tab listener later sorts that shared list in place, so the adapter and item positions stay in
 * step. For a video that has a same-named entry under the GPS folder, Confdialog offers a map view
 * instead of plain playback.
 */
package com.tortetec.example;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cpwb.dyfz.R;
import com.tortetec.activity.BaseActivity;
import com.tortetec.album.ListItem;
import com.tortetec.cpwb.Logger;
import com.tortetec.cpwb.MyDialog;
import com.tortetec.cpwb.SettingDialog;
import com.tortetec.cpwb.Utils.NameComparator;
import com.tortetec.cpwb.Utils.SizeComparator;
import com.tortetec.cpwb.Utils.TimeComparator;
import com.tortetec.cpwb.Video_Adpater;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class LocalFileActivity extends BaseActivity {
    private static final String TAG = "ListActivity";
    private SettingDialog mEdDialog;
    private MyDialog mDialog;
    private ProgressDialog pausedialog;
    private SettingDialog mSwDialog;
    /**
     * Rebuilt on every initAllList call and stays null until the first one. The adapter and the
     * item-click code hold this same list object, so in-place sorting by the tabs is reflected in
     * both.
     */
    private ArrayList<ListItem> mListMockData;
    private TextView mFile_title, mText_movie, mText_photo;
    private Video_Adpater mVideo_adpater;
    private boolean isPhoto = false;
    /**
     * Tab labels for time, size and name, added in this order. Each index equals the tab position
     * that onTabSelected maps to a comparator.
     */
    public static final String[] sTitle = new String[]{
            "时间", "大小","名称"
    };
    private LinearLayout mLl_photo, mLl_video;
    private String device_mac;
    private TabLayout mTabLayout;

    ImageView button_photo, button_movie;
    boolean isDevConnected = true;//connected
    /**
     * Wires the back button, the photo and video switches, and the sort tabs. It loads no list
     * itself; the first list is built in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        ImageView mReturn_back = (ImageView) findViewById(R.id.return_back);
        mFile_title=(TextView)findViewById(R.id.file_title);
        mText_movie=(TextView)findViewById(R.id.text_movie);
        mText_photo=(TextView)findViewById(R.id.text_photo);
        mFile_title.setText(R.string.loca_title);
        mReturn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        button_photo = (ImageView) findViewById(R.id.button_photo);
        mLl_photo = (LinearLayout) findViewById(R.id.ll_photo);
        // Stores the chosen type in the field before rebuilding, so a later resume-independent
        // read of isPhoto matches the list on screen.
        mLl_photo.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                isPhoto = true;
                initAllList(isPhoto);
            }
        });


        button_movie = (ImageView) findViewById(R.id.button_movie);
        mLl_video = (LinearLayout) findViewById(R.id.ll_video);
        mLl_video.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                isPhoto = false;
                initAllList(isPhoto);
            }
        });


        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[0]));
        mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[1]));
        mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[2]));
        // Only a new selection triggers sorting. Reselecting the current tab does nothing, and a
        // list rebuilt by initAllList is time-sorted whatever tab is showing.
        mTabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {

                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        int tabs =  tab.getPosition();
                        // Guards the case where a tab is selected before initAllList has produced
                        // any list.
                        if(null != mListMockData){
                            for(ListItem listItem:mListMockData){
                                Logger.i("listItem","------listItem-11---"+listItem.getName()+"---"+listItem.getSize());
                            }
                            // Each branch sorts the shared list in place and hands the same list
                            // back to the adapter. Positions used later by item clicks therefore
                            // refer to the sorted order.
                            if (tabs == 0){
                                Collections.sort(mListMockData, new TimeComparator());
                                mVideo_adpater.setData(mListMockData);
                                mVideo_adpater.notifyDataSetChanged();
                                for(ListItem listItem:mListMockData){
                                    Logger.i("listItem","\n------listItem-22---"+listItem.getName()+"--Size--"+listItem.getSize()+"--getTime--"+listItem.getTime());
                                }
                            } else if (tabs == 1){
                                Collections.sort(mListMockData, new SizeComparator());
                                mVideo_adpater.setData(mListMockData);
                                mVideo_adpater.notifyDataSetChanged();
                                for(ListItem listItem:mListMockData){
                                    Logger.i("listItem","\n------listItem-22---"+listItem.getName()+"--Size--"+listItem.getSize()+"--getTime--"+listItem.getTime());
                                }
                            }else if (tabs == 2){
                                Collections.sort(mListMockData, new NameComparator());
                                mVideo_adpater.setData(mListMockData);
                                mVideo_adpater.notifyDataSetChanged();
                                for(ListItem listItem : mListMockData){
                                    Logger.i("listItem","\n------listItem-22---"+listItem.getName()+"--Size--"+listItem.getSize()+"--getTime--"+listItem.getTime());
                                }
                            }
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                }
        );




    }
    /**
     * Rebuilds the list on every resume, so files deleted or added while away are picked up.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onResume() {
        super.onResume();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Only the presence of the extra matters, not its text. An extra of "false" is
            // non-null and still selects the photo folder.
            String Photo = bundle.getString("isPhoto");
            if (Photo != null) {
                isPhoto = true;
                initAllList(isPhoto);

            } else {
                isPhoto = false;

                initAllList(isPhoto);

            }
        } else {
            isPhoto = false;
            initAllList(isPhoto);

        }

    }

    /**
     * The parameter shadows the field; everything in this method, including the dialog labels in
     * the click listener, follows the value passed in.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initAllList(boolean isPhoto) {
        String path;
        if(isPhoto)
        {

            path = Util.local_photo_path;
        } else {
            path = Util.local_movie_path;
        }
        // The folder is one of two fixed paths from Util, chosen by the flag.
        File folder = new File(path);
        folder.list(); //返回文件夹下所有文件（包括文件夹）名称
        mListMockData = new ArrayList<ListItem>();
        // The filter is used only for its side effect, so the returned array is ignored. If the
        // folder does not exist, listFiles returns null without calling the filter and the list
        // stays empty.
        folder.listFiles(new FilenameFilter() {
            // collects every entry of the folder as a ListItem; the filter itself accepts nothing
            public boolean accept(File dir, String name) {
                File path = new File(dir,name);
                if (path.getPath() != null && !"".equals(path.getPath())) {
                    ListItem newsData = new ListItem();
                    newsData.setUrl("");
                    newsData.setName(path.getName());
                    newsData.setFpath(path.getPath());
                    // Time and size are stored as decimal strings of the millisecond timestamp and
                    // the byte count. For example, a 1 MiB file gets size "1048576".
                    newsData.setTime(path.lastModified()+"");
                    newsData.setSize(path.length()+"");
                    mListMockData.add(newsData);
                    Logger.i("list","--getPath--"+path.getPath()+"--lastModified--"+path.lastModified()+"--length--"+path.length()+"--setName--" + path.getName());
                }
                return false;
            }
        });
        // The initial order is by time, which matches the first tab.
        Collections.sort(mListMockData,new TimeComparator());
        // Same object as mListMockData, captured so the anonymous listeners can reach it.
        final ArrayList<ListItem> listData = mListMockData;
        RecyclerView listView = (RecyclerView) findViewById(R.id.custom_list);
        mVideo_adpater = new Video_Adpater(this, listData);
        // Three cells per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        listView.setLayoutManager(manager);
        listView.setAdapter(mVideo_adpater);
        mVideo_adpater.setOnItemOclickListener(new Video_Adpater.onItemClickListener() {
            @Override
            public void click(int i) {
            }

            @Override
            public void onItemlick(final int position) {
                // The position indexes the shared list in its current order, including any re-sort
                // done by the tabs.
                final ListItem newsData = listData.get(position);
                mDialog = new MyDialog(LocalFileActivity.this, new MyDialog.MyListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.msg_text://share
                                // Whether the name contains "JPG" decides, here and in the play
                                // and delete branches, whether the item is handled as a photo or a
                                // video. The share path is rebuilt from the matching folder plus
                                // the name rather than taken from the stored full path.
                                if (Util.isContainExactWord(newsData.getName(), "JPG")) {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    // 设置分享文件的类型
                                    share.setType("image/*");
                                    // FileProvider only resolves this authority if a provider with
                                    // the same authority and a path covering the file is declared
                                    // in the manifest; otherwise getUriForFile throws.
                                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LocalFileActivity.this,
                                            getPackageName() + ".files", new File(Util.local_photo_path + "/" + newsData.getName())));
                                    // Lets the receiving app read the content URI without any
                                    // storage permission of its own.
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(share, Util.getString(R.string.Share_image)));
                                    mDialog.Dismiss();
                                } else {
                                    Intent share = new Intent(Intent.ACTION_SEND);
                                    // 设置分享文件的类型
                                    share.setType("video/*");
                                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(LocalFileActivity.this,
                                            getPackageName() + ".files", new File(Util.local_movie_path + "/" + newsData.getName())));
                                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivity(Intent.createChooser(share, Util.getString(R.string.Share_video)));
                                    mDialog.Dismiss();
                                }

                                break;

                            case R.id.msg_text1://play
                                // Photos open in GalleryActivity with the name, full path, grid
                                // position and the "locp" marker. This activity finishes
                                // afterwards, so returning lands on the screen before it.
                                if (Util.isContainExactWord(newsData.getName(), "JPG")) {
                                    Intent intent = new Intent(LocalFileActivity.this, GalleryActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", newsData.getName());
                                    bundle.putString("url", Util.local_photo_path + "/" + newsData.getName());
                                    bundle.putInt("position", position);
                                    bundle.putString("loc", "locp");
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // A video whose name also exists under the GPS list folder
                                    // goes through Confdialog for a map view. Otherwise it plays
                                    // directly in VideoPlay and this activity stays open.
                                    File gps_dir = new File(Util.gps_list_path + "/" + newsData.getName());
                                    if (gps_dir.exists()) {
                                        Confdialog(newsData);
                                    } else {
                                        Intent intent = new Intent(LocalFileActivity.this, VideoPlay.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("url", Util.local_movie_path + "/" + newsData.getName());
                                        bundle.putString("loc", "locp");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }
                                mDialog.dismiss();
                                break;

                            case R.id.msg_text2://Cancel
                                mDialog.dismiss();
                                break;

                            case R.id.msg_text3: //Delete
                                // Deletion needs a second confirmation. Only the save button
                                // removes anything, and close just dismisses the prompt.
                                mEdDialog = new SettingDialog(LocalFileActivity.this, new SettingDialog.MyListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.close:
                                                mEdDialog.Dismiss();
                                                break;
                                            case R.id.save:
                                                if (Util.isContainExactWord(newsData.getName(), "JPG")) {
                                                    // Deletes by the full path recorded when the list
                                                    // was built, read at confirmation time from the
                                                    // current list order.
                                                    File f = new File(listData.get(position).getFpath());
                                                    if (f.exists()) {
                                                        f.delete();
                                                    }
                                                } else {
                                                    File f = new File(listData.get(position).getFpath());
                                                    if (f.exists()) {
                                                        f.delete();
                                                    }

                                                }
                                                // The item is removed from the adapter by its
                                                // position whether or not the file existed or the
                                                // delete succeeded.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mVideo_adpater.removeItem(position);
                                                        mVideo_adpater.notifyDataSetChanged();
                                                    }
                                                });


                                                mEdDialog.Dismiss();
                                                break;
                                        }
                                    }
                                });
                                mEdDialog.Show();
                                // The title and message are set after Show(), and the action
                                // dialog is closed right away so only the confirmation stays on
                                // screen.
                                mEdDialog.msg(R.string.prompt, R.string.Delete_file);
                                mDialog.dismiss();
                                break;

                        }
                    }
                });
                // Both branches show the same centred dialog and share label. The first action
                // reads View for photos and Play for videos, and the click handler routes on the
                // file name, not on this flag.
                if (isPhoto) {
                    mDialog.show();
                    mDialog.setSharemsg(R.string.share);
                    mDialog.msg(R.string.View, R.string.Cancel, R.string.Delete);
                    Window dialogWindow = mDialog.getWindow();
                    dialogWindow.setGravity(Gravity.CENTER);
                } else {
                    mDialog.show();
                    mDialog.setSharemsg(R.string.share);
                    mDialog.msg(R.string.Play, R.string.Cancel, R.string.Delete);
                    Window dialogWindow = mDialog.getWindow();
                    dialogWindow.setGravity(Gravity.CENTER);
                }
            }
        });
        // Highlights the active type. Drawable alpha runs from 0 to 255, so the selected button is
        // fully opaque and the other is dimmed to 100.
        if (isPhoto) {
            button_photo.getBackground().setAlpha(255);
            button_movie.getBackground().setAlpha(100);
        } else {
            button_photo.getBackground().setAlpha(100);
            button_movie.getBackground().setAlpha(255);
        }
    }


    /**
     * Asks before opening the GPS map player for a video. The choice is blocked while the phone is
     * on a particular Wi-Fi network, checked only when save is pressed.
     */
    public void Confdialog(final ListItem newsData) {
        mSwDialog = new SettingDialog(LocalFileActivity.this, new SettingDialog.MyListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close:

                        mSwDialog.Dismiss();
                        break;
                    case R.id.save:

                        WifiManager manager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        ConnectivityManager connmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        connmanager.getActiveNetworkInfo();
                        WifiInfo wifiInfo = manager.getConnectionInfo();
                        // Android reports the SSID wrapped in double quotes when it is valid text,
                        // so the quotes are stripped before the substring test.
                        wifi_ssid = wifiInfo.getSSID().replace("\"", "");
                        // On a network whose name contains the fixed substring, a toast is shown
                        // and the method returns. The dialog stays open so the user can switch
                        // networks and press save again.
                        if (wifi_ssid != null && wifi_ssid.contains("INNOVV")) {
                            Toast.makeText(LocalFileActivity.this, R.string.network, Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            Intent intent = new Intent(LocalFileActivity.this, MapVideoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", Util.local_movie_path + "/" + newsData.getName());
                            bundle.putString("name", newsData.getName());
                            intent.putExtras(bundle);
                            // MapVideoActivity receives the full video path and the bare file
                            // name.
                            startActivity(intent);
                            mSwDialog.dismiss();
                            // Closes the dialog and finishes this activity, so back from the map
                            // view does not return to this list.
                            finish();
                        }
                        break;
                }
            }
        });
        mSwDialog.Show();
        // The prompt reuses the network string as its message, the same text the toast shows when
        // the check fails.
        mSwDialog.msg(R.string.prompt, R.string.network);
        mSwDialog.but(R.string.ok, R.string.Close);
    }

    /**
     * Passing true shows an indeterminate, cancelable progress dialog and keeps it in pausedialog.
     * Passing false must come after a true call, because it dismisses that stored dialog. The
     * dismissal is posted to the UI thread so the false call can be made from a background thread.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            pausedialog = ProgressDialog.show(LocalFileActivity.this, "Processing", "Please wait...", true);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pausedialog.dismiss();
                }
            });
        }
    }

}

/*
 * Fills the view fields of a VideoLivePlay with views found by id under a root view, and sends
 * clicks on the play and video-size views to its onViewClicked. A lookup throws if the id is
 * absent or the view has another type, and the quoted description names the field in that message.
 * The two clicked views are kept here so unbind can detach their listeners after the target's
 * fields are cleared. unbind may run only once.
 */
package com.tortetec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cpwb.dyfz.R;

public class VideoLivePlay_ViewBinding implements Unbinder {
  private VideoLivePlay target;

  /**
   * Kept apart from target.mPlays because unbind nulls that field before it removes this view's
   * listener.
   */
  private View mPlaysView;

  private View mVideoSizeView;

  @UiThread
  public VideoLivePlay_ViewBinding(VideoLivePlay target) {
    // The root is the activity window's decor view, so the content view must be set before this
    // runs or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoLivePlay_ViewBinding(final VideoLivePlay target, View source) {
    this.target = target;

    target.mRunTime = Utils.findRequiredViewAsType(source, R.id.run_time, "field 'mRunTime'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTime'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.plays, "field 'mPlays' and method 'onViewClicked'");
    target.mPlays = Utils.castView(view, R.id.plays, "field 'mPlays'", ImageView.class);
    mPlaysView = view;
    // The debouncing listener drops a click that follows another too closely, so a fast double tap
    // calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mRlLiveLayout = Utils.findRequiredViewAsType(source, R.id.rl_live_layout, "field 'mRlLiveLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.video_size, "field 'mVideoSize' and method 'onViewClicked'");
    target.mVideoSize = Utils.castView(view, R.id.video_size, "field 'mVideoSize'", ImageView.class);
    mVideoSizeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoLivePlay target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRunTime = null;
    target.mSeekbar = null;
    target.mEndTime = null;
    target.mPlays = null;
    target.mRlLiveLayout = null;
    target.mVideoSize = null;

    // Removing the listeners drops their hold on the old target, which the anonymous classes
    // capture.
    mPlaysView.setOnClickListener(null);
    mPlaysView = null;
    mVideoSizeView.setOnClickListener(null);
    mVideoSizeView = null;
  }
}

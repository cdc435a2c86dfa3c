/*
 * Fills the view fields of a VideoPlay with views found by id under a root view, and routes clicks
 * on the config and share views to its onViewClicked. A missing id or a view of another type makes
 * the lookup throw, and the message names the field. The two clicked views are kept here so unbind
 * can detach their listeners after the fields are cleared. unbind may run only once.
 */
package com.tortetec.example;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cpwb.dyfz.R;

public class VideoPlay_ViewBinding implements Unbinder {
  private VideoPlay target;

  private View mIvConfigView;

  private View mIvShareView;

  @UiThread
  public VideoPlay_ViewBinding(VideoPlay target) {
    // The root is the window's decor view, so VideoPlay must call setContentView before binding,
    // as its onCreate does.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlay_ViewBinding(final VideoPlay target, View source) {
    this.target = target;

    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    // Only the fields are bound for mRotation and mPlay. Their clicks reach VideoPlay.onClick
    // through listeners set in initView, not through this class.
    target.mRotation = Utils.findRequiredViewAsType(source, R.id.Rotation, "field 'mRotation'", TextView.class);
    target.mTextureview = Utils.findRequiredViewAsType(source, R.id.textureview, "field 'mTextureview'", TextureView.class);
    target.mPlay = Utils.findRequiredViewAsType(source, R.id.play, "field 'mPlay'", ImageView.class);
    target.mRunTime = Utils.findRequiredViewAsType(source, R.id.run_time, "field 'mRunTime'", TextView.class);
    target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
    target.mEndTime = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'mEndTime'", TextView.class);
    View view;
    // One lookup serves both the mIvConfig field and the click listener. castView checks the type,
    // and the raw view is kept for unbind.
    view = Utils.findRequiredView(source, R.id.iv_Config, "field 'mIvConfig' and method 'onViewClicked'");
    target.mIvConfig = Utils.castView(view, R.id.iv_Config, "field 'mIvConfig'", ImageView.class);
    mIvConfigView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The container that VideoPlay resizes when the orientation changes.
    target.mRlLayout = Utils.findRequiredViewAsType(source, R.id.rl_layout, "field 'mRlLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_share, "field 'mIvShare' and method 'onViewClicked'");
    target.mIvShare = Utils.castView(view, R.id.iv_share, "field 'mIvShare'", ImageView.class);
    mIvShareView = view;
    // Both listeners forward to the same onViewClicked, which tells the views apart by id.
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
    VideoPlay target = this.target;
    // A second unbind finds target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleText = null;
    target.mRotation = null;
    target.mTextureview = null;
    target.mPlay = null;
    target.mRunTime = null;
    target.mSeekbar = null;
    target.mEndTime = null;
    target.mIvConfig = null;
    target.mRlLayout = null;
    target.mIvShare = null;

    // The listeners are removed through the views kept in this object, because the target's fields
    // are already null.
    mIvConfigView.setOnClickListener(null);
    mIvConfigView = null;
    mIvShareView.setOnClickListener(null);
    mIvShareView = null;
  }
}

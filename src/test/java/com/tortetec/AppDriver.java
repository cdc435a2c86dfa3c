/*
 * Keeps a stack of Robolectric activity controllers whose top is the screen being driven, and
 * moves that stack as the app starts or finishes screens. Starting a screen builds and resumes its
 * activity, registers its url extra as playable media, and hands a 640x360 surface to every
 * TextureView that has a listener. settle idles the main looper in 100 ms steps and pushes or pops
 * controllers to match. The input methods act on views looked up by id name, preferring a showing
 * dialog owned by the top activity. screen renders that activity and its dialogs as text lines,
 * and uses the toasts field to report each toast only once.
 */
package com.tortetec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tortetec.nvtkit.NVTKitModel;
import com.tortetec.util.Util;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Drives the app under Robolectric as a user would, and plays the host's part: it gives each
 * TextureView its surface, names the media the players open, follows started and finished
 * screens, and reads back what the screen shows.
 */
public class AppDriver {
    /**
     * Controllers of the screens started so far, newest on top; peek is the screen being driven,
     * and a pop happens only in settle, when the top finishes with another screen beneath it.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Toast count already reported by screen; e.g. with 3 shown and toasts=2, the next screen call
     * appends the latest text and sets it to 3.
     */
    private int toasts;

    /** Points the app at a camera stand-in ("127.0.0.1:port") through Util's own address fields. */
    public static void pointAt(String camera, int notifyPort) {
        // The http base and the bare address get the same host:port, so both point at one camera;
        // the notify port is set separately on NVTKitModel.
        Util.device_http = "http://" + camera;
        Util.device_ip = camera;
        NVTKitModel.notify_port = notifyPort;
    }

    /**
     * Pushes a created, started and resumed activity for the intent and returns it; the previous
     * top is paused and stopped but kept, so settle can restart it when the new one finishes.
     */
    public Activity start(Intent intent) {
        String url = intent.getStringExtra("url");
        if (url != null) {
            // Registers the url as media lasting 60000 ms with no preparation delay, so the shadow
            // MediaPlayer has media info for that source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Only the current top needs pausing and stopping; deeper screens were stopped when they
        // were covered.
        if (!stack.isEmpty()) stack.peek().pause().stop();
        try {
            // Precondition: the intent names its component, because the class is read from it;
            // settle only passes intents that have one.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume());
        } catch (ClassNotFoundException e) {
            // A component naming a class that is not on the classpath ends the run as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        // the surfaces come with the first frame, before what the resumed screen posted runs
        giveSurfaces(top().getWindow().getDecorView());
        stack.peek().visible().topActivityResumed(true);
        return top();
    }

    public Activity top() {
        return stack.peek().get();
    }

    /**
     * Walks the view tree depth first; a TextureView whose listener is set only after this walk
     * gets no surface.
     */
    private void giveSurfaces(View v) {
        if (v instanceof TextureView && ((TextureView) v).getSurfaceTextureListener() != null) {
            ((TextureView) v).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) giveSurfaces(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Lets the app run for about ms milliseconds, following the screens it starts and finishes. */
    public void settle(long ms) {
        // Wall-clock deadline: each round advances the looper by 100 ms of emulated time, then
        // sleeps 50 ms of real time so work on other threads can progress; the loop runs at least
        // once, even for ms=0.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // At most one screen change is followed per round, and a newly started activity takes
            // precedence over a finishing one.
            Intent next = shadowOf(top()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // getNextStartedActivity has already removed the intent, so an intent without a
                // component is dropped.
                start(next);
            } else if (top().isFinishing() && stack.size() > 1) {
                // Destroys the finished screen and brings the one beneath back through restart and
                // resume, as returning to it would.
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends settle early.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The view with that id name (the app's, else Android's), in a showing dialog of the top screen first, else in the screen. */
    public View find(String idName) {
        // The name is looked up in the app package first, then among android ids; if neither knows
        // it, id stays 0.
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        if (id == 0) id = top().getResources().getIdentifier(idName, "id", "android");
        View found = null;
        // Each showing dialog of the top activity is checked in turn; when several contain the id,
        // the last one listed wins over earlier ones and over the activity.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ownedByTop(d) && d.getWindow().getDecorView().findViewById(id) != null) {
                found = d.getWindow().getDecorView().findViewById(id);
            }
        }
        return found != null ? found : top().findViewById(id);
    }

    /**
     * A name that finds no view throws NullPointerException, which RunApp prints as an error line.
     */
    public void tap(String idName) {
        find(idName).performClick();
    }

    /**
     * The list is laid out at 1080x1920 before the holder is requested, because holders exist only
     * for laid-out positions; a position beyond that area has no holder.
     */
    public void item(int position) {
        RecyclerView list = (RecyclerView) find("custom_list");
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Selecting the tab runs the TabLayout's selection listeners, as tapping it would.
     */
    public void tab(String idName, int position) {
        ((TabLayout) find(idName)).getTabAt(position).select();
    }

    /** Moves a seek bar as a finger would, ending with the release. */
    public void seek(String idName, int progress) throws Exception {
        // setProgress reports the change as not coming from the user, so onStopTrackingTouch is
        // also called; the listener is read from SeekBar's private field by reflection.
        SeekBar bar = (SeekBar) find(idName);
        bar.setProgress(progress);
        Field listener = SeekBar.class.getDeclaredField("mOnSeekBarChangeListener");
        listener.setAccessible(true);
        ((SeekBar.OnSeekBarChangeListener) listener.get(bar)).onStopTrackingTouch(bar);
    }

    public void back() {
        top().onBackPressed();
    }

    /** What the top screen and its showing dialogs show, one view a line, and the toasts since last time. */
    public String screen() {
        // Output: a header line with the activity's simple name, one line per visible text, image
        // or seek bar, then a dialog marker and the same lines for each showing dialog of the top
        // screen, and at most one toast line.
        StringBuilder sb = new StringBuilder("== " + top().getClass().getSimpleName() + "\n");
        dump(top().getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && ownedByTop(d)) {
                sb.append("-- dialog\n");
                dump(d.getWindow().getDecorView(), sb);
            }
        }
        // Only the newest toast text is added, even when several appeared since the previous call.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Unwraps the dialog's context through ContextWrapper layers until it reaches the top activity
     * or a context that is not a wrapper, so dialogs built on another activity's context do not
     * match.
     */
    private boolean ownedByTop(Dialog d) {
        Context c = d.getContext();
        while (c instanceof ContextWrapper && c != top()) c = ((ContextWrapper) c).getBaseContext();
        return c == top();
    }

    private void dump(View v, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Only positive ids are named; a view with NO_ID (-1) gets an empty name.
        String name = v.getId() > 0 ? top().getResources().getResourceEntryName(v.getId()) : "";
        // Empty texts print nothing.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(name).append(": ").append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            Drawable image = ((ImageView) v).getDrawable();
            // An image created from a resource prints its resource name, otherwise its intrinsic
            // size; e.g. a decoded 64x48 JPEG prints [64x48].
            int res = shadowOf(image).getCreatedFromResId();
            sb.append(name.isEmpty() ? "image" : name).append(": [").append(res > 0 ? top().getResources().getResourceEntryName(res)
                    : image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight()).append("]\n");
        } else if (v instanceof SeekBar) {
            // Prints progress/max, e.g. name: 30/100.
            sb.append(name).append(": ").append(((SeekBar) v).getProgress()).append('/').append(((SeekBar) v).getMax()).append('\n');
        }
        // A TabLayout prints its selected tab's text on a line of its own, before its children's
        // lines.
        if (v instanceof TabLayout && ((TabLayout) v).getSelectedTabPosition() >= 0) {
            sb.append(name).append(" selected: ").append(((TabLayout) v).getTabAt(((TabLayout) v).getSelectedTabPosition()).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}

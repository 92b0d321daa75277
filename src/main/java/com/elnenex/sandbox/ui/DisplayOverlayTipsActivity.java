/*
 * Plays a looping tips video with a settings button that leads into PermissionUtils'
 * floating-window permission request. start() opens the screen in one of two modes, recorded in
 * the post extra. In post mode the request is made first and this screen follows 500 ms later, so
 * its button only closes it. In the other mode the screen is opened for a result and its button
 * makes the request itself. A granted permission posts showPipIfNeeded to the main thread, with a
 * tag naming the path taken.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.permission.PermissionUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.X8Application;

public class DisplayOverlayTipsActivity extends AppCompatActivity {

    /**
     * Kept so that stopVideo can stop playback and detach the loop listener in onDestroy.
     */
    private VideoView mVideoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_overlay_tips);
        initVideoView();
        startVideo();
        findViewById(R.id.goto_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In post mode start() has already issued the request, so the button only closes
                // this screen.
                if (getIntent().getBooleanExtra("post", false)) {
                    finish();
                } else {
                    PermissionUtils.requestPermission(DisplayOverlayTipsActivity.this, new OnPermissionResult() {
                        @Override
                        public void permissionResult(boolean isOpen) {
                            if (isOpen) {
                                showPipIfNeeded("DisplayOverlayTipsActivity");
                            }
                            // Finishes whether or not the permission was granted, with no result
                            // set.
                            DisplayOverlayTipsActivity.this.finish();
                        }
                    });
                }
            }
        });
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initVideoView() {
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // Places the video's surface above the window, so the video is drawn over the rest of the
        // layout.
        videoView.setZOrderOnTop(true);
        videoView.setOnCompletionListener(new VideoCompletionListener());
        mVideoView = videoView;
    }

    /**
     * Posted rather than called directly, so it runs on the main thread after the current callback
     * has returned.
     */
    private static void showPipIfNeeded(final String source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                X8Application.getInstance().showPipIfNeeded(source);
            }
        });
    }

    public static void start(final Activity activity, final boolean post, int requestCode) {
        if (post) {
            PermissionUtils.requestPermission(activity, new OnPermissionResult() {
                @Override
                public void permissionResult(boolean isOpen) {
                    if (isOpen) {
                        showPipIfNeeded("DisplayOverlayTipsActivity-post");
                    }
                }
            });
            // The screen opens 500 ms after the request is issued and is not opened for a result;
            // requestCode applies only in the other branch. REORDER_TO_FRONT brings an existing
            // instance of this activity forward instead of adding a new one.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, DisplayOverlayTipsActivity.class);
                    intent.putExtra("post", post);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                }
            }, 500);
        } else {
            Intent intent = new Intent(activity, DisplayOverlayTipsActivity.class);
            intent.putExtra("post", post);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            activity.startActivityForResult(intent, requestCode);
        }
        // Set on both paths. commit() writes the flag before start() returns.
        activity.getSharedPreferences("misc", Context.MODE_PRIVATE).edit().putBoolean("display_overlay_permission_tips_passive_showed", true).commit();
    }

    private void startVideo() {
        try {
            // The completion listener calls back into this method, so this check stops the loop
            // from restarting on a screen that is closing.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            // Builds an android.resource URI from the package name and the numeric id of the raw
            // video.
            String url = "android.resource://" + getPackageName() + "/raw/" + R.raw.display_overlay_tips;
            mVideoView.setVideoURI(Uri.parse(url));
            mVideoView.start();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void stopVideo() {
        try {
            mVideoView.stopPlayback();
            // Detaching the listener keeps a late completion from restarting playback after
            // destroy.
            mVideoView.setOnCompletionListener(null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopVideo();
    }

    // Restarts the video when it ends so it plays in a loop
    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            startVideo();
        }
    }
}

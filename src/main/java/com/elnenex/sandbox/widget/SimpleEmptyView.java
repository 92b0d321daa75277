/*
 * Builds a centered vertical stack of spinner, message and button, and starts in the loading
 * state. showLoading shows only the spinner. showEmptyMessage hides the spinner, shows the
 * message, and shows or hides the button by its flag. The resource-id methods resolve their
 * strings and delegate to showEmptyMessage; showEmpty and showEmptyWithAction make the same call.
 */
package com.elnenex.sandbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while it loads, or shows a message with an optional action button (retry, add…).
 */
public class SimpleEmptyView extends LinearLayout {
    private final ProgressBar mProgress;
    private final TextView mMessage;
    private final Button mButton;

    public SimpleEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable, so taps on the cover are consumed instead of reaching the list under it.
        setClickable(true);
        mProgress = new ProgressBar(context);
        mMessage = new TextView(context);
        mMessage.setGravity(Gravity.CENTER);
        mButton = new Button(context);
        addView(mProgress);
        addView(mMessage);
        addView(mButton);
        showLoading();
    }

    public void showLoading() {
        mProgress.setVisibility(View.VISIBLE);
        mMessage.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);
    }

    public void showEmptyMessage(String msg, boolean showButton, String button, View.OnClickListener listener) {
        mProgress.setVisibility(View.GONE);
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(msg);
        mButton.setVisibility(showButton ? View.VISIBLE : View.GONE);
        // The text and listener are set even when the button is hidden, so a hidden button keeps
        // the last values given.
        mButton.setText(button);
        mButton.setOnClickListener(listener);
    }

    /** msg and button are string resources; button is read only when it shows. */
    public void showMessage(int msg, boolean showButton, int button, View.OnClickListener listener) {
        // When showButton is false the button id is never resolved, so 0 may be passed.
        showEmptyMessage(getContext().getString(msg), showButton, showButton ? getContext().getString(button) : "", listener);
    }

    public void showEmpty(int msg, boolean showButton, int button, View.OnClickListener listener) {
        showMessage(msg, showButton, button, listener);
    }

    public void showEmptyWithAction(int msg, boolean showButton, int button, View.OnClickListener listener) {
        showMessage(msg, showButton, button, listener);
    }
}

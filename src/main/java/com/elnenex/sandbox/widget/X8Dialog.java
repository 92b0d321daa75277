/*
 * Inflates the x8_dialog layout and keeps the title and message views, which the setters fill. The
 * left and right buttons are looked up by id when set, given a text resource and a listener, and
 * made visible. setButton does not dismiss the dialog, so closing it is up to those listeners.
 */
package com.elnenex.sandbox.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elnenex.sandbox.R;

/**
 * The app's dialog: a title, a message (links in it can be followed) and up to two buttons; a
 * button shows once it is set.
 */
public class X8Dialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;

    public X8Dialog(Context context) {
        super(context);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.x8_dialog);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        // LinkMovementMethod makes URL spans in the message respond to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Setting any title makes the view visible, even an empty title.
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int resId) {
        messageView.setText(resId);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setLeftButton(int resId, View.OnClickListener listener) {
        setButton(R.id.btn_left, resId, listener);
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        setButton(R.id.btn_right, resId, listener);
    }

    private void setButton(int id, int resId, View.OnClickListener listener) {
        Button button = findViewById(id);
        button.setText(resId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }
}

/*
 * Builds an 80dp list row for one VMEngine.AppInfo with its icon, name, package name and three
 * checkboxes: root, hide and ball. bind fills the row. After that, each checked-state change on
 * any box reports the current state of all three to the ControlChangeListener. A touch-down on any
 * box first goes to the PreCheckCallback, and a true result consumes the touch so the box does not
 * toggle. The hide*Check methods remove a box's parent container, which also changes what
 * getCurrentCheckBox returns.
 */
package com.elnenex.sandbox.ui.view;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.vm.VMEngine;

public class PermissionItemView extends LinearLayout implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView packageView;
    private CheckBox rootCheck;
    private CheckBox hideCheck;
    private CheckBox ballCheck;
    private VMEngine.AppInfo item;
    /**
     * Both listeners are optional; with neither set, changes and touches go unreported.
     */
    private ControlChangeListener controlListener;
    private PreCheckCallback preCheckCallback;

    public interface ControlChangeListener {
        void onControlChange(VMEngine.AppInfo app, boolean enableRoot, boolean enableHide, boolean enableBall);
    }

    public interface PreCheckCallback {
        boolean onPreCheck(VMEngine.AppInfo app, CheckBox controlBox);
    }

    public PermissionItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.app_perm_control_item_view, this, true);
        iconView = (ImageView)findViewById(R.id.icon);
        nameView = (TextView)findViewById(R.id.name);
        packageView = (TextView)findViewById(R.id.pkg);
        rootCheck = (CheckBox)findViewById(R.id.root);
        rootCheck.setOnCheckedChangeListener(this);
        rootCheck.setOnTouchListener(this);
        hideCheck = (CheckBox)findViewById(R.id.hide);
        hideCheck.setOnCheckedChangeListener(this);
        hideCheck.setOnTouchListener(this);
        ballCheck = (CheckBox)findViewById(R.id.ball);
        ballCheck.setOnCheckedChangeListener(this);
        ballCheck.setOnTouchListener(this);
        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int)MiscHelper.dpToPx(getContext(), 80)));
    }

    /**
     * Chooses by the visibility of each box's parent, not by which box was touched. It checks ball
     * first, then hide, then root, and returns null once all three containers are gone.
     */
    private CheckBox getCurrentCheckBox() {
        if (((View)ballCheck.getParent()).getVisibility() == View.VISIBLE) {
            return ballCheck;
        } else if (((View)hideCheck.getParent()).getVisibility() == View.VISIBLE) {
            return hideCheck;
        } else if (((View)rootCheck.getParent()).getVisibility() == View.VISIBLE) {
            return rootCheck;
        } else {
            return null;
        }
    }

    public void hideBallCheck() {
        ((View)ballCheck.getParent()).setVisibility(View.GONE);
    }

    public void hideHideCheck() {
        ((View)hideCheck.getParent()).setVisibility(View.GONE);
    }

    public void hideRootCheck() {
        ((View)rootCheck.getParent()).setVisibility(View.GONE);
    }

    /**
     * item is set before any setChecked call because setChecked fires onCheckedChanged whenever
     * the state changes, and those calls report item. With lockRootCheck, the root box is forced
     * on and disabled whatever enableRoot says. So enableRoot false with a lock can fire the
     * listener twice in one bind.
     */
    public void bind(VMEngine.AppInfo app,
                     boolean lockRootCheck,
                     boolean enableRoot,
                     boolean enableHide,
                     boolean enableBall) {
        item = app;
        nameView.setText(app.name);
        packageView.setText(app.packageName);
        rootCheck.setChecked(enableRoot);
        if (lockRootCheck) {
            rootCheck.setChecked(true);
            rootCheck.setEnabled(false);
        } else {
            rootCheck.setEnabled(true);
        }
        hideCheck.setChecked(enableHide);
        ballCheck.setChecked(enableBall);
        // app.icon is treated as a local file path and turned into a file URI.
        Glide.with(getContext()).load(Uri.parse("file://" + app.icon)).into(iconView);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (controlListener != null) {
            controlListener.onControlChange(item, rootCheck.isChecked(), hideCheck.isChecked(), ballCheck.isChecked());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // the callback may consume the touch before the check state changes
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (preCheckCallback != null) {
                return preCheckCallback.onPreCheck(item, getCurrentCheckBox());
            }
        }
        return false;
    }

    public void setOnControlChangeListener(ControlChangeListener listener) {
        controlListener = listener;
    }

    public void setPreCheckCallback(PreCheckCallback callback) {
        preCheckCallback = callback;
    }

}

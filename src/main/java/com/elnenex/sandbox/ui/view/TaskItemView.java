/*
 * Builds an 80dp list row for one task: icon, name, progress bar, status line, delete button and
 * AppStateButton. setTask binds the row and registers it with the shared X8DataModel instance as a
 * listener for the task id and, for non-local tasks, for the app package. Task and app callbacks
 * are filtered to this row's task or package, then updateStatus rebuilds the status. In
 * updateStatus the app model can override the task's own status text. destroy and the delete
 * confirmation remove those registrations again.
 */
package com.elnenex.sandbox.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.glide.module.ApkIconModel;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.widget.X8Dialog;

public class TaskItemView extends LinearLayout implements View.OnClickListener, X8DataModel.AppStateListener, X8DataModel.TaskStateListener {
    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private ProgressBar progressBar;
    private ImageView deleteButton;
    private AppStateButton stateButton;
    /**
     * Both start null. appData is filled only by onAppStateChanged and survives setTask only while
     * the package stays the same.
     */
    private X8DataModel.AppTaskModel task;
    private X8DataModel.AppDataModel appData;

    public TaskItemView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Matches the package against the cached app model first, then against the task. So the first
     * app update, arriving while appData is still null, is accepted through the task.
     */
    private boolean isSameApp(X8DataModel.AppDataModel app) {
        if (appData != null && appData.app_pkg.equals(app.app_pkg)) {
            return true;
        }
        if (task != null && task.app_pkg.equals(app.app_pkg)) {
            return true;
        }
        return false;
    }

    /**
     * Matches by task id, or else by the cached app model's package, so another task for the same
     * app also refreshes this row.
     */
    private boolean isSameTask(X8DataModel.AppTaskModel other) {
        if (task != null && task.task_id == other.task_id) {
            return true;
        }
        if (appData != null && appData.app_pkg.equals(other.app_pkg)) {
            return true;
        }
        return false;
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.task_item_view, this, true);
        iconView = (ImageView)findViewById(R.id.icon);
        nameView = (TextView)findViewById(R.id.name);
        statusView = (TextView)findViewById(R.id.status);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        deleteButton = (ImageView)findViewById(R.id.del);
        deleteButton.setOnClickListener(this);
        stateButton = (AppStateButton) findViewById(R.id.btn);
        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                (int)MiscHelper.dpToPx(getContext(), 80)));
    }

    private void showDeleteDialog() {
        final X8Dialog dialog = new X8Dialog(getContext());
        dialog.setTitle(R.string.dialog_title_delete);
        dialog.setMessage(R.string.dialog_msg_delete_task);
        dialog.setLeftButton(R.string.dialog_button_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.dialog_button_confirm, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistering before deleteTask means no state callback fired during the
                // deletion reaches this row.
                X8DataModel.getInstance(getContext()).removeTaskStateListener(task.task_id, TaskItemView.this);
                X8DataModel.getInstance(getContext()).removeAppStateListener(task.app_pkg, TaskItemView.this);
                X8DataModel.getInstance(getContext()).deleteTask(task);
                dialog.dismiss();
            }
        });
        // Any Throwable from show is printed and swallowed, so a tap on delete cannot throw out of
        // the click handler.
        try {
            dialog.show();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The progress bar always follows task.progress. The text comes from the app model when that
     * settles the case: a sandboxed count above 0 gives sandbox complete, and a packaged app with
     * sandbox disabled gives all done. An installed app with negative support_status and sandbox
     * disabled also gives all done. Otherwise, for example a packaged app with sandbox enabled,
     * the switch runs: 1 and 2 show progress and speed, 0 and 3 paused, 4 error, 5 complete, 12 to
     * 15 the sandbox texts. Any other status keeps the previous text.
     */
    private void updateStatus() {
        progressBar.setProgress(task.progress);
        if (appData != null) {
            if (appData.sandboxed > 0) {
                statusView.setText(getResources().getString(R.string.sandbox_complete_status));
                return;
            } else if (appData.packaged) {
                if (!appData.enable_sandbox) {
                    statusView.setText(getResources().getString(R.string.all_done_status));
                    return;
                }
            } else if (appData.installed) {
                if (appData.support_status < 0 && !appData.enable_sandbox) {
                    statusView.setText(getResources().getString(R.string.all_done_status));
                    return;
                }
            }
        }
        switch (task.status) {
            case 1:
            case 2:
                statusView.setText(getResources()
                        .getString(R.string.downloading_status, Integer.valueOf(task.progress), MiscHelper.formatSize(task.speed)));
                break;
            case 3:
                statusView.setText(getResources().getString(R.string.download_pause_status));
                break;
            case 5:
                statusView.setText(R.string.download_complete_status);
                break;
            case 4:
                statusView.setText(getResources().getString(R.string.download_error_status));
                break;
            case 0:
                if (task.task_type == 1) {
                    statusView.setText(getResources().getString(R.string.download_pause_status));
                } else {
                    statusView.setText(getResources().getString(R.string.download_pause_status));
                }
                break;
            case 12:
                statusView.setText(R.string.sandbox_pending_status);
                break;
            case 13:
                statusView.setText(R.string.sandbox_installing_status);
                break;
            case 14:
                statusView.setText(R.string.sandbox_error_status);
                break;
            case 15:
                statusView.setText(R.string.sandbox_complete_status);
                break;
        }
    }

    /**
     * Takes the package from the app model, or from the task when none is cached. A task id of 0
     * counts as no task, and the state button is torn down either way.
     */
    public void destroy() {
        String pkg = null;
        int taskId = 0;
        if (appData != null) {
            pkg = appData.app_pkg;
        }
        if (task != null) {
            taskId = task.task_id;
            if (pkg == null) {
                pkg = task.app_pkg;
            }
        }
        if (pkg != null) {
            X8DataModel.getInstance(getContext()).removeAppStateListener(pkg, this);
        }
        if (taskId != 0) {
            X8DataModel.getInstance(getContext()).removeTaskStateListener(taskId, this);
        }
        stateButton.onDestroy();
    }

    @Override
    public void onAppStateChanged(X8DataModel.AppDataModel app) {
        if (!isSameApp(app)) {
            return;
        }
        appData = app;
        updateStatus();
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            showDeleteDialog();
        }
    }

    @Override
    public void onTaskAdded(X8DataModel.AppTaskModel task) {

    }

    @Override
    public void onTaskRemoved(X8DataModel.AppTaskModel task) {

    }

    @Override
    public void onTaskStateChanged(X8DataModel.AppTaskModel changedTask) {
        if (!isSameTask(changedTask)) {
            return;
        }
        updateStatus();
    }

    /**
     * A null task is ignored and leaves the row unchanged. Registrations for the old task are
     * removed before new ones are added, so a reused row stops reacting to the app it showed
     * before.
     */
    public void setTask(X8DataModel.AppTaskModel newTask) {
        if (newTask == null) {
            return;
        }
        if (task != null) {
            X8DataModel.getInstance(getContext()).removeTaskStateListener(task.task_id, this);
            X8DataModel.getInstance(getContext()).removeAppStateListener(task.app_pkg, this);
        }
        // The cached app model belongs to the row's earlier task; another app's is dropped.
        if (appData != null && !appData.app_pkg.equals(newTask.app_pkg)) {
            appData = null;
        }
        task = newTask;
        X8DataModel.getInstance(getContext()).addTaskStateListener(task.task_id, this);
        // Local tasks get no app-state callbacks, so the status is driven by the task plus any app
        // model kept from the same package.
        if (!newTask.local) {
            X8DataModel.getInstance(getContext()).addAppStateListener(task.app_pkg, this);
        }
        if (!TextUtils.isEmpty(newTask.app_icon)) {
            Glide.with(iconView).load(Uri.parse(newTask.app_icon)).into(iconView);
        } else {
            Glide.with(iconView).load(new ApkIconModel(task.app_pkg)).into(iconView);
        }
        nameView.setText(newTask.app_name);
        stateButton.setAppTaskModelOnly(task);
        updateStatus();
    }
}

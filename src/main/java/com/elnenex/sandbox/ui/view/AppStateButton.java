/*
 * Drives a single action button for an app record, a task record or both, drawing its label and
 * colours from their state and running the matching action on click. Setting a record through
 * setAppDataModel, setAppTaskModel or setAppTaskModelOnly registers the button with X8DataModel
 * for that package and task id. Incoming events are filtered through isMe and fed back into the
 * same setters, which end in updateButtonState. onClick largely follows the branch order of
 * updateButtonState, so the action it picks fits the label shown. Owners must call onDestroy to
 * drop the registrations.
 */
package com.elnenex.sandbox.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.X8DataModel.AppDataModel;
import com.elnenex.sandbox.model.X8DataModel.AppStateListener;
import com.elnenex.sandbox.model.X8DataModel.AppTaskModel;
import com.elnenex.sandbox.model.X8DataModel.TaskStateListener;
import com.elnenex.sandbox.ui.InstallOrInjectFlowActivity;
import com.elnenex.sandbox.ui.VMStartActivity;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.UriRouter;
import com.elnenex.sandbox.util.ToastUtils;

public class AppStateButton extends AppCompatButton
		implements View.OnClickListener, AppStateListener, TaskStateListener {
	private static final String TAG = "AppStateButton";
	private AppDataModel mApp;
	private AppTaskModel mTask;
	/**
	 * Source path built once in init and passed with downloads, task starts and install/inject
	 * flow launches.
	 */
	private String mFrom;

	public AppStateButton(Context context) {
		super(context);
		init();
	}

	public AppStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The app record wins over the task when both are set; with neither set, nothing happens.
	 */
	private void handleDownload() {
		if (mApp != null) {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.startDownloadApp(mApp, mFrom);
		} else if (mTask != null) {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.startTask(mTask, mFrom);
		}
	}

	/**
	 * Requires mTask to be non-null. Statuses 0 and 3 start the task, 1 and 2 pause it, 4 deletes
	 * and restarts it, and 5 opens the install/inject flow; other statuses do nothing.
	 */
	private void handleDownloadControl() {
		switch (mTask.status) {
		case 0: {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.startTask(mTask, mFrom);
		}
			break;
		case 1:
		case 2: {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.pauseTask(mTask);
		}
			break;
		case 3: {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.startTask(mTask, mFrom);
		}
			break;
		case 4: {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.deleteTask(mTask);
			dm.startTask(mTask, mFrom);
		}
			break;
		case 5: {
			// Falls back to looking the app up by the task's package. If it is still unknown or
			// has sandboxing enabled, the flow gets action 4; otherwise it gets action 3.
			AppDataModel app = mApp;
			if (app == null) {
				app = X8DataModel.getInstance(getContext()).getAppByPkg(mTask.app_pkg);
			}
			if (app == null || app.enable_sandbox) {
				handleInjectOrInstall(4);
			} else {
				handleInjectOrInstall(3);
			}
		}
			break;
		}
	}

	/**
	 * Passes the task when there is one, otherwise the app, so mApp must be non-null whenever
	 * mTask is null.
	 */
	private void handleInjectOrInstall(int action) {
		Intent intent = new Intent(getContext(), InstallOrInjectFlowActivity.class);
		if (mTask != null) {
			intent.putExtra("task_id", mTask.task_id);
			intent.putExtra("task", mTask);
		} else {
			intent.putExtra("app_pkg", mApp.app_pkg);
			intent.putExtra("app", mApp);
		}
		intent.putExtra("action", action);
		intent.putExtra("from_source", mFrom);
		getContext().startActivity(intent);
	}

	private void handleOpenApp() {
		AppDataModel app = mApp;
		// An app record opens its shell_pkg, while a bare task opens its app_pkg.
		if (app != null) {
			MiscHelper.openApp(getContext(), mApp.shell_pkg);
		} else if (mTask != null) {
			MiscHelper.openApp(getContext(), mTask.app_pkg);
		}
	}

	private void handleOpenSandbox() {
		AppDataModel app = mApp;
		String pkg = "";
		if (app != null) {
			pkg = app.app_pkg;
		} else if (mTask != null) {
			pkg = mTask.app_pkg;
		}
		// With neither record set, or with an empty package, nothing is launched.
		if (TextUtils.isEmpty(pkg)) {
			return;
		}
		Intent intent = new Intent(getContext(), VMStartActivity.class);
		// The context is cast to Activity, so the button must live in an Activity context.
		intent.putExtra("pkg", pkg);
		((Activity) getContext()).startActivity(intent);
	}

	private void handleSandboxControl() {
		// Requires mTask to be non-null. Status 0 starts the flow with action 4, 12 and 13 only
		// show a tip, 14 deletes the task and starts the flow again, and 15 opens the sandbox;
		// other statuses are ignored.
		switch (mTask.status) {
		case 0:
			handleInjectOrInstall(4);
			break;
		case 12:
		case 13:
			ToastUtils.showResToast(getContext(), R.string.sandbox_control_tip, Toast.LENGTH_SHORT);
			break;
		case 14: {
			X8DataModel dm = X8DataModel.getInstance(getContext());
			dm.deleteTask(mTask);
			handleInjectOrInstall(4);
		}
			break;
		case 15:
			handleOpenSandbox();
			break;
		}
	}

	private void init() {
		setOnClickListener(this);
		mFrom = UriRouter.buildSourcePath(this);
	}

	private boolean isMe(AppDataModel app) {
		// Matches an app event by package against either bound record.
		if (mApp != null && mApp.app_pkg.equals(app.app_pkg)) {
			return true;
		}
		if (mTask != null && mTask.app_pkg.equals(app.app_pkg)) {
			return true;
		}
		return false;
	}

	private boolean isMe(AppTaskModel task) {
		// Matches a task event by task id, or by the bound app's package.
		if (mTask != null && mTask.task_id == task.task_id) {
			return true;
		}
		if (mApp != null && mApp.app_pkg.equals(task.app_pkg)) {
			return true;
		}
		return false;
	}

	public AppDataModel getAppDataModel() {
		return mApp;
	}

	public AppTaskModel getAppTaskModel() {
		return mTask;
	}

	public void onAppAdded(AppDataModel app) {
		if (isMe(app)) {
			setAppDataModel(app);
		}
	}

	public void onAppRemoved(AppDataModel app) {
		if (isMe(app)) {
			// When the removed app still carries a discovery record, the button keeps it and just
			// redraws; otherwise it drops the app.
			if (app.discovery != null) {
				updateButtonState();
			} else {
				setAppDataModel(null);
			}
		}
	}

	@Override
	public void onAppStateChanged(AppDataModel app) {
		if (isMe(app)) {
			setAppDataModel(app);
		}
	}

	@Override
	public void onClick(View view) {
		// Reloads mTask from the app first, so the click uses the task attached to the app record
		// at that moment.
		if (mApp != null) {
			mTask = mApp.task;
		}
		if (mApp != null && mApp.sandboxed == 1) {
			handleOpenSandbox();
			return;
		} else if (mApp != null && mApp.sandboxed == 2 && mTask != null) {
			X8DataModel.getInstance(getContext()).removeTaskListener(mTask.task_id, this);
			X8DataModel.getInstance(getContext()).deleteTask(mTask);
			mTask = null;
			// fall through
		}
		if (mApp != null && mApp.packaged && !mApp.enable_sandbox) {
			handleOpenApp();
		} else if (mApp != null && mApp.installed && (mTask == null || mApp.app_version >= mTask.app_version)) {
			if (mApp.support_status < 0 && !mApp.enable_sandbox) {
				handleOpenApp();
			} else if (mTask != null && mTask.task_type == 3) {
				handleSandboxControl();
			} else {
				if (mApp.enable_sandbox) {
					handleInjectOrInstall(4);
				} else {
					handleInjectOrInstall(2);
				}
			}
		} else if (mApp != null) {
			if (mTask != null) {
				if (mTask.task_type == 1) {
					handleDownloadControl();
				} else if (mTask.task_type == 3) {
					handleSandboxControl();
				}
			} else {
				handleDownload();
			}
		} else if (mTask != null) {
			if (mTask.task_type == 1) {
				handleDownloadControl();
			} else if (mTask.task_type == 3) {
				handleSandboxControl();
			}
		} else {
			// Reached only with neither record bound.
			Log.e(TAG, "WTF");
		}
	}

	public void onDestroy() {
		String pkg = null;
		// A task_id of 0 is treated as no task and skips the task listener removal.
		int task_id = 0;
		if (mApp != null) {
			pkg = mApp.app_pkg;
		}
		// The app's package is preferred; the task's package is used only when no app is bound.
		if (mTask != null) {
			task_id = mTask.task_id;
			if (pkg == null) {
				pkg = mTask.app_pkg;
			}
		}
		if (pkg != null) {
			X8DataModel.getInstance(getContext()).removeAppListener(pkg, this);
		}
		if (task_id != 0) {
			X8DataModel.getInstance(getContext()).removeTaskListener(task_id, this);
		}
	}

	@Override
	public void onTaskAdded(AppTaskModel task) {
		if (isMe(task)) {
			setAppTaskModel(task);
		}
	}

	@Override
	public void onTaskRemoved(AppTaskModel task) {
		if (isMe(task)) {
			setAppTaskModel(null);
		}
	}

	@Override
	public void onTaskStateChanged(AppTaskModel task) {
		if (isMe(task)) {
			setAppTaskModel(task);
		}
	}

	public void setAppDataModel(AppDataModel app) {
		// Listeners change only when a different object is set. The old app's package listener is
		// removed only when no task is bound.
		if (mApp != app) {
			if (mApp != null && mTask == null) {
				X8DataModel.getInstance(getContext()).removeAppListener(mApp.app_pkg, this);
			}
			if (app != null) {
				X8DataModel.getInstance(getContext()).addAppListener(app.app_pkg, this);
			}
		}
		mApp = app;
		if (mApp != null) {
			// Binding an app also binds its task, and setAppTaskModel redraws. A null app redraws
			// directly and keeps any bound task.
			setAppTaskModel(mApp.task);
		} else {
			updateButtonState();
		}
	}

	public void setAppTaskModel(AppTaskModel task) {
		// On a change of task, the old task id listener is removed, and so is the old task's
		// package listener when no app is bound. The new task registers for both its id and its
		// package.
		if (mTask != task) {
			if (mTask != null) {
				X8DataModel.getInstance(getContext()).removeTaskListener(mTask.task_id, this);
				if (mApp == null) {
					X8DataModel.getInstance(getContext()).removeAppListener(mTask.app_pkg, this);
				}
			}
			if (task != null) {
				X8DataModel.getInstance(getContext()).addTaskListener(task.task_id, this);
				X8DataModel.getInstance(getContext()).addAppListener(task.app_pkg, this);
			}
		}
		mTask = task;
		updateButtonState();
	}

	/**
	 * Unlike setAppTaskModel, this re-registers even for the same task and clears mApp, so
	 * afterwards the button follows only the task.
	 */
	public void setAppTaskModelOnly(AppTaskModel task) {
		if (mTask != null) {
			X8DataModel.getInstance(getContext()).removeTaskListener(mTask.task_id, this);
			if (mApp == null) {
				X8DataModel.getInstance(getContext()).removeAppListener(mTask.app_pkg, this);
			}
		}
		if (task != null) {
			X8DataModel.getInstance(getContext()).addTaskListener(task.task_id, this);
			X8DataModel.getInstance(getContext()).addAppListener(task.app_pkg, this);
		}
		mTask = task;
		mApp = null;
		updateButtonState();
	}

	private void updateButtonState() {
		// A disabled button always shows a gray download label, whatever the records say.
		if (!isEnabled()) {
			setText(R.string.download);
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_gray));
			setBackgroundResource(R.drawable.app_button_bg_gray);
			return;
		}
		// Checks run in this order: sandboxed 1, sandboxed 2, packaged without sandbox, installed
		// and not older than the task, then the task-only or app-only states.
		if (mApp != null && mApp.sandboxed == 1) {
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_blue));
			setBackgroundResource(R.drawable.app_button_bg_blue);
			setText(R.string.start_app);
			return;
		}
		if (mApp != null && mApp.sandboxed == 2) {
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_orange));
			setBackgroundResource(R.drawable.app_button_bg_orange);
			setText(R.string.upgrade_app);
			return;
		}
		if (mApp != null && mApp.packaged && !mApp.enable_sandbox) {
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_blue));
			setBackgroundResource(R.drawable.app_button_bg_blue);
			setText(R.string.start_app);
			return;
		}
		if (mApp != null && mApp.installed && (mTask == null || mApp.app_version >= mTask.app_version)) {
			if (mApp.support_status < 0 && !mApp.enable_sandbox) {
				setTextColor(getResources().getColorStateList(R.drawable.app_button_text_blue));
				setBackgroundResource(R.drawable.app_button_bg_blue);
				setText(R.string.start_app);
			} else if (mTask != null && mTask.task_type == 3) {
				updateButtonState4Task(mTask);
			} else {
				setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
				setBackgroundResource(R.drawable.app_button_bg_green);
				setText(R.string.sandbox_app);
			}
		} else if (mApp != null && mTask != null) {
			updateButtonState4Task(mTask);
		} else if (mApp != null) {
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
			setBackgroundResource(R.drawable.app_button_bg_green);
			setText(R.string.download);
		} else if (mTask != null) {
			updateButtonState4Task(mTask);
		} else {
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_orange));
			setBackgroundResource(R.drawable.app_button_bg_orange);
			setText("WTF");
		}
	}

	/**
	 * Only called with mTask, so task and mTask are the same object here. A status not listed
	 * leaves the previous look unchanged.
	 */
	private void updateButtonState4Task(AppTaskModel task) {
		switch (task.status) {
		case 0:
			// Type 1 tasks are downloads; any other type at status 0 shows the sandbox label.
			if (mTask.task_type == 1) {
				setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
				setBackgroundResource(R.drawable.app_button_bg_green);
				setText(R.string.download);
			} else {
				setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
				setBackgroundResource(R.drawable.app_button_bg_green);
				setText(R.string.sandbox_app);
			}
			break;
		case 1:
		case 2:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
			setBackgroundResource(R.drawable.app_button_bg_green);
			setText(R.string.downloading);
			break;
		case 3:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
			setBackgroundResource(R.drawable.app_button_bg_green);
			setText(R.string.resume);
			break;
		case 4:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_orange));
			setBackgroundResource(R.drawable.app_button_bg_orange);
			setText(R.string.please_retry);
			break;
		case 5: {
			// As in handleDownloadControl, an unknown app counts as sandboxed, so it shows the
			// sandbox label and a click sends action 4.
			AppDataModel app = mApp;
			if (app == null) {
				app = X8DataModel.getInstance(getContext()).getAppByPkg(mTask.app_pkg);
			}
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_green));
			setBackgroundResource(R.drawable.app_button_bg_green);
			if (app != null && !app.enable_sandbox) {
				setText(R.string.install_app);
			} else {
				setText(R.string.sandbox_app);
			}
		}
			break;
		// Statuses 12 and 13 are drawn gray, matching the tip-only handling in
		// handleSandboxControl.
		case 12:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_gray));
			setBackgroundResource(R.drawable.app_button_bg_gray);
			setText(R.string.pending);
			break;
		case 13:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_gray));
			setBackgroundResource(R.drawable.app_button_bg_gray);
			setText(R.string.installing);
			break;
		case 14:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_orange));
			setBackgroundResource(R.drawable.app_button_bg_orange);
			setText(R.string.please_retry);
			break;
		case 15:
			setTextColor(getResources().getColorStateList(R.drawable.app_button_text_blue));
			setBackgroundResource(R.drawable.app_button_bg_blue);
			setText(R.string.start_app);
			break;
		}
	}
}

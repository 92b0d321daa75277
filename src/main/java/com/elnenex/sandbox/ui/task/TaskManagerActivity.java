/*
 * Hosts the task manager screen, with a toolbar whose up button closes the activity. It listens to
 * the task list for its whole lifetime, from onCreate to onDestroy, and its callback only clears
 * mFirstLoad on the first delivery.
 */
package com.elnenex.sandbox.ui.task;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.X8DataModel.AppTaskModel;
import com.elnenex.sandbox.model.X8DataModel.TaskListListener;

import java.util.List;

public class TaskManagerActivity extends AppCompatActivity implements TaskListListener {
	private Toolbar mToolbar;
	private boolean mFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_manager);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Activity.setTitle(int) resolves the string and calls the setTitle(CharSequence) override
		// below, so this must run after setSupportActionBar.
		setTitle(R.string.task_title);

		mFirstLoad = true;

		X8DataModel.getInstance(this).addTaskListListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		X8DataModel.getInstance(this).removeTaskListListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTaskList(int action, List<AppTaskModel> taskList) {
		// The list itself is not used here; the flag only records that at least one callback has
		// arrived.
		if (mFirstLoad) {
			mFirstLoad = false;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		getSupportActionBar().setTitle(title);
	}
}

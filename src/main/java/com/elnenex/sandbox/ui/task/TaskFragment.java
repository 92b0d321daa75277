/*
 * Shows the current task list from X8DataModel in a ListView, with an empty/loading view over it.
 * The fragment registers itself as a TaskListListener in onStart and removes itself in onStop, so
 * updates arrive only while it is started. Each onTaskList call copies the model's list into
 * mTaskList, which is the only data TaskAdapter reads. It then refreshes the adapter and toggles
 * the empty view.
 */
package com.elnenex.sandbox.ui.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.X8DataModel.AppTaskModel;
import com.elnenex.sandbox.model.X8DataModel.TaskListListener;
import com.elnenex.sandbox.ui.view.TaskItemView;
import com.elnenex.sandbox.widget.SimpleEmptyView;

import java.util.ArrayList;
import java.util.List;

public class TaskFragment extends Fragment implements TaskListListener {
	private SimpleEmptyView mEmptyView;
	private ListView mListView;
	/**
	 * Own copy of the task list. onTaskList replaces its contents in place, so the adapter always
	 * reads this same list object.
	 */
	private List<AppTaskModel> mTaskList = new ArrayList<>();
	private TaskAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_task, container, false);
		mEmptyView = (SimpleEmptyView) v.findViewById(R.id.empty);
		mListView = (ListView) v.findViewById(R.id.list);
		mAdapter = new TaskAdapter();
		mListView.setAdapter(mAdapter);
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only rows currently attached as children of the list are destroyed here.
		for (int i = 0; i < mListView.getChildCount(); i++) {
			View v = mListView.getChildAt(i);
			if (v instanceof TaskItemView) {
				((TaskItemView) v).destroy();
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Shows the loading state until the first onTaskList callback replaces it with the list or
		// the empty message.
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyView.showLoading();
		X8DataModel.getInstance(getActivity()).addTaskListListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Paired with onStart, which registers again and gets the current list at once.
		X8DataModel.getInstance(getActivity()).removeTaskListListener(this);
	}

	@Override
	public void onTaskList(int action, List<AppTaskModel> taskList) {
		// A null list keeps the previous rows but still re-evaluates the empty view below.
		if (taskList != null) {
			mTaskList.clear();
			mTaskList.addAll(taskList);
			mAdapter.notifyDataSetChanged();
		}
		if (mTaskList.size() > 0) {
			mEmptyView.setVisibility(View.INVISIBLE);
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
			mEmptyView.showEmpty(R.string.empty_msg_task, false, 0, null);
		}
	}

	private class TaskAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mTaskList != null ? mTaskList.size() : 0;
		}

		@Override
		public AppTaskModel getItem(int position) {
			return mTaskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TaskItemView item;
			// Recycled views are cast without a check. This holds because this adapter only ever
			// creates TaskItemView rows.
			if (convertView == null) {
				item = new TaskItemView(getActivity());
			} else {
				item = (TaskItemView) convertView;
			}
			item.setTask(getItem(position));
			return item;
		}
		
	}
}

/*
 * Lists Task objects, each as one task_row view whose text is the task title and whose left
 * drawable is the task's icon; rows are recycled through a TaskView holder stored in the view tag.
 */
package com.obdenor.geotask.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdenor.geotask.R;

import java.util.List;

/**
 * Clase TaskAdapter que hereda de ArrayAdapter y nos sirve para crear la Lista
 * de tareas.
 */
public class TaskAdapter extends ArrayAdapter {
	private final Activity activity;
	private final List<Task> list_task;

	public TaskAdapter(Activity activity, List<Task> list) {
		super(activity, R.layout.task_row, list);
		this.activity = activity;
		this.list_task = list;

	}

	protected static class TaskView {
		protected ImageView icon;
		protected TextView title;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		View _view = view;
		TaskView _viewSaver = null;

		// With no view to recycle, one is inflated and its title lookup cached in the tag;
		// otherwise the cached holder is reused.
		if (_view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			_view = inflater.inflate(R.layout.task_row, null);
			_viewSaver = new TaskView();
			_viewSaver.title = (TextView) _view.findViewById(R.id.name_task);
			_view.setTag(_viewSaver);
		} else
			_viewSaver = (TaskView) _view.getTag();

		Task currentTask = list_task.get(position);
		_viewSaver.title.setText(currentTask.getTitle());
		// The icon is a resource id drawn left of the title; the zeros leave the other three sides
		// empty.
		_viewSaver.title.setCompoundDrawablesWithIntrinsicBounds(currentTask.getIcon(), 0, 0, 0);

		return _view;
	}

}

/*
 * Feeds a list of Task objects into rows built from the task_row layout, each row showing the
 * task's title and icon resource. getView reuses recycled row views and caches their child views
 * in a TaskView holder stored as the view tag, so findViewById runs only once per inflated row.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdenor.geotask.R;

import java.util.List;

public class TaskAdapter extends ArrayAdapter{

	private final Activity activity;
	private final List <Task> list_task;
	public TaskAdapter(Activity activity, List<Task> list_task) {
		super(activity, R.layout.task_row,list_task);
		this.activity=activity;
		this.list_task=list_task;
	}
	/**
	 * Positions index list_task directly; the list passed in must stay the one given to the super
	 * constructor so counts and items agree.
	 */
	public View getView(int posicion, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		TaskView view ;
		if(rowView ==null)
		{
			LayoutInflater inflator = activity.getLayoutInflater();
			// Inflating with a null parent skips the parent's layout parameters for the row's root
			// view.
			rowView=inflator.inflate(R.layout.task_row,null);
			view = new TaskView();
			view.title = (TextView) rowView.findViewById(R.id.name_task);
			view.icon =(ImageView) rowView.findViewById(R.id.icon_task);
			rowView.setTag(view);
			
		}
		else
		{
			// A recycled row always carries a TaskView tag because every newly inflated row has
			// one set above.
			view = (TaskView) rowView.getTag();
		}
		Task currentTask= list_task.get(posicion);
		view.title.setText(currentTask.getTitle());
		// getIcon must return a drawable resource id, since it goes to setImageResource.
		view.icon.setImageResource(currentTask.getIcon());
		return rowView;
	}
	
	/**
	 * Holder caching a row's title and icon views, stored as the row's tag.
	 */
	protected static class TaskView 
	{
		protected TextView title;
		protected ImageView icon;
	}

	
	}

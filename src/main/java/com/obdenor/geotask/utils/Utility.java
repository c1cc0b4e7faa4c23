/*
 * Sets a ListView's layout height to the measured height of all its rows plus the dividers between
 * them.
 */
package com.obdenor.geotask.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/**
	 * Da a la lista la altura de todas sus filas mas los divisores, para que se vea entera dentro
	 * de la pantalla del perfil.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row anew; the row is measured with
			// no size constraint, so it reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three rows of 48 px with a 1 px divider give 144 + 2 =
		// 146. With no rows, max keeps the divider term at 0, and a null adapter leaves the height
		// unchanged.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}

/*
 * Builds the launcher through create, start and resume under Robolectric and prints its title. If
 * the list has no rows it prints the empty view's text; otherwise it prints one line per row, with
 * its nombreperfil text and the active toggle's label in brackets. It asserts nothing: it shows
 * the screen as text.
 */
package com.obdenor.geotask;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: creates the launcher under Robolectric and prints what it shows. Run it with
 * the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		GeoTask launcher = Robolectric.buildActivity(GeoTask.class).setup().get();
		ListAdapter rows = launcher.getListAdapter();
		System.out.println("== " + launcher.getTitle());
		if (rows.getCount() == 0)
			System.out.println(((TextView) launcher.findViewById(android.R.id.empty)).getText());
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, launcher.getListView());
			System.out.println(((TextView) row.findViewById(R.id.nombreperfil)).getText() + " ["
					+ ((ToggleButton) row.findViewById(R.id.active)).getText() + "]");
		}
	}
}

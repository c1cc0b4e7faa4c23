/*
 * Shows each row of a profile cursor as a name plus an on/off toggle. The constructor walks the
 * cursor once and copies every row's activo flag into mToggleState, indexed by cursor position.
 * bindView packs the row's values into a PerfilData and tags it on both the name and the toggle.
 * Tapping the name opens the Perfil screen for that row's _id. Tapping the toggle records the new
 * state in mToggleState and writes the whole row back through PerfilDB.
 */
package com.obdenor.geotask.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obdenor.database.PerfilDB;
import com.obdenor.geotask.Perfil;
import com.obdenor.geotask.R;

import java.util.ArrayList;
import java.util.List;

public class PerfilListAdapter extends CursorAdapter implements
		View.OnClickListener {

	private LayoutInflater mInflater;
	/**
	 * Checked state per cursor position; it lives apart from the views so a recycled row shows the
	 * state the user set, not the one first read from the cursor.
	 */
	private List<Boolean> mToggleState;

	/**
	 * Holds only the most recently bound row; the click handlers read the object tagged on their
	 * own view instead.
	 */
	private PerfilData perfilData;

	// Columns from the DB
	private int mAct;
	private int mLat;
	private int mLong;
	private int mRadio;
	/**
	 * Column indexes are looked up once in the constructor; a column missing from the cursor
	 * yields -1.
	 */
	private int mColumnRowId;
	private int mDir;
	private int mName;

	private PerfilDB mPerfilAdapter;

	private Context context;

	/**
	 * Used to stored data to display.
	 */
	private static class PerfilData {
		long id;
		int position;
		int activo;
		int radio;
		double latitud;
		double longitud;

		String nombre;
		String direccion;
	}

	/**
	 * Used to keep references to view to avoid costly calls to findViewById()
	 */
	private static class ViewHolder {
		TextView name;
		ToggleButton visibility;
	
	}

	/**
	 * Reads the initial toggle state of every row from the cursor.
	 * 
	 * @param context
	 * @param cursor
	 * @param perfilAdapter
	 */
	public PerfilListAdapter(Context context, Cursor cursor, PerfilDB perfilAdapter) {
		super(context, cursor);

		mInflater = LayoutInflater.from(context);

		this.context = context;
		this.mPerfilAdapter= perfilAdapter;
		findColumnIndexes(cursor);

		mToggleState = new ArrayList<Boolean>();

		// Reads from the cursor's current position to its end, so list index i matches cursor
		// position i only if the cursor starts at its first row; the cursor is left after its last
		// row.
		while (!cursor.isAfterLast()) {
			mToggleState.add((cursor.getInt(mAct) != 0) ? true : false);
			cursor.moveToNext();
		}
	}

	/**
	 * Cache the ids of columns we use.
	 */
	private void findColumnIndexes(Cursor cursor) {
		   mColumnRowId = cursor.getColumnIndex("_id");
		   mName = cursor.getColumnIndex("nombre");
		   mDir = cursor.getColumnIndex("direccion");
		   mLat = cursor.getColumnIndex("latitud");
		   mLong = cursor.getColumnIndex("longitud");
		   mRadio = cursor.getColumnIndex("radio");
		   mAct = cursor.getColumnIndex("activo");
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// A new view needs to be inflated

		View v = mInflater.inflate(R.layout.perfil_row, null);
		ViewHolder holder = new ViewHolder();

		holder.visibility = (ToggleButton) v.findViewById(R.id.active);

		holder.name = (TextView) v.findViewById(R.id.nombreperfil);
		
		// The PerfilData read by editPerfil comes from the tag that bindView sets on this view.
		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editPerfil(v);
			}
		});
		
		// Returning false leaves the long press unconsumed.
		holder.name.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});

		
		// The adapter itself handles toggle clicks in onClick.
		holder.visibility.setOnClickListener(this);
		v.setTag(holder);

		return v;
	}

	public void editPerfil(View view){

		// Relies on bindView having tagged this view; the cast to Activity below also requires the
		// adapter's context to be an Activity.
		PerfilData perfilData = (PerfilData) view.getTag();

		Intent intent = new Intent(
				context.getApplicationContext(), Perfil.class);

		intent.putExtra("_id", perfilData.id);
		
		((Activity) context).startActivityForResult(intent, 1);
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Bind the values from the cursor to their corresponding display fields

		String name = cursor.getString(mName);

		perfilData = new PerfilData();

		perfilData.id = cursor.getLong(mColumnRowId);
		perfilData.nombre = name;
		perfilData.direccion = cursor.getString(mDir);
		perfilData.latitud = cursor.getDouble(mLat);
		perfilData.longitud =  cursor.getDouble(mLong);
		perfilData.radio = cursor.getInt(mRadio);
		// This position indexes mToggleState, both here and when the toggle is clicked.
		perfilData.position = cursor.getPosition();

		ViewHolder holder = (ViewHolder) view.getTag();

		// The stored name is parsed as HTML, so markup in it is rendered rather than shown
		// literally.
		holder.name.setText(Html.fromHtml(name));
		holder.visibility.setChecked(mToggleState
				.get(perfilData.position));
		
		holder.visibility.setTag(perfilData);
		holder.name.setTag(perfilData);
		
	}

	@Override
	public void onClick(View v) {

		// The toggle has already switched when the click listener runs, so this is the new state.
		boolean visibility = ((ToggleButton) v).isChecked();
		PerfilData perfilData = (PerfilData) v.getTag();

		mToggleState.set(perfilData.position, visibility);
		
		if(visibility){
			perfilData.activo = 1;
		}else{
			perfilData.activo = 0;
		}

		// activo is set only in this method; the other columns are written back from the values
		// bound for this row, together with the new flag.
		mPerfilAdapter.updatePerfil(perfilData.id, perfilData.nombre, perfilData.direccion, perfilData.latitud, perfilData.longitud, perfilData.radio, perfilData.activo);
		
	}
}

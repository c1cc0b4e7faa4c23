/*
 * Shows every contact phone number as a checkable row, ticks the rows whose numbers are stored in
 * one blacklist row, and writes the ticked numbers back as one comma-joined string. onCreate opens
 * BlacklistDB, loads the contacts, reads the profile id and row id, and then calls populateFields
 * to restore the ticks. The Back key and the save menu item call saveState, which inserts a new
 * row when the row id is 0 and updates the existing row otherwise.
 */
package com.obdenor.geotask.task;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.obdenor.database.BlacklistDB;
import com.obdenor.geotask.R;

import java.util.StringTokenizer;

public class Blacklist extends ListActivity{

	private ListView listview;
	private BlacklistDB blacklistdb;
	private Long mRowId;
	private long idperfil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blacklist);

		this.blacklistdb = new BlacklistDB(this);
		this.blacklistdb.open();

		listview = (ListView) this.findViewById(android.R.id.list);

		// Returns only phone-type data rows with a number, sorted by display name; list position i
		// maps to cursor row i, which populateFields and Elegidos depend on.
		Cursor mCursor = getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data._ID, Data.DISPLAY_NAME, Phone.NUMBER,
						Phone.TYPE },
				Data.MIMETYPE + "='vnd.android.cursor.item/phone_v2' AND "
						+ Phone.NUMBER + " IS NOT NULL", null,
				Data.DISPLAY_NAME + " ASC");
		
		Bundle extras = getIntent().getExtras();
		idperfil = extras.getLong("_id");
		
		// A saved id takes priority over the intent extra, so a row inserted before the activity
		// was recreated gets updated rather than inserted again.
		mRowId = (savedInstanceState == null) ? null : (Long) savedInstanceState.getSerializable("id");
		if (mRowId == null) mRowId = (extras != null) ? extras.getLong("id") : null;
		
		// Lets the activity deactivate and close this cursor along with its own lifecycle.
		startManagingCursor(mCursor);

		ListAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_checked, // Multiple choice
															// layout!
				mCursor, new String[] { Data.DISPLAY_NAME, Phone.NUMBER },
				new int[] { android.R.id.text1, android.R.id.text2 });

		setListAdapter(adapter);
		
		populateFields();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the id, including one assigned by a recent insert, across recreation.
		outState.putSerializable("id", mRowId);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the open call in onCreate.
		blacklistdb.close();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void saveState() {

		String numbers = Elegidos();
		
		// A row id of 0 means no row exists yet; storing the new id after an insert makes the next
		// save in this activity an update.
		if (mRowId == 0) {
			long id = blacklistdb.createBlacklist(idperfil, numbers);
			if (id > 0) {
				mRowId = id;
			}
		} else {
			blacklistdb.updateBlacklist(mRowId, idperfil, numbers);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveState();
			this.finish();
		}
		return false;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.perfil, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.guardar:
			saveState();
			this.finish();
			break;
		case R.id.noguardar:
			// Closes without writing, so the stored numbers stay unchanged.
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private void populateFields() {
		
		if (mRowId != 0) {
			
			Cursor blacklist = blacklistdb.fetchBlacklist(mRowId);
			String numbers = blacklist.getString(blacklist.getColumnIndexOrThrow(BlacklistDB.KEY_NUMBER));
			blacklist.close();
			
			// Splits on commas only, so "111,222" yields "111" and then "222"; each token is
			// compared against every row, so any duplicate contact numbers are all ticked.
			StringTokenizer numeros = new StringTokenizer(numbers, ",", false);
			
			final int cntChoice = this.getListAdapter().getCount();
			
			while (numeros.hasMoreTokens()) {
				String number = numeros.nextToken();
                
				Log.i("", "Numero de elecciones" + cntChoice);
				// Check every contact row whose number is in the stored list
				for (int i = 0; i < cntChoice; i++) {
					Cursor c = (Cursor) this.getListAdapter().getItem(i);
					int colnum = c.getColumnIndex(Phone.NUMBER);
					String phone = c.getString(colnum);
					if (phone.equals(number)) { 
						listview.setItemChecked(i, true);
					}
				}
			}
		}
		
	}
	
	private String Elegidos(){
		
		String selected="";
		String phone;
		
		final int cntChoice = this.getListAdapter().getCount();
		
		// get(i) is false both for rows that were unticked and for rows that were never touched.
		SparseBooleanArray sparseBooleanArray = listview.getCheckedItemPositions();
		
		Log.i ("","Numero de elecciones = "+cntChoice);
		
		for (int i = 0; i < cntChoice; i++)
			if (sparseBooleanArray.get(i))
			{
				Cursor c = (Cursor) this.getListAdapter().getItem(i);
				int colnum = c.getColumnIndex(Phone.NUMBER);
				phone = c.getString(colnum);
				selected = selected + phone + ",";
			}
		// Removes the trailing comma: ticked rows 111 and 222 build "111,222," and become
		// "111,222". With no rows ticked, the result stays empty.
		if (!selected.equals("")){
            selected =  selected.substring(0, selected.length()-1);
    	}
		
		Log.i ("","BLACKLIST! = "+selected);
		return selected;
	}
	
}

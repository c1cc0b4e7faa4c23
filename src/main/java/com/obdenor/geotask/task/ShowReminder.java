/*
 * Displays one stored reminder as read-only text: onCreate opens the ReminderDB, takes the
 * reminder row id from saved state or from the launching intent's "_id" extra, and populateFields
 * copies that row's title and body into two TextViews. The database stays open for the activity's
 * lifetime and is closed in onDestroy.
 */
package com.obdenor.geotask.task;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.obdenor.database.ReminderDB;
import com.obdenor.geotask.R;

public class ShowReminder extends Activity {

	private TextView title, body;
	private Long mRowId;
	private ReminderDB reminderdb;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //Se crean los objetos
		reminderdb = new ReminderDB(this);
		
		// Se abre
		reminderdb.open();
       
        setContentView(R.layout.showreminder);
        title = (TextView) findViewById(R.id.title);
        body = (TextView) findViewById(R.id.body);
        
        //Se obtiene el Id de la nota pasada como parámetro
        Bundle extras = getIntent().getExtras();
        // A saved id from a recreated activity takes priority over the intent extra;
        // onSaveInstanceState stores it under the same "_id" key.
        mRowId = (savedInstanceState == null) ? null :
            (Long) savedInstanceState.getSerializable("_id");
		if (mRowId == null) {
			mRowId = extras != null ? extras.getLong("_id") 
							: null;
		}
        
        //Rellenamos los campos
        populateFields();
    }
    
    
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putSerializable("_id", mRowId);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	reminderdb.close();
    }

 
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void populateFields() {
        // An id of 0, which getLong returns when the "_id" extra is absent, leaves both views
        // empty.
        if (mRowId != 0) {
            Cursor reminder = reminderdb.fetchReminder(mRowId);
            // startManagingCursor ties the cursor to the activity lifecycle, which is why it is
            // not closed here.
            startManagingCursor(reminder);
            title.setText(
                    reminder.getString(reminder.getColumnIndexOrThrow("title")));
            body.setText(
                    reminder.getString(reminder.getColumnIndexOrThrow("body")));
        }
    }
}
